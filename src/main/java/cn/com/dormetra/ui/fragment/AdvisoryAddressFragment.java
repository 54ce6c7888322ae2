/*
 * Browses and searches a directory of departments and members, showing members in a ListView with
 * the current department's sub-departments added as header rows above them, plus a horizontal
 * breadcrumb of the current path. openDepartment asks for one level under a distinguished name.
 * When that succeeds, work moves to the main thread, which rebuilds the breadcrumb, stores
 * departments and members, and calls reloadList. Typing in the filter field runs a name search
 * over the whole subtree under baseDn, replaces members and empties the department lists. The back
 * key first clears the filter and then walks one step up the breadcrumb.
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
import android.widget.ListView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.adapter.DepartmentAdapter;
import cn.com.dormetra.ui.adapter.DepartmentNameListAdapter;
import cn.com.dormetra.ui.adapter.EnterpriseAddressAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.enterprise.DepartmentDetailResp;
import com.telvilix.mhsdk.enterprise.EnterpriseAddBookRequestUtil;
import com.telvilix.mhsdk.enterprise.EnterpriseMemberBean;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/*****
 * 这里的主要工作是负责加载通讯录并且显示通讯录，响应通讯录的选择事件，通知其他模块。
 * 包括通讯录上面的搜索控件，也由此类负责
 */
public class AdvisoryAddressFragment extends BaseFragment {
	/**
	 * Created by the first getInstance call and returned by every later call, so all callers of
	 * getInstance share one fragment and its state.
	 */
	private static AdvisoryAddressFragment instance;

	ListView contactList;

	/**
	 * Called only from showDepartmentPath, for the deepest part of the path being shown.
	 */
	private void setCurrentDepartment(String currentDn, String currentCn) {
		this.currentDn = currentDn;
		this.currentCn = currentCn;
	}

	ClearEditText filterEdit;
	EnterpriseAddressAdapter addressAdapter;
	RecyclerView departmentList;
	private String departmentCount;
	private String currentDn;
	private String currentCn;
	/**
	 * For message what 1, the list is reloaded only while the fragment arguments hold
	 * contactChanged as true. The flag is then reset, so a repeated message does nothing until
	 * something sets it again. reloadList has already attached a new adapter, so the notify call
	 * goes to that new adapter.
	 */
	public Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Bundle args = getArguments();
				if (args != null && args.getBoolean("contactChanged")) {
					reloadList();
					addressAdapter.notifyDataSetChanged();
					args.putBoolean("contactChanged", false);
				}
			}

		}
	};

	/**
	 * Handles back in two stages and returns true whenever it consumed the key. If the filter has
	 * focus, its text is cleared, which makes the TextWatcher call searchMembers with an empty
	 * query. Focus then moves to the contact list, or to the breadcrumb if the list refuses it.
	 * Otherwise, with a path of [root, a, b], the deepest entry b is dropped and a is reopened.
	 * That request rebuilds departmentPath from a's path. Returning false leaves the key to the
	 * host.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 拦截返回事件
		if (keyCode == KeyEvent.KEYCODE_BACK && filterEdit != null) {
			if (filterEdit.hasFocus()) {
				System.out.println("不居中");
				filterEdit.setText("");
				if (!contactList.requestFocus()) {
					departmentList.requestFocus();
				}
				return true;
			} else if (departmentPath != null && departmentPath.size() > 1) {
				departmentPath.remove(departmentPath.size() - 1);
				if (departmentPath.get(departmentPath.size() - 1) != null) {
					openDepartment(departmentPath.get(departmentPath.size() - 1).getPath(),departmentPath.get(departmentPath.size() - 1).getPathName());
					return true;
				}
			}

		}
		return false;
	}

	public static AdvisoryAddressFragment getInstance() {
		if (instance == null) {
			instance = new AdvisoryAddressFragment();
		}
		return instance;
	}

	/**
	 * Members currently listed, replaced by openDepartment or by searchMembers; it stays null
	 * until one of them succeeds.
	 */
	List<EnterpriseMemberBean> members;

	@Override
	public int getLayoutId() {

		return R.layout.fragment_enterprise_address;

	}

	/**
	 * Told about a tapped member only after its detail screen has been started, and only if an
	 * observer has been set.
	 */
	public interface IItemClickAddressObserver {
		void onContactClick(View view, int position, MHIContact contactSession);
	}

	IItemClickAddressObserver itemClickObserver;
	List<DepartmentDetailResp.Data.DepartmentBean> departments;
	/**
	 * Breadcrumb entries ordered from the root at index 0 to the deepest department last, as built
	 * by showDepartmentPath.
	 */
	List<DepartmentDetailResp.Data.DepartmentBean> departmentPath;
	View filterDivider;

	/**
	 * The argument flags default to false and true when absent. The breadcrumb RecyclerView
	 * scrolls horizontally. The directory request started at the end runs on its own thread, so
	 * initView returns before it finishes.
	 */
	@Override
	public void initView(View rootView) {
		Bundle args = getArguments();
		if (args != null) {
			showRealNameGroups = args.getBoolean("showRealNameGroups", false);
			showDevicesItem = args.getBoolean("showDevicesItem", true);
		}
		contactList = (ListView) rootView.findViewById(R.id.list_contact);

		filterEdit = (ClearEditText) rootView.findViewById(R.id.filter_edit);
		departmentList = (RecyclerView) rootView.findViewById(R.id.list_department_name);
		filterDivider = rootView.findViewById(R.id.filter_divider_department_name);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		// 设置布局管理器
		layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		departmentList.setLayoutManager(layoutManager);
		loadLegalServicesMembers();
	}

	boolean showRealNameGroups;
	boolean showDevicesItem;

	/**
	 * The breadcrumb and its divider are shown only while the filter is empty, because search
	 * results are not tied to one department. Headers are rebuilt before a fresh adapter over
	 * members is attached.
	 */
	private void refreshList() {

		String inputStr = filterEdit == null ? "" : filterEdit.getText().toString();
		if (TextUtils.isEmpty(inputStr)) {
			departmentList.setVisibility(View.VISIBLE);
			filterDivider.setVisibility(View.VISIBLE);
		} else {
			departmentList.setVisibility(View.GONE);
			filterDivider.setVisibility(View.GONE);
		}


		buildDepartmentHeaders();

		addressAdapter = createAddressAdapter();
		contactList.setAdapter(addressAdapter);
	}

	private DepartmentNameListAdapter departmentNameAdapter;

	private DepartmentAdapter departmentAdapter;
	/**
	 * Holders of the header rows currently added to contactList, kept so the next rebuild can
	 * remove exactly those views.
	 */
	private ArrayList<DepartmentAdapter.ViewHolder> headerHolders = new ArrayList<DepartmentAdapter.ViewHolder>();




	/**
	 * Old header rows are removed first so rows from the previous department don't pile up. Each
	 * department the adapter does not mark hidden is then inflated through the adapter's getView
	 * and added as a header. Its own click listener opens that department, which is why the list's
	 * item listener ignores header positions. With null or empty departments, no headers remain.
	 */
	private void buildDepartmentHeaders() {
		departmentAdapter = new DepartmentAdapter(getActivity(), departments);
		if (headerHolders != null && headerHolders.size() > 0) {
			for (DepartmentAdapter.ViewHolder holder : headerHolders) {
				contactList.removeHeaderView(holder.rootView);
			}
		}
		headerHolders.clear();

		if (departments != null && departments.size() > 0) {
			for (int i = 0; i < departmentAdapter.getCount(); i++) {
				if(!departmentAdapter.isHidden(i)) {
					final DepartmentDetailResp.Data.DepartmentBean bean = (DepartmentDetailResp.Data.DepartmentBean) departmentAdapter.getItem(i);
					View inflate = departmentAdapter.getView(i, null, contactList);
					contactList.addHeaderView(inflate);
					DepartmentAdapter.ViewHolder holder = (DepartmentAdapter.ViewHolder) inflate.getTag();
					headerHolders.add(holder);
					inflate.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openDepartment(bean.getPath(), bean.getPathName());
						}
					});
				}

			}

		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// While filter text remains, the edit field is switched with setIsLeft(true).
		if (!TextUtils.isEmpty(filterEdit.getText())) { // 筛选的时候设置为有值
			filterEdit.setIsLeft(true);
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}


	/**
	 * The position indexes departmentPath directly, so position 0 reopens the root and the last
	 * position reopens the current department.
	 */
	DepartmentNameListAdapter.OnItemClickListener departmentClickListener = new DepartmentNameListAdapter.OnItemClickListener() {
		@Override
		public void onItemClick(View view, int position) {
			if (departmentPath != null && departmentPath.size() > 0) {
				MxLog.info("点击部门名称" + departmentPath.get(position).getPath());
				openDepartment(departmentPath.get(position).getPath(), departmentPath.get(position).getPathName());
			}

		}
	};

	public EnterpriseAddressAdapter createAddressAdapter() {
		return new EnterpriseAddressAdapter(getActivity(), members);
	}

	/**
	 * Only the contact's id is passed on, as the contact_id extra; the other parameters are not
	 * read.
	 */
	void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact item) {
		Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
		intent.putExtra("contact_id", item.getId());
		getActivity().startActivity(intent);
	}

	/**
	 * Requests the whole subtree under o=legalservices with every attribute, from a new tagged
	 * thread. The result is only logged: neither callback changes members, departments or the
	 * list.
	 */
	void loadLegalServicesMembers() {

		ThreadUtil.postNewThreadTagged(new Runnable() {
			@Override
			public void run() {
				Set<String> attributeList = new HashSet<>();
				attributeList.add("ALL");
				EnterpriseAddBookRequestUtil.requestAddressBook("o=legalservices", "SUBTREE", attributeList, new MHOperationCallback.JsonCallback() {
					@Override
					public void onSuccess(@Nullable JsonObject result) {
						super.onSuccess(result);
						MxLog.info("律师通讯录信息"+result);
					}

					@Override
					public void onFailure(int errCode, @Nullable JsonObject result) {
						super.onFailure(errCode, result);
					}
				});
			}
		});
	}
	/**
	 * ONELEVEL with an empty filter returns only the direct child departments and members of dn. A
	 * null or empty result changes nothing. On success, every UI and field update is posted to the
	 * main thread. If parsing gives no data, departments and members keep their previous values,
	 * but the breadcrumb is still rebuilt for dn. Members are added to the local contacts before
	 * the list reloads, so tapping one can find it by id.
	 */
	public void openDepartment(@NonNull final String dn, final String cn) {

		String filter = "";
		EnterpriseAddBookManager.requestAddressBookInfo("ONELEVEL", dn, "ALL", filter, new MHOperationCallback.JsonCallback() {
			@Override
			public void onSuccess(@Nullable final JsonObject result) {
				super.onSuccess(result);
				if (result != null && (result == null || result.size() > 0)) {
					MxLog.info("query success:" + result.toString());
					ThreadUtil.postMain(new Runnable() {
						@Override
						public void run() {
							showDepartmentPath( dn, cn);
							DepartmentDetailResp detail = EnterpriseAddBookManager.parseDepartmentDetail(result);
							if (detail != null && detail.getData() != null) {
								departments = detail.getData().getDepartments();
								members = detail.getData().getMembers();
							}
							// With no department list the count is kept as the text 0.
							if (departments != null)
								departmentCount = String.valueOf(departments.size());
							else
								departmentCount = "0";
							EnterpriseAddBookManager.addMembersToContacts(members);
							reloadList();
						}
					});
				}
			}

			@Override
			public void onFailure(int errCode, @Nullable JsonObject result) {
				super.onFailure(errCode, result);
				MxLog.info("query fail:");
			}
		});
	}

	/**
	 * Splits dn on commas and walks from the last part (the root) to the first, so the breadcrumb
	 * reads root first. For ou=b,ou=a,o=x the entries get paths o=x, ou=a,o=x and ou=b,ou=a,o=x,
	 * with names x, a and b. Each path is cut from the first occurrence of that part's text in dn.
	 * Only the deepest entry gets departmentCount and becomes the current department.
	 */
	private void showDepartmentPath(@NonNull String dn, String cn) {
		departmentPath = new ArrayList<>();
		String[] dnList = dn.split(",");
		String[] cnList = null;
		if (!TextUtils.isEmpty(cn))
			cnList = cn.split(",");
		if (dnList != null && dnList.length >= 1) {
			for (int i = dnList.length - 1; i >= 0; i--) {
				DepartmentDetailResp.Data.DepartmentBean departmentBean = new DepartmentDetailResp.Data.DepartmentBean();
				if (i == 0) {
					departmentBean.setPath(dn.substring(dn.indexOf(dnList[i]), dn.length()));
					departmentBean.setName(dnList[i].substring(dnList[i].indexOf("=") + 1, dnList[i].length()));
					departmentBean.setMemberCount(departmentCount);
					setCurrentDepartment(dn.substring(dn.indexOf(dnList[i]), dn.length()), dnList[i].substring(dnList[i].indexOf("=") + 1, dnList[i].length()));
				} else {
					departmentBean.setPath(dn.substring(dn.indexOf(dnList[i]), dn.length()));
					departmentBean.setName(dnList[i].substring(dnList[i].indexOf("=") + 1, dnList[i].length()));
				}
				// cn parts are matched to dn parts by the same index. If cn has fewer parts, the
				// index error is caught and that entry's path name stays empty.
				if (cnList != null) {
					String currentCN = "";
					try {
						currentCN = cnList[i].substring(cnList[i].indexOf("=") + 1, cnList[i].length());
					} catch (Exception e) {
						e.printStackTrace();
					}
					departmentBean.setPathName(currentCN);
				}
				departmentPath.add(departmentBean);
			}
		}

		departmentNameAdapter = new DepartmentNameListAdapter(departmentPath);
		departmentNameAdapter.setOnItemClickListener(departmentClickListener);
		departmentList.setAdapter(departmentNameAdapter);

	}

	@Override
	public void initListeners(Activity context, View root) {
		// With an empty filter, a tap hides the keyboard and focuses the list. Positions below the
		// header count are department rows and are left to their own listeners. A member is looked
		// up in local contacts by user id, and a missing contact or an id of 0 or less shows a
		// not-registered toast instead of opening details.
		contactList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (TextUtils.isEmpty(filterEdit.getText())) {
					hideSoftInput();
					contactList.requestFocus();
				}
				if (position >= contactList.getHeaderViewsCount()) {

					Object item = contactList.getItemAtPosition(position);
					if (item instanceof EnterpriseMemberBean) {
						MHIContact contact = ContactUtil.getContactById(((EnterpriseMemberBean) item).getUserId());
						if (contact != null && contact.getId() > 0) {
							openContactDetail(parent, view, position, id, contact);
							if (itemClickObserver != null) {
								itemClickObserver.onContactClick(view, position, contact);
							}
						} else {
							WidgetUtil.showToast("该成员未注册");
						}
					}
				}

			}
		});

		// Each text change, including the clear done by the back key, runs searchMembers with the
		// whole current text.
		filterEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				searchMembers(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}
	/**
	 * An empty query re-runs the legal-services request and returns without touching the list. Any
	 * other query searches by NAME across the subtree under baseDn. A null or JSON-null result
	 * only shows a not-found toast. Otherwise the data array is parsed on the main thread into
	 * members. Departments and the breadcrumb are emptied, so no header rows remain and only
	 * matching members are listed.
	 */
	private void searchMembers(String query) {
		if (TextUtils.isEmpty(query)) {
			loadLegalServicesMembers();
			return;
		} else {
			EnterpriseAddBookManager.requestAddressBookWithFields(query, baseDn, "SUBTREE", "NAME", new MHOperationCallback.JsonCallback() {
				@Override
				public void onSuccess(@Nullable JsonObject result) {
					super.onSuccess(result);
					if (result==null||result.isJsonNull()){
						ThreadUtil.postMain(new Runnable() {
							@Override
							public void run() {
								WidgetUtil.showToast("该成员不存在");
							}
						});
						return;
					}
					final JsonArray jsonArray = GsonUtil.getJsonArray(result, "data");
					ThreadUtil.postMain(new Runnable() {
						@Override
						public void run() {
							members = EnterpriseAddBookManager.parseEnterpriseMembers(jsonArray);
							// departments and departmentPath stay null until a department has been
							// opened, so they are cleared only when present.
							if (departments != null)
								departments.clear();
							if (departmentPath != null)
								departmentPath.clear();

							reloadList();
						}
					});

				}

				@Override
				public void onFailure(int errCode, @Nullable JsonObject result) {
					super.onFailure(errCode, result);
				}
			});
		}
	}

	private String baseDn = "o=legalservices";
	private void hideSoftInput() {
		WidgetUtil.hideSoftInput(getActivity(), filterEdit);
	}

	/**
	 * The adapter is detached before refreshList, so header rows are swapped while the list has no
	 * adapter and the new adapter is attached afterwards.
	 */
	public void reloadList() {
		MxLog.info();
		contactList.setAdapter(null);

		refreshList();
	}

}
