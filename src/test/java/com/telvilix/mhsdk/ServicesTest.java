package com.telvilix.mhsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaServer;
import com.telvilix.mhsdk.network.http.IRequestAPI;
import com.telvilix.mhsdk.newtork.http.HttpCallback1;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.MediaType;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The services part: what of it runs without MHCore (the area server's answer, read through
 * CommonResponse into its typed data). The service flows against the server replacement are in
 * ServicesFlowTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    @Test
    public void areaServerAnswerIsReadIntoItsAppList() {
        // The callback is never called, since the response is parsed directly with no network
        // involved.
        RequestQueryAreaServer request = new RequestQueryAreaServer("ou=area", null,
                new HttpCallback1<RequestQueryAreaServer.SuccessRsp>() {
                });
        // A 200 answer built by hand. Its "APP" array is what ends up in data.apps.
        Response response = new Response.Builder()
                .request(new Request.Builder().url("http://127.0.0.1/").build())
                .protocol(Protocol.HTTP_1_1).code(200).message("OK")
                .header("Content-Type", "application/json")
                .body(ResponseBody.create(MediaType.parse("application/json"),
                        "{\"ret\":0,\"data\":{\"APP\":[{\"appName\":\"Edu\",\"dn\":\"ou=area\"}]}}"))
                .build();
        IRequestAPI.ParseResult result = new IRequestAPI.ParseResult();
        // Parsing fills the result given to it in place.
        request.parseResponse(response, result);

        assertTrue(result.success);
        // On success the body holds the request's typed SuccessRsp.
        RequestQueryAreaServer.SuccessRsp rsp = (RequestQueryAreaServer.SuccessRsp) result.body;
        assertEquals("Edu", rsp.data.apps.get(0).getAppName());
        assertEquals("ou=area", rsp.data.apps.get(0).getDn());
    }
}
