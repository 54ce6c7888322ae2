/*
 * Gets an image from the system picker or the camera, optionally has a crop activity scale it, and
 * returns its Uri to the caller in the "uri" extra. onCreate reads the options, chooses the target
 * files, then starts the camera or the picker. onActivityResult routes each child result by
 * request code. cropAndReturn either launches the crop writing to saveUri or returns the source
 * Uri at once. Any result other than RESULT_OK finishes without setting a result.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.config.MHServerHosts;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * usage:
 * Intent i = new Intent(this, PickAndCropPhotoActivity.class); //start pick photo and crop
 * Intent i = new Intent(this, PickAndCropPhotoActivity.class); //start take photo and crop
 * i.putExtra(KEY_WIDTH, 640);
 * i.putExtra(KEY_HEIGHT, 640);
 * i.putExtra(KEY_TAKE_PHOTO, true);
 * i.putExtra(KEY_SAVE_URI, Uri.fromFile(file));
 * startActivityForResult(i, 1);
 * to get result: onActivityResult requestCode == 1 (depends)
 *                  success --- the "uri" extra is a uri pointed to a jpg file;
 *                  fail / cancel --- result code != RESULT_OK;
 */

public class PickAndCropPhotoActivity extends BaseActivity {
    public static final String KEY_TAKE_PHOTO = "takePhoto";
    public static final String KEY_SAVE_URI = "saveUri";
    public static final String KEY_WIDTH = "width";
    public static final String KEY_HEIGHT = "height";
    /**
     * Cropping is on unless this extra is false.
     */
    public static final String KEY_NEED_CROP ="needCrop";

    /**
     * Each child activity gets its own code so that onActivityResult can tell their results apart.
     */
    private static final int REQUEST_CODE_PICK_PHOTO = 1;
    private static final int REQUEST_CODE_TAKE_PHOTO = 2;
    private static final int REQUEST_CODE_CROP_PHONE = 3;

    private int outputWidth; //输出头像大小
    private int outputHeight;
    private boolean takePhoto;
    private boolean needCrop;
    private Uri saveUri; //保存剪切后的照片
    /**
     * Set only when taking a photo; with cropping it differs from saveUri.
     */
    private Uri cameraUri;//调用拍照页面返回Uri

    @Override
    public int getResID() {
        return 0;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Output size defaults to 1024 by 1024 when the caller gives none.
        outputWidth = intent.getIntExtra(KEY_WIDTH, 1024);
        outputHeight = intent.getIntExtra(KEY_HEIGHT, 1024);
        takePhoto = intent.getBooleanExtra(KEY_TAKE_PHOTO, false);
        saveUri = intent.getParcelableExtra(KEY_SAVE_URI);
        needCrop = intent.getBooleanExtra(KEY_NEED_CROP, true);

        long t = System.currentTimeMillis();
        // Without a caller target, the result goes to a timestamped file in the external cache,
        // such as <millis>_temp_pick_and_crop_photo_.jpg.
        if (saveUri == null) {
            String file = getExternalCacheDir().getAbsolutePath() + "/" + t + "_temp_pick_and_crop_photo_.jpg";
            saveUri = Uri.fromFile(new File(file));
        }

        if (takePhoto) {
            // With cropping, the camera writes to a separate temp file that the crop reads, and
            // the crop writes to saveUri; without cropping, the camera writes straight to saveUri.
            if (needCrop || saveUri == null) {
                String file = getExternalCacheDir().getAbsolutePath() + "/" + t + "_temp_take_photo_.jpg";
                cameraUri = Uri.fromFile(new File(file));
            } else {
                cameraUri = saveUri;
            }
        }

        if (takePhoto) startTakePhoto();
        else navigateUp();
    }



    /**
     * Opens the system picker restricted to image MIME types; the result comes back with
     * REQUEST_CODE_PICK_PHOTO.
     */
    protected void navigateUp() {
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, REQUEST_CODE_PICK_PHOTO);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Analytics sessions are reported only when the public server hosts are in use.
        if (MHServerHosts.isPublic()){
            MobclickAgent.onResume(this);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (MHServerHosts.isPublic()){
            MobclickAgent.onPause(this);
        }
    }

    protected void startTakePhoto() {
        try {
            String state = Environment.getExternalStorageState();
            // Without mounted external storage it shows a toast and finishes.
            if (state.equals(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                Uri outPutUri = cameraUri;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                    //设置文件读写权限
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    // The provider authority is the package name, so a FileProvider must be
                    // declared with that authority.
                    outPutUri = FileProvider.getUriForFile(this,getPackageName(),new File(cameraUri.getPath()));
                }
                intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
                startActivityForResult(intent, REQUEST_CODE_TAKE_PHOTO);
            } else {
                WidgetUtil.showToastRes(R.string.take_photo_no_sd);
                finish();
            }
        }catch (Exception e){
            e.printStackTrace();
            WidgetUtil.showToast("拍照异常");
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or failed child activity ends this one with no result set.
        if (resultCode != RESULT_OK) {
            finish();
            return;
        }

        switch (requestCode) {
            case REQUEST_CODE_TAKE_PHOTO:
               // With EXTRA_OUTPUT the camera returns no data intent, so the photo is read from
               // cameraUri.
               cropAndReturn(cameraUri);
                break;
            case REQUEST_CODE_PICK_PHOTO:
                cropAndReturn(data.getData());
                break;
            // The crop wrote to saveUri; the Uri goes back on this activity's own launch intent.
            case REQUEST_CODE_CROP_PHONE:
            {
                if(saveUri==null)return;
                Intent intent = getIntent();
                intent.putExtra("uri", saveUri);
                this.setResult(Activity.RESULT_OK, intent);
                finish();
                break;
            }
        }
    }

    private void cropAndReturn(Uri u) {
        if (u == null) {
            WidgetUtil.showToastRes(R.string.toast_internal_error);
            return;
        }

        if(needCrop){
            // Shadows the field with the same value.
            Uri saveUri = this.saveUri;
            Intent intent = new Intent();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                //设置文件读写权限
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                // Only file Uris are wrapped; content Uris from the picker already work across
                // apps.
                if (u.toString() != null && u.toString().startsWith("file")){
                    u = FileProvider.getUriForFile(this,getPackageName(),new File(u.getPath()));
                }
            }
            intent.setAction("com.android.camera.action.CROP");
            intent.setDataAndType(u, "image/*");
            intent.putExtra("crop", "true");
            intent.putExtra("aspectX", 1);
            intent.putExtra("aspectY", 1);
            intent.putExtra("outputX", outputWidth);
            intent.putExtra("outputY", outputHeight);
            // With return-data false, the crop writes the image to EXTRA_OUTPUT instead of putting
            // a bitmap in the result intent.
            intent.putExtra("return-data", false);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, saveUri);
            startActivityForResult(intent, REQUEST_CODE_CROP_PHONE);
        }else{
            // Without cropping, the source Uri is returned: the picker's content Uri, or the
            // camera file, which is saveUri here.
            Intent intent = getIntent();
            intent.putExtra("uri", u);
            this.setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
}
