/*
 * Extends the contact list with a selection checkbox on each row. For each contact, it asks the
 * hosting activity through ISelectInterface whether the contact is selected and whether it may be
 * toggled. The activity passed in must implement that interface, or the cast in the constructor
 * throws ClassCastException.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.interface_model.ISelectInterface;

import com.telvilix.mhsdk.contact.MHIContact;

import java.util.List;

import org.junit.Assert;

public class ContactAdapterForSelectNew extends ContactAdapter {

    ISelectInterface selectListener;

    public ContactAdapterForSelectNew(ListView listView, Activity context, List<MHIContact> mhiContacts, List<MHIContact> favorites) {
        super(listView, context, mhiContacts, favorites);
        selectListener = (ISelectInterface) context;
    }

    private boolean isContactSelected(int position) {
        Object object = getItem(position);
        // Section headers and any other non-contact rows count as unselected.
        if (!(object instanceof MHIContact))
            return false;
        MHIContact contact = (MHIContact) object;
        return selectListener != null && selectListener.onSelectContact(contact);
    }

    @Override
    public boolean isEnabled(int position) {
        Object object = getItem(position);
        // Non-contact rows stay enabled; a contact is disabled only when a listener exists and
        // rejects it.
        if (!(object instanceof MHIContact))
            return true;
        MHIContact contact = (MHIContact) object;
        return selectListener == null || selectListener.isEnabled(contact);
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        // JUnit's assertNotNull throws an AssertionError if the base class returned no view.
        Assert.assertNotNull(view);

        ViewHolder holder = (ViewHolder) view.getTag();
        holder.checkBox.setVisibility(View.VISIBLE);
        // Left non-clickable so its checked state is set only from the listener's answer, not by
        // tapping the box.
        holder.checkBox.setClickable(false);
        holder.checkBox.setChecked(isContactSelected(position));
        holder.checkBox.setEnabled(isEnabled(position));

        if (holder.checkBox.isChecked()) {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_select);
        } else {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_normal);
        }
        // Checked after the selected/normal choice, so a disabled row always shows the fixed
        // drawable whatever its checked state.
        if (!holder.checkBox.isEnabled()) {
            holder.checkBox.setBackgroundResource(R.drawable.address_contact_select_fixed);
        }
        holder.typeIndicator.setVisibility(View.GONE);
        return view;

    }

}
