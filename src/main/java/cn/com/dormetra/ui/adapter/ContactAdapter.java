/*
 * Builds a sectioned contact list. Each constructor sorts the given lists with a pinyin
 * comparator, then appends an optional "★关注好友" favourites section followed by one section per sort
 * letter. addContact and removeContact later keep that structure in place. They find the letter
 * section by a case-insensitive title comparison and the slot inside it by binary search with the
 * same comparator, which only works while each section stays sorted. Rows are drawn through
 * bindContactView with a cached ViewHolder.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.ContactWrapper;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.layout.ShapeImageView;

import com.telvilix.mhsdk.contact.ContactPhotoHelper;
import com.telvilix.mhsdk.contact.ContactUtil.PinyinComparator;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * 企业个人通讯录
 */
public class ContactAdapter extends SectionAdapter<MHIContact> {
    Activity activity;
    /**
     * Used both during construction and by the binary searches in addContact and removeContact;
     * all of them must share this one ordering.
     */
    PinyinComparator pinyinComparator;
    /**
     * Set when a favourites section was created; that section then sits at index 0, and the letter
     * searches start at 1.
     */
    boolean hasFavorites;
    boolean showSelection;

    public static final class ViewHolder {
        public CheckBox checkBox;
        public TextView nameText;
        public TextView telText;
        public TextView remarkText;
        public ShapeImageView iconView;
        public ImageView typeIndicator;
    }

    private List<ContactWrapper> wrappers = new ArrayList<>();


    public ContactAdapter(ListView listView, Activity context, List<MHIContact> mhiContacts, List<MHIContact> favorites) {
        this(listView, context, mhiContacts, favorites, true);
    }

    public ContactAdapter(ListView listView, Activity context, List<MHIContact> mhiContacts, List<MHIContact> favorites, boolean visible) {
        pinyinComparator = new PinyinComparator();
        this.activity = context;
        this.visible = visible;
        // Collections.sort reorders the caller's lists in place.
        if (mhiContacts.size() > 0) {
            Collections.sort(mhiContacts, pinyinComparator);
        }
        if (favorites != null && favorites.size() > 0) {
            Collections.sort(favorites, pinyinComparator);
        }

        int section = 0;
        // lastLetter starts at 0, so the first contact opens a new section unless its own letter
        // is also 0.
        char lastLetter = 0;
        if (favorites != null && favorites.size() > 0) {
            hasFavorites = true;
            section = appendSection("★关注好友");
            for (MHIContact contact : favorites) {
                addItem(section, contact);
            }
        }

        if (mhiContacts != null && mhiContacts.size() > 0) {
            for (MHIContact contact : mhiContacts) {
                char letter = contact.getSortLetter(null);
                // Relies on the sort putting equal letters next to each other; a new section
                // starts whenever the letter changes. Example: sorted letters A, A, B give section
                // A with two contacts and section B with one.
                if (letter != lastLetter) {
                    section = appendSection(String.valueOf(letter));
                    lastLetter = letter;
                }
                addItem(section, contact);
            }
        }
    }

    // 只列出关注好友，其余联系人只排序不显示
    public ContactAdapter(ListView listView, Activity context, List<MHIContact> mhiContacts, List<MHIContact> favorites, boolean visible, boolean IsGroupChat) {
        // With no favourites this variant creates no sections at all, although mhiContacts is
        // still sorted in place.
        pinyinComparator = new PinyinComparator();
        this.activity = context;
        this.visible = visible;
        if (mhiContacts.size() > 0) {
            Collections.sort(mhiContacts, pinyinComparator);
        }
        if (favorites != null && favorites.size() > 0) {
            Collections.sort(favorites, pinyinComparator);
        }
        int section = 0;
        if (favorites != null && favorites.size() > 0) {
            hasFavorites = true;
            section = appendSection("★关注好友");
            for (MHIContact contact : favorites) {
                addItem(section, contact);
            }
        }
    }


    public ContactAdapter(ListView listView, Activity context, List<MHIContact> mhiContacts, List<MHIContact> favorites, boolean startGroupChat, boolean visible, boolean showSelection) {
        // Delegates with visibility true; showSelection is stored afterwards.
        this(listView, context, mhiContacts, favorites, true);
        this.showSelection = showSelection;
    }

    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        return bindContactView(position, convertView, parent, R.layout.item_contact);
    }

    public View bindContactView(int position, View convertView, ViewGroup parent, int layout) {
        MHIContact contact = (MHIContact) getItem(position);
        ViewHolder holder;
        View view;


        // The given layout is inflated once per row view. It must contain every id looked up
        // below, because a missing one leaves a null holder field and the resets that follow then
        // throw.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(activity).inflate(layout, parent, false);
            holder.checkBox = (CheckBox) view.findViewById(R.id.cb_select);
            holder.nameText = (TextView) view.findViewById(R.id.contact_name);
            holder.telText = (TextView) view.findViewById(R.id.contact_tel);
            holder.remarkText = (TextView) view.findViewById(R.id.tv_remark);
            holder.iconView = (ShapeImageView) view.findViewById(R.id.contact_icon);
            holder.typeIndicator = (ImageView) view.findViewById(R.id.iv_type_box_indicator);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
            view = convertView;
        }

        // Resets the indicator, checkbox and remark on every bind so that a recycled view carries
        // no state from an earlier row; subclasses re-show what they need after this returns.
        holder.typeIndicator.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        holder.remarkText.setText("");
        holder.nameText.setText(contact.getDisplayName());

        ContactPhotoHelper.of(contact).showPhoto(false, holder.iconView);

        return view;
    }

    public void addContact(MHIContact mhiContact) {
        char letter = mhiContact.getSortLetter(null);
        String key = String.valueOf(letter);
        int i = hasFavorites ? 1 : 0;
        boolean letterExists = false;
        // Finds the first section after favourites whose title is not less than the key, ignoring
        // case; i ends at that section or at the section count. Example: titles A and C with key
        // "B" stop at C with letterExists false, so a B section is inserted before C.
        for (; i < getSectionCount(); i++) {
            int keyComparison = key.compareToIgnoreCase(getSectionTitle(i));
            if (keyComparison <= 0) {
                letterExists = keyComparison == 0;
                break;
            }
        }

        if (!letterExists) {
            insertSection(i, key);
        }

        // binarySearch returns -(insertionPoint) - 1 when the contact is absent, so -3 means
        // insert at index 2. A non-negative result means an equal contact is already there and
        // nothing is added, though the list is still notified.
        MHIContact[] contacts = getSectionItems(i).toArray(new MHIContact[0]);
        int index = Arrays.binarySearch(contacts, 0, contacts.length, mhiContact, pinyinComparator);
        if (index < 0) {
            index = -index - 1;
            insertItem(i, index, mhiContact);
        }
        notifyDataSetChanged();
    }

    public void removeContact(MHIContact mhiContact) {
        char letter = mhiContact.getSortLetter(null);
        String key = String.valueOf(letter);
        int i = hasFavorites ? 1 : 0;
        // Uses the same scan as addContact. Reaching a larger title means no section exists for
        // this letter, so the call returns without changes.
        for (; i < getSectionCount(); i++) {
            int keyComparison = key.compareToIgnoreCase(getSectionTitle(i));
            if (keyComparison <= 0) {
                if (keyComparison < 0) {
                    return;
                }
                MHIContact[] contacts = getSectionItems(i).toArray(new MHIContact[0]);
                int index = Arrays.binarySearch(contacts, 0, contacts.length, mhiContact, pinyinComparator);
                if (index >= 0) {
                    // Only a match found by the comparator is removed, and an emptied letter
                    // section is dropped with it so no header is left without rows. When there is
                    // no match, nothing is notified.
                    removeItem(i, index);
                    if (getItemCount(i) == 0) {
                        removeSection(i);
                    }
                    notifyDataSetChanged();
                }
            }
        }
    }

    public int getContactCount() {
        // Subtracts one header row per section from getCount to count contact rows only.
        return getCount() - getSectionCount();
    }
}
