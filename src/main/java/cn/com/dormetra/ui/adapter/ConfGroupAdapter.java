/*
 * Shows conference groups as rows with up to four member photos, a title, the conference start
 * time, and create or join buttons that pass the group to a CallConfInterface callback. loadGroups
 * fetches the groups from MHCore's group service, and subclasses override it to choose and sort a
 * different list. The callback constructor loads at once, and refresh reloads and redraws. Session
 * start times feed both the comparator and the time text, and the conference service's status
 * decides which button shows.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.RealNameGroupPinyinComparator;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupScheduleBean;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MySchedulesHandler;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.TimeUtil;

import java.util.ArrayList;
import java.util.Comparator;

public class ConfGroupAdapter extends BaseAdapter {
    /**
     * Both the create and join buttons report the row's group through this single method.
     */
    public static interface CallConfInterface
    {
        public void onGroupSelected(MHIGroup group);
    }

    /**
     * Each loadGroups call replaces this list whole; with only the (context, autoLoad) constructor
     * it stays null until loadGroups or refresh runs, and getCount needs it set.
     */
    public ArrayList<MHIGroup> groups;
    private boolean autoLoad;
    LayoutInflater inflater = null;
    CallConfInterface callback;

    private RealNameGroupPinyinComparator pinyinComparator = new RealNameGroupPinyinComparator();
    /**
     * The instance initializer runs before any constructor body, so the comparator already exists
     * when the callback constructor calls loadGroups, including a subclass override.
     */
    protected Comparator<MHIGroup> groupComparator;
    {
        // Newer conference start times sort first; a group without a session sorts as start
        // time 0.
        groupComparator = new Comparator<MHIGroup>()
        {
            @Override
            public int compare(MHIGroup lhs, MHIGroup rhs) {
                return compareGroups(lhs, rhs);
            }

            // Example: start times 5000 and 3000 return -1, so the first group sorts ahead; equal
            // times, or both groups without a session, return 0.
            public int compareGroups(MHIGroup group1, MHIGroup group2) {
                    MHISession s1 = MHCore.getInstance().getSessionService().getSession(group1);
                    MHISession s2 = MHCore.getInstance().getSessionService().getSession(group2);
                    long t1 = s1 != null ? s1.getConfStartTime() : 0;
                    long t2 = s2 != null ? s2.getConfStartTime() : 0;
                    if (t1 > t2) {
                        return -1;
                    } else if (t1 < t2) {
                        return 1;
                    }
                    return 0;
            }
        };
    }

    public ConfGroupAdapter(Context context, boolean autoLoad)
    {
        this.autoLoad = autoLoad;
        inflater = LayoutInflater.from(context);
    }

    /**
     * loadGroups can be overridden, so the subclass version runs here, inside this constructor and
     * before the subclass constructor body.
     */
    public ConfGroupAdapter(Context context, CallConfInterface callback)
    {
        this(context, true);
        this.callback = callback;
        loadGroups();
    }

    public void loadGroups() {
        // The returned saved groups are copied into a new ArrayList, unsorted in this base class,
        // and rows index this copy until the next load.
        groups = new ArrayList<>(MHCore.getInstance().getGroupService().getSavedGroups());
    }

    public void refresh() {
        loadGroups();
        // The list is reloaded before notifying, so the redraw reads the new groups.
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Reports one more type than BaseAdapter's default of one; getItemViewType is not
        // overridden, so every row uses type 0.
        return super.getViewTypeCount() + 1;
    }

    @Override
    public int getCount() {
        return groups.size();
    }

    @Override
    public Object getItem(int position) {
        return getGroup(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public MHIGroup getGroup(int position)
    {
        return (MHIGroup) groups.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final MHIGroup group = getGroup(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView =  inflater.inflate(R.layout.list_item_conf_group, parent, false);
            holder = new ViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.tv_group_name);
            holder.startTimeView = (TextView) convertView.findViewById(R.id.tv_conf_start_time);
            // Photo slots 0 to 3 map to photoIds in order, and each gets a corner radius of 2.
            for (int i = 0; i < 4; i++) {
                holder.photos[i] = (RoundImageView) convertView.findViewById(photoIds[i]);
                holder.photos[i].setRectRadius(2f);
            }
            holder.photo2 = (RoundImageView) convertView.findViewById(R.id.iv_contact_photo_desc_for_2);
            holder.photo3 = (RoundImageView) convertView.findViewById(R.id.iv_contact_photo_desc_for_3);
            holder.photo2.setRectRadius(2f);
            holder.photo3.setRectRadius(2f);
            holder.desc2 = (TextView) convertView.findViewById(R.id.tv_contact_photo_desc_for_2);
            holder.desc3 = (TextView) convertView.findViewById(R.id.tv_contact_photo_desc_for_3);
            holder.invitationIndicator = (ImageView) convertView.findViewById(R.id.iv_invitation_indicator);
            holder.selectBox = (CheckBox) convertView.findViewById(R.id.cb_select);

            holder.managerLayout = (RelativeLayout) convertView.findViewById(R.id.conf_manager_rl);
            // The manager area is made visible once, when the row is inflated.
            holder.managerLayout.setVisibility(View.VISIBLE);
            holder.joinButton = (Button) convertView.findViewById(R.id.conf_join_btn);
            holder.createButton = (Button) convertView.findViewById(R.id.conf_create_btn);
            holder.inConfStatus = (ImageView) convertView.findViewById(R.id.in_conf_status_iv);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder is rewritten on every bind, so it always refers to the group and position now
        // shown.
        holder.group = group;
        holder.position = position;
        holder.convertView = convertView;

        // The checkbox is hidden and can take neither clicks nor focus in this list.
        holder.selectBox.setVisibility(View.GONE);
        holder.selectBox.setClickable(false);
        holder.selectBox.setFocusable(false);

        // The owner, when present, fills slot 0. Members from getMembers(4) other than the owner,
        // matched by reference, fill the next slots up to four, and unused slots become INVISIBLE
        // but keep their space. Example: owner O with members [O, A, B] shows O, A and B, with
        // slot 3 invisible.
        int i = 0;
        if (group.getOwner() != null) {
            showContactPhoto(holder.photos[i], group.getOwner());
            i++;
        }
        for (MHIContact contact : group.getMembers(4)) {
            if (i < 4) {
                if (contact != group.getOwner()) {
                    showContactPhoto(holder.photos[i], contact);
                    i++;
                }
            }
        }
        for (; i < 4; i++) {
            holder.photos[i].setVisibility(View.INVISIBLE);
        }

        // The extra photo and text pairs appear only for exact member counts: the first pair for 2
        // members, the second for 3.
        holder.photo2.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
        holder.desc2.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
        holder.photo3.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
        holder.desc3.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);

        String groupName = group.getNotice();
        holder.nameView.setText(groupName);
        // For groups that can invite, a non-empty schedule note, found in the schedule map by
        // group id, replaces the notice as the row title.
        if (group.canInvite()) {
            GroupScheduleBean groupScheduleBean = (GroupScheduleBean) MySchedulesHandler.getInstance().getScheduleMap().get(group.getId());
            if (groupScheduleBean != null && !StringUtil.isEmpty(groupScheduleBean.getNote())) {
                holder.nameView.setText(groupScheduleBean.getNote());
            }
        }

        MHISession session = MHCore.getInstance().getSessionService().getSession(group);
        long confStartTime = session != null ? session.getConfStartTime() : 0;
        MxLog.debug("holder.name=", holder.nameView, "session.getStartConfTime()-", confStartTime);
        // The start time is shown only when positive; otherwise the time view is cleared.
        if (confStartTime > 0) {
            holder.startTimeView.setText(TimeUtil.formatFullDateTime(confStartTime));
        } else {
            holder.startTimeView.setText("");
        }

        // In a conference, the status icon and join button show and create is hidden; otherwise
        // create shows and join is hidden. An active schedule session hides create in either case,
        // so an idle group with an active session shows neither button.
        if(MHCore.getInstance().getConferenceService().isGroupInConf(group.getId())){
            holder.inConfStatus.setVisibility(View.VISIBLE);
            holder.createButton.setVisibility(View.GONE);
            holder.joinButton.setVisibility(View.VISIBLE);
            if (MySchedulesHandler.getInstance().hasActiveSession(group)) {
                holder.createButton.setVisibility(View.GONE);
            }
        } else {
            holder.inConfStatus.setVisibility(View.GONE);
            holder.createButton.setVisibility(View.VISIBLE);
            holder.joinButton.setVisibility(View.GONE);
            if (MySchedulesHandler.getInstance().hasActiveSession(group)) {
                holder.createButton.setVisibility(View.GONE);
            }
        }

        // Listeners are reassigned on every bind, so a recycled row reports its current group;
        // both buttons do nothing while callback is null.
        holder.createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGroupSelected(group);
                }
            }
        });

        holder.joinButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onGroupSelected(group);
                }
            }
        });


        return convertView;
    }

    /**
     * The order of these ids fixes which view each photo slot index uses.
     */
    static int[] photoIds = {
            R.id.iv_contact_photo_1,
            R.id.iv_contact_photo_2,
            R.id.iv_contact_photo_3,
            R.id.iv_contact_photo_4,
    };
    /**
     * The slot is made visible before loading because an earlier bind may have hidden it.
     */
    private void showContactPhoto(final ImageView iv, MHIContact contact) {
        iv.setVisibility(View.VISIBLE);
        ContactPhotoHelper.of(contact).showPhoto(false, iv);
    }

    public static class ViewHolder1 {
    }

    /**
     * One holder per row view, stored in the view's tag and refreshed with the current group on
     * each bind.
     */
    public static class ViewHolder {
        public MHIGroup group;
        public int position;
        public View convertView;
        public TextView nameView;
        public CheckBox selectBox;
        public TextView startTimeView;
        public RoundImageView photo2, photo3;
        public RoundImageView photos[] = new RoundImageView[4];
        public TextView desc2, desc3;
        public ImageView invitationIndicator;
        public RelativeLayout managerLayout;
        public Button joinButton;
        public Button createButton;
        public ImageView inConfStatus;
    }
}
