/*
 * Lists a group's members with each member's alias, phone number and remark, reusing
 * GroupContactsActivity and swapping in its own adapter. initLayout attaches a group watcher and a
 * contact watcher to the inherited group, and onDestroy removes both. The group watcher closes the
 * screen when the group reports real-name or the user is no longer a member, and the contact
 * watcher redraws the list.
 */
package cn.com.dormetra.ui.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.ContactAdapter;

import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.List;

/**
 * 用于实名模式下展示组成员列表
 * <p>
 */
public class RealnameGroupContactsActivity extends GroupContactsActivity {

    @Override
    public void initLayout() {
        super.initLayout();
        // 监听组信息变化。
        if (group != null) {
            group.addWatcher(groupWatcher2);
            // 监听联系人变化
            group.addWatcher(contactWatcher);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (group != null) {
            group.removeWatcher(groupWatcher2);
            group.removeWatcher(contactWatcher);
        }
    }

    @Override
    void setupAdapter() {
        // navigateUp runs before the adapter is built; no selection list is passed, so the adapter
        // receives null for the selected contacts.
        navigateUp();
        // 创建Adapter
        adapter = new RealnameGroupContactAdapter(listView, this, contacts, null);
        listView.setAdapter(adapter);
    }

    /**
     * 组信息变化监听者
     */
    MHWatch4Group.GroupWatcher groupWatcher2 = new MHWatch4Group.SimpleGroupWatcher() {
        @Override
        public boolean filterEvent(MHIGroup group, WatchEvent event) {
            // On every event this checks the activity's own group, not the group passed to the
            // callback.
            if (RealnameGroupContactsActivity.this.group.isRealname() ||
                !RealnameGroupContactsActivity.this.group.isMember()) {
                finish();
            }
            return true;
        }
    };
    /**
     * 联系人变化监听者
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public boolean onContactChanged(MHIContact contact, WatchEvent event) {
            // 刷新联系人
            adapter.notifyDataSetChanged();
            return true;
        }
    };
    /**
     * 实名模式Adapter
     */
    class RealnameGroupContactAdapter extends ContactAdapter {
        public RealnameGroupContactAdapter(ListView listView, Activity context, List<MHIContact> mContacts,
                                           List<MHIContact> mSelectedContacts) {
            super(listView, context, mContacts, mSelectedContacts);
        }

        @Override
        public View getItemView(int position, View convertView, ViewGroup parent) {
            // The cast below relies on bindContactView leaving a ViewHolder in the view's tag.
            View view = super.bindContactView(position, convertView, parent, R.layout.item_realname_group_contact);

            // 从集合取数据
            final MHIContact contact = (MHIContact) getItem(position);
            ViewHolder vh = (ViewHolder) view.getTag();

            // 设置显示
            vh.nameText.setText(group.getMemberAlias(contact));
            vh.telText.setText(ContactUtil.getPhoneNumber(contact, false));

            // The label is hidden when the remark is null or empty and shown again otherwise, so a
            // recycled row never keeps another member's visibility state.
            final String callLabel = group.getMemberRemark(contact);
            vh.remarkText.setText(callLabel);

            // 没有呼号时隐藏呼号标签
            if (callLabel == null || callLabel.length() == 0) {
                vh.remarkText.setVisibility(View.GONE);
            } else {
                vh.remarkText.setVisibility(View.VISIBLE);
            }

            return view;
        }
    }

}
