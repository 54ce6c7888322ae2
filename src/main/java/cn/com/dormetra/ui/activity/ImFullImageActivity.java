package cn.com.dormetra.ui.activity;

import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.im.ChatContentImImage;
import com.telvilix.mhsdk.session.MHIChatLog;
import com.telvilix.mhsdk.util.ImageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The images of a chat at full size, one a page, opened at the image tapped. The chat list hands
 * over its image logs and the tapped one before it starts this screen; the "id" extra names the
 * tapped image's log. A tap on the image closes the screen.
 */
public class ImFullImageActivity extends BaseActivity {

    /**
     * Static so the chat list can fill it before it starts this screen. It keeps the last list
     * handed over until setChatLogs is called again.
     */
    private static List<MHIChatLog> chatLogs = new ArrayList<MHIChatLog>();
    private static MHIChatLog currentChatlog;

    public static void setChatLogs(List<MHIChatLog> logs) {
        // Copied, so later changes to the caller's list do not reach the pager. Null gives an
        // empty list.
        chatLogs = logs == null ? new ArrayList<MHIChatLog>() : new ArrayList<MHIChatLog>(logs);
    }

    /**
     * Compared by identity against the handed-over logs to pick the start page. When no list was
     * handed over, this log is the only page.
     */
    public static void setCurrentChatlog(MHIChatLog log) {
        currentChatlog = log;
    }

    private ViewPager imagePager;
    private TextView indexText;
    /**
     * This screen's own list, filled once in initLayout. The adapter counts and builds its pages
     * from it.
     */
    private final List<MHIChatLog> logs = new ArrayList<MHIChatLog>();

    @Override
    public int getResID() {
        return R.layout.activity_im_full_image;
    }

    @Override
    public void initLayout() {
        super.initLayout();
        imagePager = (ViewPager) findViewById(R.id.vp_full_image);
        indexText = (TextView) findViewById(R.id.tv_image_index);

        logs.addAll(chatLogs);
        // With no list handed over, only the tapped log is shown. With neither, the pager is empty
        // and the index text blank.
        if (logs.isEmpty() && currentChatlog != null) {
            logs.add(currentChatlog);
        }
        // -1 when the extra is absent.
        long id = getIntent().getLongExtra("id", -1L);
        int start = 0;
        // The first log that is the tapped one, or whose id equals the extra, opens; with no match
        // the screen opens on page 0. For example, logs with ids 5, 8 and 9 and an extra of 8
        // start on page 1, shown as "2/3".
        for (int i = 0; i < logs.size(); i++) {
            if (logs.get(i) == currentChatlog || logs.get(i).getId() == id) {
                start = i;
                break;
            }
        }

        // The adapter goes in first, because the pager can only move to a page its adapter has.
        imagePager.setAdapter(new ImagePagerAdapter());
        imagePager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                showIndex(position);
            }
        });
        // False: no scroll animation onto the start page. The listener covers later swipes, so the
        // first index is set directly below.
        imagePager.setCurrentItem(start, false);
        showIndex(start);
    }

    private void showIndex(int position) {
        // One-based for display: position 0 of 3 logs shows "1/3".
        indexText.setText(logs.isEmpty() ? "" : (position + 1) + "/" + logs.size());
    }

    /**
     * The origin when it is stored here, else the thumbnail (loaded if it is missing).
     */
    private Bitmap loadImage(MHIChatLog log) {
        // A log without image content gets a blank page.
        if (!(log.getContent() instanceof ChatContentImImage)) {
            return null;
        }
        ChatContentImImage content = (ChatContentImImage) log.getContent();
        String originPath = content.getFilePath(false);
        // The thumbnail is used when the origin file is absent or decoding it gives null.
        if (new File(originPath).exists()) {
            Bitmap origin = ImageUtil.decodeBitmap(originPath, 1024, 1024);
            if (origin != null) {
                return origin;
            }
        }
        return content.getThumbnail(true, R.drawable.session_im_image_loading, null);
    }

    /**
     * The page object is the ImageView itself, which is what isViewFromObject compares.
     */
    private class ImagePagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return logs.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(ImFullImageActivity.this);
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            imageView.setImageBitmap(loadImage(logs.get(position)));
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // A dropped page is removed. Scrolling back to it builds it, and loads its image,
            // again.
            container.removeView((View) object);
        }
    }
}
