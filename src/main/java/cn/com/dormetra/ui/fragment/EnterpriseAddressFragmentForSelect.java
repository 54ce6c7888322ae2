/*
 * Lets a host activity pick enterprise contacts and department addresses, reusing the base
 * fragment's address browsing and adding selection on top. All selection state lives in the host
 * activity through ISelectInterface. Taps on contacts, department header checkboxes and the
 * whole-level checkbox become add/remove calls on the host, and header checkboxes are refilled
 * from its getSelectAddress set whenever rows are bound. The arguments written by newInstance are
 * read in initView before the base setup runs. When the host does not implement the interface, the
 * selection calls are skipped silently.
 */
package cn.com.dormetra.ui.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;

import cn.com.dormetra.ui.adapter.DepartmentAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapterForSelect;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.Set;

public class EnterpriseAddressFragmentForSelect extends EnterpriseAddressFragment
{
    /**
     * Looked up from the groupid argument in initView; stays null when the fragment has no
     * arguments.
     */
    MHIGroup group;

    /**
     * The adapter gets the host activity as its info listener only if the host implements the
     * adapter's interface; otherwise it gets null. It is built over the inherited members list.
     */
    @Override
    public EnterpriseAddressAdapter buildContactAdapter()
    {
        EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface listener = (getActivity() instanceof EnterpriseAddressAdapterForSelect
                .IGetInfoEnterpriseAddressInterface) ? (EnterpriseAddressAdapterForSelect.IGetInfoEnterpriseAddressInterface) getActivity() : null;
        return new EnterpriseAddressAdapterForSelect(getActivity(), members, listener);
    }

    private String groupId;
    /**
     * When true, contacts that are neither friends nor callable may still be selected; see
     * openContactDetail.
     */
    private boolean allowSelectPeerRemoved;
    /**
     * Read from the isSelectBoxType argument, which newInstance never writes, so it is false for
     * fragments built there; when false, tapping a device contact does nothing.
     */
    private boolean selectBoxType;

    @Override
    public void initView(View rootView)
    {
        // Arguments must be read before super.initView, because the base view setup can depend on
        // showRealNameGroups and selectMode.
        Bundle extra = getArguments();
        if (extra != null) {
            groupId = extra.getString("groupid", null);
            group = GroupUtil.getGroupOrWait(groupId);
            showRealNameGroups = extra.getBoolean("showRealNameGroups", false);
            allowSelectPeerRemoved = extra.getBoolean("allowToSelectPeerRemoved", false);
            selectMode = extra.getBoolean("showDevicesContact", false);
            selectBoxType = extra.getBoolean("isSelectBoxType");
        }
        super.initView(rootView);

        if (filterEdit != null) {
            filterEdit.setVisibility(View.GONE);
        }
        selectDepartmentCheckBox.setOnCheckedChangeListener(checkedChangeListener);

        // On opening, the current path is reported to the host as selected straight away, without
        // going through the checkbox listener.
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).selectAddress(getCurrentPath());
        }
    }

    /**
     * Toggling the whole-level checkbox adds or removes the current path as a single address in
     * the host's selection.
     */
    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                if (getActivity() instanceof ISelectInterface) {
                    ((ISelectInterface) getActivity()).selectAddress(getCurrentPath());
                }
            } else {
                if (getActivity() instanceof ISelectInterface) {
                    ((ISelectInterface) getActivity()).removeAddress(getCurrentPath());
                }
            }
        }
    };

    @Override
    public void bindDepartmentHeader(DepartmentAdapter.ViewHolder holder, final String mainAddress) {
        if(holder != null){
            holder.cbSelect.setVisibility(View.VISIBLE);
            // The old listener is cleared before the checked state is restored, so rebinding a
            // recycled holder does not fire add/remove calls for the previous address.
            holder.cbSelect.setOnCheckedChangeListener(null);
            if (getActivity() instanceof ISelectInterface) {
                ISelectInterface selectInterface = (ISelectInterface) getActivity();
                // The checkbox state is set from the host selection when the address is non-empty;
                // an empty or missing selection leaves the box unchecked.
                if (selectInterface != null && !StringUtil.isEmpty(mainAddress)) {
                    Set<String> selected = selectInterface.getSelectAddress();
                    holder.cbSelect.setChecked(selected != null && selected.contains(mainAddress));
                }
            }

            holder.cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // While the whole-level box is checked, single departments cannot be changed:
                    // a toast explains this and the box is flipped back.
                    if(selectDepartmentCheckBox.isChecked()){
                        WidgetUtil.showToast("已经全选，无法选择部门");
                        holder.cbSelect.setChecked(!isChecked);
                        return;
                    }

                    if (isChecked) {
                        if (getActivity() instanceof ISelectInterface) {
                            ISelectInterface address = (ISelectInterface) getActivity();
                            // Checking the host set first keeps selectAddress and removeAddress
                            // from being called twice for the same address.
                            if(!address.getSelectAddress().contains(mainAddress)){
                                address.selectAddress(mainAddress);
                            }
                        }
                    }else{
                        if (getActivity() instanceof ISelectInterface) {
                            ISelectInterface address = (ISelectInterface) getActivity();
                            if(address.getSelectAddress().contains(mainAddress)){
                                address.removeAddress(mainAddress);
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Forwards to the host, and does nothing when the host lacks ISelectInterface;
     * removeContactFromSelection below works the same way.
     */
    public void addContactToSelection(MHIContact contact)
    {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).addToSelection(contact);
        }
    }

    public void removeContactFromSelection(MHIContact contact)
    {
        if (getActivity() instanceof ISelectInterface) {
            ((ISelectInterface) getActivity()).removeFromSelection(contact);
        }
    }

    @Override
    void openContactDetail(AdapterView<?> adapterView, View view, int position, long id, MHIContact peerContact)
    {
        // The host gets the first say: if onSelectContact returns true, the tap is consumed and
        // nothing below runs.
        if (getActivity() instanceof ISelectInterface) {
            if (((ISelectInterface) getActivity()).onSelectContact(peerContact)) {
                return;
            }
        }
        EnterpriseAddressAdapter.ViewHolder holder = (EnterpriseAddressAdapter.ViewHolder) view.getTag();
        // Rows whose checkbox is disabled cannot be toggled.
        if (!holder.cbSelect.isEnabled()) {
            return;
        }
        // The friend warning appears only when all four conditions hold: not a friend, not a key
        // of BoxOrderInfo.boxOrderMap, allowSelectPeerRemoved false, and not callable. If any one
        // fails, the selection goes on.
        if (!peerContact.isFriend(true, false)
                && !(BoxOrderInfo.boxOrderMap.size() > 0 && BoxOrderInfo.boxOrderMap.keySet().contains(peerContact))
                && !allowSelectPeerRemoved && !peerContact.isCallable()
                ) {
            WidgetUtil.showToast("您还不是TA的好友。请先发送好友验证请求，对方通过后才能通话和聊天。");
            return;
        }
        if (!selectBoxType && peerContact.isDevice()) {
            return;
        }
        // The row checkbox mirrors the host selection: a checked row is removed and unchecked, and
        // an unchecked row is added and checked.
        if (holder.cbSelect.isChecked()) { // 取消选择
            removeContactFromSelection(peerContact);
            holder.cbSelect.setChecked(false);
        } else { // 增加选择
            addContactToSelection(peerContact);
            holder.cbSelect.setChecked(true);
        }
    }

    /**
     * These argument keys must match the ones read in initView; isSelectBoxType is not written
     * here.
     */
    public static EnterpriseAddressFragmentForSelect newInstance(String groupId, boolean showRealNameGroups, boolean allowToSelectPeerRemoved,
                                                                 boolean showDevicesContact)
    {
        EnterpriseAddressFragmentForSelect fragment = new EnterpriseAddressFragmentForSelect();
        Bundle args = new Bundle();
        args.putString("groupid", groupId);
        args.putBoolean("showRealNameGroups", showRealNameGroups);
        args.putBoolean("allowToSelectPeerRemoved", allowToSelectPeerRemoved);
        args.putBoolean("showDevicesContact", showDevicesContact);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Implemented by the host activity, which owns the selected contacts and the address set.
     * getSelectAddress is read both to restore header checkboxes and to avoid repeated add/remove
     * calls.
     */
    public interface ISelectInterface
    {
        boolean onSelectContact(MHIContact contact);
        void addToSelection(MHIContact contact);
        void removeFromSelection(MHIContact contact);
        void selectAddress(String mainAddress);
        void removeAddress(String address);
        Set<String> getSelectAddress();
    }
}
