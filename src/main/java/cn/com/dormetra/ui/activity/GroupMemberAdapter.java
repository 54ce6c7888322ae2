package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.interface_model.IRemoveGroupMemberInterface;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * The members of a group, one row each with photo, the name the group gives them and the owner's
 * mark. In a selecting mode a tap ticks the row (only one row in the single mode) and the screen,
 * an IRemoveGroupMemberInterface, hears of it; in the removing mode the owner can't be ticked.
 * Otherwise a tap opens the member's details.
 */
public class GroupMemberAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    /**
     * Caches a row's views so a recycled row skips findViewById.
     */
    static final class ViewHolder {
        ImageView photoView;
        TextView nameView;
        TextView ownerView;
        CheckBox checkBox;
    }

    private final Activity activity;
    private final MHIGroup group;
    private final List<MHIContact> members;
    private final int selectMode;
    /**
     * The ticks live only here; the screen learns of each change through selectionListener.
     */
    private final Set<MHIContact> checked = new HashSet<>();
    private final IRemoveGroupMemberInterface selectionListener;

    public GroupMemberAdapter(ListView listView, Activity activity, MHIGroup group, List<MHIContact> members, int selectMode) {
        this.activity = activity;
        this.group = group;
        this.members = members;
        this.selectMode = selectMode;
        // Any other activity still sees rows ticked but gets no setSelection or cancelSelection
        // calls.
        this.selectionListener = activity instanceof IRemoveGroupMemberInterface ? (IRemoveGroupMemberInterface) activity : null;
        // The adapter takes over the list's clicks, replacing any listener set before.
        listView.setOnItemClickListener(this);
    }

    @Override
    public int getCount() {
        return members == null ? 0 : members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private boolean isSelecting() {
        return selectMode != NewGroupMembersActivity.SELECT_MODE_NONE;
    }

    /**
     * The owner can't be removed from the group.
     */
    private boolean isSelectable(MHIContact contact) {
        // Compares by identity, so the owner must be the very instance group.getOwner() returns.
        return selectMode != NewGroupMembersActivity.SELECT_MODE_REMOVE || contact != group.getOwner();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.item_group_member, parent, false);
            holder = new ViewHolder();
            holder.photoView = (ImageView) convertView.findViewById(R.id.contact_icon);
            holder.nameView = (TextView) convertView.findViewById(R.id.contact_name);
            holder.ownerView = (TextView) convertView.findViewById(R.id.tv_owner);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.cb_select);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MHIContact contact = members.get(position);
        holder.nameView.setText(group.getMemberAlias(contact));
        holder.ownerView.setVisibility(contact == group.getOwner() ? View.VISIBLE : View.GONE);
        ContactPhotoHelper.of(contact).showPhoto(false, holder.photoView);
        holder.checkBox.setVisibility(isSelecting() ? View.VISIBLE : View.GONE);
        // The box only shows the state; a clickable or focusable box would take the row's clicks
        // away from onItemClick.
        holder.checkBox.setClickable(false);
        holder.checkBox.setFocusable(false);
        holder.checkBox.setEnabled(isSelectable(contact));
        // Set on every bind because a recycled row keeps the previous member's tick.
        holder.checkBox.setChecked(checked.contains(contact));
        return convertView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Object item = parent.getItemAtPosition(position);
        if (!(item instanceof MHIContact)) {
            return;
        }
        MHIContact contact = (MHIContact) item;
        if (!isSelecting()) {
            Intent intent = new Intent(activity, ContactDetailActivity.class);
            intent.putExtra("contact_id", contact.getId());
            activity.startActivity(intent);
            return;
        }
        // In the removing mode a tap on the owner does nothing.
        if (!isSelectable(contact)) {
            return;
        }
        // A second tap unticks and tells the screen to cancel.
        if (checked.contains(contact)) {
            checked.remove(contact);
            if (selectionListener != null) selectionListener.cancelSelection(contact);
        } else {
            // The single mode drops the previous tick without a cancelSelection call; the screen
            // hears only setSelection for the new one.
            if (selectMode == NewGroupMembersActivity.SELECT_MODE_SIGLE_ALL) {
                checked.clear();
            }
            checked.add(contact);
            if (selectionListener != null) selectionListener.setSelection(contact);
        }
        // Redraws every row, so a tick cleared in the single mode disappears too.
        notifyDataSetChanged();
    }
}
