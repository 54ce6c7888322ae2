package cn.com.dormetra.others.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * The names of the members speaking now, shown over the conference picture.
 */
public class MxConfSpeakersAdapter extends BaseAdapter {
    private final Context context;
    /**
     * This is never null; a null list becomes an empty one. A given list is kept as is, not
     * copied.
     */
    private List<String> names;

    public MxConfSpeakersAdapter(Context context, List<String> names) {
        this.context = context;
        this.names = names == null ? new ArrayList<String>() : names;
    }

    public void setData(List<String> names) {
        this.names = names == null ? new ArrayList<String>() : names;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return names.size();
    }

    @Override
    public String getItem(int position) {
        return names.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids don't stay with a name when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is reused only if it is a TextView. The style is set again every time,
        // since the view may come from any position.
        TextView textView = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        textView.setGravity(Gravity.CENTER);
        textView.setTextColor(Color.WHITE);
        textView.setSingleLine(true);
        textView.setText(getItem(position));
        return textView;
    }
}
