/*
 * Backs the feedback grid. getCount is the picture count plus one when the add cell shows, and
 * getView draws either the add cell or a picture cell whose thumbnail comes from getThumbnail.
 * Thumbnails are decoded through the content resolver in two passes, bounds first and then a
 * sampled decode. They stay cached by Uri until release.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ExtendGridView;

import com.telvilix.mhsdk.util.MxLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * 问题反馈页面的图片预览适配器：每张已选图片一格（带删除按钮），其后可有一个“添加”格。
 * The picked pictures are the caller's own list (setUris), so adding to it and calling
 * notifyDataSetChanged shows the new picture. A tap on a delete button is broadcast as
 * "key_photo_delete_action" with the cell's "position"; the feedback page removes the picture.
 */
public class FeedbackPageImagePreviewAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Used only for its column width, which sets the thumbnail size.
     */
    private final ExtendGridView gridView;
    private ArrayList<Uri> uris = new ArrayList<>();
    /**
     * True by default; the add cell comes after the last picture.
     */
    private boolean addButtonVisible = true;
    /** Thumbnails already decoded, by picture; recycled by release(). */
    private final HashMap<Uri, Bitmap> thumbnails = new HashMap<>();

    public FeedbackPageImagePreviewAdapter(Context context, ExtendGridView gridView) {
        this.context = context;
        this.gridView = gridView;
    }

    /**
     * Keeps the reference, not a copy; the list must not be null, since getCount reads its size.
     */
    public void setUris(ArrayList<Uri> uris) {
        this.uris = uris;
        notifyDataSetChanged();
    }

    /**
     * Shows or hides the add cell after the pictures; with refresh the grid is redrawn now,
     * otherwise the caller calls notifyDataSetChanged.
     */
    public void setAddButtonVisible(boolean visible, boolean refresh) {
        addButtonVisible = visible;
        if (refresh) {
            notifyDataSetChanged();
        }
    }

    /**
     * Frees the decoded thumbnails; the adapter decodes them again if it is still shown.
     */
    public void release() {
        // A recycled bitmap left in an ImageView can't be drawn, so notifyDataSetChanged
        // afterwards makes getView decode fresh ones.
        for (Bitmap bitmap : thumbnails.values()) {
            if (bitmap != null && !bitmap.isRecycled()) {
                bitmap.recycle();
            }
        }
        thumbnails.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // E.g. three pictures with the add cell give four cells: positions 0 to 2 are pictures and
        // 3 is the add cell.
        return uris.size() + (addButtonVisible ? 1 : 0);
    }

    /**
     * The picture of a cell; null for the add cell.
     */
    @Override
    public Object getItem(int position) {
        return position < uris.size() ? uris.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // Recycled views keep their old listeners, so both branches below set or clear the delete
        // button's listener.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_image_preview, parent, false);
        }
        ImageView imageView = (ImageView) convertView.findViewById(R.id.iv_feedback_image);
        View deleteView = convertView.findViewById(R.id.tv_feedback_image_delete);
        if (position >= uris.size()) {
            // 添加图片格
            imageView.setImageResource(R.drawable.feedback_add_picture);
            deleteView.setVisibility(View.GONE);
            deleteView.setOnClickListener(null);
            return convertView;
        }
        Bitmap thumbnail = getThumbnail(uris.get(position));
        if (thumbnail != null) {
            imageView.setImageBitmap(thumbnail);
        } else {
            imageView.setImageResource(R.drawable.photolist_defaultphoto);
        }
        deleteView.setVisibility(View.VISIBLE);
        // The broadcast carries the position this cell had when it was drawn, and setPackage
        // limits it to this app's package.
        deleteView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent("key_photo_delete_action");
                intent.setPackage(context.getPackageName());
                intent.putExtra("position", position);
                context.sendBroadcast(intent);
            }
        });
        return convertView;
    }

    /**
     * Decodes the picture at about the grid's column width; null when it cannot be read.
     */
    private Bitmap getThumbnail(Uri uri) {
        // A cached null for an undecodable picture is not returned, so that picture is tried again
        // on every draw.
        Bitmap bitmap = thumbnails.get(uri);
        if (bitmap != null && !bitmap.isRecycled()) {
            return bitmap;
        }
        // The column width is 0 before the grid is laid out; the dimension resource is the
        // fallback.
        int size = gridView.getColumnWidth();
        if (size <= 0) {
            size = context.getResources().getDimensionPixelSize(R.dimen.feedback_thumbnail_size);
        }
        try {
            // The first pass reads only the size and allocates no pixels.
            BitmapFactory.Options bounds = new BitmapFactory.Options();
            bounds.inJustDecodeBounds = true;
            InputStream in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.decodeStream(in, null, bounds);
            in.close();

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            // Doubles the sample while the halved image still covers size in both directions. E.g.
            // 4000x3000 at size 300: 2000x1500, 1000x750 and 500x375 all pass, giving 8; 250 is
            // below 300, so the decode comes out about 500x375. Unreadable bounds of -1 leave the
            // sample at 1.
            while (bounds.outWidth / (options.inSampleSize * 2) >= size
                    && bounds.outHeight / (options.inSampleSize * 2) >= size) {
                options.inSampleSize *= 2;
            }
            in = context.getContentResolver().openInputStream(uri);
            bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
        } catch (Exception e) {
            MxLog.error(null, e, "feedback thumbnail");
            bitmap = null;
        }
        thumbnails.put(uri, bitmap);
        return bitmap;
    }
}
