package cn.com.dormetra.phonecall.im.YTX;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

/**
 * One page of the emoticon keyboard: the page's emoticons in a grid, and a delete key in the
 * last cell.
 */
public class EmojiGrid extends GridView {

    public interface OnEmojiItemClickListener {
        /**
         * @param pageIndex the page the emoticon is on
         * @param emojiStr  the text the emoticon inserts
         */
        void onEmojiClick(int pageIndex, String emojiStr);

        void onDeleteClick();
    }

    private int pageIndex;
    private int firstIndex;
    private int emojiCount;
    private OnEmojiItemClickListener listener;

    public EmojiGrid(Context context) {
        super(context);
    }

    public EmojiGrid(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmojiGrid(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Shows page pageIndex of the emoticon table, perPage emoticons a page, in columns columns.
     * A width of 0 or less (the grid not yet measured) leaves the columns to share the grid's
     * width.
     */
    public void initPage(int perPage, int pageIndex, int columns, int width) {
        // The table is static, so it is filled on first use and every later page finds it ready.
        if (EmoticonUtil.getEmoticonCount() == 0) {
            EmoticonUtil.initEmoticons();
        }
        this.pageIndex = pageIndex;
        // For example, 20 a page and page 2 give a first index of 40. The table holds 0x1F637 -
        // 0x1F600 + 1 = 56 emoticons, so the count is min(20, 16) = 16. A page past the end gets
        // 0, which leaves only the delete key.
        firstIndex = pageIndex * perPage;
        emojiCount = Math.max(0, Math.min(perPage, EmoticonUtil.getEmoticonCount() - firstIndex));
        setNumColumns(columns);
        if (width > 0) {
            // Integer division leaves the remainder unused: 1000 / 7 = 142, so 6 px are left over.
            setColumnWidth(width / columns);
        }
        setAdapter(new PageAdapter());
        // The listener and the page fields are read at click time. The listener may be set after
        // initPage, and calling initPage again changes what clicks report.
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (listener == null) {
                    return;
                }
                if (position < emojiCount) {
                    listener.onEmojiClick(EmojiGrid.this.pageIndex, EmoticonUtil.getEmoticon(firstIndex + position));
                } else {
                    listener.onDeleteClick();
                }
            }
        });
    }

    public void setOnEmojiItemClickListener(OnEmojiItemClickListener listener) {
        this.listener = listener;
    }

    private class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // the emoticons, then the delete key
            return emojiCount + 1;
        }

        @Override
        public Object getItem(int position) {
            // The delete key has no item.
            return position < emojiCount ? EmoticonUtil.getEmoticon(firstIndex + position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            cell.setGravity(Gravity.CENTER);
            if (position < emojiCount) {
                cell.setText(EmoticonUtil.getEmoticon(firstIndex + position));
                // The size is set in both branches because a reused cell may have been the other
                // kind.
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
            } else {
                cell.setText(cn.com.dormetra.phonecall.R.string.session_emoji_delete);
                cell.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            }
            return cell;
        }
    }
}
