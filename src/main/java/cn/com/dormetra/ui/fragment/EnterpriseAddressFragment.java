/*
 * Shows an enterprise address book as a drill-down of departments: subdepartments as clickable
 * list headers, the department's members as list rows, and a horizontal breadcrumb of ancestors.
 * Depending on the gradingAddress preference, the first load goes through loadOrganization("") or
 * loadEnterpriseContacts. Both find the root path, store it in rootPath and call loadDepartment.
 * That fetches one level, rebuilds the breadcrumb in showDepartments and the list in refreshList.
 * Network callbacks post all view work to the main thread through ThreadUtil.postMain. Typing in
 * the filter runs a subtree name search from rootPath instead; the back key pops the breadcrumb.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.adapter.DepartmentAdapter;
import cn.com.dormetra.ui.adapter.DepartmentNameListAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.DepartmentOrgResp;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.enterprise.EnterpriseResp;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Subclasses can change the member rows through buildContactAdapter and decorate each
 * subdepartment header through bindDepartmentHeader; both are called on every refreshList.
 */
public class EnterpriseAddressFragment extends BaseFragment {
    private String rootDepartmentName;
    private String memberCountText;
    /**
     * Path of the department now on screen. It is set only through updateSelection, from the last
     * breadcrumb entry that showDepartments builds.
     */
    private String currentPath;
    private String currentName;
    ListView contactListView;
    RecyclerView departmentNameListView;

    /**
     *
     * 列表
     */
    EnterpriseAddressAdapter contactAdapter;
    ClearEditText filterEdit;
    TextView tipsTextView;
    List<EnterpriseMemberBean> members;
    List<DepartmentDetailResp.Data.DepartmentBean> departments;
    //部门名称
    List<DepartmentDetailResp.Data.DepartmentBean> departmentPath;
    EnterpriseResp enterpriseResp = null;
    View filterDivider;
    CheckBox selectDepartmentCheckBox;
    Set<String> selectedKeys = new HashSet<>();
    /**
     * Read from the fragment arguments in initView, default false.
     */
    boolean showRealNameGroups;

    public boolean selectMode = false;
    /**
     * Stays false when the fragment has no arguments; when arguments exist and lack the key,
     * initView sets it to true.
     */
    boolean showDevicesItem = false;
    /**
     * Top department path from the first load. It bounds the name search, stops the back key, and
     * cuts off breadcrumb entries above it.
     */
    String rootPath;
    IItemClickAddressObserver itemClickObserver;
    private DepartmentNameListAdapter departmentNameAdapter;
    private DepartmentAdapter departmentAdapter;
    /**
     * Holders of the header views now attached to contactListView, kept so the next
     * addDepartmentHeaders can remove exactly those views.
     */
    private ArrayList<DepartmentAdapter.ViewHolder> headerHolders = new ArrayList<>();

    public String getRootDepartmentName() {
        return rootDepartmentName;
    }

    public String getCurrentPath() {
        return currentPath;
    }

    /**
     * Stores the department now shown and syncs the "select whole department" box with the host's
     * selection; an empty or missing selection leaves the box unchecked.
     */
    private void updateSelection(String s1, String s2){
        currentPath = s1;
        currentName = s2;
        if (getActivity() instanceof EnterpriseAddressFragmentForSelect.ISelectInterface){
            EnterpriseAddressFragmentForSelect.ISelectInterface activity = (EnterpriseAddressFragmentForSelect.ISelectInterface) getActivity();
            // If the host does not implement ISelectInterface or s1 is empty, the checkbox keeps
            // whatever state it had.
            if (activity!=null && !StringUtil.isEmpty(s1)) {
                if (activity.getSelectAddress()!=null && activity.getSelectAddress().contains(s1)){
                    selectDepartmentCheckBox.setChecked(true);
                } else {
                    selectDepartmentCheckBox.setChecked(false);
                }
            }
        }
    }

    /**
     * Back key order: first, a focused filter is cleared and focus moves to the contact list, or
     * to the breadcrumb if the list refuses it. Next, false is returned, letting the host handle
     * back, when nothing is loaded, when the path equals its name, or at rootPath. Otherwise the
     * last breadcrumb entry is removed and the new last entry is loaded.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键操作
        if ((keyCode == KeyEvent.KEYCODE_BACK)&&filterEdit!=null) {
            if (filterEdit.hasFocus()){
                System.out.println("不居中");
                // Clearing the text fires the TextWatcher, so searchContacts("") runs and the
                // address book reloads from the root.
                filterEdit.setText("");
                if (!contactListView.requestFocus()) {
                    departmentNameListView.requestFocus();
                }
                return true;
            }
            if (TextUtils.isEmpty(currentName)&&TextUtils.isEmpty(currentPath)&&TextUtils.isEmpty(rootPath)) {
                return false;
            }
            if (currentPath == null || currentPath.equals(currentName)){
                return false;
            }
            if (currentPath.equals(rootPath)) {
                return false;
            }
            // Needs at least two entries so one remains after the pop, e.g. [Root, A, B] becomes
            // [Root, A] and department A is loaded. loadDepartment then rebuilds departmentPath
            // from A's path anyway.
            if (departmentPath!=null && departmentPath.size()>1) {
                departmentPath.remove(departmentPath.size()-1);
                if (departmentPath.get(departmentPath.size()-1)!=null) {
                    loadDepartment(departmentPath.get(departmentPath.size()-1).getPath(),departmentPath.get(departmentPath.size()-1).getPathName());
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // MainActivity keeps this handler so it can later send message 1 to ask for a reload after
        // contacts change.
        if (activity instanceof MainActivity) {
            ((MainActivity)activity).setHandler(handler);
        }
    }

    @Override
    public void initView(View view) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            showRealNameGroups = arguments.getBoolean("showRealNameGroups", false);
            showDevicesItem = arguments.getBoolean("showDevicesItem", true);
        }
        contactListView = (ListView) view.findViewById(R.id.list_contact);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        departmentNameListView = (RecyclerView) view.findViewById(R.id.list_department_name);
        filterDivider = view.findViewById(R.id.filter_divider_department_name);
        tipsTextView = (TextView) view.findViewById(R.id.mTipsAddressContent);
        selectDepartmentCheckBox = (CheckBox) view.findViewById(R.id.cbSelectDepartment);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // Horizontal layout makes the breadcrumb RecyclerView a single scrolling row.
        departmentNameListView.setLayoutManager(linearLayoutManager);
        // The same choice is repeated in searchContacts when the filter is emptied, so both start
        // from the same root load.
        if (MHAppPreference.getInstance().gradingAddress.get()) {
            loadOrganization("");
        } else {
            loadEnterpriseContacts();
        }
    }

    /**
     * Rebuilds headers and the member adapter from the departments and members fields without any
     * network request.
     */
    private void refreshList() {
        CharSequence key = filterEdit == null ? "" : filterEdit.getText();
        // The breadcrumb and its divider are hidden while filter text exists, because search
        // results come from the whole subtree and not from one department.
        if (TextUtils.isEmpty(key)) {
            departmentNameListView.setVisibility(View.VISIBLE);
            filterDivider.setVisibility(View.VISIBLE);
        } else {
            departmentNameListView.setVisibility(View.GONE);
            filterDivider.setVisibility(View.GONE);
        }
        // Headers must be added while no adapter is set; on older Android versions ListView throws
        // if addHeaderView is called after setAdapter.
        contactListView.setAdapter(null); // 取消先 !!
        addDepartmentHeaders();
        contactAdapter = buildContactAdapter();
        contactListView.setAdapter(contactAdapter);
    }

    /**
     * Each visible subdepartment becomes a ListView header view produced by
     * DepartmentAdapter.getView, not an adapter row. This is why row clicks in initListeners skip
     * header positions.
     */
    protected void addDepartmentHeaders() {
        departmentAdapter = new DepartmentAdapter(getActivity(), departments);
        // Removes the headers from the previous build first; otherwise every refresh would stack
        // another copy of the subdepartments on top.
        if(headerHolders != null && headerHolders.size()>0){
            for (DepartmentAdapter.ViewHolder holder : headerHolders){
                contactListView.removeHeaderView(holder.rootView);
            }
        }
        headerHolders.clear();
        if(null!=departments&&departments.size()>0){
            for(int index=0;index<departmentAdapter.getCount();index++){
                if(!departmentAdapter.isHidden(index)){
                    final DepartmentDetailResp.Data.DepartmentBean department = (DepartmentDetailResp.Data.DepartmentBean)departmentAdapter.getItem(index);
                    View view = departmentAdapter.getView(index, null, contactListView);
                    contactListView.addHeaderView(view);
                    DepartmentAdapter.ViewHolder holder = (DepartmentAdapter.ViewHolder) view.getTag();
                    headerHolders.add(holder);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Once the whole current department is selected, drilling into a child
                            // is refused so a child cannot be chosen inside an already selected
                            // parent.
                            if (selectDepartmentCheckBox.isChecked()){
                                WidgetUtil.showToast("已经全选部门，无法选择下级部门");
                            } else {
                                loadDepartment(department.getPath(), department.getPathName());
                            }
                        }
                    });
                    // Hook for subclasses with the header's holder and the subdepartment path; it
                    // does nothing here.
                    bindDepartmentHeader(holder, department.getPath());
                }
            }
        }
    }

    public interface IItemClickAddressObserver {
        void onContactItemClick(View view, int position, MHIContact contact);
    }

    public void bindDepartmentHeader(DepartmentAdapter.ViewHolder holder, String path) {
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Bundle bundle = getArguments();
                    // The contactChanged flag lives in the fragment's own arguments and is reset
                    // after use, so a second message 1 does not reload again until the flag is set
                    // again.
                    if (bundle!=null && bundle.getBoolean("contactChanged")) {
                        reload();
                        contactAdapter.notifyDataSetChanged();
                        bundle.putBoolean("contactChanged", false);
                    }
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        if(!TextUtils.isEmpty(filterEdit.getText())) {
            filterEdit.setIsLeft(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_enterprise_address;
    }

    /**
     * Called on every refreshList with the current members list, which may be null when the server
     * sent no members.
     */
    public EnterpriseAddressAdapter buildContactAdapter() {
        return new EnterpriseAddressAdapter(getActivity(),members);
    }
    DepartmentNameListAdapter.OnItemClickListener departmentNameClickListener = new DepartmentNameListAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(View view, int position) {
            // With the department checkbox ticked, a crumb is blocked when its path contains any
            // selected address as a substring. For example, with "ou=A,o=Root" selected, clicking
            // "ou=B,ou=A,o=Root" shows the toast, while clicking "o=Root" still loads the root.
            if (selectDepartmentCheckBox.isChecked()){
                if(getActivity() instanceof EnterpriseAddressFragmentForSelect.ISelectInterface){
                    EnterpriseAddressFragmentForSelect.ISelectInterface activity = (EnterpriseAddressFragmentForSelect.ISelectInterface) getActivity();
                    String s1 = departmentPath.get(position).getPath();
                    if (activity!=null && !StringUtil.isEmpty(s1) && activity.getSelectAddress()!=null && activity.getSelectAddress().size()>0) {
                        for (String address : activity.getSelectAddress()) {
                            if (s1.contains(address)) {
                                WidgetUtil.showToast("已经全选部门，无法选择下级部门");
                                return;
                            }
                        }
                    }
                }
            }
            // Loads the clicked crumb, and showDepartments then rebuilds the breadcrumb ending at
            // that department, dropping the deeper entries.
            if (departmentPath!=null && departmentPath.size()>0) {
                MxLog.debug("点击部门名称" + departmentPath.get(position).getPath());
                loadDepartment(departmentPath.get(position).getPath(), departmentPath.get(position).getPathName());

            }
        }
    };
    /**
     * Only the contact id is passed to ContactDetailActivity; parent, view, position and id are
     * accepted for the caller's convenience but not used.
     */
    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact contact) {
        // 查看联系人界面
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("contact_id", contact.getId());
        getActivity().startActivity(intent);
    }

    /**
     * 通过外层key获取联系人列表
     */
    public void loadOrganization(@NonNull String key) {
        getProgressHandler().showProgressMessage("正在加载数据");
        EnterpriseAddBookManager.requestAddressBookByKey(key, new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable final JsonObject object) {
                super.onSuccess(object);
                // An empty or missing reply hides the select box and dismisses the progress
                // dialog.
                if(null==object || (null!=object && object.size()<=0)){
                    ThreadUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            selectDepartmentCheckBox.setVisibility(View.GONE);
                            getProgressHandler().clearProgress();
                        }
                    });
                    return;
                }
                MxLog.debug("query EnterpriseOrg:" + object.toString());
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // Parsing runs on the main thread after the post, and a null parse result
                        // hides the checkbox but leaves the progress dialog up.
                        DepartmentOrgResp departmentOrgResp = EnterpriseAddBookManager.parseDepartmentOrg(object);
                        if (null==departmentOrgResp){
                            selectDepartmentCheckBox.setVisibility(View.GONE);
                            return;
                        }
                        MxLog.debug("LSD通讯录", departmentOrgResp.toString());
                        // With data, its path becomes rootPath and the first loadDepartment
                        // starts. Without data, the user sees the "not in any address book" tip.
                        if (departmentOrgResp.getData()!=null){
                            rootPath = departmentOrgResp.getData().getPath();
                            loadDepartment(rootPath, departmentOrgResp.getData().getPathName());
                            tipsTextView.setVisibility(View.GONE);
                            filterEdit.setVisibility(View.VISIBLE);
                            selectDepartmentCheckBox.setVisibility(View.VISIBLE);
                            getProgressHandler().clearProgress();
                        } else {
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    tipsTextView.setText("您尚未加入任何通讯录");
                                    tipsTextView.setVisibility(View.VISIBLE);
                                    selectDepartmentCheckBox.setVisibility(View.GONE);
                                    MxLog.debug("解析数据为空");
                                    getProgressHandler().clearProgress();
                                }
                            });

                        }
                    }
                });
            }

            @Override
            public void onFailure(final int messageId, @Nullable final JsonObject object) {
                super.onFailure(messageId, object);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // A 404 reply means the user belongs to no address book; any other failure
                        // code shows the network error text.
                        if (messageId==404){
                            tipsTextView.setText("您尚未加入任何通讯录");
                        } else {
                            tipsTextView.setText("网络异常，查询信息失败");
                        }
                        tipsTextView.setVisibility(View.VISIBLE);
                        selectDepartmentCheckBox.setVisibility(View.GONE);
                        getProgressHandler().clearProgress();
                    }
                });
                MxLog.debug("不存在通讯录："+object);
            }
        });
    }

    /**
     * 加载联系人
     */
    void loadEnterpriseContacts() {
        getProgressHandler().showProgressMessage("正在加载数据");
        // The request is started from a service thread, and each UI change in its callbacks is
        // posted back to the main thread.
        ThreadUtil.postService(new Runnable() {
            @Override
            public void run() {
                EnterpriseAddBookManager.requestAddressBook(new MHOperationCallback.JsonCallback(){
                    @Override
                    public void onSuccess(@Nullable JsonObject object) {
                        super.onSuccess(object);
                        MxLog.debug("存在通讯录："+object);
                        enterpriseResp = EnterpriseAddBookManager.parseEnterprise(object);
                        // A null parse, missing data or an empty data list all show the "not in
                        // any address book" tip and hide the checkbox.
                        if (enterpriseResp==null||enterpriseResp.getData()==null||enterpriseResp.getData().size()<=0){
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    tipsTextView.setText("您尚未加入任何通讯录");
                                    tipsTextView.setVisibility(View.VISIBLE);
                                    selectDepartmentCheckBox.setVisibility(View.GONE);
                                    MxLog.debug("解析数据为空");
                                    getProgressHandler().clearProgress();
                                }
                            });
                        } else {
                            MxLog.debug("queryContacts" + enterpriseResp.toString());
                            ThreadUtil.postMain(new Runnable() {
                                @Override
                                public void run() {
                                    // Only the first entry of the reply's data list is used as the
                                    // root; any further entries are ignored.
                                    rootPath = ((EnterpriseResp.Data) enterpriseResp.getData().get(0)).getPath();
                                    loadDepartment(rootPath, ((EnterpriseResp.Data) enterpriseResp.getData().get(0)).getPathName());
                                    tipsTextView.setVisibility(View.GONE);
                                    filterEdit.setVisibility(View.VISIBLE);
                                    selectDepartmentCheckBox.setVisibility(View.VISIBLE);
                                    getProgressHandler().clearProgress();
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(final int messageId, @Nullable final JsonObject object) {
                        super.onFailure(messageId, object);
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                if (messageId==404){
                                    tipsTextView.setText("您尚未加入任何通讯录");
                                } else {
                                    tipsTextView.setText("网络异常，查询信息失败");
                                }
                                tipsTextView.setVisibility(View.VISIBLE);
                                selectDepartmentCheckBox.setVisibility(View.GONE);
                                getProgressHandler().clearProgress();
                            }
                        });
                        MxLog.debug("不存在通讯录："+object);
                    }
                });
            }
        });
    }

    /**
     * Fetches one level below nodePath ("ONELEVEL", "ALL"), that is, direct subdepartments and
     * direct members. path carries the comma-separated display names that match nodePath's
     * segments.
     */
    public void loadDepartment(@NonNull final String nodePath,final String path) {
        getProgressHandler().showProgressMessage("正在加载数据");
        EnterpriseAddBookManager.requestAddressBookInfo("ONELEVEL", nodePath, "ALL", "", new MHOperationCallback.JsonCallback() {
            @Override
            public void onSuccess(@Nullable final JsonObject object) {
                super.onSuccess(object);
                ThreadUtil.postMain(new Runnable() {
                    @Override
                    public void run() {
                        // Progress is cleared before the empty checks, so the dialog also goes
                        // away for a null or empty reply. In that case the current list stays
                        // unchanged.
                        getProgressHandler().clearProgress();
                        if (object == null) return;
                        if (null != object && object.size() <= 0) return;
                        MxLog.debug("query success:" + object.toString());
                        final DepartmentDetailResp detailResp = EnterpriseAddBookManager.parseDepartmentDetail(object);
                        departments = detailResp.getData().getDepartments();
                        members = detailResp.getData().getMembers();
                        if (members!=null) {
                            // Count text shown on each breadcrumb entry, e.g. 3 members gives
                            // "(3)", and a null list gives "(0)".
                            memberCountText = "(" +String.valueOf(members.size()) + ")";
                        } else {
                            memberCountText = "(0)";
                        }
                        // showDepartments runs before refreshList. It updates currentPath and the
                        // checkbox through updateSelection, so the header click listeners built
                        // next see the new selection state.
                        showDepartments(nodePath, path, memberCountText);
                        EnterpriseAddBookManager.addMembersToContacts(members);
                        refreshList();
                    }
                });
            }

            @Override
            public void onFailure(int messageId, @Nullable final JsonObject object) {
                super.onFailure(messageId, object);
                MxLog.debug("query fail:");
                getProgressHandler().clearProgress();
            }
        });
    }
    /**
     * Splits the comma-separated path into one crumb per segment, walking from the last segment
     * (the top) to the first (the current department). Each crumb's path is the suffix starting at
     * its segment, and its name is the text after "=". For example, "ou=B,ou=A,o=Root" gives
     * "o=Root" (Root), "ou=A,o=Root" (A), then the full path (B). path3 is set as every crumb's
     * member count.
     */
    private void showDepartments(@NonNull String path,String path2,String path3) {

        departmentPath = new ArrayList<>();
        String[] ss1 = path.split(",");

        String[] ss2 = null;
        if (!TextUtils.isEmpty(path2)) {
            ss2 = path2.split(",");
        }
        if(ss1!=null && ss1.length>=1){
            for(int i=ss1.length-1; i>=0;i--){
                DepartmentDetailResp.Data.DepartmentBean department = new DepartmentDetailResp.Data.DepartmentBean();
                //判断是否是最后一个
                if(i == 0){
                    department.setPath(path.substring(path.indexOf(ss1[i]),path.length()));
                    department.setName(ss1[i].substring(ss1[i].indexOf("=")+1,ss1[i].length()));
                    updateSelection(path.substring(path.indexOf(ss1[i]),path.length()), ss1[i].substring(ss1[i].indexOf("=")+1,ss1[i].length()));
                }else{
                    department.setPath(path.substring(path.indexOf(ss1[i]),path.length()));
                    department.setName(ss1[i].substring(ss1[i].indexOf("=")+1,ss1[i].length()));
                }

                department.setMemberCount(path3);
                // Display names come from the same index of path2's segments. If path2 has fewer
                // segments, the exception is caught and that crumb gets an empty pathName.
                if(null!=ss2){
                    String name = "";
                    try {
                        name = ss2[i].substring(ss2[i].indexOf("=")+1,ss2[i].length());
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    department.setPathName(name);
                }
                // Crumbs shorter than rootPath are above the root and left out. The crumb with
                // rootPath's length is the root, and its name is kept in rootDepartmentName. With
                // rootPath empty, no crumbs are added at all.
                if (!TextUtils.isEmpty(rootPath)&&rootPath.length()<=department.getPath().length()) {
                    departmentPath.add(department);
                    if (rootPath.length() == department.getPath().length()) {
                        rootDepartmentName = department.getName();
                    }
                }
            }
        }
        departmentNameAdapter = new DepartmentNameListAdapter(departmentPath);
        departmentNameAdapter.setOnItemClickListener(departmentNameClickListener);
        departmentNameListView.setAdapter(departmentNameAdapter);
    }


    @Override
    public void initListeners(Activity context, View rootView) {
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only with an empty filter is the keyboard hidden and focus taken from the edit,
                // so an active search keeps its input focus.
                if(TextUtils.isEmpty(filterEdit.getText())){
                    hideKeyboard();
                    contactListView.requestFocus();
                }
                // Positions below the header count are subdepartment headers; they have their own
                // click listeners in addDepartmentHeaders.
                if (position < contactListView.getHeaderViewsCount()) {
                    return;
                }

                Object itemAtPosition = contactListView.getItemAtPosition(position);
                if (itemAtPosition instanceof EnterpriseMemberBean) {
                    // The member is matched to a local contact by user id. Only a contact with a
                    // positive id opens the detail screen and is reported to the observer;
                    // otherwise the "not registered" toast is shown.
                    MHIContact contact = ContactUtil.getContactById(((EnterpriseMemberBean)itemAtPosition).getUserId());
                    if (contact != null && contact.getId()>0) {
                        openContactDetail(parent, view, position, id, contact);
                        if (itemClickObserver != null) {
                            itemClickObserver.onContactItemClick(view, position, contact);
                        }
                    } else {
                        WidgetUtil.showToast("该成员未注册");
                    }
                }
            }
        });

        filterEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every text change, including the programmatic clear in onKeyDown, so
                // each keystroke sends a new search request.
                searchContacts(s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
        });
    }

    /**
     * Empty text restarts the first load and returns to the root department. Other text searches
     * member names in the whole subtree under rootPath ("SUBTREE", "NAME").
     */
    private void searchContacts(String str) {
        if (TextUtils.isEmpty(str)){
            if (MHAppPreference.getInstance().gradingAddress.get()) {
                loadOrganization("");
            } else {
                loadEnterpriseContacts();
            }
        } else {
            EnterpriseAddBookManager.requestAddressBookWithFields(str, rootPath, "SUBTREE", "NAME", new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject object) {
                    super.onSuccess(object);
                    // A null or JSON-null reply only shows the "member does not exist" toast and
                    // leaves the current list as it is.
                    if(null==object || object.isJsonNull()){
                        ThreadUtil.postMain(new Runnable() {
                            @Override
                            public void run() {
                                WidgetUtil.showToast("该成员不存在");
                            }
                        });
                        return;
                    }
                    final JsonArray data = GsonUtil.getJsonArray(object, "data");
                    ThreadUtil.postMain(new Runnable() {
                        @Override
                        public void run() {
                            members=EnterpriseAddBookManager.parseEnterpriseMembers(data);
                            // Subdepartments and crumbs are emptied so the rebuilt list holds only
                            // the matching members, with no headers.
                            if (departments != null) {
                                departments.clear();
                            }
                            if (departmentPath != null) {
                                departmentPath.clear();
                            }
                            reload();
                        }
                    });

                }

                @Override
                public void onFailure(int messageId, @Nullable JsonObject object) {
                    super.onFailure(messageId, object);

                }
            });

        }
    }

    /**
     * Called on row clicks when the filter is empty, so the soft keyboard does not cover the list
     * after browsing.
     */
    private void hideKeyboard(){
        WidgetUtil.hideSoftInput(getActivity(), filterEdit);
    }

    public void setItemClickObserver(IItemClickAddressObserver observer) {
        this.itemClickObserver = observer;
    }

    /**
     * Rebuilds the list from the current fields without a network request; contactAdapter is
     * replaced by a new instance each time.
     */
    public void reload() {
        MxLog.debug();
        contactListView.setAdapter(null);
        refreshList();
    }


}
