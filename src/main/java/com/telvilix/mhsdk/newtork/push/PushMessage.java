package com.telvilix.mhsdk.newtork.push;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;

import java.util.Collection;

/**
 * The JSON frames of the push websocket. Each frame has a "type": the client sends identify_req,
 * heartbeat_req, pub_req and notify_res; the server sends identify_res, heartbeat_res, notify_req,
 * pub_res and http_res.
 */
class PushMessage {

    /**
     * First frame on a new socket: the login token, the platform, and for a conference channel
     * the conference id.
     */
    static class MsgIdentifyRequest {
        /**
         * Final with a fixed value, so every frame of this class carries this type.
         */
        @SerializedName("type")
        final String type = "identify_req";
        @SerializedName("token")
        String token;
        @SerializedName("platform")
        String platform;
        /**
         * Null outside a conference channel.
         */
        @SerializedName("confid")
        String confId;

        void setConfId(String confId) {
            this.confId = confId;
        }
    }

    static class MsgIdentifyResponse {
        @SerializedName("response")
        Result response;
    }

    static class Result {
        /**
         * 200 when the server accepted the identify request.
         */
        @SerializedName("code")
        int code;
        @SerializedName("message")
        String message;
    }

    static class MsgHeartbeatRequest {
        @SerializedName("type")
        final String type = "heartbeat_req";
        /**
         * The conference id goes under two names; each setter fills only one, so the other may be
         * null.
         */
        @SerializedName("conferenceId")
        String conferenceId;
        @SerializedName("confid")
        String confId;

        void setConferenceId(String conferenceId) {
            this.conferenceId = conferenceId;
        }

        void setConfId(String confId) {
            this.confId = confId;
        }
    }

    /**
     * The acknowledgement of a notify_req, by its event id.
     */
    static class MsgNotifyResponse {
        @SerializedName("type")
        final String type = "notify_res";
        /**
         * The id of the notify_req event being acknowledged.
         */
        @SerializedName("id")
        String id;
    }

    /**
     * The "event" of a notify_req in the older format: the whole event is the message, the sender
     * is in headers.from.
     */
    static class NotifyEvent {
        @SerializedName("id")
        String id;
        @SerializedName("name")
        String name;
        @SerializedName("headers")
        Headers headers;
    }

    static class Headers {
        @SerializedName("from")
        String from;
    }

    /**
     * The "event" of a notify_req with a body: the body is the message (an array of {name, body}
     * for "mx.conf3.arrayNotify").
     */
    static class NotifyEventV2 {
        @SerializedName("id")
        String id;
        @SerializedName("name")
        String name;
        @SerializedName("from")
        String from;
        /**
         * A JsonElement because the body is an object, or an array for mx.conf3.arrayNotify.
         */
        @SerializedName("body")
        JsonElement body;
    }

    /**
     * A message to other users, delivered to them as a notify_req of the same name.
     */
    static class MsgPubRequest {
        @SerializedName("type")
        final String type = "pub_req";
        @SerializedName("name")
        String name;
        /**
         * User ids as strings; MHPushService sends a single numeric id as its decimal text.
         */
        @SerializedName("to")
        Collection<String> to;
        @SerializedName("body")
        JsonObject body;
        /**
         * true for a request that the peer answers.
         */
        @SerializedName("request")
        boolean request;
    }
}
