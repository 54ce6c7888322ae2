package cn.com.dormetra.ui.activity;

import android.app.ActionBar;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.util.MxLog;

import java.io.InputStream;

/**
 * 问题反馈图片大图：显示 Intent 的 data 所指的图片，点击图片关闭。
 */
public class FeedBackLargePictureActivity extends BaseActivity {
    private ImageView pictureView;
    private Bitmap picture;

    @Override
    public int getResID() {
        return R.layout.activity_feedback_large_picture;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.setTitle("查看图片");
        }
        pictureView = (ImageView) findViewById(R.id.iv_large_picture);
        pictureView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        Uri uri = getIntent().getData();
        // A missing data uri and an unreadable picture both end in the same toast and finish.
        picture = uri == null ? null : decode(uri);
        if (picture == null) {
            Toast.makeText(this, "获取图片信息失败", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        pictureView.setImageBitmap(picture);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (picture != null) {
            // The drawable is cleared before recycling so the view never draws a recycled bitmap.
            pictureView.setImageDrawable(null);
            picture.recycle();
            picture = null;
        }
    }

    /**
     * Decodes the picture no larger than about the screen; null when it cannot be read.
     */
    private Bitmap decode(Uri uri) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int maxSide = Math.max(metrics.widthPixels, metrics.heightPixels);
        try {
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            // The first pass reads only the size and allocates no pixels. The stream is then
            // reopened because this pass consumed it.
            bounds.inJustDecodeBounds = true;
            InputStream in = getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // The sample size doubles until the longest side fits. For example, 4000 px on a 1920
            // px screen gives 4000, then 2000, then 1000, so the sample size is 4.
            while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > maxSide) {
                options.inSampleSize *= 2;
            }
            in = getContentResolver().openInputStream(uri);
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        } catch (Exception e) {
            MxLog.error(null, e, "feedback picture");
            return null;
        }
    }
}
