/*
 * Lists the push-to-talk groups from GroupUtil in a single titled section, in the order they are
 * returned, using the same two row layouts as the general group list. Rows of visible groups show
 * member photos and either a checkbox marking the default group or a settings button. The button
 * reports its group to the listener given to the constructor. The default group id is read from
 * AppPreference. While none is stored, binding the first visible group row with a non-empty id
 * stores that group as the default.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.AppPreference;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.ArrayList;
import java.util.Comparator;

public class GroupAdapterForPtt extends SectionAdapter<MHIGroup> {

    /**
     * Slot order for the four member photos; the owner takes slot 0.
     */
    static int[] photoIds = new int[]{R.id.iv_contact_photo_1, R.id.iv_contact_photo_2,
            R.id.iv_contact_photo_3, R.id.iv_contact_photo_4};

    LayoutInflater inflater = null;

    public static class ViewHolder {
        public MHIGroup group;
        public RoundImageView[] photos = new RoundImageView[4]; // 联系人照片
        public RoundImageView photo2;
        public RoundImageView photo3;
        public View itemView; // 对应的携带UI的View控件
        public TextView desc2;
        /**
         * Shown in place of the checkbox on every row except the default group's.
         */
        public Button settingButton;
        public TextView desc3;
        public TextView nameView; // 名称
        public int position; // 位置
        public CheckBox checkBox;

    }

    /**
     * Holder for hidden-group rows; they show the group name but no photos, checkbox or settings
     * button.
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

    public ArrayList<MHIGroup> groups;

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
     * May be null, in which case settings clicks do nothing.
     */
    IEventPttListener listener;
    public GroupAdapterForPtt(Context ctx, IEventPttListener listen) {
        listener=listen;
        inflater = LayoutInflater.from(ctx);
        buildSections();
    }


    public void loadGroups() {
        // Copied into a new list with no sorting, so rows follow the order GroupUtil returns.
        groups = new ArrayList<MHIGroup>(GroupUtil.getPptGroups());
    }


    private void buildSections() {

        loadGroups();
        // Clearing first keeps a refresh from appending a second section.
        clear();

        // With no groups, no section is added and the list has no rows.
        if (groups.size() > 0) {
            int index = appendSection("对讲会议");
            for (MHIGroup group : groups) {
                addItem(index, group);
            }
        }

    }

    /**
     * Callback for the settings button of a group row; it receives the group that row was bound
     * to.
     */
    public interface IEventPttListener{
        public void onGroupSettingClick(MHIGroup group);
    }
    /**
     * Reloads the groups and rebuilds the section before notifying the list.
     */
    public void refresh() {
        buildSections();

        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Types run 0, 1 and 2, and Android requires each to be below this count, so one type is
        // added to the base count.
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
            holder.inviteIndicator.setVisibility(View.INVISIBLE);
            holder.checkBox.setVisibility(View.GONE);
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            // Unlike the general group list, no icon is chosen here, so the icon keeps whatever
            // the layout sets.
            holder.nameView.setText(group.getNotice());
        } else if (getItemViewType(position) == 2) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.list_item_group_ptt, parent, false);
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
                holder.settingButton = ((Button) convertView.findViewById(R.id.setting_ptt));
                holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.group = group;
            holder.position = position;
            holder.itemView = convertView;
            holder.checkBox.setClickable(false);
            holder.checkBox.setFocusable(false);
            // Both this line and the next call isSelectedGroup. When no default id is stored, the
            // first call saves this group's id and the second reads it back, so both agree. For
            // example, with no stored id and group "g1", both calls return true, which shows the
            // checkbox and hides the button.
            holder.checkBox.setVisibility(isSelectedGroup(group) ? View.VISIBLE : View.GONE);
            holder.settingButton.setVisibility(isSelectedGroup(group) ? View.GONE : View.VISIBLE);
            // A new listener is set on each bind, so a recycled button reports the group now shown
            // rather than the one it showed before.
            holder.settingButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        listener.onGroupSettingClick(group);
                    }
                }
            });
            // The owner takes slot 0 and the loop skips it by reference, filling at most four
            // slots in all.
            int photoIdx = 0;
            if (group.getOwner() != null) {
                bindPhoto(holder.photos[0], group.getOwner());
                photoIdx++;
            }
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
            // Unfilled slots become INVISIBLE, keeping their space in the row.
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
     * Visibility is restored first because a recycled row may have hidden this slot.
     */
    private void bindPhoto(ImageView photo, MHIContact contact) {
        photo.setVisibility(View.VISIBLE);
        ContactPhotoHelper.of(contact).showPhoto(false, photo);
    }

    // 未设置默认对讲会议时，把当前会议设为默认
    private boolean isSelectedGroup(MHIGroup group) {
        // Returns true when the stored default id equals the group's id. With nothing stored and a
        // group with a non-empty id, it saves that id and returns true, so whichever group reaches
        // here first becomes the default. A null group returns false.
        String gid = AppPreference.getInstance().defaultPptGroup.get();
        boolean isChanged = StringUtil.isEmpty(gid);
        if (isChanged && group != null && !StringUtil.isEmpty(group.getId())) {
            AppPreference.getInstance().defaultPptGroup.set(group.getId());
            return true;
        }
        if ((group == null) || (!group.getId().equals(gid))) {
            return false;
        } else {
            return true;
        }
    }
}
