/*
 * Shows the address book one department at a time, from a path list whose last node is the
 * department on screen. showRoot seeds the path with the root, sub-department rows push onto it
 * and breadcrumb taps trim it, and every change ends in showDepartment, which rebuilds the header
 * rows, the member adapter and the breadcrumb. In picking mode the host ISelectInterface holds the
 * selection; member and department taps change it there and redraw. The tree comes from
 * AddressBookUtil and is synced from the server only when no root is held yet.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.adapter.AddressContactAdapter;
import cn.com.dormetra.ui.adapter.DepartmentNameNewListAdapter;
import cn.com.dormetra.ui.adapter.DepartmentNewAdapter;
import cn.com.dormetra.ui.interface_model.ISelectInterface;
import cn.com.dormetra.util.AddressBookUtil;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.util.GenericCallback;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The enterprise address book as a tree, one department at a time: the path from the root as a
 * breadcrumb, the sub-departments as rows on top and the members below. The host screen, an
 * ISelectInterface, says whether it browses (a tap opens the member) or picks (a tap ticks the
 * member, a department's box ticks all its members). Back climbs one department.
 * One instance is shared by the screen that shows it (getInstance), until it is destroyed.
 */
public class AddressFragment extends Fragment implements DepartmentNewAdapter.OnClickSelectDepartment {

    /**
     * The one shared instance; onDestroy clears it only while it is still this object, so
     * getInstance afterwards creates a new one.
     */
    private static AddressFragment instance;

    public static AddressFragment getInstance() {
        if (instance == null) {
            instance = new AddressFragment();
        }
        return instance;
    }

    /**
     * Set by the host or, failing that, taken from the activity in onCreateView; null means
     * browsing.
     */
    private ISelectInterface selectInterface;
    private RecyclerView pathView;
    private ListView listView;
    private TextView tipsView;

    /**
     * Root first, current department last; it is never empty once showRoot has run, which
     * showDepartment and onKeyDown rely on.
     */
    private final List<AddressBookUtil.TreeNode> path = new ArrayList<>();
    /**
     * The header rows added for the current department, kept so the next redraw can remove them.
     */
    private final List<View> unitRows = new ArrayList<>();
    private DepartmentNameNewListAdapter pathAdapter;
    private DepartmentNewAdapter unitAdapter;
    private AddressContactAdapter memberAdapter;

    public void setSelectInterface(ISelectInterface selectInterface) {
        this.selectInterface = selectInterface;
    }

    private boolean isPicking() {
        // selectMode 0 means browsing; any other value means picking.
        return selectInterface != null && selectInterface.selectMode() != 0;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // If the host set nothing, the activity is used when it is an ISelectInterface.
        if (selectInterface == null && getActivity() instanceof ISelectInterface) {
            selectInterface = (ISelectInterface) getActivity();
        }
        View view = inflater.inflate(R.layout.fragment_address, container, false);
        pathView = (RecyclerView) view.findViewById(R.id.list_department_name);
        listView = (ListView) view.findViewById(R.id.list_contact);
        tipsView = (TextView) view.findViewById(R.id.mTipsAddressContent);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        pathView.setLayoutManager(layoutManager);
        // The adapter reads the path list itself, so changing path and calling
        // notifyDataSetChanged redraws the breadcrumb.
        pathAdapter = new DepartmentNameNewListAdapter(path);
        pathAdapter.setOnItemClickListener(new DepartmentNameNewListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops the departments below the tapped one.
                while (path.size() > position + 1) {
                    path.remove(path.size() - 1);
                }
                // E.g. with a path of four and a tap on position 1, two nodes remain, so the
                // tapped department shows.
                showDepartment();
            }
        });
        pathView.setAdapter(pathAdapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header rows are the sub-departments, so their count is taken off to get the
                // member index; a header position gives a negative index, which onMemberClick
                // ignores.
                onMemberClick(position - listView.getHeaderViewsCount());
            }
        });
        loadAddressBook();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    private void loadAddressBook() {
        // A tree already held shows at once, with no sync.
        if (AddressBookUtil.getRoot() != null) {
            showRoot();
            return;
        }
        showTips("正在加载数据，请稍候...");
        AddressBookUtil.syncAddressBook(new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable JsonObject result) {
                super.onSuccess(result);
                // The sync callback may run off the main thread, so the views are touched only on
                // it.
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        showRoot();
                    }
                });
            }

            @Override
            public void onFailure(final int errorCode, @Nullable JsonObject result) {
                super.onFailure(errorCode, result);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // Error codes 404 and -94586 show the no-address-book text; any other
                        // failure shows the network text.
                        showTips(errorCode == 404 || errorCode == -94586 ? "您尚未加入任何通讯录" : "网络异常，查询信息失败");
                    }
                });
            }
        });
    }

    private void showTips(String text) {
        // The view may be gone by the time a sync answers.
        if (tipsView == null) return;
        tipsView.setText(text);
        tipsView.setVisibility(View.VISIBLE);
    }

    private void showRoot() {
        AddressBookUtil.TreeNode root = AddressBookUtil.getRoot();
        // A late sync answer after the view or activity is gone does nothing.
        if (listView == null || getActivity() == null) return;
        if (root == null) {
            showTips("您尚未加入任何通讯录");
            return;
        }
        tipsView.setVisibility(View.GONE);
        // Starts the path again at the root, dropping any earlier browsing.
        path.clear();
        path.add(root);
        showDepartment();
    }

    /**
     * Shows the last department of the path: its sub-departments as header rows, its members as
     * the list.
     */
    private void showDepartment() {
        final AddressBookUtil.TreeNode node = path.get(path.size() - 1);
        boolean picking = isPicking();

        // The adapter is cleared before the header rows change, because on older platforms
        // ListView refuses addHeaderView once an adapter is set.
        listView.setAdapter(null);
        for (View row : unitRows) {
            listView.removeHeaderView(row);
        }
        unitRows.clear();

        // In picking mode the department adapter receives the selected ids; while browsing it gets
        // null.
        unitAdapter = new DepartmentNewAdapter(this, getActivity(), node,
                picking ? selectInterface.getSelectContactId() : null, picking, !picking);
        for (int i = 0; i < unitAdapter.getCount(); i++) {
            final AddressBookUtil.TreeNode unit = unitAdapter.getTreeNode(i);
            // The adapter draws each department row once, and the row is added as a list header;
            // its click pushes that department onto the path.
            View row = unitAdapter.getView(i, null, listView);
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    path.add(unit);
                    showDepartment();
                }
            });
            listView.addHeaderView(row);
            unitRows.add(row);
        }

        // Members are copied from the node's terminals; picking also passes the host's selection
        // and its fixed contacts.
        memberAdapter = new AddressContactAdapter(getActivity(),
                picking ? selectInterface.getSelectContactS() : null,
                picking ? selectInterface.getSelectContactSFixed() : null,
                new ArrayList<>(node.getTerminals()), null, picking);
        listView.setAdapter(memberAdapter);
        pathAdapter.notifyDataSetChanged();
        // Keeps the current department in view at the end of the breadcrumb.
        pathView.scrollToPosition(path.size() - 1);
    }

    private void onMemberClick(int index) {
        // Out-of-range indexes, including those from header rows, do nothing.
        if (memberAdapter == null || index < 0 || index >= memberAdapter.getCount()) {
            return;
        }
        // A terminal with no known contact counts as not registered.
        MHIContact contact = ContactUtil.getContactById(memberAdapter.getContactId(index));
        if (contact == null) {
            WidgetUtil.showToast("该成员未注册");
            return;
        }
        if (!isPicking()) {
            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
            intent.putExtra("contact_id", contact.getId());
            startActivity(intent);
            return;
        }
        // Disabled contacts are skipped, and a host whose onSelectContact returns true handles the
        // tap itself; otherwise the contact is toggled in the selection.
        if (!selectInterface.isEnabled(contact) || selectInterface.onSelectContact(contact)) {
            return;
        }
        if (selectInterface.getSelectContactS().contains(contact)) {
            selectInterface.removeFromSelection(contact);
        } else {
            selectInterface.addToSelection(contact);
        }
        // A full rebuild, so member ticks and department states match the new selection.
        showDepartment();
    }

    /**
     * A department's box ticks every member under it, or unticks them all when all were ticked.
     */
    @Override
    public void onSelectDepartment(int position, CheckBox checkBox) {
        // With state 2, every enabled member under the department is removed; with any other state
        // the missing ones are added, so a partly ticked department becomes fully ticked.
        final boolean allSelected = unitAdapter.getSelectStates().get(position) == 2;
        AddressBookUtil.forEachTerminal(unitAdapter.getTreeNode(position), false, new GenericCallback.Callback1<AddressBookUtil.TreeNode>() {
            @Override
            public void onResult(AddressBookUtil.TreeNode terminal) {
                MHIContact contact = ContactUtil.getContactById(terminal.getUid());
                // Unknown or disabled contacts keep their current state.
                if (contact == null || !selectInterface.isEnabled(contact)) {
                    return;
                }
                if (allSelected) {
                    selectInterface.removeFromSelection(contact);
                } else if (!selectInterface.getSelectContactS().contains(contact)) {
                    selectInterface.addToSelection(contact);
                }
            }
        });
        showDepartment();
    }

    /**
     * Back climbs to the parent department; true when it did.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The root is never popped; at the root, or before the view exists, back is left to the
        // host.
        if (keyCode == KeyEvent.KEYCODE_BACK && path.size() > 1 && listView != null) {
            path.remove(path.size() - 1);
            showDepartment();
            return true;
        }
        return false;
    }
}
