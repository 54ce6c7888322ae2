/*
 * Shows a bottom-sheet list of conference participants with three views: a paged list of all
 * members, the members currently shown by the main conference fragment, and a name search.
 * onCreate binds the views, selects the all-members tab and registers a conference watcher that
 * keeps the member count and speaker line current. onStart sizes the sheet and requests the first
 * page. Each page is appended to allMembers and the adapter is rebuilt around it, with this dialog
 * as the load-more listener, until an empty page or five quiet seconds set allLoaded. Search
 * filters the conference group's contacts, maps them to participants on an IO thread and shows
 * them without paging.
 */
package com.telvilix.mhapp.conference.controller.layouts;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;
import butterknife.OnTextChanged;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.conference.fragment.ConferenceCommonMainFragment;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.activity.BaseActivity;
import cn.com.dormetra.ui.activity.NewContactSelectActivity;
import cn.com.dormetra.ui.activity.NewGroupAddMembersActivity;
import cn.com.dormetra.ui.widget.recycler.LoadMoreWrapper;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.ProgressHandler;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.google.common.collect.Lists;
import com.telvilix.mhapp.conference.controller.ConferenceNewFragment;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHWatch4Conf;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.session.MHISession;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;
import com.telvilix.mhsdk.util.pinyin.PinyinUtils;
import com.uber.autodispose.AutoDispose;
import com.uber.autodispose.android.lifecycle.AndroidLifecycleScopeProvider;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.internal.functions.Functions;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class ConfMemberDialog extends BottomSheetDialog implements LoadMoreWrapper.OnLoadMoreListener {

    @BindView(R.id.rb_all_member)
    RadioButton rbAllMember;
    @BindView(R.id.rb_current_member)
    RadioButton rbCurrentMember;
    @BindView(R.id.rb_search)
    RadioButton rbSearch;
    @BindView(R.id.rgroup_show_member_range)
    RadioGroup rgroupShowMemberRange;
    @BindView(R.id.txt_conf_member_num)
    TextView txtConfMemberNum;
    @BindView(R.id.txt_current_speak_member)
    TextView txtCurrentSpeakMember;
    @BindView(R.id.recycler_members)
    RecyclerView recyclerMembers;
    @BindView(R.id.edit_scan_member)
    EditText editScanMember;
    @BindView(R.id.lay_search)
    LinearLayout laySearch;
    @BindView(R.id.layout_recycler_members)
    FrameLayout layoutRecyclerMembers;
    @BindView(R.id.v_line_bottom_current_member)
    View vLineBottomCurrentMember;
    @BindView(R.id.v_line_bottom_all_member)
    View vLineBottomAllMember;

    /**
     * Both models are only handed on to ConfMemberControlDialog when a row is tapped.
     */
    protected IMHConferenceInfoModel     infoModel;
    protected MHConferenceControlModel   controlModel;
    /**
     * Grows with every loaded page and is never cleared, so reopening the tab shows what is
     * already loaded.
     */
    List<ConfMemberStatusBean> allMembers      = new ArrayList<>();
    /**
     * Filled once from the main fragment's member views and then reused.
     */
    List<ConfMemberStatusBean> currentMembers  = new ArrayList<>();
    /**
     * Cleared before each search query and filled from its result.
     */
    List<ConfMemberStatusBean> searchResults   = new ArrayList<>();
    IMHConference              conference;
    ConfMemberAdapter          adapter;
    ProgressHandler   progressHandler;
    /**
     * Start of the next page. It advances by the number of rows actually returned, not by
     * pageSize.
     */
    int               queryOffset     = 0;
    int               pageSize        = 20;
    /**
     * Once true, loadMembers returns at once. It is set by an empty page, by the 5-second timer or
     * by setAllLoaded.
     */
    boolean           allLoaded       = false;
    /**
     * Set by the first successful page. Until then, tab changes are ignored so no list is shown
     * before data exists.
     */
    boolean           dataLoaded      = false;
    /**
     * Timer that ends paging if no new page arrives. Each page restarts it.
     */
    Disposable        timerDisposable;
    private Disposable searchDisposable;
    private Context              context;
    private ConferenceCommonMainFragment mainFragment;
    private ConferenceNewFragment hostFragment;
    private LoadMoreWrapper loadMoreWrapper;

    /**
     * Refreshes the header texts on member-count and speaking-list events. It is registered in
     * registerWatchers and removed in dismiss.
     */
    MHWatch4Conf.ConfWatcher confWatcher = new MHWatch4Conf.SimpleConfWatcher() {
        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.MEMBER_COUNT_OF_IN_CONF event) {
            super.onEvent(conference, event);
            updateMemberCount();
        }

        @Override
        public void onEvent(@NonNull IMHConference conference, @NonNull MHWatch4Conf.SPEAKING_LIST event) {
            super.onEvent(conference, event);
            updateSpeakingList();
        }

    };
    private DisplayMetrics displayMetrics;

    /**
     * Only stores collaborators. The views are not bound until onCreate, so none of the list
     * methods may run before the dialog is created.
     */
    public ConfMemberDialog(@NonNull Context context,
                            IMHConference conference,
                            IMHConferenceInfoModel infoModel,
                            MHConferenceControlModel controlModel,
                            ConferenceCommonMainFragment mainFragment,
                            ConferenceNewFragment hostFragment,
                            ProgressHandler progressHandler) {
        super(context, R.style.Dialog_Translucent);
        this.context = context;
        this.conference = conference;
        this.infoModel = infoModel;
        this.controlModel = controlModel;
        this.hostFragment = hostFragment;
        this.mainFragment = mainFragment;
        this.progressHandler = progressHandler;
    }

    /**
     * Binding must come first, because setupList and the initial header updates in
     * registerWatchers use the bound views.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout_conf_member);
        ButterKnife.bind(this, findViewById(R.id.layout_container));

        displayMetrics = context.getResources().getDisplayMetrics();
        setupList();
        registerWatchers();
    }

    /**
     * Lets a caller stop further paging. loadMembers returns early while this is true.
     */
    public void setAllLoaded(boolean allLoaded) {
        this.allLoaded = allLoaded;
    }

    /**
     * Checking rbAllMember here fires onCheckedChanged, but dataLoaded is still false at that
     * point, so nothing is shown until the first page arrives.
     */
    private void setupList() {
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        LinearLayoutManager layoutMgr = new LinearLayoutManager(getOwnerActivity());
        layoutMgr.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerMembers.setLayoutManager(layoutMgr);
        rbAllMember.setChecked(true);
    }

    /**
     * Called from onStart, so the size is reapplied each time the dialog is shown, after rotation
     * too. The peek height is set to the full screen height so the sheet opens fully expanded.
     */
    private void adjustSheetLayout() {

        ViewGroup.LayoutParams layoutParams = layoutRecyclerMembers.getLayoutParams();
        layoutParams.height = (int) context.getResources().
                getDimension(R.dimen.dialog_member_recycler_height);
        layoutRecyclerMembers.setLayoutParams(layoutParams);

        Window window = getWindow();
        if (window != null) {

            // The size comes from the top activity's display, not from the dialog's context.
            Display display = PhoneCallApplication.getInstance().getTopActivity().getWindowManager()
                    .getDefaultDisplay();

            Point size = new Point();
            display.getSize(size);

            View decorView = window.getDecorView();
            decorView.setPadding(0, 0, 0, 0);
            View bottomSheetView = window.findViewById(R.id.design_bottom_sheet);

            int height = 0;

            int orientation = context.getResources().getConfiguration().orientation;

            // In landscape the sheet takes the right half of the screen at full height, e.g.
            // 1920x1080 gives a 960-wide window. Any orientation other than landscape or portrait
            // leaves height at 0 and the window size unchanged.
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                height = size.y;
                int width = size.x / 2;
                window.setGravity(Gravity.TOP | Gravity.END);
                window.setLayout(width, WindowManager.LayoutParams.MATCH_PARENT);
            } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                height = size.y;
                int width = size.x;
                window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);
            }

            BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheetView);
            behavior.setPeekHeight(height);
        }

    }

    /**
     * Fills both header texts once before registering, because the watcher only reacts to later
     * events.
     */
    private void registerWatchers() {
        updateMemberCount();
        updateSpeakingList();
        conference.addConfWatcher(confWatcher);
    }

    private void updateMemberCount() {
        int memberCounts       = conference.getMemberCount();
        int memberCountInConf  = conference.getMemberCountOfInConf();
        int memberCountNotInConf = conference.getMemberCountOfLive();

        // The two ints are added before the string concatenation, so in-conference 3, live 2 and
        // total 10 give "5/10".
        String strCount = memberCountInConf +memberCountNotInConf + "/" + memberCounts;
        txtConfMemberNum.setText("与会成员 (" + strCount + ")");

    }

    /**
     * With no chairman it returns before touching the view, so the previous speaker text stays.
     */
    private void updateSpeakingList() {

        StringBuilder builder = new StringBuilder();
        if(conference.getChairman() == null){
            return;
        }
        MHIContact chairmanContact = ContactUtil.getContactByIdString(conference.getChairman().getUserId());
        for (IMHParticipant participant : conference.getUnmutedMembersCopy()) {
            MHIContact contact = ContactUtil.getContactByIdString(participant.getUserId());
            String nickname = ContactUtil.getDnDifference(chairmanContact, contact);
            // Each unmuted member becomes "difference-name; ", or just "name; " when ContactUtil
            // returns an empty difference relative to the chairman.
            builder.append(nickname + (StringUtil.isEmpty(nickname) ? "" : "-") + participant.getName());
            builder.append("; ");
        }
        txtCurrentSpeakMember.setText("当前发言人: " + builder.toString());
    }

    @Override
    protected void onStart() {
        super.onStart();

        adjustSheetLayout();

        // Runs on every start, and the allLoaded guard in loadMembers stops a reload once every
        // page has been fetched.
        loadMembers();
    }

    /**
     * Requests rows queryOffset to queryOffset + pageSize, e.g. 0 and 20 first, then 20 and 40
     * after a full page. Success passes the rows to showMembers, and failure only clears the
     * progress text and logs the code.
     */
    public void loadMembers() {

        if (allLoaded) {
            return;
        }

        progressHandler.showProgressMessage("正在加载数据");

        MHCore.getInstance().getConferenceService().queryParticipants(
            conference,
            queryOffset,
            queryOffset + pageSize,
            null,
            null,
            null,
            false, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
                @Override
                public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                    // Set even when result is null. A null result leaves queryOffset unchanged, so
                    // the next call asks for the same range.
                    dataLoaded = true;
                    progressHandler.clearProgressWithMessage("");
                    if(result != null){
                        List<IMHParticipant> participants = result.participants;
                        showMembers(participants);
                        queryOffset += result.participants.size();
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable Types.Ignored data) {
                    progressHandler.clearProgressWithMessage("加载失败");
                    MxLog.warn(errCode);
                }
            });

    }

    /**
     * Any pending end-of-paging timer is disposed first, so only the newest page's timer can end
     * paging. A null or empty list marks paging finished and rebuilds the wrapper without a
     * load-more view. Otherwise the rows are appended and the adapter is rebuilt with the loading
     * row.
     */
    private void showMembers(List<IMHParticipant> participants) {
        if (timerDisposable != null && !timerDisposable.isDisposed()) {
            timerDisposable.dispose();
        }
        if (participants == null || participants.size() == 0) {
            allLoaded = true;
            adapter = new ConfMemberAdapter(allMembers);
            loadMoreWrapper = new LoadMoreWrapper<>(adapter);
            loadMoreWrapper.setOnLoadMoreListener(this);
            loadMoreWrapper.setOnLoadMoreListener(this);
            recyclerMembers.setAdapter(loadMoreWrapper);
            loadMoreWrapper.notifyDataSetChanged();
            recyclerMembers.scrollToPosition(allMembers.size()-1);
            return;
        }

        // Index of the last row before this page, so the list scrolls to where the new rows begin.
        int lastPos = allMembers.size()-1;
        for (IMHParticipant participant : participants) {
            allMembers.add(new ConfMemberStatusBean(participant));
        }

        adapter = new ConfMemberAdapter(allMembers);
        loadMoreWrapper = new LoadMoreWrapper<>(adapter);
        loadMoreWrapper.setLoadMoreView(R.layout.item_load_more_doing);
        loadMoreWrapper.setOnLoadMoreListener(this);
        recyclerMembers.setAdapter(loadMoreWrapper);
        loadMoreWrapper.notifyDataSetChanged();
        recyclerMembers.scrollToPosition(lastPos);
        //需要设置定时器。如果5秒钟之内也没有更多数据了，则不显示

        timerDisposable = Observable.timer(5L, TimeUnit.SECONDS)
            .observeOn(AndroidSchedulers.mainThread())
            .doOnComplete(this::showEmptyMembers)
            .doOnError(MxLog::info)
            .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((BaseActivity) context)))
            .subscribe();
    }

    /**
     * Method-reference target for the timer's completion. It reuses the empty-page branch of
     * showMembers.
     */
    final void showEmptyMembers() throws Exception {
        showMembers(null);
    }

    /**
     * Pages are only requested while the all-members tab is selected, because the other tabs show
     * plain adapters without paging.
     */
    @Override
    public void onLoadMore() {
        if (rbAllMember.isChecked()) {
            loadMembers();
        }
    }

    /**
     * Reacts only to the button that became checked, and only after the first page has loaded. The
     * search tab swaps the tab row for the search field, and the results appear once text is
     * typed.
     */
    @OnCheckedChanged(
            {R.id.rb_all_member, R.id.rb_current_member, R.id.rb_search})
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        if (!checked) {
            return;
        }
        if(!dataLoaded){
            return;
        }
        switch (button.getId()) {
            case R.id.rb_all_member:
                vLineBottomAllMember.setVisibility(View.VISIBLE);
                vLineBottomCurrentMember.setVisibility(View.INVISIBLE);
                showAllMembers();
                break;
            case R.id.rb_current_member:
                vLineBottomAllMember.setVisibility(View.INVISIBLE);
                vLineBottomCurrentMember.setVisibility(View.VISIBLE);
                showCurrentMembers();
                break;
            case R.id.rb_search:
                vLineBottomAllMember.setVisibility(View.INVISIBLE);
                vLineBottomCurrentMember.setVisibility(View.INVISIBLE);
                laySearch.setVisibility(View.VISIBLE);
                rgroupShowMemberRange.setVisibility(View.INVISIBLE);
                break;
        }
    }

    /**
     * Runs after each edit of the search field. Unchecking rbAllMember first makes the later
     * setChecked(true) a real state change, so onCheckedChanged fires and the full list comes back
     * when the text is emptied.
     */
    @OnTextChanged(
            value = R.id.edit_scan_member,
            callback = OnTextChanged.Callback.AFTER_TEXT_CHANGED)
    public void onTextChanged(Editable editable) {

        rbAllMember.setChecked(false);

        // Any query still in flight is disposed first, also when the text is cleared, because
        // showSearchResults would otherwise replace the list with its stale rows.
        if (searchDisposable != null && !searchDisposable.isDisposed()) {
            searchDisposable.dispose();
        }

        if (editable == null || StringUtil.isEmpty(editable.toString())) {
            rbAllMember.setChecked(true);
            return;
        }
        // Cleared before each query, because showSearchResults only adds.
        searchResults.clear();

        // A null Single means no group to search (empty input was handled above), so nothing is
        // queried and the list stays as it is.
        Single<List<MHIContact>> contactsSingle = searchContacts(editable.toString());
        if (contactsSingle == null) {
            return;
        }

        // Matching contacts are turned into participants, and the progress runs from subscription
        // until the chain ends either way. The work runs on the IO scheduler and the results
        // arrive on the main thread. Errors are only logged.
        searchDisposable = contactsSingle.flatMap((list) -> queryByContacts(list)).doOnSubscribe(
                Functions.actionConsumer(((BaseActivity) context).startProgressAction("", "正在加载数据，请稍候...")))
                .doFinally(((BaseActivity) context).stopProgressAction("", null))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .as(AutoDispose.autoDisposable(AndroidLifecycleScopeProvider.from((BaseActivity) context)))
                .subscribe(this::showSearchResults, error -> MxLog.info("error ", error));
    }

    /**
     * Shown with a plain adapter, so no load-more row appears and onLoadMore is not involved.
     */
    final void showSearchResults(List participants) throws Exception {
        for (IMHParticipant participant : (List<IMHParticipant>) participants) {
            MxLog.info("search result ", " participant: ", participant);
            searchResults.add(new ConfMemberStatusBean(participant));
        }
        adapter = new ConfMemberAdapter(searchResults);
        recyclerMembers.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * Wraps the callback-based query so it can be chained after the contact search.
     */
    private Single<List<IMHParticipant>> queryByContacts(List<MHIContact> contacts) {
        return Single.create((SingleEmitter<List<IMHParticipant>> emitter) -> queryParticipantsForContacts(contacts, emitter));
    }

    /**
     * Failure and an empty or null reply both emit an empty list, so the search Single always
     * succeeds and an unmatched search shows an empty list.
     */
    private void queryParticipantsForContacts(List contacts, SingleEmitter<List<IMHParticipant>> emitter) throws Exception {
        MHCore.getInstance().getConferenceService().queryParticipantsByUid(conference, contacts, false,
            new MHOperationCallback<List<IMHParticipant>, Types.Ignored>() {
                @Override
                public void onSuccess(@Nullable List<IMHParticipant> participants) {
                    if(participants == null || participants.isEmpty()){
                        emitter.onSuccess(Lists.newArrayList());
                    }else {
                        emitter.onSuccess(participants);
                    }
                }

                @Override
                public void onFailure(int errCode, @Nullable Types.Ignored data) {
                    emitter.onSuccess(Lists.newArrayList());
                }
            });
    }



    /**
     * Cancelling search restores the tab row and re-checks the all-members tab, which shows
     * allMembers again through onCheckedChanged.
     */
    @OnClick({R.id.image_add_member, R.id.txt_cancel_search})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.txt_cancel_search:
                laySearch.setVisibility(View.INVISIBLE);
                rgroupShowMemberRange.setVisibility(View.VISIBLE);
                rbAllMember.setChecked(true);
                break;
            case R.id.image_add_member:
                onAddMember();
                break;
        }
    }

    /**
     * Returns null when the input is empty or the conference has no group. Callers must skip those
     * cases.
     */
    protected Single<List<MHIContact>> searchContacts(String input) {
        if (TextUtils.isEmpty(input)) {
            return null;
        }
        // Only the query is uppercased, so the plain substring test in matchesName compares the
        // name as stored with the uppercased query.
        String queryUpper = input.toUpperCase(Locale.getDefault());

        if(conference.getGroup() != null){

            // Filters the group's member stream by name and collects the matches into one list,
            // emitted when the stream completes.
            return conference.getGroup().observeMembers()
                    .filter((c) -> matchesContact(queryUpper, c))
                    .toList();
        }
        return null;
    }

    private boolean matchesContact(String query, MHIContact c) throws Exception {
        String contactName = c.getName();
        MxLog.info("---20200622  name:",contactName);
        boolean nameMatches = matchesName(contactName, query);
        return nameMatches;
    }

    /**
     * A contact matches when the name contains the query, when its pinyin initials start with the
     * query, or when its full pinyin contains it. The checks run in that order and stop at the
     * first hit, and an empty name never matches.
     */
    private boolean matchesName(String name, String query) {
        if(StringUtil.isEmpty(name)){
            return false;
        }
        if (name.indexOf(query) != -1) {
            MxLog.info("---20200622  filter true  name:",name);
            return true;
        }

        String headChar = PinyinUtils.getInitials(name);
        if (headChar.startsWith(query)) {
            MxLog.info("---20200622  filter true  headChar:", headChar);
            return true;
        }

        String namePinyin = PinyinUtils.toPinyin(name);
        if (namePinyin.contains(query)){
            MxLog.info("---20200622  filter true  headChar:", headChar);
            return true;
        }
        return false;
    }

    /**
     * Does nothing while allMembers is empty. The loading row is added only while paging is
     * unfinished, so a finished list shows no spinner.
     */
    private void showAllMembers() {
        if (allMembers.size() > 0) {
            adapter = new ConfMemberAdapter(allMembers);
            loadMoreWrapper = new LoadMoreWrapper<>(adapter);
            if (!allLoaded) {
                loadMoreWrapper.setLoadMoreView(R.layout.item_load_more_doing);
            }
            loadMoreWrapper.setOnLoadMoreListener(this);
            recyclerMembers.setAdapter(loadMoreWrapper);
            loadMoreWrapper.notifyDataSetChanged();
        }
    }

    /**
     * Built from the main fragment's member views only while the list is empty. Later calls reuse
     * that first snapshot, and views without a participant are skipped.
     */
    private void showCurrentMembers() {
        if (currentMembers.size() <= 0) {
            for (MHMemberCommonView fragment : mainFragment.getMemberViews()) {
                if (fragment.getParticipant() != null) {
                    currentMembers.add(new ConfMemberStatusBean(fragment.getParticipant()));
                }
            }
        }
        adapter = new ConfMemberAdapter(currentMembers);
        recyclerMembers.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    /**
     * For a group conference it opens the group member picker with the group id. For a
     * point-to-point call it opens the contact picker with the caller's id and the peer's id,
     * which stays 0 without a session contact. Either result goes to hostFragment with request
     * code 0, and other conferences do nothing.
     */
    private void onAddMember() {

        MHIGroup group = conference.getGroup();
        if(group != null){
            Intent intent = new Intent(context, NewGroupAddMembersActivity.class);
            intent.putExtra(Constants.EXTRA_GROUP_ID, group.getId());
            hostFragment.startActivityForResult(intent, 0);
        }else if(conference.isTypeP2p()){
            MHISession session = conference.getSession();
            long[] contactsId = new long[2];
            contactsId[0] = ContactUtil.getMyId();
            if(session != null && session.getContact() != null){
                contactsId[1] = session.getContactId();
            }
            Intent intent = new Intent(context, NewContactSelectActivity.class);
            intent.putExtra(Constants.EXTRA_CONTACT_IDS, contactsId);
            hostFragment.startActivityForResult(intent, 0);
        }
    }

    /**
     * Unregisters the watcher added in onCreate before closing, so events stop updating views of a
     * closed dialog.
     */
    @Override
    public void dismiss() {
        conference.removeWatcher(confWatcher);

        super.dismiss();
    }

    /**
     * Holds the given list itself rather than a copy, so rows appended to allMembers show after
     * the next notify.
     */
    class ConfMemberAdapter extends RecyclerView.Adapter<ConfMemberDialog.ViewHolder> {

        List<ConfMemberStatusBean> items = new ArrayList<>();

        public ConfMemberAdapter(@NonNull List<ConfMemberStatusBean> items) {
            this.items = items;
        }

        @NonNull
        @Override
        public ConfMemberDialog.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_conf_member_status, parent, false);
            return new ConfMemberDialog.ViewHolder(view);
        }

        /**
         * The label is the name plus a bracketed suffix for the local user and the chairman, e.g.
         * a chairman row reads "name(主席)". Tapping any row opens the control dialog for that
         * participant.
         */
        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {

            ConfMemberStatusBean bean = items.get(position);

            holder.bindStatus(bean);
            holder.layoutRoot.setOnClickListener(v -> showControlDialog(bean, v));

            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(items.get(position).name);
            if (bean.myself || bean.chairman) {

                stringBuilder.append("(");
                stringBuilder.append(bean.myself ? "我" : "");
                stringBuilder.append(bean.myself ? "," : "");
                stringBuilder.append(bean.chairman ? "主席" : "");
                stringBuilder.append(")");

            }
            holder.txtName.setText(stringBuilder.toString());

        }

        private void showControlDialog(ConfMemberStatusBean bean, View v) {
            new ConfMemberControlDialog(context, ConfMemberDialog.this,
                    bean.participant, conference, infoModel, controlModel).show();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

    }

    /**
     * Snapshot of a participant's state taken when the row is built. It is not refreshed by later
     * conference events.
     */
    class ConfMemberStatusBean {
        String    name;
        boolean   myself;
        boolean   chairman;
        boolean   locked;
        boolean   top;
        boolean   muted;
        boolean   handRaised;
        boolean   inConf;
        IMHParticipant participant;

        public ConfMemberStatusBean(IMHParticipant participant) {
            this.participant = participant;
            this.name = participant.getName();
            this.inConf = participant.isInConf();
            IMHParticipant chairman = conference.getChairman();
            if(chairman != null){
                // Compared by member id, and the flag stays false when the conference has no
                // chairman.
                this.chairman = (chairman.getMemberId() == participant.getMemberId());
            }
            this.myself = participant.isMyself();
            List<Long> locks = conference.getLayoutControlLockedList();
            // Locked-list entries are member ids compared with the participant's user id parsed as
            // a long, so a non-numeric user id throws NumberFormatException.
            for (Long memberId : locks) {
                if (memberId == Long.parseLong(participant.getUserId())) {
                    locked = true;
                }
            }
            // Always false here, so the top icon is never shown.
            top = false;
            muted = participant.isMute();
            handRaised = participant.isAppliedFloor();
        }


    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.layout_root)
        View      layoutRoot;
        @BindView(R.id.txt_name)
        TextView  txtName;
        @BindView(R.id.txt_offline)
        TextView  txtOffline;
        @BindView(R.id.iv_status_speak)
        CheckBox checkBoxMute;
        @BindView(R.id.iv_status_hand)
        ImageView imageStatusHand;
        @BindView(R.id.iv_status_lock)
        ImageView imageLock;
        @BindView(R.id.iv_status_top)
        ImageView imageTop;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Every branch sets the visibility of each status view, because recycled holders keep the
         * previous row's state. Offline members show only the offline label, and in-conference
         * members show the mute box plus icons for hand, lock and top.
         */
        protected void bindStatus(ConfMemberStatusBean bean) {
            if(!bean.inConf){
                txtOffline.setVisibility(View.VISIBLE);

                checkBoxMute.setVisibility(View.GONE);
                imageStatusHand.setVisibility(View.GONE);
                imageLock.setVisibility(View.GONE);
                imageTop.setVisibility(View.GONE);

                return;
            }

            txtOffline.setVisibility(View.GONE);

            checkBoxMute.setVisibility(View.VISIBLE);
            checkBoxMute.setChecked(bean.muted);

            imageStatusHand.setVisibility(bean.handRaised ? View.VISIBLE : View.GONE);
            imageLock.setVisibility(bean.locked ? View.VISIBLE : View.GONE);
            imageTop.setVisibility(bean.top ? View.VISIBLE : View.GONE);
        }



    }
}
