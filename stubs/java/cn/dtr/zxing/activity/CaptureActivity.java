// Stand-in for the zxing QR scanner screen (cn.dtr.zxing.activity.CaptureActivity), which no
// registry serves. The camera can't be had here, so nothing is scanned: whoever drives the screen
// hands it the decoded text through handleDecode, and it returns that text as a scanner does.
package cn.dtr.zxing.activity;

import android.app.Activity;
import android.content.Intent;

/**
 * Started for a result; answers RESULT_OK with the scanned text in the extra "text", or
 * RESULT_CANCELED when left with back.
 */
public class CaptureActivity extends Activity {

    /**
     * A code was read: hands its text back to the caller and closes.
     */
    public void handleDecode(String text) {
        Intent data = new Intent();
        data.putExtra("text", text);
        setResult(RESULT_OK, data);
        finish();
    }
}
