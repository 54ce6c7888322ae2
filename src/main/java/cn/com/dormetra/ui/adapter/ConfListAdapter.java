/*
 * Renders the rows of a sectioned group list. getItemViewType sorts each row into one of three
 * kinds: a section header (0), a hidden group (1) or any other group (2). getItemView builds type
 * 1 rows from the list_item_groupopen layout with a name-based icon, and type 2 rows from
 * list_item_group with up to four member photos. Each row type keeps its own holder in the view
 * tag, so recycling relies on the list handing back only views of the same type. Invitation
 * indicators and selection checkboxes are hidden on every group row drawn here.
 */
package cn.com.dormetra.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

public class ConfListAdapter extends SectionAdapter<MHIGroup> {
    LayoutInflater inflater;

    @Override
    public int getViewTypeCount() {
        // 隐藏的群，和显示开放的群两种样式，头三种样式
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            // section的样式
            return 0;
        } else {
            // Headers are filtered out above, so the item here is expected to be an MHIGroup; the
            // cast throws otherwise.
            MHIGroup group = (MHIGroup) getItem(position);
            if (group.isHidden()) {
                return 1;
            } else {
                return 2;
            }
        }
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Only types 1 and 2 are built here; any other type returns convertView unchanged.
        MHIGroup group = (MHIGroup) getItem(position);
        if (getItemViewType(position) == 1) {
            // 开放的群样式
            ViewHolder1 holder;
            // The holder is created once per inflated view and recovered from the tag on reuse, so
            // every view state set below must be set again on each bind.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_groupopen, parent, false);
                holder = new ViewHolder1();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_group_name);
                holder.iconView = (RoundImageView) convertView.findViewById(R.id.open_group_icon);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_invitation_indicator);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.group = group;
            holder.position = position;
            holder.itemView = convertView;
            // 是否有未读的入群邀请
            holder.indicatorView.setVisibility(View.INVISIBLE);
            // checkbox是否可用，设置为不可用
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            // The visible text comes from the group's notice, while the icon below is chosen by
            // matching the group name.
            holder.nameText.setText(group.getNotice());
            //忍不住添加三个群的图标
            if ("全民普法".equals(group.getName())){
                holder.iconView.setImageResource(R.drawable.all_in_control);
            }else if ("法律咨询".equals(group.getName())){
                holder.iconView.setImageResource(R.drawable.askhead);
            }else if ("公证咨询".equals(group.getName())){
                holder.iconView.setImageResource(R.drawable.group_notarization);
            }
        } else if (getItemViewType(position) == 2) {
            // 普通的群样式
            ViewHolder holder;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_group, parent, false);
                holder = new ViewHolder();
                holder.nameText = (TextView) convertView.findViewById(R.id.tv_group_name);
                // Photo slots come from contactPhotoIds in order; this loop bound, that array and
                // the holder's photos array all assume exactly four slots.
                for (int j = 0; j < 4; j++) {
                    holder.photos[j] = (RoundImageView) convertView.findViewById(contactPhotoIds[j]);
                    holder.photos[j].setRectRadius(2);
                }
                holder.photo2 = (RoundImageView) convertView.findViewById(R.id.iv_contact_photo_desc_for_2);
                holder.photo3 = (RoundImageView) convertView.findViewById(R.id.iv_contact_photo_desc_for_3);
                holder.photo2.setRectRadius(2);
                holder.photo3.setRectRadius(2);
                holder.desc2Text = (TextView) convertView.findViewById(R.id.tv_contact_photo_desc_for_2);
                holder.desc3Text = (TextView) convertView.findViewById(R.id.tv_contact_photo_desc_for_3);
                holder.indicatorView = (ImageView) convertView.findViewById(R.id.iv_invitation_indicator);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.group = group;
            holder.position = position;
            holder.itemView = convertView;
            // 是否有未读的入群邀请
            holder.indicatorView.setVisibility(View.INVISIBLE);
            // checkbox是否可用，设置为不可用
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            // j is the next free photo slot. The owner, when present, takes slot 0, and members
            // follow in the order getMembers(4) returns them.
            int j = 0;
            if (group.getOwner() != null) {
                loadContactPhoto(holder.photos[j++], group.getOwner());
            }
            for (MHIContact contact : group.getMembers(4)) {
                if (j >= 4) {
                    break;
                }
                // This is a reference comparison, so the owner is skipped only when the member
                // list holds that same object. Example: owner plus members [owner, A, B] fills
                // slots with owner, A and B, and slot 3 is hidden below.
                if (contact == group.getOwner()) {
                    continue;
                }
                loadContactPhoto(holder.photos[j++], contact);
            }
            // Leftover slots use INVISIBLE rather than GONE, so they still take their space in the
            // layout.
            for (; j < 4; j++) {
                holder.photos[j].setVisibility(View.INVISIBLE);
            }
            // The separate two- and three-member photo and caption show only when the member count
            // is exactly 2 or exactly 3; any other count hides both with GONE.
            holder.photo2.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
            holder.desc2Text.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
            holder.photo3.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
            holder.desc3Text.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
            holder.nameText.setText(group.getNotice());

        }
        return convertView;
    }

    /**
     * Makes the slot visible again before loading, since a recycled view may have had it hidden
     * for a smaller group.
     */
    private void loadContactPhoto(ImageView photo, MHIContact contact) {
        photo.setVisibility(View.VISIBLE);
        ContactPhotoHelper.of(contact).showPhoto(false, photo);
    }

    /**
     * Indexed by photo slot: entry j is the view id for holder.photos[j].
     */
    static int contactPhotoIds[] = {R.id.iv_contact_photo_1, R.id.iv_contact_photo_2, R.id.iv_contact_photo_3,
            R.id.iv_contact_photo_4};

    /**
     * Cached views for type 2 rows. The group, position and itemView fields are overwritten on
     * every bind and describe the row last drawn into this view.
     */
    public static class ViewHolder {
        public MHIGroup group;
        public int position;
        public View itemView;
        public TextView nameText;
        public RoundImageView[] photos = new RoundImageView[4];
        public RoundImageView photo2;
        public RoundImageView photo3;
        public TextView desc2Text;
        public TextView desc3Text;
        public ImageView indicatorView;
        public CheckBox checkBox;
    }

    /**
     * Holder for type 1 rows, with a single icon instead of the photo grid. It is never mixed with
     * ViewHolder, because each type inflates its own layout.
     */
    public static class ViewHolder1 {
        public MHIGroup group;
        public int position;
        public View itemView;
        public TextView nameText;
        public RoundImageView iconView;
        public ImageView indicatorView;
        public CheckBox checkBox;
    }
}
