package com.telvilix.mhsdk.network.http;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.config.MHConstants;

import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * A request whose body is a JSON object: by default the request's own serialized fields (its
 * non-transient fields, named by their @SerializedName).
 */
public abstract class RequestByJson extends CommonRequest {
    /**
     * RequestBody.create encodes the body text with this charset, and it is sent as the
     * Content-Type of every JSON body.
     */
    protected static final MediaType MEDIA_TYPE_JSON = MediaType.parse("application/json; charset=utf-8");
    protected static final Gson GSON = MHConstants.gson;

    protected RequestByJson(ICallback callback) {
        super(callback);
    }

    /**
     * Whether the request's fields make a valid body; false sends nothing.
     */
    protected boolean validate() {
        return true;
    }

    /**
     * Adds this request's serialized fields to the object.
     */
    protected void makeThisAsJson(JsonObject mergedToThis) {
        // gson serializes an anonymous or local class as null: use the named request class it extends
        Class<?> type = getClass();
        while (type.isAnonymousClass() || type.isLocalClass()) {
            type = type.getSuperclass();
        }
        // getAsJsonObject throws when the tree is not an object, so a request must serialize to a
        // JSON object.
        JsonObject self = GSON.toJsonTree(this, type).getAsJsonObject();
        // JsonObject.add replaces a key already present, so a field named like an earlier key
        // overwrites it.
        for (Map.Entry<String, JsonElement> e : self.entrySet()) {
            mergedToThis.add(e.getKey(), e.getValue());
        }
    }

    /**
     * Fills the body; false when the request cannot be sent.
     */
    public boolean makeParams(JsonObject params) {
        if (!validate()) {
            return false;
        }
        makeThisAsJson(params);
        return true;
    }

    @Override
    public RequestBody getBody() {
        JsonObject body = new JsonObject();
        if (makeParams(body)) {
            return RequestBody.create(MEDIA_TYPE_JSON, body.toString());
        }
        // No body when validate refused the request's fields.
        return null;
    }
}
