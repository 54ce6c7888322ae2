/*
 * Shows the user's friends as a searchable, letter-indexed list, with fixed entries added above it
 * as ListView header views: a clickable blank section, the new-contact and group shortcuts, an
 * address-book entry and optional team-group rows. initView reads the arguments, registers SDK
 * watchers for friends, contacts, groups and group applications, then builds the headers and the
 * adapter; onDestroy removes those watchers and any pending refresh. A change to the filter text,
 * the friend set or the realname group set goes through refreshList, which strips every tracked
 * header and runs setupListHeaders again, so headers exist only while the filter is empty. Single
 * group rows are instead rebound in place through stored view holders.
 */
package cn.com.dormetra.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.PinyinUtils;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.GroupListActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.NewContactRequestActivity;
import cn.com.dormetra.ui.activity.RealnameGroupContactsActivity;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHFriendManager;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4FriendManager;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.group.MHIGroupManager;
import com.telvilix.mhsdk.group.MHWatch4Group;
import com.telvilix.mhsdk.group.MHWatch4GroupManager;
import com.telvilix.mhsdk.group.MHWatch4RealnameGroupApplication;
import com.telvilix.mhsdk.group.RealnameGroupApplication;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.MHChangedInfo;
import com.telvilix.mhsdk.watch.WatchEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class ContactListFragment extends MainActivity.MainFragment {

    // newInstance constructor for creating fragment with arguments
    public static ContactListFragment newInstance(boolean showRealNameGroups) {
        ContactListFragment contactFragment = new ContactListFragment();
        Bundle args = new Bundle();
        args.putBoolean("showRealNameGroups", showRealNameGroups);
        contactFragment.setArguments(args);
        return contactFragment;
    }

    ListView contactListView;
    ClearEditText filterEdit;
    QuickAlphabeticBar alphabeticBar;
    TextView bigLetterView;

    View contactHeaderView;
    View newContactView;
    View emptyHeaderView;
    View nullSectionView;
    View addressSectionView;
    RelativeLayout addressBookLayout;
    RelativeLayout nullLayout;
    /**
     * Friends shown by the adapter: every friend when the filter is empty, otherwise only the
     * matches found by filterContacts. Replaced, not mutated, on each loadContacts.
     */
    List<MHIContact> filteredContacts;
    /**
     * Favorite contacts, copied only while the filter is empty and null otherwise; the letter bar
     * shows its star entry only when this list is non-empty.
     */
    List<MHIContact> allContacts;
    ContactAdapter contactAdapter;

    boolean showRealNameGroups;
    /**
     * Read by initView and setupListHeaders, so it must be set before the view is created to hide
     * the bar.
     */
    public boolean hideLetterBar;
    boolean showDevicesItem;
    protected boolean showAddressHeader = true;

    IItemClickObserver itemClickObserver;

    /**
     * Installed on MainActivity in onAttach, so the activity can trigger a refresh by sending
     * message 1.
     */
    public Handler refreshHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideLetterHint();
                Bundle bundle = getArguments();
                // Without arguments there is nowhere to read the change flag from, so only the
                // letter hint is hidden.
                if (bundle == null) return;

                // The flag is cleared after the rebuild, so repeated messages rebuild the list
                // once per change rather than on every message.
                if (bundle.getBoolean("contactChanged")) {
                    refreshList();
                    contactAdapter.notifyDataSetChanged();
                    bundle.putBoolean("contactChanged", false);
                }
            }
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the search box has focus clears the filter and moves focus to the list, and
        // returns true to consume the key; in every other case it returns false and the key is
        // left to other handlers.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (filterEdit != null && filterEdit.hasFocus()) {
                System.out.println("不居中");
                // Clearing the text fires onTextChanged, which rebuilds the list with its headers
                // restored.
                filterEdit.setText("");
                contactListView.requestFocus();
                return true;
            }
        }
        return false;
    }

	@Override
	public int getLayoutId() {
		return R.layout.fragment_contact;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		if(activity instanceof MainActivity){
			((MainActivity)activity).setHandler(refreshHandler);
		}
	}

	@Override
	public void initView(View view) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			// Missing keys fall back to defaults: no realname groups, devices item and address
			// header shown.
			showRealNameGroups = bundle.getBoolean("showRealNameGroups", false);
			showDevicesItem = bundle.getBoolean("showDevicesItem", true);
			showAddressHeader = bundle.getBoolean("showAddressHeader", true);
		}
		// This flavor check runs after the arguments are read, so it overrides any
		// showAddressHeader argument.
		if("tianyu".equals(MHAppRuntimeInfo.getAppFlavor())){
			showAddressHeader = false;
		}
		// 按字母排序的快速查找栏

		//init views
		alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.alphabeticbar);
        bigLetterView = (TextView) view.findViewById(R.id.tv_big);
        contactListView = (ListView) view.findViewById(R.id.list_contact);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);

		// The bar writes the touched letter into this large text view; hideLetterHint later hides
		// it again.
		alphabeticBar.setTextView(bigLetterView);
		if (hideLetterBar) {
			alphabeticBar.setVisibility(View.GONE);
		}

		((MHWatch4FriendManager.WatchableFriendManager) MHCore.getInstance().getContactService().getFriendManager()).addWatcher(friendManagerWatcher);
		((MHWatch4FriendManager.WatchableFriendManager) MHCore.getInstance().getContactService().getFriendManager()).addWatcher(contactWatcher);
		// Each watcher registered here is removed in onDestroy; a watcher left registered would
		// keep calling into this fragment after it is gone.
		MHCore.getInstance().getGroupService().getGroupManager().addWatcher(groupManagerWatcher);
		MHCore.getInstance().getGroupService().addWatcher(groupWatcher);
		MHCore.getInstance().getGroupService().addRealnameGroupApplicationCombinedWatcher(realnameApplicationWatcher);

		// Runs last because it needs the list view and the filter box found above.
		setupListHeaders();
    }

    private void setupListHeaders() {
        // header
        String filter = filterEdit == null ? "" : filterEdit.getText().toString();
        // Headers are added only with an empty filter, so search results show contacts alone. The
        // order of the addHeaderView calls fixes the header positions: blank section, contact
        // header, address entry, then team groups.
        if (TextUtils.isEmpty(filter)) {
            contactListView.addHeaderView(createNullHeader());
            contactListView.addHeaderView(createContactHeader());
			if (showAddressHeader){
				contactListView.addHeaderView(createAddressHeader());
			}
            if (showRealNameGroups && MHAppPreference.getInstance().showRealGroup.get()) {
                addRealnameGroupHeaders();
            }
        }

        // data
        loadContacts();
        contactAdapter = createContactAdapter();
        // Setting the adapter after the headers keeps them in place; refreshList clears the
        // adapter first so headers can be added again.
        contactListView.setAdapter(contactAdapter);

        if (!hideLetterBar) {
            //字母条
            updateLetterBar(filteredContacts, allContacts);
        }
    }

    private View groupTitleView;
    private RealnameGroupAdapter realnameGroupAdapter;
    // 存储群列表ViewHolder的集合
    private ArrayList<GroupAdapter.ViewHolder> groupViewHolders = new ArrayList<>();
    
    /**
     * Each non-section row of a realname group adapter is added as its own list header rather than
     * shown through that adapter, so group rows sit above the contacts and scroll with them.
     */
    private void addRealnameGroupHeaders() {
        realnameGroupAdapter = new RealnameGroupAdapter(getActivity());
        // The section title is added only when the adapter has at least one row; with no groups
        // nothing is added.
        if (realnameGroupAdapter.getCount() > 0) {
            groupTitleView = LayoutInflater.from(getActivity()).inflate(
                    R.layout.list_item_section_title,
                    contactListView,
                    false
            );
            ((TextView) groupTitleView.findViewById(R.id.tv_title)).setText("团队联系人");
            contactListView.addHeaderView(groupTitleView);
        }
        // 清空ViewHolder列表
        groupViewHolders.clear();
        
        for (int i = 0; i < realnameGroupAdapter.getCount(); i++) {
            if (realnameGroupAdapter.isSectionHeader(i)) continue;
            final View groupItem = realnameGroupAdapter.getView(i, null, contactListView);
            contactListView.addHeaderView(groupItem);
            // The holder comes from the view's tag, set by GroupAdapter when the row view is
            // built; it carries the group, the row position and the row view.
            final GroupAdapter.ViewHolder holder = (GroupAdapter.ViewHolder) groupItem.getTag();
            // The disturb-free icon is shown only when hasRealnameApplications(true) returns true. That
            // call is made on every row build.
            if (holder.group.hasRealnameApplications(true)) {
                holder.disturbFreeIcon.setVisibility(View.VISIBLE);
            }
            // 将ViewHolder添加到列表中
            groupViewHolders.add(holder);
            // Clicks are wired only when the contactListTap preference is on; otherwise group rows
            // do nothing when tapped.
            if(MHAppPreference.getInstance().contactListTap.get()) {
                groupItem.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openRealnameGroup(holder.group);
                    }
                });
            }

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only a non-empty filter changes the search box's state when the fragment resumes.
        if (!TextUtils.isEmpty(filterEdit.getText())) {
            filterEdit.setIsLeft(true);
        }
    }
    
    @Override
    public void onDestroy() {
        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(friendManagerWatcher);
        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(contactWatcher);
        MHCore.getInstance().getGroupService().getGroupManager().removeWatcher(groupManagerWatcher);
        MHCore.getInstance().getGroupService().removeWatcher(groupWatcher);
        MHCore.getInstance().getGroupService().removeWatcher(realnameApplicationWatcher);
        // Removes a refresh scheduled by scheduleRefresh that has not run yet, so refreshList does
        // not run after the fragment is destroyed.
        ThreadUtil.removeMainCallbacks(refreshRunnable);
        super.onDestroy();
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // --- header

    ContactAdapter createContactAdapter() {
        // Package-private so a subclass in the same package can supply another adapter; it
        // receives the lists loadContacts has just built.
        return new ContactAdapter(contactListView, getActivity(), filteredContacts, allContacts);
    }
    
    View createAddressHeader(){
        addressSectionView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_item_section_address,
                contactListView,
                false
        );
        // The reference is kept in a field; addressSectionView is what refreshList removes from
        // the list.
        addressBookLayout = (RelativeLayout) addressSectionView.findViewById(R.id.layout_enterpriseAddBook);
        ((TextView)addressBookLayout.findViewById(R.id.tvEnterpriseAddBook)).setText("通讯录");
        // The address-book entry is visible only outside lite, basic and simple modes; in any of
        // those it is gone.
        WidgetUtil.setVisibleOrGone(addressBookLayout,!MHAppRuntimeInfo.isLiteMode()
                && !MHAppRuntimeInfo.isBasicMode()
                && !MHAppRuntimeInfo.isSimpleMode()
                );

        if(MHAppPreference.getInstance().contactListTap.get()){
            addressBookLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEnterpriseAddress();
                }
            });
        }
    	return addressSectionView;
    }

    View createContactHeader() {
        contactHeaderView = LayoutInflater.from(getActivity()).inflate(
                R.layout.list_item_contact_header,
                contactListView,
                false
        );

        newContactView = contactHeaderView.findViewById(R.id.layout_new_contact);
        if(MHAppPreference.getInstance().contactListTap.get()) {
            newContactView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewContactRequest();
                }
            });
        }
        // The badge radius is 6 when friendship requests are pending and 0 otherwise;
        // updateNewContactBadge repeats this check when requests change.
        boolean hasContactRequest = MHCore.getInstance().getContactService().getFriendManager().hasFriendshipRequests();
        RoundImageView imageView = (RoundImageView) newContactView.findViewById(R.id.iv_new_contact);
        imageView.setBadgeRadius(hasContactRequest ? 6.0f : 0.0f);

        // The group shortcut is hidden in the same three reduced modes that hide the address-book
        // entry.
        if(MHAppRuntimeInfo.isBasicMode() || MHAppRuntimeInfo.isLiteMode()
                || MHAppRuntimeInfo.isSimpleMode()){
            contactHeaderView.findViewById(R.id.layout_group).setVisibility(View.GONE);
        }

        if(MHAppPreference.getInstance().contactListTap.get()) {
            contactHeaderView.findViewById(R.id.layout_group).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openGroupList();
                }
            });
        }

        return contactHeaderView;
    }

    View createNullHeader() {
        // Inflated with the application context, unlike the other headers, which use the activity.
        nullSectionView = LayoutInflater.from(PhoneCallApplication.getInstance())
            .inflate(R.layout.list_item_section_null, contactListView,
                    false
            );

        nullLayout = (RelativeLayout) nullSectionView.findViewById(R.id.layout_null);
        // This click is wired regardless of the contactListTap preference, unlike the other header
        // entries.
        nullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNullLayoutClick();
            }
        });

        return nullSectionView;
    }

    
    /**
     * Empty here; package-private, so a subclass in the same package may override it to react to
     * clicks on the blank section.
     */
    void onNullLayoutClick() {

    }

    void onEmptyClick() {

    }

    void openNewContactRequest() {
        Intent intent = new Intent(getActivity(), NewContactRequestActivity.class);
        getActivity().startActivity(intent);
    }

    void openGroupList() {
        Intent intent = new Intent(getActivity(), GroupListActivity.class);
        getActivity().startActivity(intent);
    }

    void openEnterpriseAddress() {
        Intent intent = new Intent(getActivity(), EnterpriseAddressActivity.class);
        getActivity().startActivity(intent);
    }

    protected void openRealnameGroup(MHIGroup g) {
        Intent intent = new Intent(getActivity(), RealnameGroupContactsActivity.class);
        // The group id is passed under the key "groupid" for the opened activity to read.
        intent.putExtra("groupid", g.getId());
        getActivity().startActivity(intent);
    }

    /**
     * Only the contact id is passed on, under "contact_id"; the other arguments are there for
     * overriding methods.
     */
    void openContactDetail(AdapterView<?> parent, View view, int position, long id, MHIContact contact) {
        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        intent.putExtra("contact_id", contact.getId());
        getActivity().startActivity(intent);
    }

    //////////////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // 数据

    void loadContacts() {
        // The current filter text decides both lists, so this must run after filterEdit has been
        // found.
        String keyword = filterEdit.getText().toString();
        filteredContacts = filterContacts(getFriendContacts(), keyword, true);

		Set<MHIContact> set = MHCore.getInstance().getContactService().getFavoriteContacts();
		// Favorites are copied into a new list while the filter is empty; with a filter,
		// allContacts is null and the star entry disappears from the letter bar.
		allContacts = TextUtils.isEmpty(keyword) ? new ArrayList<MHIContact>(set) : null;
    }


    @Override
    public void initListeners(Activity activity, View view) {
        if(MHAppPreference.getInstance().contactListTap.get()) {
            contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
    
                @Override
                public void onItemClick(AdapterView<?> parent, View v, final int position, final long id) {
                    // With an empty filter a tap closes the keyboard and moves focus off the
                    // search box; with a filter the keyboard stays so typing can continue.
                    if (TextUtils.isEmpty(filterEdit.getText())) {
                        hideSoftKeyboard();
                        contactListView.requestFocus();
                    }
    
                    // Positions below the header count belong to header views, which carry their
                    // own click listeners, so only contact rows are handled here.
                    if (position >= contactListView.getHeaderViewsCount()) {
                        Object obj = contactListView.getItemAtPosition(position);
                        if (obj instanceof MHIContact) {
                            MHIContact contact = (MHIContact) obj;
                            // An id of 0 or less is treated as a member that has not registered: a
                            // toast is shown instead of opening the detail screen, and the
                            // observer is not told.
                            if (contact != null && contact.getId() > 0) {
                                openContactDetail(parent, v, position, id, contact);
                                if (itemClickObserver != null) {
                                    itemClickObserver.onContactItemClick(v, position, contact);
                                }
                            } else {
                                WidgetUtil.showToast("该成员未注册");
                            }
                        }
                    }
    
                }
            });
        }

        alphabeticBar.setOnTouchingLetterChangedListener(
                new QuickAlphabeticBar.OnTouchingLetterChangedListener() {
                    @Override
                    public void onTouchingLetterChanged(String s) {
                        // Adapter section positions do not count header views, so this offset is
                        // added to every jump below.
                        int headers = contactListView.getHeaderViewsCount();
                        if (TextUtils.isEmpty(filterEdit.getText())) {
                            hideSoftKeyboard();
                            contactListView.requestFocus();
                        }

                        // "↑" jumps to the very top, headers included; "☆" jumps to the first
                        // contact row, just below the headers.
                        if (s.equals("↑")) {
                            contactListView.setSelection(0);
                            return;
                        }

                        if (s.equals("☆")) {
                            contactListView.setSelection(headers);
                            return;
                        }

                        // An empty string becomes the char 0; any other string uses only its first
                        // character.
                        char letter = (s.length() == 0 ? 0 : s.charAt(0));
                        int position = contactAdapter.getSectionPosition(String.valueOf(letter));

                        if (position != -1) {
                            // Example: with 5 header views and a section starting at adapter
                            // position 12, the list scrolls to position 17. A letter with no
                            // section returns -1 and the list does not move.
                            contactListView.setSelection(headers + position);
                        }
                    }
                }
        );

        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Every keystroke rebuilds the whole list through refreshList, which reloads the
                // contacts with the new text.
                onFilterTextChanged(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    private void onFilterTextChanged(String keyword) {
        refreshList();
    }

    private void hideSoftKeyboard() {
        WidgetUtil.hideSoftInput(getActivity(), filterEdit);
    }


    List<MHIContact> getFriendContacts() {
        Set<? extends MHIContact> set = MHCore.getInstance().getContactService().getFriendManager().getFriends();
        // Copied into a new list so the filtering and the adapter work on a list and not on the
        // manager's set.
        List<MHIContact> list = new ArrayList<MHIContact>(set);
        return list;
    }

    private List<MHIContact> filterContacts(List<MHIContact> contacts, String filter, boolean pinyinSearch) {
        // An empty filter returns the same list instance, not a copy.
        if (TextUtils.isEmpty(filter)) {
            return contacts;
        } else {
            List<MHIContact> filteredContacts = new ArrayList<>();

            // The filter is upper-cased with the default locale once, before the loop, and every
            // test below compares against that form.
            String upperFilter = filter.toUpperCase(Locale.getDefault());
            for (MHIContact contact : contacts) {
                String contactName = contact.getName();
                // A contact matches on the first test that passes: its name contains the filter,
                // its pinyin initials start with it, its full pinyin contains it, or its phone
                // number contains it. For example, typing "zs" becomes "ZS" and matches any name
                // whose initials from getInitials begin with "ZS".
                if (contactName.indexOf(upperFilter) != -1) {// 原字比较
                    filteredContacts.add(contact);
                } else if (PinyinUtils.getInitials(contactName).startsWith(upperFilter)) {
                    filteredContacts.add(contact);
                } else if (PinyinUtils.getPinyin(contactName).contains(upperFilter)) {
                    filteredContacts.add(contact);
                } else if (ContactUtil.getPhoneNumber(contact, true)
                        .contains(upperFilter)) {
                    filteredContacts.add(contact);
                }
            }
            return filteredContacts;
        }
    }
    
    public void notifyAdapterChanged() {
    	// Posts to the main thread so callers on any thread can ask for a redraw; the adapter is
    	// only touched when the post runs.
    	ThreadUtil.postMain(new Runnable() {
    		@Override
    		public void run() {
                ContactListFragment.this.contactAdapter.notifyDataSetChanged();
            }
    	});
    }

    MHWatch4FriendManager.FriendManagerWatcher friendManagerWatcher = new MHWatch4FriendManager.SimpleFriendManagerWatcher() {
        @Override public void onFriendAdded(MHFriendManager simpleFriendManager, MHWatch4FriendManager.FriendSet.Added added) {
            // Friend additions and removals do not rebuild at once; they schedule a full refresh
            // after a short delay.
            scheduleRefresh();
        }

        @Override public void onFriendRemoved(MHFriendManager simpleFriendManager, MHWatch4FriendManager.FriendSet.Removed removed) {
            scheduleRefresh();
        }

        @Override public void onFriendshipRequestAdded(MHFriendManager simpleFriendManager, MHWatch4FriendManager.FriendshipRequests.Added added) {
            // Request changes only update the badge on the new-contact entry; the list itself is
            // not rebuilt.
            updateNewContactBadge();
        }

        @Override public void onFriendshipRequestRemoved(MHFriendManager simpleFriendManager, MHWatch4FriendManager.FriendshipRequests.Removed removed) {
            updateNewContactBadge();
        }
    };

    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public boolean onContactChanged(MHIContact contact, WatchEvent event) {
            if (contactAdapter != null){
                // A changed contact only redraws the rows from the existing lists; the lists
                // themselves are not reloaded.
                contactAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    private void updateNewContactBadge() {
        boolean hasContactRequest = MHCore.getInstance().getContactService().getFriendManager().hasFriendshipRequests();
        // Reads newContactView, which createContactHeader sets, so it relies on the contact header
        // having been built at least once.
        RoundImageView imageView = (RoundImageView) newContactView.findViewById(R.id.iv_new_contact);
        imageView.setBadgeRadius(hasContactRequest ? 6.0f : 0.0f);
    }
    
    /**
     * Lets another component react after a registered contact row is tapped and its detail screen
     * has been started.
     */
    public interface IItemClickObserver {
        void onContactItemClick(View v, final int position, final MHIContact contact);
    }
    
    public void setItemClickObserver(IItemClickObserver itemClickObserver) {
        this.itemClickObserver = itemClickObserver;
    }
    
    /**
     * One shared instance, so onDestroy can cancel it with removeMainCallbacks.
     */
    Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            refreshList();
        }
    };

    /**
     * 群列表监听群状态的监听器
     */
    private MHWatch4GroupManager.GroupManagerWatcher groupManagerWatcher = new MHWatch4GroupManager.SimpleGroupManagerWatcher() {

        @Override
        public void onRealnameGroupsAdded(@NonNull MHIGroupManager manager, @NonNull final MHWatch4GroupManager.REALNAME_GROUPS_SET.Added added) {
            // Any change to the set of realname groups schedules a full rebuild, because group
            // rows are list headers and can only be added or removed that way.
            super.onRealnameGroupsAdded(manager, added);
            scheduleRefresh();
        }

        @Override
        public void onRealnameGroupsRemoved(@NonNull MHIGroupManager manager, @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Removed removed) {
            scheduleRefresh();
        }

        @Override
        public void onRealnameGroupsCleared(@NonNull MHIGroupManager manager, @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Cleared cleared) {
            scheduleRefresh();
        }
    };
    
    // 延迟300ms后在主线程刷新列表
    void scheduleRefresh() {
        // Runs refreshRunnable on the main thread 300 ms after the call, so a burst of watcher
        // events is followed by rebuilds that run off the caller's thread.
        ThreadUtil.postDelayed(300L, Types.ThreadMode.MAIN_THREAD, refreshRunnable);
    }


    private MHWatch4Group.GroupWatcherCombined groupWatcher = new MHWatch4Group.GroupWatcherCombined() {
      @Override
        public void onChanged(@NonNull MHIGroup group, MHChangedInfo changedInfo) {
            // Only realname groups have rows in this list, so changes to other groups are ignored.
            if (group.isRealname()) {
                refreshGroupItem(group);
            }
        }
    };

    private void refreshGroupItem(@NonNull MHIGroup group) {
        for (GroupAdapter.ViewHolder holder : groupViewHolders) {
            // Holders are matched by reference to the same group object. Rows are rebound only for
            // groups with at most four members; changes to larger groups leave their row as it is
            // until the next full refresh.
            if (holder.group == group && group.getMemberCount() <= 4) { // 只处理小于等于4人的群
                // Passing the holder's own view as the convert view makes the adapter rebind that
                // header row in place instead of building a new one.
                realnameGroupAdapter.getView(holder.position, holder.itemView, contactListView);
            }
        }
    }

    private MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined realnameApplicationWatcher =
            new MHWatch4RealnameGroupApplication.RealnameGroupApplicationWatcherCombined(){
                @Override
                public void onChanged(@NonNull RealnameGroupApplication realnameGroupApplication,
                                                 MHChangedInfo changedInfo) {
                    // Rows of the application's group are rebound whatever its member count, so
                    // the application indicator in getItemView is brought up to date.
                    for (GroupAdapter.ViewHolder holder : groupViewHolders) {
                        if (holder.group == realnameGroupApplication.getGroup()) {
                            realnameGroupAdapter.getView(holder.position, holder.itemView, contactListView);
                        }
                    }
                }
            };


    void updateLetterBar(List<MHIContact> filteredContacts, List<MHIContact> allContacts) {
        // The letters are rebuilt from scratch each time: "↑" first, "☆" only when there are
        // favorites, then each contact's sort letter once, in the order the contacts appear.
        alphabeticBar.letters.clear();
        alphabeticBar.letters.add("↑");
        if (allContacts != null && allContacts.size() > 0) {
            alphabeticBar.letters.add("☆");
        }

        for (MHIContact contact : this.filteredContacts) {
            String letter = String.valueOf(contact.getSortLetter((Character) null));
            if (!alphabeticBar.letters.contains(letter)) {
                alphabeticBar.letters.add(letter);
            }
        }
        
        // Two entries or fewer means no contact letters, or one letter with no star, so the bar is
        // hidden. Example: "↑", "☆" and "A" give three entries and the bar is shown.
        if (alphabeticBar.letters.size() <= 2) {
            alphabeticBar.setVisibility(View.GONE);
        } else {
            alphabeticBar.setVisibility(View.VISIBLE);
        }
    }

    public void refreshList() {
        MxLog.debug();
        // Each removed header's field is set to null so that a later refresh does not try to
        // remove it again; setupListHeaders fills the fields anew.
        if (contactHeaderView != null) {
            contactListView.removeHeaderView(contactHeaderView);
            contactHeaderView = null;
        }
        if (emptyHeaderView != null) {
            contactListView.removeHeaderView(emptyHeaderView);
            emptyHeaderView = null;
        }
        if (nullSectionView != null) {
            contactListView.removeHeaderView(nullSectionView);
            nullSectionView = null;
        }
        if (addressSectionView != null){
        	contactListView.removeHeaderView(addressSectionView);
        	addressSectionView = null;
        }
        if (groupTitleView != null) {
            contactListView.removeHeaderView(groupTitleView);
            groupTitleView = null;
        }
        for (GroupAdapter.ViewHolder holder : groupViewHolders) {
            contactListView.removeHeaderView(holder.itemView);
        }
        groupViewHolders.clear();
        // Clearing the adapter first lets setupListHeaders add the header views before the new
        // adapter is set.
        contactListView.setAdapter(null);

        setupListHeaders();
    }

    public void hideLetterHint() {
        // Returns early if the views are not created yet or the hint is already hidden.
        if (alphabeticBar == null || bigLetterView == null || bigLetterView.getVisibility() == View.GONE) return;
        bigLetterView.setVisibility(View.GONE);
        // The text view is handed to the bar again and the bar's selection is reset after the hint
        // is hidden.
        alphabeticBar.setTextView(bigLetterView);
        alphabeticBar.setDefaultChoose();
    }

    /**
     * Supplies the team group rows that addRealnameGroupHeaders turns into list headers.
     */
    static class RealnameGroupAdapter extends GroupAdapter {

        public RealnameGroupAdapter(Context context) {
            super(context, false);
        }

        /**
         * Only groups that are not dismissed, list the user, and are saved go into the list. Any group
         * missing one of these conditions is skipped.
         */
        @Override
        public void loadGroups() {
            groups = new ArrayList<>();
            for (MHIGroup group : MHCore.getInstance().getGroupService().getGroups()) {
                if (group.isDismissed() || !group.isMember() || !group.isSaved()) continue;
                groups.add(group);
            }
        }

        @Override
        public View getItemView(int pos, View v, ViewGroup vg) {
            // The base class builds the row and sets the holder as its tag; this override then
            // fills the notice text and the application icon.
            View convertView = super.getItemView(pos, v, vg);
            ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.descView.setText(holder.group.getNotice());
            if (holder.group.hasRealnameApplications(true)) {
                holder.disturbFreeIcon.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

}
