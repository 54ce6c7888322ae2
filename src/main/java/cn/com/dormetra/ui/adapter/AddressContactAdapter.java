/*
 * Feeds a list view with contact rows built from AddressBookUtil tree nodes. Each position maps to
 * a node, and the node's uid is looked up as a contact. A row shows the node's common name, or the
 * contact's display name if that is empty, and a default icon that the contact's photo replaces
 * once loaded asynchronously. In selectable mode it also shows a checkbox: its background reflects
 * selectedContacts and, when the hosting activity implements ISelectInterface, whether the contact
 * is enabled. getItem returns the node and getItemId the position.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.interface_model.ISelectInterface;
import cn.com.dormetra.ui.layout.ShapeImageView;
import cn.com.dormetra.util.AddressBookUtil;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.AsyncImageLoader;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AddressContactAdapter extends BaseAdapter {
    public static int MODE_SELECT = 1;
    public static int MODE_NORMAL = 0;

    List<AddressBookUtil.TreeNode> treeNodes;
    private InfoProviderEnterprise infoProvider;
    protected Set<MHIContact> selectedContacts;
    protected Set<MHIContact> presetContacts;
    private boolean pendingFlag = false;

    private boolean selectable;
    Activity activity;

    @Override
    public Object getItem(int position) {
        return getTreeNode(position);
    }

    public static interface OnSelectListenerEnterprise {
    }

    public static interface InfoProviderEnterprise {
    }

    public AddressContactAdapter(Activity activity, Set<MHIContact> selectedContacts, Set<MHIContact> presetContacts, List<AddressBookUtil.TreeNode> treeNodes, InfoProviderEnterprise infoProvider, boolean selectable) {
        this.selectable = selectable;
        this.activity = activity;
        // Null sets are replaced with empty HashSets, so the contains check in getView never runs
        // on null.
        this.selectedContacts = selectedContacts != null ? selectedContacts : new HashSet<MHIContact>();
        this.presetContacts = presetContacts != null ? presetContacts : new HashSet<MHIContact>();

        this.infoProvider = infoProvider;
        this.treeNodes = treeNodes;
    }

    @Override
    public int getCount() {
        return treeNodes.size();
    }


    /**
     * No bounds check: a position outside the list throws IndexOutOfBoundsException from List.get.
     */
    public AddressBookUtil.TreeNode getTreeNode(int position) {
        return treeNodes.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The contact is found through the node's uid; either value may turn out null, and the
        // checks below skip the name for that case.
        AddressBookUtil.TreeNode treeNode = findNode(position);
        final MHIContact contact = ContactUtil.getContactById(getContactId(position));

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_address_contact, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.telView = (TextView) convertView.findViewById(R.id.contact_tel);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.iconView = (ShapeImageView) convertView.findViewById(R.id.contact_icon);
            holder.typeIndicator = (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Recycled rows keep their earlier state, so the indicator, checkbox and remark are reset
        // on every bind before this row's values are applied.
        holder.typeIndicator.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.remarkView.setText("");
        // The name is updated only when both node and contact resolve; an empty or null common
        // name falls back to the contact's display name.
        if (treeNode != null && contact != null) {
            holder.nameView.setText(TextUtils.isEmpty(treeNode.getCommonName()) ? contact.getDisplayName() : treeNode.getCommonName());
        }

        if (selectable) {
            holder.checkBox.setVisibility(View.VISIBLE);
            // A contact in selectedContacts gets the selected drawable; any other gets the normal
            // one.
            if (selectedContacts.contains(contact)) {
                holder.checkBox.setBackgroundResource(R.drawable.address_contact_select);
            } else {
                holder.checkBox.setBackgroundResource(R.drawable.address_contact_normal);
            }

            // The fixed drawable is set last, so it overrides the selected or normal background
            // for any contact the activity reports as not enabled.
            if (activity instanceof ISelectInterface) {
                ISelectInterface selectInterface = (ISelectInterface) activity;
                if (!selectInterface.isEnabled(contact)) {
                    holder.checkBox.setBackgroundResource(R.drawable.address_contact_select_fixed);
                }
            }
        }

        // The default icon is set first, so a recycled row never keeps the previous contact's
        // photo while loading or when this contact has no photo.
        holder.iconView.setImageResource(ContactUtil.getDefaultIconSize(MHIContact.ContactType.MOBILE, false));
        if (contact != null && contact.hasPhoto()) {
            // The photo loads asynchronously into the holder captured here; on failure the default
            // icon is set again.
            ContactPhotoHelper.of(contact).getDrawable(false, activity, new AsyncImageLoader.ImageCallback() {
                @Override
                public boolean onImageLoaded(BitmapDrawable bitmapDrawable, String s, boolean b) {
                    holder.iconView.setImageDrawable(bitmapDrawable);
                    return false;
                }

                @Override
                public void onImageFailed(int i) {
                    int defaultIconSize = ContactUtil.getDefaultIconSize(MHIContact.ContactType.MOBILE, false);
                    holder.iconView.setImageResource(defaultIconSize);
                }
            });
        }

        return convertView;
    }

    /**
     * Both sets are replaced as given, without the constructor's null-to-empty substitution and
     * without calling notifyDataSetChanged.
     */
    public void setContacts(Set<MHIContact> selectedContacts, Set<MHIContact> presetContacts){
        this.selectedContacts = selectedContacts;
        this.presetContacts = presetContacts;
    }

    public static final class ViewHolder {
        public ShapeImageView iconView;
        public TextView nameView;
        public ImageView typeIndicator;
        public CheckBox checkBox;
        public TextView telView;
        public TextView remarkView;
    }

    protected AddressBookUtil.TreeNode findNode(int index) {
        return treeNodes.get(index);
    }

    /**
     * The node's uid at this index serves as the contact id for ContactUtil.getContactById.
     */
    public long getContactId(int index) {
        return treeNodes.get(index).getUid();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
