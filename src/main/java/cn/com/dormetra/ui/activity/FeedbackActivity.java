/*
 * Collects a problem report made of a description, up to five pictures and an optional checkbox
 * flag, then submits it through MHBossService. initLayout wires the views, the picture grid and a
 * broadcast receiver that removes deleted pictures, and onSubmit starts the submit chain.
 * submitFeedback validates the text and posts the main request. Its success handler stores
 * feedbackId, may notify a box over the push service, shows a success dialog, and then either
 * posts a second sync request or runs the callback at once. That callback uploads the compressed
 * pictures and, only when no box id was given, the zipped logs, using feedbackId and
 * syncFeedbackId.
 */
package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.dormetra.LogUtil;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.FeedbackPageImagePreviewAdapter;
import cn.com.dormetra.ui.layout.ExtendGridView;
import cn.com.dormetra.util.APKUtil;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WindowBarUtil;
import cn.com.dormetra.util.audioUtil.MyAlertDialogBuilder;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.boss.MHBossService;
import com.telvilix.mhsdk.boss.RequestFeedbackAdd;
import com.telvilix.mhsdk.boss.RequestFeedbackSyncAdd;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.preference.MHSDKPreference;
import com.telvilix.mhsdk.util.FileUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.Types;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题反馈输入界面
 */
public class FeedbackActivity extends BaseActivity {
    /**
     * Picked picture URIs in selection order. The preview adapter is given this list in initLayout
     * and is notified after each add or removal, and uploadPictures uses each index to name its
     * compressed file.
     */
    private ArrayList<Uri> picUris = new ArrayList<Uri>();
    private Button submitButton;
    /**
     * Id returned by addFeedback; onSubmit's callback does nothing while it is null.
     */
    private String feedbackId;
    /**
     * Id from the sync request. It stays null when the first response carries no sync URL, and is
     * then passed as null to the uploads.
     */
    private String syncFeedbackId;
    private ExtendGridView imgGrid;
    private FeedbackPageImagePreviewAdapter imagePreviewAdapter;
    private EditText descEditText;
    CheckBox immediatelySwitch;
    TextView checkHistoryView;
    RelativeLayout sepLine;
    View internalTestLayout;
    /**
     * Decimal form of the "boxid" intent extra, or null when the extra is missing or negative. It
     * is sent with both requests and decides whether logs are uploaded.
     */
    String boxId=null;

    /**
     * Removes the picture at the broadcast "position" after it is deleted elsewhere. A value of -1
     * (the default when the extra is missing) and indices past the end are ignored; after a
     * removal the add tile is turned back on.
     */
    BroadcastReceiver photoDeleteReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("key_photo_delete_action")) {
                int ps = intent.getIntExtra("position", -1);
                if (ps != -1 && ps < picUris.size()) {
                    picUris.remove(ps);
                    imagePreviewAdapter.setAddButtonVisible(true, false);
                    imagePreviewAdapter.notifyDataSetChanged();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initLayout() {
        if (MHAppRuntimeInfo.isRedThemeFlavor()) {
            WindowBarUtil.setStatusBarColor(this, R.color.window_bar_color_red);
        }
        final ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("问题反馈");

        }
        descEditText = (EditText) findViewById(R.id.feedback_desc_tv);
        submitButton = (Button) findViewById(R.id.feedback_sumbit_btn);
        internalTestLayout = findViewById(R.id.layout_feedback_internal_test);
        immediatelySwitch = (CheckBox) findViewById(R.id.switch_immediately);
        checkHistoryView = (TextView) findViewById(R.id.feedback_check_history_record);
        sepLine = (RelativeLayout) findViewById(R.id.feedback_sep_line);


        // Tapping the whole row toggles the checkbox, but only while the checkbox is enabled.
        internalTestLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (immediatelySwitch.isEnabled()) {
                    immediatelySwitch.setChecked(!immediatelySwitch.isChecked());
                }
            }
        });
        checkHistoryView.setVisibility(View.GONE);
        checkHistoryView.setOnClickListener(historyClickListener);//暂不提供历史消息查看以及切换功能
        imgGrid = (ExtendGridView) findViewById(R.id.feedback_img_grid_container);
        imgGrid.setNumColumns(5);
        imgGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position,
                                    long id) {
                // Positions past the last picture are the add tile. With two pictures, position 2
                // gives 2 < 3 and opens the source chooser, while positions 0 and 1 open the
                // full-size preview.
                if (picUris.size() <
                        position + 1) {
                    navigateUp();
                } else {
                    Uri uris = picUris.get(position);
                    if (null == uris) {
                        Toast.makeText(FeedbackActivity.this, "获取图片信息失败", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    Intent intent = new Intent();
                    intent.setData(uris);
                    intent.setClass(FeedbackActivity.this, FeedBackLargePictureActivity.class);
                    startActivity(intent);
                }
            }
        });

        // Releases an adapter left from an earlier initLayout call before a new one is built for
        // this grid.
        if (imagePreviewAdapter != null) {
            imagePreviewAdapter.release();
        }
        imagePreviewAdapter = new FeedbackPageImagePreviewAdapter(FeedbackActivity.this, imgGrid);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onSubmit();
            }
        });

        imgGrid.setVisibility(View.VISIBLE);
        imgGrid.setAdapter(imagePreviewAdapter);

        // The add tile is shown only while fewer than five pictures are held.
        imagePreviewAdapter.setAddButtonVisible(picUris.size() < 5, true);
        imagePreviewAdapter.setUris(picUris);

        IntentFilter itf = new IntentFilter();
        itf.addAction("key_photo_delete_action");
        // Registered here and unregistered in onDestroy.
        registerReceiver(photoDeleteReceiver, itf);

        // A missing extra yields -1, so boxId stays null; an extra of 42 becomes "42".
        long mayBoxId = getIntent().getLongExtra("boxid", -1);

        boxId = mayBoxId < 0 ? null : String.valueOf(mayBoxId);
    }

    /**
     * Starts the submit chain. The callback runs only after the main request succeeds, and after
     * the sync request too when one is needed. It then uploads pictures when feedbackId is set,
     * and logs only when boxId is null.
     */
    public void onSubmit() {
        submitFeedback(new MHOperationCallback.SimpleCallback() {
            @Override
            protected void onSuccess() {
                if (feedbackId == null) {
                    return;
                }
                uploadPictures(feedbackId, syncFeedbackId);
                if(null==boxId) {
                    uploadLogs(feedbackId, syncFeedbackId);
                }
            }
        });
    }

    /**
     * Options for loading a picture before upload. The same placeholder drawable is used while
     * loading, for an empty URI and on failure, and results are cached in memory and on disk.
     */
    private DisplayImageOptions buildImageOptions(int defDrawable) {
        return new DisplayImageOptions.Builder()
                .showImageOnLoading(defDrawable)
                .showImageForEmptyUri(defDrawable)
                .showImageOnFail(defDrawable)
                .cacheInMemory(true).cacheOnDisk(true)
                .considerExifParams(false).delayBeforeLoading(1)
                .displayer(new FadeInBitmapDisplayer(300)).build();
    }

    /**
     * Asks whether to take a photo or pick one from the album. Item 0 is the camera, so which == 0
     * selects takePhoto.
     */
    private void navigateUp() {
        AlertDialog.Builder builder = new MyAlertDialogBuilder(this);
        builder.setTitle(R.string.feedback_select_pic);
        String picFromAlbum = getString(R.string.pick_avatar_from_album);
        builder.setItems(
                new String[]{getString(R.string.pick_avatar_take_photo), picFromAlbum},
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        startPhotoPicker(which == 0 /* is take photo */);
                    }
                });
        builder.show();
    }

    /**
     * 提交意见反馈
     */
    private void submitFeedback(final MHOperationCallback.SimpleCallback callback) {

        // Whitespace is stripped before counting, so "ab cd ef gh i" counts as 9 characters and is
        // rejected.
        String text = descEditText.getText().toString().trim().replaceAll("\\s", "");
        if (text.length() < 10) {
            // Each validation failure only shows a toast and returns. No progress is shown and the
            // callback never runs.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FeedbackActivity.this, "请至少输入10个字!", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        if (text.length() > 1000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(FeedbackActivity.this, "最多输入1000个字!", Toast.LENGTH_SHORT).show();
                }
            });
            return;
        }
        String channel = APKUtil.getChannel();
        String appVersion = APKUtil.getAppVersion(FeedbackActivity.this);
        String platform = new APKUtil(FeedbackActivity.this).getPlatform();
        String osVersion = APKUtil.getOsVersion();
        int screenW = APKUtil.getScreenWidth(this);
        int screenH = APKUtil.getScreenHeight(this);
        // The progress indicator is cleared in both the success and the failure handler of the
        // main request.
        progressHandler.showProgressResource(R.string.feedback_submitting);

        // The description sent to the server appends the user's nickname, real name and login
        // phone to the stripped text.
        String desc = text + " 昵称:" + ContactUtil.getMyContact().getNickname()
                + " 真名:" + ContactUtil.getMyContact().getName()
                + " 手机:" + MHSDKPreference.getInstance().loginUser.get();
        // A checked box sends the fixed marker string; an unchecked box sends an empty string.
        String immediately = immediatelySwitch.isChecked() ? "QI" : "";
        String userToken = SharePreferenceUtil.getLastLoginUser("", true);
        String appId = MHConstants.getAppId();
        MHBossService bossService = MHBossService.getInstance();
        MHOperationCallback<RequestFeedbackAdd.SuccessRsp, Types.Ignored> operationCallback =
                new MHOperationCallback<RequestFeedbackAdd.SuccessRsp, Types.Ignored>() {
                    @Override
                    public void onSuccess(RequestFeedbackAdd.SuccessRsp data) {
                        progressHandler.clearProgress();
                        // Stored before any follow-up step so that onSubmit's callback can read
                        // it.
                        feedbackId = data.feedbackId;

                        // boxId is turned back into a number. "42" gives 42 and sends the push
                        // message to that box, while null gives -1 and skips it.
                        long mayBoxId = SundryUtil.parseLongOrDefault(boxId,-1);
                        if(mayBoxId >= 0) {

                            HashMap<String,String> param = new HashMap<>();
                            param.put("feedid", feedbackId);
                            param.put("device", "all");
                            param.put("immediately", "true");

                            MHCore.getInstance().getPushService().sendMessageWithParams(IMHPushService.P2PMessage.MX_FEED_FINISH_PROBLEM, mayBoxId, param);
                        }

                        // The dialog is shown before the sync request starts. Tapping its button
                        // finishes the activity whatever the later steps do.
                        DialogUtil.showMessageDialog(FeedbackActivity.this, "成功",getString(R.string.feedback_success),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        finish();
                                    }
                                });

                        // With a sync URL, the callback waits until the sync request succeeds.
                        // Without one, it runs at once and syncFeedbackId stays unset.
                        if (!StringUtil.isEmpty(data.syncUrl)) {
                            syncFeedback(data.syncUrl, data.siteId, userToken, appId, immediately,
                                    platform + ":E4FDD6E3/04C7C3F0", channel, desc,
                                    screenH, screenW, osVersion, callback);
                        } else if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, Types.Ignored ignored) {
                        MxLog.error("submit fail");
                        // On failure, the progress is only replaced by the failure message; no
                        // dialog is shown and the callback is not run.
                        progressHandler.clearProgressResource(R.string.feedback_fail);
                    }
                };

        // The main request; its result arrives in operationCallback above.
        bossService.addFeedback(userToken, appId, immediately, platform + ":E4FDD6E3/04C7C3F0", channel, desc,
                APKUtil.formatScreenHeight(screenH), APKUtil.formatScreenWidth(screenW), osVersion, boxId, operationCallback);

        Log.d("FeedbackActivity", channel + ";" + appVersion + ":" + screenW + ":" + screenH + ";" +
                osVersion);
    }

    /**
     * Posts the same report to the sync endpoint given by the first response. If the URL or site
     * id is empty, if the response has no id, or if the request fails, the callback is never run,
     * so no pictures or logs are uploaded.
     */
    private void syncFeedback(String syncUrl, String siteId, String userToken, String appId,
                              String immediately, String platform, String channel, String desc,
                              int screenH, int screenW, String osVersion,
                              final MHOperationCallback.SimpleCallback callback) {
        if (StringUtil.isEmpty(syncUrl) || StringUtil.isEmpty(siteId)) {
            return;
        }
        MHOperationCallback<RequestFeedbackSyncAdd.SuccessRsp, Types.Ignored> operationCallback =
                new MHOperationCallback<RequestFeedbackSyncAdd.SuccessRsp, Types.Ignored>() {
                    @Override
                    public void onSuccess(@Nullable RequestFeedbackSyncAdd.SuccessRsp data) {
                        if (StringUtil.isEmpty(data.feedbackId)) {
                            return;
                        }
                        // syncFeedbackId must be set before the callback below, because the
                        // uploads it starts read it as the second identifier.
                        syncFeedbackId = data.feedbackId;
                        if (callback != null) {
                            callback.onSuccess(null);
                        }
                    }

                    @Override
                    public void onFailure(int errorCode, @Nullable Types.Ignored ignored) { }
                };
        MHBossService.getInstance().addFeedbackSync(syncUrl, siteId, userToken, appId,
                immediately, platform, channel, desc, APKUtil.formatScreenHeight(screenH), APKUtil.formatScreenWidth(screenW), osVersion, boxId,
                operationCallback);
    }

    /**
     * For each picture, a file named by its index is opened in the cache dir,
     * feedbackcompresspic0.jpg for the first. The image is then loaded asynchronously,
     * recompressed as JPEG at quality 50 into that file, and uploaded once the stream is closed.
     * The second argument is passed on as feedbackType and receives syncFeedbackId from onSubmit.
     */
    private void uploadPictures(String feedbackId, String feedbackType) {
        for (int i = 0; i < picUris.size(); i++) {
            Uri photoUri = picUris.get(i);
            File outputImage = new File(SundryUtil.getCacheDir(false) + "/feedbackcompresspic" + i +
                    ".jpg");

            try {
                final BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(
                        new FileOutputStream(outputImage));
                if (outputImage.exists()) {
                    ImageLoader.getInstance().loadImage(photoUri.toString().trim(),
                            buildImageOptions(R.drawable.photolist_defaultphoto),
                            new ImageLoadingListener() {
                                @Override
                                public void onLoadingStarted(String imageUri, View view) {
                                    MxLog.info("feedback load pic start");
                                }

                                @Override
                                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                                    MxLog.error("feedback load pic fail");
                                }

                                @Override
                                public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                                    // The stream is flushed and closed before the upload, so the
                                    // file on disk is complete when its path is handed over.
                                    loadedImage.compress(Bitmap.CompressFormat.JPEG, 50,
                                            bufferedOutputStream);
                                    try {
                                        bufferedOutputStream.flush();
                                        bufferedOutputStream.close();

                                        MHBossService.getInstance().uploadFeedbackPicture(feedbackId, feedbackType,
                                                outputImage.getAbsolutePath(), new MHOperationCallback.SimpleCallback());
                                    } catch (IOException e) {
                                        // A write failure skips the upload of this picture only;
                                        // the loop has already started the loads for the others.
                                        MxLog.info(null, e);
                                    }
                                }

                                @Override
                                public void onLoadingCancelled(String imageUri, View view) {
                                    MxLog.info("feedback load pic cancel");
                                }
                            });
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Pairs with the registration in initLayout. Files whose names contain either of the two
        // temporary photo markers are then removed from the external cache directory.
        unregisterReceiver(photoDeleteReceiver);
        FileUtil.deleteFilesContaining(getExternalCacheDir().getAbsolutePath(),
                "_temp_take_photo_.jpg",
                "_temp_pick_and_crop_photo_.jpg"
        );
    }

    /**
     * Uploads the zipped logs under both ids with no callback. A null zip is logged and nothing is
     * sent.
     */
    private void uploadLogs(String feedbackId, String feedbackType) {
        File zip = LogUtil.getLogZipFile();

        if (zip == null) {
            MxLog.error("zip logs failed.");
            return;
        }
        MHBossService.getInstance().uploadFeedbackLog(feedbackId, feedbackType, zip.getAbsolutePath(), null);
    }

    /**
     * needCrop is off, so the picked image is used as it is. Request code 1 is the one
     * onActivityResult checks.
     */
    private void startPhotoPicker(boolean takePhoto) {
        Intent intent = new Intent(this, PickAndCropPhotoActivity.class);
        intent.putExtra("takePhoto", takePhoto);
        intent.putExtra("needCrop", false);
        startActivityForResult(intent, 1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != Activity.RESULT_OK)
            return;

        if (requestCode == 1) {
            // The picker returns the picture under the "uri" extra.
            Uri uri = (Uri) data.getExtras().get("uri");
            picUris.add(uri);
            // Reaching five pictures hides the add tile; the delete receiver turns it back on.
            if (picUris.size() == 5) {
                imagePreviewAdapter.setAddButtonVisible(false, false);
            }
            imagePreviewAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public int getResID() {
        return R.layout.activity_feedback;
    }

    /**
     * Opens the history screen. The view it is attached to is hidden in initLayout.
     */
    private View.OnClickListener historyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(FeedbackActivity.this, CheckFeedBackActivity.class);
            startActivity(intent);
        }
    };
}
