/*
 * Shows the friend list with an alphabet side bar, a filter box and header rows for the null
 * section, new-contact requests and the address book. initView reads the arguments, registers
 * friend, contact and group watchers (removed in onDestroy) and calls loadContacts. loadContacts
 * goes through showContactList, which adds the headers when the filter is empty, fills contacts
 * and groups, builds a ContactAdapter and rebuilds the letter bar. Typing runs an address-book
 * search off the main thread, and its hits replace the rows. Watcher events and the MainActivity
 * handler call refreshList, which strips every header and reloads, because showContactList adds
 * the headers again each time.
 */
package cn.com.dormetra.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.pinyin.PinyinUtils;
import cn.com.dormetra.ui.activity.AppMainActivity;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.ContactDetailActivity;
import cn.com.dormetra.ui.activity.EnterpriseAddressActivity;
import cn.com.dormetra.ui.activity.MainActivity;
import cn.com.dormetra.ui.activity.NewContactRequestActivity;
import cn.com.dormetra.ui.adapter.ContactAdapter;
import cn.com.dormetra.ui.adapter.GroupAdapter;
import cn.com.dormetra.ui.layout.ClearEditText;
import cn.com.dormetra.ui.layout.QuickAlphabeticBar;
import cn.com.dormetra.ui.layout.RoundImageView;
import cn.com.dormetra.util.AddressBookUtil;
import cn.com.dormetra.util.EnterpriseAddBookManager;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.WidgetUtil;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHFriendManager;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.contact.MHWatch4Contact;
import com.telvilix.mhsdk.contact.MHWatch4FriendManager;
import com.telvilix.mhsdk.group.MHIGroupManager;
import com.telvilix.mhsdk.group.MHWatch4GroupManager;
import com.telvilix.mhsdk.util.GsonUtil;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.watch.WatchEvent;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.ObservableSubscribeProxy;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.Disposable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;
import java.util.Set;

public class NewContactListFragment extends AppMainActivity.MainFragment {
    /**
     * Read in initView to hide the bar and on every showContactList call to skip updateLetterBar.
     */
    public boolean hideAlphabeticBar;
    /**
     * Handler given to MainActivity in onAttach. Message 1 hides the big letter overlay. Only if
     * the arguments carry contactChanged=true does it also reload the list, then clear the flag so
     * later messages don't reload again.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                hideBigLetterView();
                Bundle extras = getArguments();
                if (extras != null) {
                    boolean contactChanged = extras.getBoolean("contactChanged");
                    if (contactChanged) {
                        refreshList();
                        contactAdapter.notifyDataSetChanged();
                        extras.putBoolean("contactChanged", false);
                    }
                }
            }
        }
    };
    ListView listView;
    QuickAlphabeticBar alphabeticBar;
    TextView bigLetterView;
    ClearEditText filterEdit;
    /**
     * Rows currently shown; a search result replaces this list without touching groups.
     */
    List<MHIContact> contacts;
    /**
     * Favorite contacts, or null while filter text is typed (see queryContacts).
     */
    List<MHIContact> groups;
    ContactAdapter contactAdapter;
    View nullSection;
    View newContactHeader;
    View nullHeader;
    View addressHeader;
    RelativeLayout addressLayout;
    /**
     * The running search; each keystroke disposes it before starting another, so only the latest
     * text's result reaches the list.
     */
    Disposable searchDisposable;
    IItemClickObserver itemClickObserver;
    View newContactButton;
    RelativeLayout nullLayout;
    boolean showRealNameGroups;
    boolean showDevicesItem;
    private View extraHeader;
    /**
     * Defaults to true, can be overridden by the showAddressHeader argument, and is forced to
     * false for the tianyu flavor.
     */
    protected boolean showAddressHeader = true;

    /**
     * Name and uid of one address-book hit; loadRemoteMembers collects these in a HashSet, and
     * emitContacts looks up a local contact by the uid.
     */
    public static class SearchMemberInfo {
        String name;
        String uid;

        public SearchMemberInfo(String name, String uid) {
            this.name = name;
            this.uid = uid;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;
            SearchMemberInfo that = (SearchMemberInfo) o;
            // Equality is decided by uid alone, ignoring case; the name takes no part.
            return uid.equalsIgnoreCase(that.uid);
        }

        @Override
        public int hashCode() {
            // On KitKat and later the hash comes from the uid, so two hits with the same uid
            // string fall into one HashSet entry; older versions use the identity hash.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                return Objects.hash(uid);
            } else {
                return super.hashCode();
            }
        }

        @Override
        public String toString() {
            return "SearchMemberInfo{ " +
                "name='" + name + '\'' +
                ", uid='" + uid + '\'' +
                '}';
        }
    }

    private ArrayList<GroupAdapter.ViewHolder> viewHolders = new ArrayList<>();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back while the filter has focus clears the text and moves focus to the list, returning
        // true to consume the key; any other key returns false so the caller handles it.
        if (keyCode == KeyEvent.KEYCODE_BACK && filterEdit != null && filterEdit.hasFocus()) {
            System.out.println("不居中");
            filterEdit.setText("");
            listView.requestFocus();
            return true;
        }
        return false;
    }

    public void hideBigLetterView() {
        // Acts only while the overlay is visible, then re-links it to the bar and resets the bar's
        // chosen letter.
        if (alphabeticBar != null && bigLetterView != null && bigLetterView.getVisibility() != View.GONE) {
            bigLetterView.setVisibility(View.GONE);
            alphabeticBar.setTextView(bigLetterView);
            alphabeticBar.setDefaultChoose();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_contact;
    }

    @Override
    public void onAttach(Activity context) {

        super.onAttach(context);
        // Only a MainActivity host receives the handler, so other hosts never send the message
        // that triggers the contactChanged reload.
        if (context instanceof MainActivity) {
            ((MainActivity) context).setHandler(handler);
        }
    }

    @Override
    public void initView(View view) {

        Bundle extras = getArguments();
        // Without arguments showRealNameGroups and showDevicesItem stay false and
        // showAddressHeader stays true; with arguments, a missing showDevicesItem key reads as
        // true.
        if (extras != null) {
            showRealNameGroups = extras.getBoolean("showRealNameGroups", false);
            showDevicesItem = extras.getBoolean("showDevicesItem", true);
            showAddressHeader = extras.getBoolean("showAddressHeader", true);
        }
        // The tianyu flavor never shows the address header, whatever the arguments say.
        if ("tianyu".equals(MHAppRuntimeInfo.getAppFlavor())) {
            showAddressHeader = false;
        }

        alphabeticBar = (QuickAlphabeticBar) view.findViewById(R.id.alphabeticbar);
        bigLetterView = (TextView) view.findViewById(R.id.tv_big);
        listView = (ListView) view.findViewById(R.id.list_contact);
        filterEdit = (ClearEditText) view.findViewById(R.id.filter_edit);
        alphabeticBar.setTextView(bigLetterView);
        if (hideAlphabeticBar) {
            alphabeticBar.setVisibility(View.GONE);
        }
        // addWatcher is reached through the WatchableFriendManager cast; onDestroy removes the
        // same three watchers.
        MHWatch4FriendManager.WatchableFriendManager service =
            (MHWatch4FriendManager.WatchableFriendManager) MHCore.getInstance().getContactService().getFriendManager();
        service.addWatcher(friendWatcher);
        service.addWatcher(contactWatcher);

        MHCore.getInstance().getGroupService().getGroupManager().addWatcher(groupWatcher);
        // Watchers are registered before the first load, so a change that lands during loading
        // still schedules a refresh.
        loadContacts();
    }

    private void loadContacts() {
        // Null tells showContactList to query friends itself instead of using a given list.
        showContactList((List<MHIContact>) null);
    }

    private void showContactList(@Nullable List<MHIContact> specifiedContactList) {
        // Headers are added only when the filter is empty, so search results show without them;
        // every reload path must remove the old headers first or they would pile up.
        String keyWord = filterEdit == null ? "" : filterEdit.getText().toString();
        if (TextUtils.isEmpty(keyWord)) {
            listView.addHeaderView(createNullHeader());
            listView.addHeaderView(createNewContactHeader());
            if (showAddressHeader) {
                listView.addHeaderView(createAddressHeader());
            }
        }

        // With null, queryContacts refills both contacts and groups from the SDK. A given list
        // (search hits) replaces contacts only and leaves groups as last queried.
        if (specifiedContactList == null) {
            queryContacts();
        } else {
            contacts = specifiedContactList;
        }

        // A new adapter is built on every call from the current contacts and groups instead of
        // updating the old one.
        contactAdapter = createAdapter();
        listView.setAdapter(contactAdapter);
        if (!hideAlphabeticBar) {
            updateLetterBar(contacts, groups);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!TextUtils.isEmpty(filterEdit.getText())) {
            filterEdit.setIsLeft(true);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters the watchers added in initView, so SDK events after destruction no longer
        // reach this fragment's views.
        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(friendWatcher);
        MHCore.getInstance().getContactService().getFriendManager().removeWatcher(contactWatcher);
        MHCore.getInstance().getGroupService().getGroupManager().removeWatcher(groupWatcher);
        super.onDestroy();
    }

    ContactAdapter createAdapter() {
        return new ContactAdapter(listView, getActivity(), contacts, groups);
    }

    View createAddressHeader() {
        // Inflated without attaching because addHeaderView attaches it; the reference is kept so
        // refreshList and updateContacts can remove it.
        addressHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_section_address, listView, false);
        addressLayout = (RelativeLayout) addressHeader.findViewById(R.id.layout_enterpriseAddBook);

        TextView textView = (TextView) addressLayout.findViewById(R.id.tvEnterpriseAddBook);
        textView.setText("通讯录");
        // The enterprise address book row is hidden in all three education flavors, but the header
        // itself is still added.
        boolean showEnterpriseAddressBook = !MHAppRuntimeInfo.isEducationFlavor() && !MHAppRuntimeInfo.isDongguanEduFlavor() && !MHAppRuntimeInfo.isCarrierEducationFlavor();
        WidgetUtil.setVisibleOrGone(addressLayout, showEnterpriseAddressBook);
        // Taps are wired only when the contactListTap preference is on; the same preference gates
        // the new-contact row and the list item clicks.
        if (MHAppPreference.getInstance().contactListTap.get()) {
            addressLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openEnterpriseAddress();
                }
            });
        }
        return addressHeader;
    }

    View createNewContactHeader() {
        newContactHeader = LayoutInflater.from(getActivity()).inflate(R.layout.list_item_contact_header, listView, false);//添加新建视图
        newContactButton = newContactHeader.findViewById(R.id.layout_new_contact);
        if (MHAppPreference.getInstance().contactListTap.get()) {
            newContactButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openNewContactRequest();
                }
            });
        }
        // Badge radius 6 shows the request dot and 0 hides it; refreshNewContactBadge repeats this
        // when requests are added or removed.
        boolean hasNewRequest = MHCore.getInstance().getContactService().getFriendManager().hasFriendshipRequests();
        RoundImageView newContactIcon = (RoundImageView) newContactButton.findViewById(R.id.iv_new_contact);
        newContactIcon.setBadgeRadius(hasNewRequest ? 6 : 0);
        // The group row inside this header layout is always hidden.
        newContactHeader.findViewById(R.id.layout_group).setVisibility(View.GONE);
        return newContactHeader;
    }

    View createNullHeader() {
        // Inflated with the application instance as context rather than the activity.
        nullSection = LayoutInflater.from(PhoneCallApplication.getInstance()).inflate(R.layout.list_item_section_null, listView, false);
        nullLayout = (RelativeLayout) nullSection.findViewById(R.id.layout_null);
        nullLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNullClick();
            }
        });
        return nullSection;
    }

    /**
     * Package-private and empty, so a tap on the null section does nothing unless a subclass
     * overrides this.
     */
    void onNullClick() {

    }

    void openNewContactRequest() {
        Intent intent = new Intent(getActivity(), NewContactRequestActivity.class);

        getActivity().startActivity(intent);
    }

    public void openEnterpriseAddress() {
        Intent intent = new Intent(getActivity(), EnterpriseAddressActivity.class);
        getActivity().startActivity(intent);
    }

    void openContactDetail(final AdapterView<?> parent, final View view, final int position, final long id, MHIContact contact) {
        Intent intent = null;
        intent = new Intent(getActivity(), ContactDetailActivity.class);
        // Only the contact id travels in the intent, under "contact_id".
        intent.putExtra("contact_id", contact.getId());
        getActivity().startActivity(intent);
    }

    void queryContacts() {
        // Reads the filter straight from filterEdit, so it must not run before initView has found
        // that view.
        String keyWord = filterEdit.getText().toString();
        contacts = filterContacts(getAllContacts(), keyWord, true);
        Set groupSet = MHCore.getInstance().getContactService().getFavoriteContacts();
        // Favorites appear only with an empty filter; during a search groups is null, which also
        // drops the ☆ entry from the letter bar.
        groups = TextUtils.isEmpty(keyWord) ? new ArrayList<MHIContact>(groupSet) : null;
    }

    @Override
    public void initListeners(Activity contxt, View rootView) {
        // With the contactListTap preference off, no item listener is set and rows do nothing when
        // tapped.
        if (MHAppPreference.getInstance().contactListTap.get()) {
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(final AdapterView<?> parent, final View view, final int position, final long id) {
                    // The keyboard is hidden only when no filter text is typed, so an active
                    // search keeps it open.
                    if (TextUtils.isEmpty(filterEdit.getText())) {
                        hideKeyboard();
                        listView.requestFocus();
                    }
                    // Header rows come first in ListView positions, so taps on them are ignored
                    // here.
                    if (position < listView.getHeaderViewsCount()) {
                        return;
                    }
                    Object object = listView.getItemAtPosition(position);
                    if (object instanceof MHIContact) {
                        MHIContact contact = (MHIContact) object;
                        // A contact with id 0 or less shows a toast saying the member is not
                        // registered instead of opening details; the observer hears only about
                        // opened contacts.
                        if (contact != null && contact.getId() > 0) {
                            openContactDetail(parent, view, position, id, contact);
                            if (itemClickObserver != null) {
                                itemClickObserver.onItemClick2(view, position, contact);
                            }
                        } else {
                            WidgetUtil.showToast("该成员未注册");
                        }
                    }
                }


            });
        }
        alphabeticBar.setOnTouchingLetterChangedListener(new QuickAlphabeticBar.OnTouchingLetterChangedListener() {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Adapter rows start after the headers, so the header count is added to every
                // adapter position.
                int firstVisible = listView.getHeaderViewsCount();
                if (TextUtils.isEmpty(filterEdit.getText())) {
                    hideKeyboard();
                    listView.requestFocus();
                }
                // "↑" jumps to the very top, headers included; "☆" jumps to the first adapter row
                // right after the headers.
                if (s.equals("↑")) {
                    listView.setSelection(0);
                    return;
                } else if (s.equals("☆")) {
                    listView.setSelection(firstVisible);
                    return;
                }
                // Only the first char is looked up, and an empty string becomes char 0. Example:
                // with 3 headers and the section at adapter position 5, the list scrolls to
                // position 8; -1 (no such section) leaves it in place.
                char first = s.length() == 0 ? 0 : s.charAt(0);
                int position = contactAdapter.getSectionPosition(String.valueOf(first));
                if (position != -1) {
                    listView.setSelection(firstVisible + position);
                }
            }

        });
        filterEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            @SuppressLint("CheckResult")
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Disposing the earlier search stops its result from arriving after a newer one.
                if (searchDisposable != null && !searchDisposable.isDisposed()) {
                    searchDisposable.dispose();
                }
                // searchMembers fetches address-book hits, and buildSearchSource turns their uids
                // into local contacts. startProgressAction is called while the chain is built, and
                // the Action it returns runs on subscription. doFinally calls onSearchComplete on
                // completion, error or disposal. Results arrive on the main thread and go to
                // updateContacts, errors to logError. AutoDispose ties the subscription to the
                // host activity's lifecycle.
                searchDisposable = ((ObservableSubscribeProxy<List<MHIContact>>) searchMembers(s.toString())
                    .flatMap((List<SearchMemberInfo> members) -> buildSearchSource(members))
                    .doOnSubscribe(
                        Functions.actionConsumer(
                            ((BaseActivity) getActivity())
                                .startProgressAction(null, "正在加载数据，请稍候...")
                        )
                    )
                    .doFinally(() -> onSearchComplete())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .as(
                        AutoDispose.autoDisposable(
                            AndroidLifecycleScopeProvider.from(((BaseActivity) getActivity()))
                        )
                    ))
                    .subscribe((List<MHIContact> contacts) -> updateContacts(NewContactListFragment.this,
                        contacts), (Object throwable) -> logError(throwable));

            }

            // Observable.create defers the uid lookups until flatMap subscribes, which happens
            // once the member list has arrived.
            private ObservableSource<List<MHIContact>> buildSearchSource(List<SearchMemberInfo> members) throws Exception {
                return Observable.create((ObservableEmitter<List<MHIContact>> emitter) -> emitContacts(members, emitter));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

        });
    }

    private void emitContacts(List<SearchMemberInfo> members, ObservableEmitter<List<MHIContact>> emitter)
        throws Exception {
        // Hits whose uid maps to no local contact are dropped, so the result can be shorter than
        // members or empty; it is emitted once, then completed.
        List<MHIContact> temp = new ArrayList<>();
        for (SearchMemberInfo member : members) {
            MHIContact contact = ContactUtil.getContactByIdString(member.uid);
            if (contact != null) {
                temp.add(contact);
            }
        }
        emitter.onNext(temp);
        emitter.onComplete();
    }

    /**
     * Closes the progress shown at subscription, however the search ended.
     */
    private void onSearchComplete() throws Exception {
        MxLog.info("加载完成");
        ((BaseActivity) getActivity()).stopProgress(null, null);
    }

    /**
     * The first parameter is this fragment at the only call site.
     */
    private void updateContacts(NewContactListFragment newContactListFragment, List<MHIContact> contacts)
        throws Exception {
        // With an empty filter showContactList re-adds the three headers, so the current ones are
        // removed first to keep one of each; with text typed they are left in place.
        if (TextUtils.isEmpty(filterEdit.getText())) {
            listView.removeHeaderView(nullSection);
            listView.removeHeaderView(newContactHeader);
            listView.removeHeaderView(addressHeader);
        }
        newContactListFragment.showContactList(contacts);
    }

    /**
     * A search the address book could not answer (NeedLoadLocalDataException) lists the local
     * friends again, filtered by the typed text.
     */
    private void logError(Object throwable) throws Exception {
        MxLog.error(throwable);
        // Other errors are only logged, leaving the list as it was.
        if (throwable instanceof NeedLoadLocalDataException) {
            refreshList();
        }
    }

    private void hideKeyboard() {
        WidgetUtil.hideSoftInput(getActivity(), filterEdit);
    }

    List<MHIContact> getAllContacts() {
        // Copies the friend set into a list; row order is whatever order the set iterates in.
        Set<? extends MHIContact> friends = MHCore.getInstance().getContactService().getFriendManager().getFriends();
        return new ArrayList<>(friends);
    }

    /**
     * An empty or null filter returns the same list untouched. Otherwise the upper-cased filter is
     * tried in turn as a substring of the display name, a prefix of its PinyinUtils first letters,
     * a substring of its full pinyin, and a substring of the ContactUtil phone number; the first
     * hit adds the contact once. Example: typing "ab" searches for "AB", so the display name
     * matches only if it holds "AB" in upper case.
     */
    private List<MHIContact> filterContacts(List<MHIContact> contacts, String filter, boolean filterEmptySuffix) {
        if (TextUtils.isEmpty(filter)) {
            return contacts;
        }
        List<MHIContact> filtered = new ArrayList<>();
        String upperLetters = filter.toUpperCase(Locale.getDefault());
        for (MHIContact contact : contacts) {
            String contContact = contact.getDisplayName();
            if (contContact.indexOf(upperLetters) != -1) {
                filtered.add(contact);
            } else if (PinyinUtils.getFirstLetters(contContact).startsWith(upperLetters)) {
                filtered.add(contact);
            } else if (PinyinUtils.getFullPinyin(contContact).contains(upperLetters)) {
                filtered.add(contact);
            } else {
                String phoneNumber = ContactUtil.getPhoneNumber(contact, true);
                if (phoneNumber.contains(upperLetters)) {
                    filtered.add(contact);
                }
            }
        }
        return filtered;
    }

    /**
     * Requests the address book for the filter, flattens the returned set, keeps the members that
     * pass matchMember and gathers them into one list, all subscribed on io. An error from
     * loadRemoteMembers skips the list and goes to the subscriber's error path.
     */
    @SuppressLint("CheckResult")
    private Observable<List<SearchMemberInfo>> searchMembers(String filter) {
        return Observable
            .create((ObservableEmitter<Set<SearchMemberInfo>> emitter) -> loadRemoteMembers(filter, emitter))
            .flatMap(
                (Set<SearchMemberInfo> members) -> Observable.fromIterable(members))
            .filter(
                (SearchMemberInfo member) -> matchMember(filter, member))
            .toList()
            .toObservable()
            .subscribeOn(Schedulers.io());
    }

    private void loadRemoteMembers(String filter, ObservableEmitter<Set<SearchMemberInfo>> emitter)
        throws Exception {
        // With no address-book root there is nothing to search, so NeedLoadLocalDataException
        // sends the search back to the local friend list through logError.
        final AddressBookUtil.TreeNode node = AddressBookUtil.getRoot();
        final Set<SearchMemberInfo> members = new HashSet<>();
        if (node == null) {
            emitter.onError(new NeedLoadLocalDataException());
            return;
        }
        // Queries with the filter under the root's dn, with "SUBTREE" scope and the "NAME" field;
        // the callback fills members and emits a single set.
        EnterpriseAddBookManager.requestAddressBookWithFields(filter, node.getDn(), "SUBTREE", "NAME",
            new MHOperationCallback.JsonCallback() {
                @Override
                public void onSuccess(@Nullable JsonObject result) {
                    super.onSuccess(result);
                    // A null result or a missing "data" array still emits an empty set and
                    // completes, which leaves the shown list with no contacts.
                    if (result != null && !result.isJsonNull()) {
                        JsonArray data = GsonUtil.getJsonArray(result, "data");
                        if (data == null) {
                            data = new JsonArray();
                        }
                        for (JsonElement element : data) {
                            JsonObject json = element.getAsJsonObject();
                            // A missing "uid" or "cn" falls back to "-1".
                            String uid = GsonUtil.getString(json, "uid", "-1");
                            String name = GsonUtil.getString(json, "cn", "-1");
                            SearchMemberInfo info = new SearchMemberInfo(name, uid);
                            members.add(info);
                        }
                    }
                    emitter.onNext(members);
                    emitter.onComplete();
                }

                @Override
                public void onFailure(int errorCode, @Nullable JsonObject errorDetail) {
                    super.onFailure(errorCode, errorDetail);
                    // Emits only while the subscriber is still attached; disposal comes from a
                    // newer keystroke or from AutoDispose.
                    if (!emitter.isDisposed()) {
                        emitter.onError(new NeedLoadLocalDataException());
                    }
                }
            });
    }

    /**
     * Runs the same three name tests as filterContacts, but with the SDK's pinyin helpers and no
     * phone check. The filter is upper-cased in the default locale. An empty filter matches every
     * member, because every string contains "".
     */
    static boolean matchMember(String filter, SearchMemberInfo member) throws Exception {
        final String upperFilter = filter.toUpperCase();
        //匹配名字
        if (member.name.contains(upperFilter)) {
            return true;
        }
        //匹配拼音首字母
        if (com.telvilix.mhsdk.util.pinyin.PinyinUtils.getInitials(member.name).startsWith(upperFilter)) {
            return true;
        }
        //匹配全拼
        if (com.telvilix.mhsdk.util.pinyin.PinyinUtils.toPinyin(member.name).contains(upperFilter)) {
            return true;
        }
        return false;
    }

    /**
     * Friend additions and removals reload the whole list after a delay; friendship request
     * changes only redraw the badge on the new-contact row.
     */
    MHWatch4FriendManager.FriendManagerWatcher friendWatcher = new MHWatch4FriendManager.SimpleFriendManagerWatcher() {

        @Override
        public void onFriendAdded(MHFriendManager friendManager,
                      MHWatch4FriendManager.FriendSet.Added added) {
            scheduleRefresh();
        }

        @Override
        public void onFriendshipRequestAdded(MHFriendManager friendManager, MHWatch4FriendManager.FriendshipRequests.Added added) {
            refreshNewContactBadge();
        }

        @Override
        public void onFriendRemoved(MHFriendManager friendManager, MHWatch4FriendManager.FriendSet.Removed removed) {
            scheduleRefresh();
        }

        @Override
        public void onFriendshipRequestRemoved(MHFriendManager friendManager, MHWatch4FriendManager.FriendshipRequests.Removed removed) {
            refreshNewContactBadge();
        }
    };

    /**
     * Uses newContactButton from the most recent createNewContactHeader call.
     */
    private void refreshNewContactBadge() {
        boolean hasNewRequest = MHCore.getInstance().getContactService().getFriendManager().hasFriendshipRequests();
        RoundImageView newContactIcon = (RoundImageView) newContactButton.findViewById(R.id.iv_new_contact);
        newContactIcon.setBadgeRadius(hasNewRequest ? 6 : 0);
    }

    /**
     * Contact changes only redraw the current adapter's rows; membership and order stay as they
     * are until the next refresh.
     */
    MHWatch4Contact.ContactWatcher contactWatcher = new MHWatch4Contact.SimpleContactWatcher() {
        @Override
        public boolean onContactChanged(MHIContact contact, WatchEvent event) {
            if (contactAdapter != null) {
                contactAdapter.notifyDataSetChanged();
            }
            return true;
        }
    };

    /**
     * Any change to real-name groups, whether added, removed or cleared, schedules a full reload.
     */
    private MHWatch4GroupManager.GroupManagerWatcher groupWatcher = new MHWatch4GroupManager.SimpleGroupManagerWatcher() {
        @Override
        public void onRealnameGroupsAdded(@NonNull MHIGroupManager groupManager, @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Added added) {
            super.onRealnameGroupsAdded(groupManager, added);
            scheduleRefresh();
        }

        @Override
        public void onRealnameGroupsRemoved(@NonNull MHIGroupManager groupManager, @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Removed removed) {

            scheduleRefresh();
        }

        @Override
        public void onRealnameGroupsCleared(@NonNull MHIGroupManager groupManager, @NonNull MHWatch4GroupManager.REALNAME_GROUPS_SET.Cleared setCleared) {
            scheduleRefresh();
        }
    };

    class NeedLoadLocalDataException extends Exception {
    }

    /**
     * The bar's list is rebuilt from scratch: "↑" always first, "☆" if there are favorites, then
     * each distinct sort letter in contact order. The loop reads the contacts field, which
     * showContactList has just set.
     */
    void updateLetterBar(List<MHIContact> contacts, List<MHIContact> groups) {
        alphabeticBar.letters.clear();
        alphabeticBar.letters.add("↑");
        if (groups != null && groups.size() > 0) {
            alphabeticBar.letters.add("☆");

        }
        for (MHIContact contact : NewContactListFragment.this.contacts) {
            String prefix = String.valueOf(contact.getSortLetter((Character) null));
            if (!alphabeticBar.letters.contains(prefix)) {
                alphabeticBar.letters.add(prefix);
            }
        }
        // Example: favorites plus contacts under A and B give ↑, ☆, A, B and the bar shows; no
        // favorites and contacts only under A give ↑, A, so the size of 2 hides the bar.
        if (alphabeticBar.letters.size() <= 2) {
            alphabeticBar.setVisibility(View.GONE);
        } else {
            alphabeticBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Single shared Runnable that scheduleRefresh posts for every watcher event.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            NewContactListFragment.this.refreshList();
        }
    };

    /**
     * Every header is removed before loadContacts adds them again, so they don't pile up;
     * the null section header is removed through nullSection.
     */
    public void refreshList() {
        MxLog.info();
        if (newContactHeader != null) {
            listView.removeHeaderView(newContactHeader);
            newContactHeader = null;
        }
        if (nullSection != null) {
            listView.removeHeaderView(nullSection);
            nullSection = null;
        }
        if (addressHeader != null) {
            listView.removeHeaderView(addressHeader);
            addressHeader = null;
        }
        if (extraHeader != null) {
            listView.removeHeaderView(extraHeader);
            extraHeader = null;
        }

        for (GroupAdapter.ViewHolder vh : viewHolders) {
            listView.removeHeaderView(vh.itemView);
        }
        viewHolders.clear();
        // Clearing the adapter first lets loadContacts add the headers before the new adapter is
        // set, which ListView requires on versions before KitKat.
        listView.setAdapter(null);
        loadContacts();
    }

    void scheduleRefresh() {
        // Runs refreshList on the main thread 300 ms after each watcher event.
        ThreadUtil.postDelayed(300, Types.ThreadMode.MAIN_THREAD, refreshTask);
    }

    /**
     * Told about a tap on a registered contact right after its detail screen has been opened.
     */
    public interface IItemClickObserver {
        public void onItemClick2(View v, int position, MHIContact contact);
    }
}
