/*
 * Contract for a request's receiver: it gets the parsed response or an exception, and says whether
 * and how long to wait synchronously.
 */
package com.telvilix.mhsdk.network.http;

import okhttp3.Call;
import okhttp3.Response;

public interface ICallback {
     void onResponse(IRequestAPI requestAPI, Call call, Response response,IRequestAPI.ParseResult parseResult);

     void onFailure(Exception e);

     long getSyncWaitTimeout();

     boolean isSync();
}
