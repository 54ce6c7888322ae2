package cn.com.dormetra.ui.layout;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.util.MxLog;

/**
 * The hidden manual server setting of the login start page: one address for all the hosts, its
 * http and https ports and whether requests use https. Saving turns the app's local host setting
 * on (MHAppPreference.useLocalConfig) and applies it at once; an empty address turns it off again.
 */
public class InputServerAddressDialog extends AlertDialog {

    private final EditText addressEdit;
    private final EditText httpPortEdit;
    private final EditText httpsPortEdit;
    private final CheckBox httpsCheck;

    public InputServerAddressDialog(Context context) {
        super(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_input_server_address, null);
        addressEdit = (EditText) view.findViewById(R.id.edt_server_address);
        httpPortEdit = (EditText) view.findViewById(R.id.edt_server_http_port);
        httpsPortEdit = (EditText) view.findViewById(R.id.edt_server_https_port);
        httpsCheck = (CheckBox) view.findViewById(R.id.cb_server_https);

        MHAppPreference pref = MHAppPreference.getInstance();
        // The address is filled in only while the local setting is on; otherwise it stays empty,
        // and saving it empty keeps the setting off.
        if (pref.useLocalConfig.get()) {
            addressEdit.setText(pref.securityHost.get());
        }
        // The ports and the https box always show the stored values, so editing just the address
        // keeps them.
        httpPortEdit.setText(String.valueOf(pref.httpPort.get()));
        httpsPortEdit.setText(String.valueOf(pref.httpsPort.get()));
        httpsCheck.setChecked(pref.https.get());

        setTitle("手动设置服务器地址");
        setView(view);
        // A null listener means cancel only closes the dialog and writes nothing.
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                save();
            }
        });
    }

    private void save() {
        String address = addressEdit.getText().toString().trim();
        MHAppPreference pref = MHAppPreference.getInstance();
        // An empty address turns the local setting off but still reaches the reload below, so the
        // change applies at once.
        if (TextUtils.isEmpty(address)) {
            pref.useLocalConfig.set(false);
        } else {
            int httpPort = parsePort(httpPortEdit, 80);
            int httpsPort = parsePort(httpsPortEdit, 443);
            // One bad port writes nothing and skips the reload, so the stored setting stays as it
            // was.
            if (httpPort < 0 || httpsPort < 0) {
                WidgetUtil.showToast("端口无效");
                return;
            }
            pref.securityHost.set(address);
            // One address serves all three hosts, and the websocket uses the https port.
            pref.casHost.set(address);
            pref.pgmHost.set(address);
            pref.httpPort.set(httpPort);
            pref.httpsPort.set(httpsPort);
            pref.websocketPort.set(httpsPort);
            pref.https.set(httpsCheck.isChecked());
            pref.serverHostIndex.set(0);
            // Turned on last, once every value it enables has been written.
            pref.useLocalConfig.set(true);
        }
        MxLog.info("server address", address);
        // Runs on both paths, so turning the setting on or off applies without a restart.
        PhoneCallApplication.getInstance().loadHostsConfig();
    }

    /**
     * The port typed, the default when empty, or -1 when it is no port number.
     */
    private static int parsePort(EditText edit, int defaultPort) {
        String text = edit.getText().toString().trim();
        if (text.isEmpty()) {
            return defaultPort;
        }
        try {
            int port = Integer.parseInt(text);
            // Zero and values above 65535 count as no port, like text that is not a number. For
            // example, "8080" gives 8080, while "0", "70000" and a number too long for an int give
            // -1.
            return port > 0 && port <= 65535 ? port : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
