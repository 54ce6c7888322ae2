/*
 * Backs a grid of preset position cells, each showing an icon and, where provided, a short
 * position label. The constructor builds the preset numbers 0 to numbers, then a fixed table of
 * nine image and label pairs, and getView looks each row's number up in that table. Whether the
 * labels are text or empty is decided once, at construction time.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class MxPresetNumbersAdapter extends BaseAdapter {

    private List<ItemInfo> items;
    /**
     * Entry i holds the Integer i, so getItem(position) returns the position itself.
     */
    private List<Integer> positions = null;
    private LayoutInflater inflater = null;
    private int selectedPosition = 0;

    public MxPresetNumbersAdapter(Context context, int numbers) {
        this.inflater = LayoutInflater.from(context);
        positions = new ArrayList<Integer>();
        // Inclusive bound: numbers = 8 gives 9 rows, 0 to 8, matching the nine entries in items;
        // getView indexes items with each value, so numbers must not exceed 8.
        for (int i = 0; i <= numbers; i++) {
            positions.add(i);
       }
        initItems();
    }

    private void initItems() {
        // labels are shown only for product type 1 or when the runtime flag is set
        boolean isX5Y5 = SharePreferenceUtil.getProductType() == 1;
        boolean isForeground = MHAppRuntimeInfo.isForeground();
        // Either condition selects the labelled table; both tables use the same nine images in the
        // same order.
        if (isX5Y5 || isForeground) {
            items  = new ArrayList<ItemInfo>();
            items.add(new ItemInfo("左上", R.drawable.preset_one));
            items.add(new ItemInfo("中上", R.drawable.preset_two));
            items.add(new ItemInfo("右上", R.drawable.preset_three));
            items.add(new ItemInfo("左中", R.drawable.preset_four));
            items.add(new ItemInfo("中央", R.drawable.preset_five));
            items.add(new ItemInfo("右中", R.drawable.preset_six));
            items.add(new ItemInfo("左下", R.drawable.preset_seven));
            items.add(new ItemInfo("中下", R.drawable.preset_eight));
            items.add(new ItemInfo("右下", R.drawable.preset_nine));
        } else {
            items  = new ArrayList<ItemInfo>();
            // Empty labels make getView hide the text view.
            items.add(new ItemInfo("", R.drawable.preset_one));
            items.add(new ItemInfo("", R.drawable.preset_two));
            items.add(new ItemInfo("", R.drawable.preset_three));
            items.add(new ItemInfo("", R.drawable.preset_four));
            items.add(new ItemInfo("", R.drawable.preset_five));
            items.add(new ItemInfo("", R.drawable.preset_six));
            items.add(new ItemInfo("", R.drawable.preset_seven));
            items.add(new ItemInfo("", R.drawable.preset_eight));
            items.add(new ItemInfo("", R.drawable.preset_nine));
        }
    }
    
    @Override
    public int getCount() {
        return positions.size();
    }

    @Override
    public Object getItem(int position) {
        return positions.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mx_item_preset_numbers, parent, false);
            holder = new ViewHolder();
            holder.numberImage = (ImageView) convertView.findViewById(R.id.mx_preset_item_number_iv);
            holder.numberText = (TextView) convertView.findViewById(R.id.mx_preset_item_number);
            holder.container = (RelativeLayout) convertView.findViewById(R.id.mx_preset_items);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Equals position, because positions holds 0 to numbers in order.
        Integer number = (Integer) getItem(position);
        // List.get throws for an index of 9 or more rather than returning null.
        ItemInfo item = items.get(number);
        if (item != null) {
            holder.numberImage.setImageResource(item.imageResId);
            holder.numberText.setText(item.text);
            // Hides the label view when the text is empty and shows it again when a recycled cell
            // gets a label.
            WidgetUtil.setVisibleOrGone(holder.numberText, !StringUtil.isEmpty(item.text));
        }
        // Applied on every bind, whatever the position.
        holder.container.setBackgroundResource(R.drawable.mx_icon_preset_number_selector);

        return convertView;
    }

    private class ViewHolder {
        ImageView numberImage;
        TextView numberText;
        RelativeLayout container;
    }
    
    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    /**
     * Pairs a label with its drawable id for one preset cell.
     */
    private class ItemInfo {
        String text;
        int imageResId;

        ItemInfo(String text, int imageResId) {
            this.text = text;
            this.imageResId = imageResId;
        }
    }
}
