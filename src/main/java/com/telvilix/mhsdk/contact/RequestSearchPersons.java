package com.telvilix.mhsdk.contact;

import com.google.gson.annotations.SerializedName;
import com.telvilix.mhsdk.network.http.ICallback;
import com.telvilix.mhsdk.util.StringUtil;

/**
 * Searches persons by account. An account of the form "00" + name + account searches by name.
 * The answer's "users" array holds ResponseBean entries.
 */
class RequestSearchPersons extends RequestContact {
    @SerializedName("account")
    private final String account;

    RequestSearchPersons(String account, ICallback callback) {
        super(callback);
        this.account = account;
    }

    @Override
    protected boolean validate() {
        // An empty account makes the request invalid.
        return !StringUtil.isEmpty(account);
    }

    @Override
    public String getName() {
        return "pgm.contact.search";
    }

    @Override
    public String getUrlPath() {
        return "/contact/search/persons";
    }

    /**
     * Gson fills these fields from the answer, so they stay non-final and there is no constructor.
     * A missing id reads 0, and a missing string reads null.
     */
    static class ResponseBean {
        @SerializedName("id")
        long id;
        @SerializedName("type")
        String type;
        @SerializedName("nickname")
        String nickname;

        long getId() {
            return id;
        }

        String getType() {
            return type;
        }

        String getNickname() {
            return nickname;
        }
    }
}
