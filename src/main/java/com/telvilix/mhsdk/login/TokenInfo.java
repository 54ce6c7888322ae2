package com.telvilix.mhsdk.login;

import com.google.gson.annotations.SerializedName;

/**
 * The get-token and refresh-token answer: the token the requests authorize with, and the refresh
 * token (the ticket that refreshes it and that logout deletes).
 */
class TokenInfo {
    /**
     * Filled by Gson only, so either field is null when the answer lacks it.
     */
    @SerializedName("token")
    private String token;
    @SerializedName("refreshToken")
    private String refreshToken;

    String getToken() {
        return token;
    }

    String getRefreshToken() {
        return refreshToken;
    }
}
