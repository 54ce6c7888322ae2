/*
 * Lists groups so the user can add their box terminals to one of them. Tapping a group checks that
 * it still exists and that the user is a formal member. It then opens DevicesSelectActivity with
 * the terminals already in that group passed as both pre-selected and fixed. When that activity
 * returns OK, the chosen contacts are added to the group through the SDK group service, and a
 * toast reports the outcome. selectedGroup is set on the tap and read later in the result handler
 * and its async callback.
 */
package cn.com.dormetra.ui.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.fragment.GroupListFragment;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.contact.BoxOrderInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.GroupUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * 一个选择会议的Activity
 * 选择需要管理的会议的会议终端
 */
public class PickGroupSelectActivity extends BaseActivity {

    PickingGroupFragment pickingFragment;
    /**
     * Box terminal contacts, filled once from the keys of BoxOrderInfo.boxOrderMap by navigateUp.
     */
    ArrayList<MHIContact> boxContacts = new ArrayList<>();


    @Override
    public void initLayout() {
        super.initLayout();

        pickingFragment = new PickingGroupFragment();

        addFragment(R.id.layout_group_select_container, pickingFragment, false, pickingFragment.getClass().getName());

        // Appends without clearing, so each call adds the map's keys again.
        navigateUp();

    }

    private void navigateUp() {
        if (BoxOrderInfo.boxOrderMap.size() > 0) {
            for (MHIContact contact : BoxOrderInfo.boxOrderMap.keySet()) {
                boxContacts.add(contact);
            }
        }
    }

    public void onSelectDevices(String groupId) {
        MxLog.debug("进入管理会议终端后");
        // Stored in a field because onActivityResult and the addMembers callback need the same
        // group later.
        selectedGroup = GroupUtil.getGroupOrWait(groupId);
        if (selectedGroup != null && selectedGroup.isDismissed()) {
            WidgetUtil.showToast("该会议已经解散");
            return;
        }
        if (selectedGroup != null && selectedGroup.isFormalMember()) {
            // The array has one slot per group member, but only the first i slots get ids of box
            // terminals already in the group. Example: 5 members with 2 of them terminals gives
            // [id1, id2, 0, 0, 0].
            long[] preSelect = new long[selectedGroup.getMemberCount()];
            int i = 0;
            for (MHIContact contact : boxContacts) {
                if (selectedGroup != null && selectedGroup.hasMember(contact)) {
                    preSelect[i] = contact.getId();
                    i++;
                }
            }
            Intent intent = new Intent(this, DevicesSelectActivity.class);
            intent.putExtra("groupid", groupId);
            intent.putExtra(Constants.selectedContactIdsKey, preSelect);
            // The same array is sent as both the pre-selected and the fixed ids.
            intent.putExtra(Constants.selectedContactIdsFixedKey, preSelect);
            // Request code 0 matches defaultType, which is checked in onActivityResult.
            startActivityForResult(intent, 0);
        } else {
            WidgetUtil.showToast("您不是会议的正式成员");
        }
    }

    /**
     * Request code used when launching DevicesSelectActivity.
     */
    private final int defaultType = 0;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if(requestCode==defaultType){
                long[] add = data.getLongArrayExtra(Constants.selectedContactIdsKey);

                HashSet<Long> newer = new HashSet<Long>();
                HashSet<MHIContact> newerModel = new HashSet<MHIContact>();

                // The HashSets drop duplicate ids and contacts. Each id is resolved to a contact
                // model with ContactUtil.getContactById.
                for (long a : add) {
                    newer.add(a);
                    newerModel.add(ContactUtil.getContactById(a));
                }

                // An empty result only shows a toast, and no add request is sent.
                if(newer.size() == 0){
                    showToast("未选择会议终端");
                    return;
                }
                MHCore.getInstance().getGroupService().addMembers(selectedGroup, newerModel, new MHOperationCallback.SimpleCallback() {
                    @Override
                    public void onSuccess() {
                        // The success message depends on the group. A non-real-name group reports
                        // joining the meeting. A real-name group owned by someone else reports
                        // waiting for administrator verification, and one the user owns reports
                        // success.
                        if (selectedGroup.isRealname() == false) {
                            WidgetUtil.showToast("会议终端加入会议成功");
                        } else if (!selectedGroup.isOwner()) {
                            WidgetUtil.showToast("会议终端加入实名团队成功，等待管理员验证");
                        }else{
                            WidgetUtil.showToast("会议终端加入实名团队成功");
                        }
                    }

                    @Override
                    public void onFailure(int errorCode) {
                        // The failure message depends only on whether the group is real-name.
                        WidgetUtil.showToast(selectedGroup.isRealname()? "会议终端加入实名团队失败" : "会议终端加入会议失败");
                    }

                });


            }
        }
    }

    private MHIGroup selectedGroup;

    @Override
    public int getResID() {

        return R.layout.activity_pick_group_select_fragment_container;
    }

    @SuppressLint("ValidFragment")
    public class PickingGroupFragment extends GroupListFragment {

        @Override
        public void onItemClick(final View view, final int position) {
            Object obj = this.getGroupListView().getItemAtPosition(position);
            if (!(obj instanceof MHIGroup)) {
                return;
            }
            MHIGroup group = (MHIGroup) obj;

            onSelectDevices(group.getId());
        }

        @Override
        public GroupAdapter createAdapter() {
            return new PickingGroupAdapter(getActivity());
        }
    }

    private class PickingGroupAdapter extends GroupAdapter {

        PickingGroupAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            View v = super.getView(position, convertView, parent);
            Object tag = v.getTag();
            if (!(tag instanceof ViewHolder)) return v;
            ViewHolder h = (ViewHolder) tag;
            if (h == null || h.group == null) return v;

            // Every group row hides and disables its checkbox, since a tap opens the terminal
            // picker instead of selecting the row.
            h.checkBox.setVisibility(View.INVISIBLE);
            h.checkBox.setEnabled(false);
            return v;
        }

    }
}
