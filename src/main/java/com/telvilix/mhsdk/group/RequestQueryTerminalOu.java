package com.telvilix.mhsdk.group;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.CallbackX;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * Looks up the terminals of one type under an organisation unit, e.g. the touch screens of a
 * classroom's unit, searched over the whole subtree.
 */
class RequestQueryTerminalOu extends RequestGroup {
    @SerializedName("scope")
    private final String scope;
    @SerializedName("ouid")
    private final String ouid;
    @SerializedName("type")
    private final String type;

    RequestQueryTerminalOu(String scope, String ouid, String type, CallbackX<SuccessRsp, ?> callback) {
        super(callback);
        this.scope = scope;
        this.ouid = ouid;
        this.type = type;
    }

    @Override
    protected boolean validate() {
        // Only ouid is required; scope and type may be null and are sent as given.
        return !StringUtil.isEmpty(ouid);
    }

    @Override
    public String getName() {
        return "pgm.terminal.ou";
    }

    @Override
    public String getUrlPath() {
        return "/terminal/query/ou";
    }

    static class SuccessRsp {
        /**
         * The terminals sit one level down, under "result", which may be null when absent.
         */
        @SerializedName("result")
        Result result;

        Result getResult() {
            return result;
        }

        static class Result {
            @SerializedName("terminals")
            List<TerminalInfo> terminals;

            List<TerminalInfo> getTerminals() {
                return terminals;
            }
        }

        /**
         * Only the terminal id is read.
         */
        static class TerminalInfo {
            @SerializedName("id")
            String id;

            String getId() {
                return id;
            }
        }
    }
}
