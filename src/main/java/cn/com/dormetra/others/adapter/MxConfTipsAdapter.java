package cn.com.dormetra.others.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.util.ConfTips;

import java.util.ArrayList;
import java.util.List;

/**
 * The tips shown over the conference picture (alarms, missed calls, notices). Each tip stays on
 * screen for a while after it is first shown and is then taken off the list it came from; release
 * stops the pending removals when the screen goes.
 */
public class MxConfTipsAdapter extends BaseAdapter {
    /** How long one tip stays on screen. */
    private static final long TIP_SHOW_MILLIS = 5000L;

    private final Context context;
    private List<ConfTips> tips;
    /**
     * Tips whose removal is already scheduled, matched by equals. A tip redrawn again doesn't
     * restart or add a timer.
     */
    private final List<ConfTips> shown = new ArrayList<>();
    /**
     * The main looper, so removals and notifyDataSetChanged run on the UI thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public MxConfTipsAdapter(Context context, List<ConfTips> tips) {
        this.context = context;
        this.tips = tips;
    }

    public void setData(List<ConfTips> tips) {
        this.tips = tips;
        notifyDataSetChanged();
    }

    public void release() {
        // Only pending removals stop. Tips still in the list stay there.
        handler.removeCallbacksAndMessages(null);
        shown.clear();
    }

    @Override
    public int getCount() {
        // A null list shows nothing.
        return tips == null ? 0 : tips.size();
    }

    @Override
    public ConfTips getItem(int position) {
        return tips.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        final ConfTips tip = getItem(position);
        textView.setGravity(Gravity.CENTER);
        textView.setText(tip.getMessage());
        // Alarms in red, missed calls in yellow, notices in white.
        if (tip.isAlarm()) {
            textView.setTextColor(Color.RED);
        } else if (tip.isMissedCall()) {
            textView.setTextColor(Color.YELLOW);
        } else {
            textView.setTextColor(Color.WHITE);
        }
        // The timer starts the first time a tip is drawn, not when it is added.
        if (!shown.contains(tip)) {
            shown.add(tip);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    shown.remove(tip);
                    // Removes the tip from whichever list is current at that time. The screen only
                    // refreshes if the tip was really there.
                    if (tips != null && tips.remove(tip)) {
                        notifyDataSetChanged();
                    }
                }
            }, TIP_SHOW_MILLIS);
        }
        return textView;
    }
}
