package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.List;

/**
 * Contact rows with a checkbox that shows whether the picking screen holds the contact, and
 * whether the contact may be toggled at all.
 */
public class ContactAdapterForSelect extends ContactAdapter {

    /**
     * The picking screen's selection, asked for each row.
     */
    public interface IGetInfoInterface {
        boolean isChecked(MHIContact contact);

        boolean isEnabled(MHIContact contact);

        void addToSelection(MHIContact contact);

        void removeFromSelection(MHIContact contact);
    }

    private final IGetInfoInterface infoInterface;

    public ContactAdapterForSelect(ListView listView, Activity context, List<MHIContact> contacts,
                                   List<MHIContact> favorites, IGetInfoInterface infoInterface) {
        super(listView, context, contacts, favorites);
        this.infoInterface = infoInterface;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        MHIContact contact = (MHIContact) getItem(position);
        // Relies on the parent's row carrying its ViewHolder as the tag.
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkBox.setVisibility(View.VISIBLE);
        // The box only shows state: taps go to the row, whose handler changes the selection
        // through the interface.
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);
        // Without an interface, every row is unchecked and enabled.
        boolean checked = infoInterface != null && infoInterface.isChecked(contact);
        boolean enabled = infoInterface == null || infoInterface.isEnabled(contact);
        holder.checkBox.setChecked(checked);
        holder.checkBox.setEnabled(enabled);
        // A disabled row gets the fixed look whatever its checked state.
        if (!enabled) {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_select_fixed);
        } else if (checked) {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_select);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_normal);
        }
        return view;
    }
}
