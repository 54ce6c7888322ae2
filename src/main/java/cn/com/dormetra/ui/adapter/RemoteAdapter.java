/*
 * Builds a sectioned list of conference terminals and rebuilds it whenever the search key changes.
 * populate empties the sections inherited from SectionAdapter and appends up to three sections in
 * fixed order: recent terminals (only with an empty key), key-filtered terminals from
 * RemoteManager, and key-filtered contacts that are keys of BoxOrderInfo.boxOrderMap, converted to
 * RemoteBeen. A section is appended only when its list is non-empty, so no header ever shows
 * without rows. Each item row is drawn by looking its contact up from the bean's id string.
 */
package cn.com.dormetra.ui.adapter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.PinyinUtils;
import cn.com.dormetra.ui.entity.RemoteBeen;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.DevicesLastManager;
import cn.com.dormetra.util.RemoteManager;

import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * 终端列表适配器
 */
public class RemoteAdapter extends SectionAdapter<RemoteBeen> {

    boolean filtering = false;
    /**
     * Used as the inflation context for item rows in bindItemView.
     */
    Activity activity;

    public RemoteAdapter(Activity activity, String key) {
        this.activity = activity;
        // SectionAdapter.getSectionView shows header views only while visible is true.
        visible = true;
        // Fills the sections before the list first asks for views.
        populate(key);
    }

    private void populate(String key) {
        // Without this, every filter call would stack new sections after the old ones; clear also
        // notifies the list.
        clear();

        // Recent terminals are never filtered, so this section disappears as soon as a key is
        // typed and comes back when the key is cleared.
        if (TextUtils.isEmpty(key)) { //处理最近使用的会议终端列表
            List<RemoteBeen> recentRemotes = DevicesLastManager.getInstance().getRecentRemotes();
            if (recentRemotes != null && recentRemotes.size() > 0) {
                int section = appendSection("最近使用的会议终端");
                for (RemoteBeen recentRemote : recentRemotes) {
                    addItem(section, recentRemote);
                }
            }
        }

        //处理可以临时遥控的会议终端 根据关键字过滤相应的项
        List<RemoteBeen> remoteBeens = RemoteManager.getInstance().getRemotes();
        // With an empty key the same list comes back unchanged, so a null list still reaches the
        // null check below.
        remoteBeens = filterRemotes(remoteBeens, key);
        if (remoteBeens != null && remoteBeens.size() > 0) {
            // appendSection returns the index the section was given, which is 0 or 1 depending on
            // whether the recent section was appended.
            int section = appendSection("可临时遥控的会议终端       24小时");
            for (RemoteBeen remoteBeen : remoteBeens) {
                addItem(section, remoteBeen);
            }
        }

        //处理固定使用人的会议终端 先将会议终端转换成联系人对象然后根据关键字过滤相应选项
        List<MHIContact> contacts = new ArrayList<>();
        // Only the map's keys are used; the copy into a list lets filterContacts share the
        // list-based filtering.
        if (BoxOrderInfo.boxOrderMap.size() > 0) {
            Set<MHIContact> contactSet = BoxOrderInfo.boxOrderMap.keySet();
            for (MHIContact temContact : contactSet) {
                contacts.add(temContact);
            }
            contacts = filterContacts(contacts, key);
            if (contacts != null && contacts.size() > 0) {
                int section = appendSection("我是固定使用人的会议终端");
                for (MHIContact contact : contacts) {
                    // The bean keeps only id and name; bindItemView finds the contact again
                    // through this id string and shows this name only when the contact's own name
                    // is empty.
                    RemoteBeen remoteBeen = new RemoteBeen();
                    remoteBeen.setId(String.valueOf(contact.getId()));
                    remoteBeen.setName(contact.getName());
                    addItem(section, remoteBeen);
                }
            }
        }
    }

    /**
     * 根据关键字过滤会议终端
     * @param contacts 待过滤的会议终端
     * @param key 关键字
     */
    private List<MHIContact> filterContacts(List<MHIContact> contacts, String key) {
        if (TextUtils.isEmpty(key)) {
            return contacts;
        }
        ArrayList<MHIContact> filteredContacts = new ArrayList<>();
        // Example: key "abc" becomes "ABC", and a contact is kept if its name contains "ABC", its
        // full pinyin starts with "ABC", or its short pinyin contains "ABC"; later checks run only
        // when earlier ones fail.
        String upperCase = key.toUpperCase(Locale.getDefault());
        for (MHIContact contact : contacts) {
            boolean flag = false;
            String name = contact.getName();
            if (name.indexOf(upperCase) != -1) { // 过滤原字符串
                flag = true;
            } else {
                String pullName = PinyinUtils.getFullPinyin(name); // 过滤全拼
                if (pullName.startsWith(upperCase)) {
                    flag = true;
                } else { // 过滤简拼
                    String chPinYin = PinyinUtils.getShortPinyin(name);
                    if (chPinYin.contains(upperCase)) {
                        flag = true;
                    }
                }
            }
            if (flag) {
                filteredContacts.add(contact);
            }
        }
        return filteredContacts;
    }

    /**
     * 根据关键字过滤会议终端
     * @param remotes 远程设备列表
     * @param key 过滤关键字
     */
    private List<RemoteBeen> filterRemotes(List<RemoteBeen> remotes, String key) {
        if (TextUtils.isEmpty(key)) {
            return remotes;
        }
        ArrayList<RemoteBeen> filteredRemotes = new ArrayList<>();
        String upperCase = key.toUpperCase(Locale.getDefault());
        for (RemoteBeen remote : remotes) {
            boolean flag = false;
            // Matches against the name of the contact found by id, not the bean's own name field.
            String name = ContactUtil.getContactByIdString(remote.getId()).getName();
            if (name.indexOf(upperCase) != -1) { // 过滤原字符串
                flag = true;
            } else {
                String pullName = PinyinUtils.getFullPinyin(name); // 过滤全拼
                if (pullName.startsWith(upperCase)) {
                    flag = true;
                } else {  // 过滤简拼
                    String chPinYin = PinyinUtils.getShortPinyin(name);
                    if (chPinYin.contains(upperCase)) {
                        flag = true;
                    }
                }
            }
            if (flag) {
                filteredRemotes.add(remote);
            }
        }

        return filteredRemotes;
    }

    /**
     * 获取条目对象
     * @param position 条目index
     * @param convertView 复用的条目对象
     */
    @Override
    public View getItemView(int position, View convertView, ViewGroup parent) {
        // Every item uses item_contact; bindItemView takes the layout as a parameter, so other
        // layouts with the same view ids can reuse it.
        return bindItemView(position, convertView, parent, R.layout.item_contact);
    }

    public View bindItemView(int position, View convertView, ViewGroup parent, int layoutID) {
        ViewHolder holder;
        // getView sends header positions to getSectionView, so here getItem returns a RemoteBeen,
        // not a section list.
        RemoteBeen beans = (RemoteBeen) getItem(position);
        // The holder is built once per inflated row and kept in its tag, so a recycled item row
        // skips the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(activity).inflate(
                    layoutID, parent, false);
            holder.checkBox = (CheckBox) convertView
                    .findViewById(R.id.cb_select);
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.contact_name);
            holder.telView = (TextView) convertView
                    .findViewById(R.id.contact_tel);
            holder.remarkView = (TextView) convertView
                    .findViewById(R.id.tv_remark);
            holder.iconView = (RoundImageView) convertView
                    .findViewById(R.id.contact_icon);
            holder.typeIndicator = (ImageView) convertView.findViewById(R.id.iv_type_box_indicator);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MHIContact contact = ContactUtil.getContactByIdString(beans.getId());
        // A recycled row keeps its earlier state, so badge, indicator and checkbox are reset on
        // every bind.
        holder.typeIndicator.setVisibility(View.GONE);
        holder.iconView.setBadgeRadius(0.0F);
        holder.typeIndicator.setVisibility(View.GONE);
        holder.checkBox.setVisibility(View.GONE);
        String name = contact.getName();
        // Falls back to the bean's name, such as the name copied from a boxOrderMap contact, when
        // the looked-up contact has none.
        if ((name == null || name.length() == 0)) {
            name = beans.getName();
        }
        holder.nameView.setText(name);
        holder.remarkView.setText("");
        holder.iconView.setImageResource(com.telvilix.mhapp.R.drawable.default_contact_head_tv);
        return convertView;
    }

    /**
     * 触发列表过滤更新
     * @param key 关键字
     */
    public void filter(String key) {
        // Rebuilds all sections from the sources each time rather than narrowing the current rows,
        // so a shorter key can bring back rows a longer one removed.
        populate(key);
        notifyDataSetChanged();
    }

    /**
     * 条目显示视图
     */
    public static final class ViewHolder {
        public CheckBox checkBox;
        public RoundImageView iconView;
        public TextView nameView, telView, remarkView;
        public ImageView typeIndicator;

    }
}
