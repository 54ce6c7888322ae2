package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;

import java.util.List;

/**
 * Address book members with a checkbox each, checked and enabled as the picking screen says.
 * Members without a known contact get a disabled, unchecked box.
 */
public class EnterpriseAddressAdapterForSelect extends EnterpriseAddressAdapter {

    /**
     * The picking screen's view of an address book member.
     */
    public interface IGetInfoEnterpriseAddressInterface {
        boolean isAddressChecked(MHIContact contact);

        boolean isAddressEnabled(MHIContact contact);
    }

    private final IGetInfoEnterpriseAddressInterface infoInterface;

    public EnterpriseAddressAdapterForSelect(Activity activity, List<EnterpriseMemberBean> members,
                                             IGetInfoEnterpriseAddressInterface infoInterface) {
        super(activity, members);
        this.infoInterface = infoInterface;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        View view = super.getItemView(position, convertView, parent);
        EnterpriseMemberBean member = (EnterpriseMemberBean) getItem(position);
        // Null when the member's user id has no known contact.
        MHIContact contact = ContactUtil.getContactById(member.getUserId());
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.cbSelect.setVisibility(View.VISIBLE);
        // The box only shows state, and taps go to the row.
        holder.cbSelect.setClickable(false);
        holder.cbSelect.setFocusable(false);
        // Checked only with both a contact and an interface that says so.
        boolean checked = contact != null && infoInterface != null && infoInterface.isAddressChecked(contact);
        // No contact means disabled. With a contact but no interface, the box is enabled.
        boolean enabled = contact != null && (infoInterface == null || infoInterface.isAddressEnabled(contact));
        holder.cbSelect.setChecked(checked);
        holder.cbSelect.setEnabled(enabled);
        // A disabled row gets the fixed look whatever its checked state.
        if (!enabled) {
            holder.cbSelect.setBackgroundResource(R.drawable.address_contact_select_fixed);
        } else if (checked) {
            holder.cbSelect.setBackgroundResource(R.drawable.address_contact_select);
        } else {
            holder.cbSelect.setBackgroundResource(R.drawable.address_contact_normal);
        }
        return view;
    }
}
