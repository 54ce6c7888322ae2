/*
 * Lists group schedules ordered by start time, each row showing the group name, the schedule's
 * location and up to four member photos. The constructor sorts the caller's list in place and
 * keeps that same list. For each row, getView looks up the group from the schedule's subject; when
 * no group is found, the row is returned as inflated or recycled, without binding. Photo slots are
 * filled owner first, then other members, and unused slots are hidden.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.RoundImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupScheduleBean;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupReservationAdapter extends BaseAdapter
{
    /**
     * Created once from the constructor's context and reused for every row.
     */
    LayoutInflater inflater;
    List<GroupScheduleBean> schedules;
    
    public GroupReservationAdapter(Context context, List<GroupScheduleBean> schedules)
    {
        inflater = LayoutInflater.from(context);
        // Sorting mutates the list passed in, so the caller sees the new order as well.
        Collections.sort(schedules, new Comparator()
            {
                @Override
                public int compare(@NonNull final Object o1, @NonNull final Object o2)
                {
                    return compareSchedules((GroupScheduleBean) o1, (GroupScheduleBean) o2);
                }

                public int compareSchedules(@NonNull GroupScheduleBean schedule1, @NonNull GroupScheduleBean schedule2)
                {
                    // Returns 0 for equal start times so that the comparison stays consistent.
                    return Long.compare(schedule1.getStartTime(), schedule2.getStartTime());
                }
            }
        );
        this.schedules = schedules;
    }
    
    @Override
    public int getCount()
    {
        // Treats a null list as empty.
        return schedules == null ? 0 : schedules.size();
    }
    
    @Override
    public Object getItem(final int position)
    {
        // Position must be within the sorted list; getView casts the result back to
        // GroupScheduleBean.
        return schedules.get(position);
    }
    
    @Override
    public long getItemId(final int position)
    {
        // The row id is the position itself, so ids follow the sorted order rather than the
        // schedules.
        return position;
    }
    
    @Override
    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final ViewHolder viewHolder;
        GroupScheduleBean scheduleBean = (GroupScheduleBean) getItem(position);
        // Looked up by subject on every bind; a null result ends the bind early below.
        MHIGroup group = GroupUtil.findGroup(scheduleBean.getSubject());
        
        if (convertView == null)
        {
            viewHolder = new ViewHolder();
            final View view = inflater.inflate(R.layout.list_item_group_reservation, parent, false);
            viewHolder.groupName = (TextView) view.findViewById(R.id.tv_group_name);
            viewHolder.timeText = (TextView) view.findViewById(R.id.tv_group_time);
            // Binds the four photo slots in photoIds order and gives each a corner radius of 2.
            for (int index = 0; index < 4; index++)
            {
                viewHolder.photos[index] = (RoundImageView) view.findViewById(photoIds[index]);
                viewHolder.photos[index].setRectRadius(2.0f);
            }
            viewHolder.photoDescFor2 = (RoundImageView) view.findViewById(R.id.iv_contact_photo_desc_for_2);
            viewHolder.photoDescFor3 = (RoundImageView) view.findViewById(R.id.iv_contact_photo_desc_for_3);
            viewHolder.photoDescFor2.setRectRadius(2.0f);
            viewHolder.photoDescFor3.setRectRadius(2.0f);
            viewHolder.descFor2Text = (TextView) view.findViewById(R.id.tv_contact_photo_desc_for_2);
            viewHolder.descFor3Text = (TextView) view.findViewById(R.id.tv_contact_photo_desc_for_3);
            viewHolder.invitationIndicator = (ImageView) view.findViewById(R.id.iv_invitation_indicator);
            // The holder rides on the view's tag so that recycled views skip the findViewById
            // calls.
            view.setTag(viewHolder);
            convertView = view;
        }
        else
        {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Returns the recycled view, or a freshly inflated row when there is none, for schedules
        // whose group cannot be found.
        if (group == null)
        {
            return convertView;
        }
        // Records the group, position and root view on the holder for code that reads the tag.
        viewHolder.group = group;
        viewHolder.position = position;
        viewHolder.view = convertView;
        // Set to INVISIBLE on every bind, so recycled rows start with it hidden.
        viewHolder.invitationIndicator.setVisibility(View.INVISIBLE);
        // the owner takes the first photo slot
        int i = 0;
        if (group.getOwner() != null)
        {
            // Slot 0 goes to the owner, and i counts the slots filled so far.
            bindPhoto(viewHolder.photos[0], group.getOwner());
            i = 1;
        }
        // Example: with owner O and getMembers(4) returning O, A, B, C, the slots read O, A, B, C;
        // if it returns A, B, C, D without O, then D is dropped by the i >= 4 check.
        for (final MHIContact contact : group.getMembers(4))
        {
            if (i >= 4)
            {
                break;
            }
            else if (contact != group.getOwner())
            {
                // Reached only for non-owners, by identity, so the owner is not shown twice.
                bindPhoto(viewHolder.photos[i], contact);
                ++i;
            }
        }
        // Hides the leftover slots so a recycled row does not show photos from its previous group.
        while (i < 4)
        {
            viewHolder.photos[i].setVisibility(View.INVISIBLE);
            ++i;
        }
        // The extra description image and text appear only for groups of exactly two or exactly
        // three members, and are GONE otherwise.
        viewHolder.photoDescFor2.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
        viewHolder.descFor2Text.setVisibility(group.getMemberCount() == 2 ? View.VISIBLE : View.GONE);
        viewHolder.photoDescFor3.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
        viewHolder.descFor3Text.setVisibility(group.getMemberCount() == 3 ? View.VISIBLE : View.GONE);
        viewHolder.groupName.setText(group.getName());
        // The second text line shows the schedule's location.
        viewHolder.timeText.setText(scheduleBean.getLocation());
        return convertView;
    }
    
    private void bindPhoto(final ImageView photo, final MHIContact contact)
    {
        // Visibility is restored before the photo request, so a slot hidden in an earlier bind
        // shows again.
        photo.setVisibility(View.VISIBLE);
        ContactPhotoHelper.of(contact).showPhoto(false, photo);
    }
    
    /**
     * Maps slot index to view id; its length must match the 4 used in getView and
     * ViewHolder.photos.
     */
    static int[] photoIds = {
            R.id.iv_contact_photo_1,
            R.id.iv_contact_photo_2,
            R.id.iv_contact_photo_3,
            R.id.iv_contact_photo_4
    };
    
    public static class ViewHolder
    {
        public RoundImageView photoDescFor2;
        public RoundImageView photoDescFor3;
        public TextView descFor2Text;
        public TextView descFor3Text;
        
        public TextView groupName;
        public ImageView invitationIndicator;
        public TextView timeText;
        public MHIGroup group;
        /**
         * Sized 4 to match photoIds.
         */
        public RoundImageView[] photos = new RoundImageView[4];
        
        public View view;
        public int position;
    }
}
