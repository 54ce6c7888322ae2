package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.List;

/**
 * The boxes a conference can be controlled from: one row per contact, drawn with the layout the
 * caller passes (the portrait list or the landscape one); the row's item is the contact.
 */
public class ConfControlBoxAdapter extends ArrayAdapter<MHIContact> {
    private final int resource;
    private final LayoutInflater inflater;

    public ConfControlBoxAdapter(Context context, int resource, List<MHIContact> contacts) {
        // The resource is also given to ArrayAdapter, but getView draws each row itself from it.
        super(context, resource, contacts);
        this.resource = resource;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The caller's layout must contain R.id.control_box_name. Recycled rows are reused as they
        // are.
        View view = convertView != null ? convertView : inflater.inflate(resource, parent, false);
        TextView nameView = (TextView) view.findViewById(R.id.control_box_name);
        MHIContact contact = getItem(position);
        // The caller's list may hold a null for a member whose contact was not found.
        nameView.setText(contact == null ? "" : contact.getName());
        return view;
    }
}
