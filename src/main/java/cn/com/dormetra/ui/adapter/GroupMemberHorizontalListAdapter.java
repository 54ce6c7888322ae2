/*
 * Shows a group's members as a horizontal list that starts with an "add" tile, and forwards taps
 * to an optional listener. The constructor and refresh both call loadMembers, which copies up to
 * 20 members and sorts them. getContact maps adapter positions onto that list by subtracting
 * getHeaderCount, so positions below the header count yield null and are drawn as action tiles.
 * Every item view uses this adapter as its click listener, and bindViewHolder stores the position
 * in the view's tag, which onClick reads back.
 */
package cn.com.dormetra.ui.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ShapeImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.AsyncImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GroupMemberHorizontalListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
    private MHIGroup group;
    @NonNull
    private List<MHIContact> contacts;
    private Context context;
    
    /**
     * While null, taps on items are ignored.
     */
    private OnItemClickListener itemClickListener = null;

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder((GroupMemberViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberViewHolder(parent, viewType);
    }

    /**
     * Members are loaded and sorted right away, so getItemCount is valid before the first bind.
     */
    public GroupMemberHorizontalListAdapter(Context context, @NonNull MHIGroup group) {
        this.group = group;
        this.context = context;
        loadMembers();
    }

    void loadMembers() {
        // Sorting a new ArrayList leaves the list returned by the group untouched; the limit of 20
        // matches the cap in getItemCount.
        contacts = new ArrayList<>(group.getMembers(20));
        // owner first, own contact last, the rest by member alias
        Collections.sort(contacts, new Comparator() {
            @Override
            public int compare(Object o, Object o1) {
                return compareContacts((MHIContact) o, (MHIContact) o1);
            }

            public int compareContacts(MHIContact c1, MHIContact c2) {
                // Checks use reference identity, so the owner and one's own contact are recognised
                // only when getOwner and getMyContact return the very objects held in the list.
                // The owner test runs first, so an owner who is also one's own contact sorts
                // first.
                if (c1 == group.getOwner()) {
                    return -1;
                } else if (c2 == group.getOwner()) {
                    return 1;
                }
                if (c1 == ContactUtil.getMyContact()) {
                    return 1;
                } else if (c2 == ContactUtil.getMyContact()) {
                    return -1;
                }
                String name1 = group.getMemberAlias(c1);
                String name2 = group.getMemberAlias(c2);
                return name1.compareTo(name2);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // The tag is the Integer position written in bindViewHolder, unboxed here.
        if (itemClickListener != null) {
            itemClickListener.onItemClick(v, (int) v.getTag());
        }
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public GroupMemberViewHolder createMemberViewHolder(ViewGroup parent, int viewType) {
        View contactItem = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.grid_item_contact_conf_group,
                parent,
                false
        );
        GroupMemberViewHolder holder = new GroupMemberViewHolder(contactItem);
        // One adapter instance handles clicks for all items and tells them apart by the tag.
        contactItem.setOnClickListener(this);
        return holder;
    }

    public void bindViewHolder(final GroupMemberViewHolder holder, int position) {
        final MHIContact contact = getContact(position);
        // Set on every bind so that a recycled view reports its new position when clicked.
        holder.rootView.setTag(position);
        holder.contact = contact;
        if (contact == null) {
            // Header tiles reset the name and hide the remove mark, because the view may have
            // shown a member before.
            holder.nameView.setText("");
            holder.removeIndicator.setVisibility(View.INVISIBLE);
            // With two headers, position 0 is the add tile and position 1 the delete tile; with
            // one header, as getHeaderCount returns, only position 0 is the add tile.
            if (getHeaderCount() == 2) {
                if (position == getHeaderCount() - 2) {
                    holder.photoView.setImageResource(R.drawable.icon_add_member);
                    holder.nameView.setText("添加");
                } else if (position == getHeaderCount() - 1) {
                    holder.photoView.setImageResource(R.drawable.group_info_del_member_selector);
                    holder.nameView.setText("删除");
                }
            } else if (getHeaderCount() == 1) {
                if (position == getHeaderCount() - 1) {
                    holder.photoView.setImageResource(R.drawable.icon_add_member);
                    holder.nameView.setText("添加");
                }
            }
        } else {
            holder.nameView.setText(group.getMemberAlias(contact));
            holder.removeIndicator.setVisibility(View.INVISIBLE);
            // Loads asynchronously; the photo view keeps its current image until a callback
            // arrives.
            ContactPhotoHelper.of(contact)
                    .getDrawable(false, context, new AsyncImageLoader.ImageCallback() {
                        @Override
                        public boolean onImageLoaded(BitmapDrawable bitmapDrawable, String s, boolean b) {
                            // the holder may have been rebound to another contact meanwhile
                            if (holder.contact == contact) {
                                holder.photoView.setImageDrawable(bitmapDrawable);
                            }
                            return false;
                        }

                        @Override
                        public void onImageFailed(int i) {
                            // Falls back to a default icon chosen from the contact's type.
                            int defaultIcon = ContactUtil.getDefaultIconSize(contact.getContactType(), false);
                            holder.photoView.setImageResource(defaultIcon);
                        }
                    });
        }
        // Reset on every bind, to GONE for header tiles and unmuted members, so a recycled view
        // never keeps an old indicator.
        if (contact != null && group.isMemberMuted(contact)) {
            holder.attacherIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.attacherIndicator.setVisibility(View.GONE);
        }
    }

    public MHIContact getContact(int position) {
        // Example with one header: position 0 returns null (the add tile), and position 3 returns
        // contacts.get(2).
        if (position >= getHeaderCount()) {
            return contacts.get(position - getHeaderCount());
        } else {
            return null;
        }
    }

    @Override
    public int getItemCount() {
        // Caps the list at 20 items, header included; with 20 loaded contacts, min(21, 20) = 20,
        // so positions 1 to 19 show contacts 0 to 18.
        return Math.min(contacts.size() + getHeaderCount(), 20);
    }

    /**
     * Counts loaded contacts only, excluding header tiles and ignoring the 20-item display cap.
     */
    public int getMemberCount() {
        return contacts.size();
    }

    /**
     * Reloads and re-sorts the members, then rebinds every item.
     */
    public void refresh() {
        loadMembers();
        notifyDataSetChanged();
    }

    class GroupMemberViewHolder extends RecyclerView.ViewHolder {
        /**
         * Compared by identity in the photo callback to detect that the holder has since been
         * bound to another contact.
         */
        MHIContact contact;
        View rootView;
        RelativeLayout layoutHolder;
        ShapeImageView photoView;
        TextView nameView;
        ImageView removeIndicator;
        ImageView attacherIndicator;

        GroupMemberViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            layoutHolder = (RelativeLayout) rootView.findViewById(R.id.layout_holder);
            photoView = (ShapeImageView) rootView.findViewById(R.id.iv_photo);
            nameView = (TextView) rootView.findViewById(R.id.tv_name);
            removeIndicator = (ImageView) rootView.findViewById(R.id.iv_remove_indicator);
            attacherIndicator = (ImageView) rootView.findViewById(R.id.iv_attacher_indicator);
        }
    }

    /**
     * Number of action tiles placed before the members; getContact, getItemCount and
     * bindViewHolder all derive positions from it.
     */
    public int getHeaderCount() {
        return 1;
    }
}
