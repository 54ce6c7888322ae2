/*
 * Lists area organizations by name and marks at most one position by disabling its name view.
 * setSelectedPosition stores the position and asks the list to redraw. The initial value -1 leaves
 * every row enabled, and a null area list counts as empty.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.areaServer.RequestQueryAreaOrganization;

import java.util.List;

public class AreaAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<RequestQueryAreaOrganization.AreaOU> areas;
    /**
     * -1 means no row is marked; any other value disables the name view of the row at that
     * position.
     */
    private int selectedPosition = -1;

    @Override
    public Object getItem(int position) {
        return getArea(position);
    }

    static class Holder {

        TextView nameView;
    }

    public AreaAdapter(List<RequestQueryAreaOrganization.AreaOU> areas, Context ctx) {
        this.areas = areas;
        inflater = LayoutInflater.from(ctx);
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
        // Redrawing makes every visible row recheck its enabled state against the new position.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return areas == null ? 0 : areas.size();
    }

    public RequestQueryAreaOrganization.AreaOU getArea(int position) {
        return areas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is inflated with its holder only when none is recycled; otherwise the holder
        // stored in the view's tag is reused.
        Holder holder = null;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_location_item_name, parent, false);

            holder = new Holder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_selected_area_name);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        RequestQueryAreaOrganization.AreaOU areaOU = getArea(position);
        // A null area leaves the recycled row's text and enabled state unchanged.
        if (areaOU != null) {
            holder.nameView.setText(areaOU.getName2());

            boolean disable = false;
            // Example: with selectedPosition 2, row 2 is disabled and rows 0, 1 and 3 stay
            // enabled; -1 matches no row, so every row stays enabled.
            if (selectedPosition != -1) {
                if (position == selectedPosition) {
                    disable = true;
                }
            }
            holder.nameView.setEnabled(!disable);
        }

        return convertView;
    }


}
