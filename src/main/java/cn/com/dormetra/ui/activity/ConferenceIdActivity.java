/*
 * Shows a conference's group share ID and a QR code for joining it. onCreate reads the group and
 * conference IDs from the intent, registers a watcher that closes the screen when the conference
 * disconnects, then calls updateShareViews. For the group owner, a checkbox switches share-ID
 * access on or off through the group service. navigateUp refreshes the group info and passes its
 * share ID to postHandle as message 20101; postHandle displays the ID and calls requestQrCode. The
 * returned code becomes a join URL, which createQrCode renders to a file on a background thread
 * and loads into the image view, while a failed generation shows a toast and finishes the
 * activity.
 */
package cn.com.dormetra.ui.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.MHNetworkUtil;
import cn.com.dormetra.util.QRCodeUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 会议id 二维码
 */
public class ConferenceIdActivity extends BaseActivity {

    @BindView(R.id.iv_group_qrcode)
    ImageView                     ivGroupGrcord;
    @BindView(R.id.remindTextView)
    TextView                      tvRemind;
    @BindView(R.id.tv_group_shareid)
    TextView                      tvGroupShareId;
    @BindView(R.id.ck_open_group_shareid)
    CheckBox                      checkGroupShareId;
    @BindView(R.id.rl_group_shareid)
    RelativeLayout                rlGroupShareId;
    @BindView(R.id.rl_open_group_shareid)
    RelativeLayout                rlOpenGroupShareid;
    private String shareId;
    private MHIGroup group;
    private String shareCode;
    private String shareUrl;
    /**
     * Fixed output file for the QR image, so every generation writes to this same path.
     */
    private String qrCodePath = Constants.filesDirPath + "/qr_code_conf_group_shareid.png";
    private String confId;
    private IMHConference conference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ButterKnife.bind(this);

        MxLog.debug();

        Intent intent = getIntent();
        String groupId = intent.getStringExtra("groupid");
        confId = intent.getStringExtra("confid");
        group = GroupUtil.getGroupOrWait(groupId);

        MxLog.info("groupId:" + groupId, "confId:" + confId);

        TextView textView = (TextView) findViewById(R.id.tv_group_shareid);
        StringResourceUtil stringResourceUtil = StringResourceUtil.getInstance();
        // The share-ID label first shows a group-specific title string; postHandle later replaces
        // it with the spaced share ID.
        String conf_id = stringResourceUtil.getGroupString(com.telvilix.mhapp.R.string.mx_meeting_conf_id, group);
        textView.setText(conf_id);

        // Both intent extras are required; if either is empty the activity finishes without
        // registering a watcher.
        if (TextUtils.isEmpty(groupId) || TextUtils.isEmpty(confId)) {
            MxLog.debug("groupId || confId is null");
            finish();
        } else {
            //根据confId得到会议实例
            conference = MHCore.getInstance().getConferenceService().getConference(confId);
            // With no matching conference, the watcher is not registered and the share views keep
            // their layout defaults.
            if (null == conference) {
                MxLog.debug("conference is null ");
                return;
            }

            //注册会议状态监听
            conference.addConfWatcher(confWatcher);

            updateShareViews();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //解注册监听
        unregisterWatcher();
    }

    /**
     * 是否有条件展示shareid
     */
    private void updateShareViews() {
        //描述
        tvRemind.setText(StringResourceUtil.getInstance().getGroupString(com.telvilix.mhapp.R.string.mx_group_scan_join_group, group));
        TextView tvRemindBelow = (TextView) findViewById(R.id.conference_id_mx_group_allow_id_join_group);
        tvRemindBelow.setText(StringResourceUtil.getInstance().getGroupString(com.telvilix.mhapp.R.string.mx_group_allow_id_join_group, group));

        //群主情况
        if (group.getOwner() == ContactUtil.getMyContact()) {
            rlOpenGroupShareid.setVisibility(View.VISIBLE);
            // Initial switch state comes from GroupUtil.hasName(group).
            checkGroupShareId.setChecked(GroupUtil.hasName(group));

            /* 设置CheckBox获取焦点 顺带失去TextView焦点 */
            checkGroupShareId.requestFocus();
            // Because the listener is attached after setChecked, the initial state does not
            // trigger a setShareIdEnabled network call.
            checkGroupShareId.setOnCheckedChangeListener(shareCheckListener);    //防止与初始的时候与后续得状态不一致

            // When the switch starts on, the share-ID row is shown and the ID is fetched; when it
            // starts off, the row is hidden and no fetch happens.
            if (checkGroupShareId.isChecked()) {
                rlGroupShareId.setVisibility(View.VISIBLE);
                navigateUp();
            } else {
                rlGroupShareId.setVisibility(View.GONE);
            }
        } else {
            //其他人不需要，ID开关
            rlOpenGroupShareid.setVisibility(View.GONE);
            navigateUp();
        }
    }

    /**
     * 群id开关
     */
    CompoundButton.OnCheckedChangeListener shareCheckListener = new CompoundButton.OnCheckedChangeListener() {
        // Sends the new state to the group service; the share-ID row changes only from the
        // callback, once the server answers.
        @Override
        public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
            //请求网络
            MHOperationCallback.SimpleCallback o = new MHOperationCallback.SimpleCallback() {

                @Override
                public void onSuccess() {
                    // The checkbox already holds isChecked here, so this leaves its state
                    // unchanged; switching on also fetches the share ID before showing the row.
                    checkGroupShareId.setChecked(isChecked);
                    if (isChecked) {
                        navigateUp();
                        rlGroupShareId.setVisibility(View.VISIBLE);
                    } else {
                        rlGroupShareId.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onFailure(int code) {
                    WidgetUtil.showToast("网络异常，请重试");
                    //消除监听设置开关状态，打开监听
                    checkGroupShareId.setOnCheckedChangeListener(null);
                    checkGroupShareId.setChecked(!isChecked);
                    checkGroupShareId.setOnCheckedChangeListener(shareCheckListener);
                }
            };

            MHCore.getInstance().getGroupService().setShareIdEnabled(group, isChecked, o);
        }
    };

    /**
     * Closes the screen once the watched conference disconnects; it is registered in onCreate only
     * when the conference exists.
     */
    private MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.CONFERENCE_DISCONNECTED impl) {
            finish();
        }
    };

    @Override
    public int getResID() {
        return R.layout.layout_conference_id;
    }

    @Override
    public void postHandle(Message msg) {
        // Code 20101 carries the share ID that navigateUp reads after a successful group update;
        // navigateUp sends 20102 when that update fails.
        switch (msg.what) {
            case 20101: {
                shareId = (String) msg.obj;
                MxLog.info("查询到群号:" + shareId);
                // An empty ID leaves the label and the QR code unchanged.
                if (!TextUtils.isEmpty(shareId)) {
                    StringBuffer idBuffer = new StringBuffer(shareId);
                    // Puts a space after the fifth character, so 1234567890 becomes 12345 67890;
                    // insert needs the ID to have at least five characters.
                    idBuffer.insert(5, " ");
                    tvGroupShareId.setText(idBuffer);
                    requestQrCode();
                }
                break;
            }
            case 20102: {
                WidgetUtil.showToast("获取" + StringResourceUtil.getInstance().getGroupString(com.telvilix.mhapp.R.string.mx_group_id, group) + "失败，请点击重新获取");
                break;
            }
        }
    }

    /**
     * 获取群分享ID
     */
    protected void navigateUp() {
        // Without a network connection nothing is requested and only a toast is shown.
        if (!MHNetworkUtil.isNetworkAvailable(this)) {
            WidgetUtil.showToast("网络不可用");
            return;
        }

        if (null != group) {
            // Refreshes the group from the server, then reads its share ID from the updated group;
            // a null group skips the request.
            MHCore.getInstance().getGroupService().updateGroupInfo(group, new MHOperationCallback.SimpleCallback() {

                @Override
                public void onSuccess() {
                    progressHandler.sendObject(20101, group.getShareId());
                    MxLog.info("成功分享ID");
                }

                @Override
                public void onFailure(int code) {
                    progressHandler.sendEmptyMessage(20102);
                }
            });
        }
    }

    /**
     * 请求二维码
     */
    protected void requestQrCode() {
        // Request body for a join QR code tied to this group and its share ID. The values 7 and
        // "day" are passed as the code's duration.
        JsonObject params = new JsonObject();
        params.addProperty("plat", "mobile");
        params.addProperty("type", "join");
        params.addProperty("id", group.getId());
        params.addProperty("shareid", shareId);

        MHCore.getInstance().getBossService().generateDimension(params, 7, "day", new MHOperationCallback<String, Types.Ignored>() {

            @Override
            public void onSuccess(String rsp) {
                shareCode = rsp;
                // The join URL is the server URL with the returned code as its id query parameter.
                shareUrl = Constants.serverUrl + "?id=" + shareCode;
                MxLog.info("content: " + shareUrl);
                //回掉后问题进行生成QR操作
                createQrCode(shareUrl, qrCodePath);
            }

            @Override
            public void onFailure(int code, Types.Ignored ignored) {
                MxLog.error("requestQRCodeInfo fail: " + code);
                // On failure the bare server URL is passed on. createQrCode treats that content as
                // a failure, so this path ends with the error toast and finish.
                String content = Constants.serverUrl;
                //生成失败修改描述
                createQrCode(content, qrCodePath);
            }
        });
    }

    private void createQrCode(final String content, final String qrPath) {
        // QR encoding and file I/O run on a new thread, and UI changes are posted back to the main
        // thread.
        ThreadUtil.postNewThread("QRcode_created", new Runnable() {
            @Override
            public void run() {
                boolean success = false;
                // Blank content skips generation and leaves success false.
                if (content.trim().length() > 0) {
                    FileUtil.clearDirectory(qrPath);
                    // Renders a 300×300 image to qrPath.
                    success = QRCodeUtil.createQRImage(content.trim(), 300, 300, qrPath);
                }
                // The image is shown only when generation succeeded, the content is a real join
                // URL rather than the fallback server URL, and the file exists.
                if (success && !content.equals(Constants.serverUrl) && FileUtil.isFileExists(qrPath)) {
                    // Loads the written file back through the image loader as a file URI.
                    ImageLoader.getInstance().loadImage(ImageDownloader.Scheme.FILE.wrap(qrPath), new ImageLoadingListener() {
                        @Override
                        public void onLoadingComplete(String imageUri, View view, final Bitmap bitmap) {
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    ivGroupGrcord.setImageBitmap(bitmap);
                                    //生成QR成功
                                    tvRemind.setText(StringResourceUtil.getInstance().getString2(com.telvilix.mhapp.R.string.mx_group_scan_join_group));
                                }
                            });
                        }

                        // Load failure, start and cancel are ignored, so a failed load leaves the
                        // image view as it was.
                        @Override
                        public void onLoadingFailed(String imageUri, View view, FailReason reason) {
                        }

                        @Override
                        public void onLoadingStarted(String imageUri, View view) {
                        }

                        @Override
                        public void onLoadingCancelled(String imageUri, View view) {
                        }
                    });
                } else {
                    MxLog.warn(StringResourceUtil.getInstance().getString2(com.telvilix.mhalarm.R.string.mx_group_make_qrcode_fail) + content, group);
                    WidgetUtil.showToast(StringResourceUtil.getInstance().getGroupString(com.telvilix.mhalarm.R.string.mx_group_make_qrcode_fail, group));
                    // finish is called from the worker thread before the remind-text update is
                    // posted to the UI thread.
                    ConferenceIdActivity.this.finish();

                    //生成QR失败
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            tvRemind.setText(StringResourceUtil.getInstance().getGroupString(com.telvilix.mhalarm.R.string.mx_group_make_qrcode_fail, group));
                        }
                    });
                }
            }
        });
    }

    /**
     * 移除监听
     */
    private void unregisterWatcher() {
        confWatcher.removeAll();
    }
}
