/*
 * Builds a sectioned list of the groups from the group service and draws each one with one of two
 * row layouts. buildSections reloads the groups and sorts them favourites first, then by notice
 * text. It then splits them in turn into hidden groups, followed groups (only when showFollowed is
 * set), saved real-name groups (only while the showRealGroup preference is on) and the rest, each
 * going into its own titled section when not empty. getItemViewType sends hidden groups to a
 * fixed-icon layout and the others to a layout with up to four member photos. refresh reruns the
 * whole build and then notifies the list.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.RealNameGroupPinyinComparator;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.MHAppPreference;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class GroupAdapter extends SectionAdapter<MHIGroup> {

    /**
     * Slot order of the four member photos; slot 0 holds the group owner when there is one.
     */
    static int[] photoIds = new int[]{R.id.iv_contact_photo_1, R.id.iv_contact_photo_2,
            R.id.iv_contact_photo_3, R.id.iv_contact_photo_4};

    LayoutInflater inflater = null;

    public static class ViewHolder {
        public MHIGroup group;
        public RoundImageView[] photos = new RoundImageView[4]; // 联系人照片
        /**
         * Shown only for a group of exactly two members; photo3 and desc3 are likewise shown only
         * for exactly three.
         */
        public RoundImageView photo2;
        public RoundImageView photo3;
        public View itemView; // 对应的携带UI的View控件
        public TextView desc2;
        public TextView desc3;
        public TextView nameView; // 名称
        public int position; // 位置
        public ImageView inviteIndicator;
        public CheckBox checkBox;
        public TextView descView; // 描述
        public ImageView disturbFreeIcon; // 免打扰

    }

    /**
     * Holder for hidden-group rows, whose layout has a single fixed icon instead of member photos.
     */
    public static class ViewHolder1 {
        public MHIGroup group;
        public TextView nameView; // 名称
        public int position; // 位置
        public View itemView; // 对应的携带UI的View控件
        public RoundImageView icon; // 会议图标
        public ImageView inviteIndicator;
        public CheckBox checkBox;

    }

    /**
     * Replaced by a fresh sorted copy on each build, so a reference kept from before a refresh
     * goes stale.
     */
    public ArrayList<MHIGroup> groups;
    private boolean showFollowed;

    private RealNameGroupPinyinComparator pinyinComparator = new RealNameGroupPinyinComparator();

    /**
     * Favourites sort before non-favourites, and ties fall back to the notice text's
     * case-sensitive String.compareTo. For example, a favourite "b" comes before a non-favourite
     * "a", and "B" comes before "a".
     */
    private Comparator<MHIGroup> groupComparator = new Comparator<MHIGroup>() {
        @Override
        public int compare(MHIGroup o1, MHIGroup o2) {
            return compareGroups(o1, o2);
        }

        public int compareGroups(MHIGroup o1, MHIGroup o2) {
            if (o1.isFavourite() && !o2.isFavourite()) {
                return -1;
            }
            if (!o1.isFavourite() && o2.isFavourite()) {
                return 1;
            }
            return o1.getNotice().compareTo(o2.getNotice());
        }
    };


    /**
     * Sections are built here, so the group list is loaded as soon as the adapter exists.
     */
    public GroupAdapter(Context ctx, boolean showFollowed) {
        this.showFollowed = showFollowed;
        inflater = LayoutInflater.from(ctx);
        buildSections();
    }

    public GroupAdapter(Context ctx) {
        this(ctx, true);
    }


    public void loadGroups() {
        // Copying into a new list lets the sort below reorder only this adapter's list.
        groups = new ArrayList<MHIGroup>(MHCore.getInstance().getGroupService().getGroups());
    }


    public void buildSections() {

        loadGroups();

        // 公开的会议排在前面，其余按名称排序
        Collections.sort(this.groups, groupComparator);

        // 分组
        ArrayList<MHIGroup> otherGroups = new ArrayList<MHIGroup>(this.groups);

        ArrayList<MHIGroup> hiddenGroups = new ArrayList<MHIGroup>();
        // Iterating over a copy lets the loop remove from otherGroups without a
        // ConcurrentModificationException; the next two loops use the same pattern.
        for (MHIGroup group : new ArrayList<MHIGroup>(otherGroups)) {
            if (group.isHidden()) {
                hiddenGroups.add(group);
                otherGroups.remove(group);
            }
        }

        ArrayList<MHIGroup> followedGroups = new ArrayList<MHIGroup>();
        // With showFollowed off, favourites stay in otherGroups and, because of the earlier sort,
        // still come first in the plain section.
        if (showFollowed) {
            for (MHIGroup group : new ArrayList<MHIGroup>(otherGroups)) {
                if (group.isFavourite()) {
                    followedGroups.add(group);
                    otherGroups.remove(group);
                }
            }
        }


        ArrayList<MHIGroup> realNameGroups = new ArrayList<MHIGroup>();
        for (MHIGroup group : new ArrayList<MHIGroup>(otherGroups)) {
            // Hidden groups have already been removed above, so the isHidden check here never
            // excludes anything. With the preference off, real-name groups stay in otherGroups.
            if (group.isRealname() && !group.isHidden() && group.isSaved() && MHAppPreference.getInstance().showRealGroup.get()) {
                realNameGroups.add(group);
                otherGroups.remove(group);
            }
        }

        // The real-name section is re-sorted by pinyin, so the favourites-first order does not
        // hold there.
        Collections.sort(realNameGroups, pinyinComparator);

        // Clearing first keeps a rebuild from appending the same sections again.
        clear();
        // The public section is skipped only when the build is the partner-education flavour and
        // also one of the Dongguan, OEM or common-education flavours. Any build that is not
        // partner-education shows it.
        if ((!MHAppRuntimeInfo.isDongguanEduFlavor() && !MHAppRuntimeInfo.isOemFlavor() && !MHAppRuntimeInfo.isCommonEducationFlavor()) || !MHAppRuntimeInfo.isPartnerEducationFlavor()) {
            if (hiddenGroups.size() > 0) {
                int index = appendSection("系统公开会议");
                for (MHIGroup group : hiddenGroups) {
                    addItem(index, group);
                }
            }
        }

        // Empty unless showFollowed is set, since only that branch fills it.
        if (followedGroups.size() > 0) {
            int index = appendSection("关注的会议");
            for (MHIGroup group : followedGroups) {
                addItem(index, group);
            }
        }


        // With the preference off, realNameGroups is empty and these groups are listed under
        // the plain section.
        if (realNameGroups.size() > 0 && MHAppPreference.getInstance().showRealGroup.get()) {
            int index = appendSection("实名团队");
            for (MHIGroup group : realNameGroups) {
                addItem(index, group);
            }
        }
        if (otherGroups.size() > 0) {
            int index = appendSection("会议");
            for (MHIGroup group : otherGroups) {
                addItem(index, group);
            }
        }


    }

    /**
     * Rebuilds all sections from the group service before notifying. Any change in groups,
     * favourites or the real-name preference then shows up on the next redraw.
     */
    public void refresh() {
        buildSections();

        super.notifyDataSetChanged();
    }

    /**
     * Android requires each view type to be below this count. getItemViewType returns up to 2, so
     * one more type is added to the count the base class reports.
     */
    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (isSectionHeader(position)) {
            return 0;
        }
        MHIGroup group = (MHIGroup) getItem(position);
        if (group.isHidden()) { // 影藏的会议为固定的会议图标
            return 1;
        }
        return 2; // 显示的会议
    }


    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        MHIGroup group = (MHIGroup) getItem(position);
        // The list reuses rows per view type, so a convertView passed in here carries the holder
        // class of the branch that matches its type.
        int type = getItemViewType(position);
        if (type == 1) {

            ViewHolder1 holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_groupopen, parent, false);
                holder = new ViewHolder1();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
                holder.icon = (RoundImageView) convertView.findViewById(R.id.open_group_icon);
                holder.inviteIndicator = (ImageView) convertView.findViewById(R.id.iv_invitation_indicator);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder1) convertView.getTag();
            }
            holder.group = group;
            holder.position = position;
            holder.itemView = convertView;
            // These resets undo whatever state a recycled row kept from the group it showed
            // before.
            holder.inviteIndicator.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.nameView.setText(group.getNotice());
            // The icon is chosen by exact name; a name that matches none of the three leaves the
            // icon as it was.
            if ("全民普法".equals(group.getName())) {
                holder.icon.setImageResource(R.drawable.all_in_control);
            } else if ("法律咨询".equals(group.getName())) {
                holder.icon.setImageResource(R.drawable.askhead);
            } else if ("公证咨询".equals(group.getName())) {
                holder.icon.setImageResource(R.drawable.group_notarization);
            }

        } else if (getItemViewType(position) == 2) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_group, parent, false);
                holder = new ViewHolder();
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
                for (int i = 0; i < 4; i++) {
                    holder.photos[i] = (RoundImageView) convertView.findViewById(photoIds[i]);
                    holder.photos[i].setRectRadius(2);
                }
                holder.photo2 = (RoundImageView) convertView
                        .findViewById(R.id.iv_contact_photo_desc_for_2);

                holder.photo3 = (RoundImageView) convertView
                        .findViewById(R.id.iv_contact_photo_desc_for_3);
                holder.photo2.setRectRadius(2);
                holder.photo3.setRectRadius(2);
                holder.desc2 = (TextView) convertView.findViewById(R.id.tv_contact_photo_desc_for_2);
                holder.desc3 = (TextView) convertView.findViewById(R.id.tv_contact_photo_desc_for_3);
                holder.inviteIndicator = (ImageView) convertView.findViewById(R.id.iv_invitation_indicator);
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                holder.descView = (TextView) convertView.findViewById(R.id.tv_group_desc);
                holder.disturbFreeIcon = (ImageView) convertView.findViewById(R.id.iv_disturb_free);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.group = group;
            holder.position = position;
            holder.itemView = convertView;
            holder.inviteIndicator.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            holder.descView.setText("");
            holder.disturbFreeIcon.setVisibility(View.GONE);

            // Counts filled photo slots; the owner, when present, takes slot 0.
            int photoIdx = 0;
            if (group.getOwner() != null) {
                bindPhoto(holder.photos[0], group.getOwner());
                photoIdx++;
            }
            // The loop stops at four filled slots and skips the owner by reference. With an owner
            // and members owner, A, B, C, the slots hold owner, A, B, C. With an owner and members
            // A, B, C, D, D is dropped at the break.
            for (MHIContact member : group.getMembers(4)) {
                if (photoIdx >= 4) {
                    break;
                }
                // 群主的头像已显示在第一位
                if (member == group.getOwner()) {
                    continue;
                }
                bindPhoto(holder.photos[photoIdx], member);
                photoIdx++;
            }
            // Empty slots become INVISIBLE rather than GONE, so they keep their space in the row.
            for (int i = photoIdx; i < 4; i++) {
                holder.photos[i].setVisibility(View.INVISIBLE);
            }

            // 显示2号位和3号位照片
            holder.photo2.setVisibility((group.getMemberCount() == 2) ? View.VISIBLE : View.GONE);
            holder.desc2.setVisibility((group.getMemberCount() == 2) ? View.VISIBLE : View.GONE);

            holder.photo3.setVisibility((group.getMemberCount() == 3) ? View.VISIBLE : View.GONE);
            holder.desc3.setVisibility((group.getMemberCount() == 3) ? View.VISIBLE : View.GONE);

            holder.nameView.setText(group.getNotice());

        }

        return convertView;
    }

    /**
     * The view is made visible first because a recycled row may have hidden this slot.
     */
    private void bindPhoto(ImageView photo, MHIContact contact) {
        photo.setVisibility(View.VISIBLE);
        ContactPhotoHelper.of(contact).showPhoto(false, photo);
    }
}
