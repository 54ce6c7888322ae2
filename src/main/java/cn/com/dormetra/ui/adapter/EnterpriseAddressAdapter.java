/*
 * Shows enterprise members as one untitled section of contact rows. Each row looks up the matching
 * contact by the member's user id. A found contact fills in an empty member name and starts an
 * asynchronous photo load; otherwise the row uses the member's own name and a default icon. Row
 * views are reused through a ViewHolder kept in the view's tag, so every bind first resets the
 * parts a previous member may have changed.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ShapeImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.util.AsyncImageLoader;

import java.util.List;

public class EnterpriseAddressAdapter extends SectionAdapter<EnterpriseMemberBean> {

    boolean multiSelect = false;
    boolean showCheckBox = false;

    Activity activity;
    List<EnterpriseMemberBean> members;

    public EnterpriseAddressAdapter(Activity activity, List<EnterpriseMemberBean> contacts) {
        this.activity = activity;
        this.members = contacts;

        // A null or empty list appends no section, which leaves the adapter with no rows at all.
        if (contacts != null && contacts.size() > 0) {
            int index = appendSection("");
            for (EnterpriseMemberBean c : contacts) {
                addItem(index, c);
            }
        }
    }

    @Override
    public View getItemView(final int position, View convertView, ViewGroup parent) {
        return getContactView(position, convertView, parent, R.layout.item_contact);
    }

    public View getContactView(int position, View convertView, ViewGroup parent, int resId) {
        EnterpriseMemberBean member = (EnterpriseMemberBean) getItem(position);
        MHIContact contact = null;
        // Only a positive id is looked up. An id of 0 or below leaves contact null, so the row
        // keeps the member's name and the default icon.
        if (member.getUserId() > 0) {
            contact = ContactUtil.getContactById(member.getUserId());
        }

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(resId, parent, false);
            holder.cbSelect = (CheckBox) convertView.findViewById(R.id.cb_select);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.telView = (TextView) convertView.findViewById(R.id.contact_tel);
            holder.remarkView = (TextView) convertView.findViewById(R.id.tv_remark);
            holder.iconView = (ShapeImageView) convertView.findViewById(R.id.contact_icon);
            holder.typeIndicator = (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        holder.typeIndicator.setVisibility(View.GONE);
        holder.cbSelect.setVisibility(View.GONE);
        holder.remarkView.setText("");

        // The contact's name is used only when the member's name is empty and a contact was found.
        // In every other case the member's name is shown, even if it is empty.
        String name = TextUtils.isEmpty(member.getName()) && contact != null ? contact.getName() : member.getName();
        holder.nameView.setText(name);

        // The icon is reset to the default first, so a recycled row never keeps an earlier icon.
        holder.iconView.setImageResource(
                ContactUtil.getDefaultIconSize(MHIContact.ContactType.MOBILE, false));
        if (contact != null && contact.hasPhoto()) {
            final ViewHolder viewHolder = holder;
            // The callback writes into the holder captured above. On failure it puts back the same
            // default icon that was set before the load.
            ContactPhotoHelper.of(contact).getDrawable(false, activity, new AsyncImageLoader.ImageCallback() {
                @Override
                public boolean onImageLoaded(BitmapDrawable image, String imageUrl, boolean isPhotoNa) {
                    viewHolder.iconView.setImageDrawable(image);
                    return false;
                }

                @Override
                public void onImageFailed(int failReason) {
                    int defaultIconSize =
                            ContactUtil.getDefaultIconSize(MHIContact.ContactType.MOBILE, false);
                    viewHolder.iconView.setImageResource(defaultIconSize);
                }


            });

        }



        return convertView;
    }

    /**
     * Holds the child views found once when a row is inflated, so rebinding a recycled row skips
     * the findViewById lookups.
     */
    public static final class ViewHolder {
        public CheckBox cbSelect;
        public TextView nameView;
        public TextView telView;
        public TextView remarkView;
        public ShapeImageView iconView;
        public ImageView typeIndicator;
    }
}
