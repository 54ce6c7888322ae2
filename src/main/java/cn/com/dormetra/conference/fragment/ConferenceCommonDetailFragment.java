/*
 * Runs the member-grid part of a conference screen: it sizes a paged grid of member cells to the
 * member count, asks the conference model to stream video only for visible chairman or speaking
 * members, and opens a per-member action menu. TV devices use memberGrid with remote-control
 * focus, page indicators and a filter drawer, while other devices use phoneMemberGrid, and nearly
 * every method branches on that choice. EventBus events, grid callbacks and activity results all
 * lead into the same few refresh paths: updateMemberGrid, refreshMemberGrid and
 * refreshMemberViews. Most handlers stop while the fragment is inactive, which is also the case
 * while a member is enlarged. Filtering runs from enterFilterMode through selection to applyFilter
 * or clearFilter, saving ids in the container and the model and sending them to a remote
 * controller when one is active.
 */
package cn.com.dormetra.conference.fragment;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.dormetra.base.ModuleBaseActivity;
import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.model.MHConferenceControlModel;
import cn.com.dormetra.model.MHConferenceControlModelFactory;
import cn.com.dormetra.model.MHConferenceDetailModel;
import cn.com.dormetra.model.MHConferenceModel;
import cn.com.dormetra.model.MHConferenceModelFactory;
import cn.com.dormetra.phonecall.ConfControlLocal;
import cn.com.dormetra.util.Constants;
import cn.com.dormetra.util.DensityUtil;
import cn.com.dormetra.util.DialogUtil;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.util.WidgetUtil;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberGridView;
import cn.com.dormetra.widget.confMemberView.phone.MHPhoneMemberGridView;
import cn.com.dormetra.widget.menuView.MxConfMemberMenuView;
import cn.com.dormetra.widget.menuView.MxMenuView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.HdmiOut2PollMember;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.ContactUtil;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.newtork.push.IMHPushService;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.StringResourceUtil;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.jetbrains.annotations.Contract;
import org.linphone.LinphoneManager;
import org.linphone.MHLinphonePreference;
import org.linphone.core.LinphoneCore;

/**
 * 會議界面裡4方格顯示
 */
public abstract class ConferenceCommonDetailFragment<T extends Activity & ConferenceScreenFragment.IFragmentContainer& ConferenceScreenFragment.ISupportFilter > extends ConferenceScreenFragment<T>{
    /**
     * Set in onCreateView from conferenceInfoModel; several handlers below return early while it
     * is null.
     */
    protected IMHConference conference;
    /**
     * Looked up by conference id in onCreate; it supplies participants, stream layout, locks and
     * the filter selection for everything below.
     */
    protected @Nullable IMHConferenceInfoModel conferenceInfoModel;
    /**
     * Built in onCreateView around the info model and released in onDestroy.
     */
    protected MHConferenceDetailModel conferenceDetailModel;
    /**4方格的View*/
    protected MHMemberGridView memberGrid;
    /**
     * Used instead of memberGrid when the device is not a TV; each isTv branch below picks one of
     * the two grids.
     */
    protected MHPhoneMemberGridView phoneMemberGrid;
    /**8分屏右邊的浮動的指引*/
    protected ImageView floatSighImage;
    /**8分屏時的頁面UP指引圖欄*/
    protected ImageView pageUpIndicator;
    /**8分屏時的頁面DOWN指引圖欄*/
    protected ImageView pageDownIndicator;
    /**搜尋聯絡人按鈕*/
    protected View searchContactView;
    /**非全屏狀態會控選單*/
    protected MxConfMemberMenuView memberMenuView;
    /**頁面指引的文字*/
    protected TextView pageInfoText;
    /**
     * Fetched per conference id in onCreate; it sends grid paging and filter commands and reports
     * whether remote control is active.
     */
    protected MHConferenceControlModel conferenceControlModel;

    /**
     * Made visible only in TV filter mode; focus entering or leaving it slides filterDrawer in or
     * out.
     */
    protected View filterContainer;
    protected View filterDrawer;
    /**
     * Shows how many members are checked so far, as written by updateSelectedCount.
     */
    protected TextView filterSelectInfoText;
    /**過濾從通訊錄選*/
    protected View filterSelectFromAddressBookView;
    /**進入全屏模式需要的佈局*/
    protected RelativeLayout enlargeLayoutContainer;
    /**進入全屏模式需要的Fragment*/
    protected ConferenceEnlargeFragment enlargeFragment;
    /**被全屏的成員*/
    protected IMHParticipant enlargedParticipant;
    protected View filterDrawerKnob;
    /**
     * These buttons are cached here, but the TV click handlers in initData are bound by looking
     * the same ids up again on the root.
     */
    protected Button filterSelectAllButton;
    protected Button filterApplyButton;
    protected Button filterExitButton;
    protected Button filterClearButton;
    /**儲存當前的會議模式*/
    private boolean enlargeMode;

    /**
     * Only enlargeParticipant and onHide change this flag.
     */
    protected void setEnlargeMode(boolean enlargeMode) {
        this.enlargeMode = enlargeMode;
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The arguments must carry a conferenceId; both models are keyed by it, so one fragment
        // serves one conference.
        String conferenceId = getArguments().getString("conferenceId");
        //初始化操作會議的Model
        conferenceInfoModel = MHConferenceModelFactory.getInstance().getInfoModel(conferenceId);
        conferenceControlModel=  MHConferenceControlModelFactory.getControlModel(conferenceId);

    }

    @Override
   public int getLayoutId() {
        return R.layout.stub_conf_detail_screen;
    }

    @Override
    public void initViews(View root) {
        // Caches each view once so handlers can reach them without further lookups; memberGrid
        // serves TV devices and phoneMemberGrid the others, as the isTv branches decide.
        memberGrid = (MHMemberGridView) root.findViewById(R.id.conf_detail_screen_4_grid);
        phoneMemberGrid = (MHPhoneMemberGridView) root.findViewById(R.id.member_grid_pager);
        floatSighImage = (ImageView) root.findViewById(R.id.floatSigh);
        pageUpIndicator = (ImageView) root.findViewById(R.id.ivPageIndicatorUp);
        pageDownIndicator = (ImageView) root.findViewById(R.id.ivPageIndicatorDown);
        searchContactView = root.findViewById(R.id.toSearchContact);
        memberMenuView = (MxConfMemberMenuView) root.findViewById(R.id.confMemberMenuView);
        pageInfoText = (TextView) root.findViewById(R.id.current_page_info_iv);
        filterContainer=root.findViewById(R.id.filter_container);
        filterDrawer=root.findViewById(R.id.filter_drawer);
        filterSelectInfoText=(TextView)root.findViewById(R.id.filter_select_info_text);
        filterSelectFromAddressBookView=root.findViewById(R.id.filter_select_from_address_book);
        enlargeLayoutContainer=(RelativeLayout)root.findViewById(R.id.enlargeLayoutFragmentContainer);
        filterDrawerKnob=root.findViewById(R.id.filter_drawer_knob);
        filterSelectAllButton=(Button)root.findViewById(R.id.filter_select_all);
        filterApplyButton=(Button)root.findViewById(R.id.filter_apply);
        filterExitButton=(Button)root.findViewById(R.id.filter_exit);
        filterClearButton=(Button)root.findViewById(R.id.filter_clear);
    }

    @Override
    public void initData(Activity activity, View root) {
        // Only TV builds get these click handlers, and each just forwards to the navigation or
        // filter method with the same purpose.
        if (MHConstants.isTv()) {
            // 遙控器操作時才綁定下面的點擊事件
            root.findViewById(R.id.toSearchContact).setOnClickListener(ConferenceCommonDetailFragment.this::onSearchContactClick);
            root.findViewById(R.id.ivPageIndicatorUp).setOnClickListener(ConferenceCommonDetailFragment.this::onPageUpClick);
            root.findViewById(R.id.ivPageIndicatorDown).setOnClickListener(ConferenceCommonDetailFragment.this::onPageDownClick);
            root.findViewById(R.id.filter_select_from_address_book).setOnClickListener(ConferenceCommonDetailFragment.this::onAddressBookSelectClick);
            root.findViewById(R.id.filter_select_all).setOnClickListener(ConferenceCommonDetailFragment.this::onSelectAllClick);
            root.findViewById(R.id.filter_clear).setOnClickListener(ConferenceCommonDetailFragment.this::onFilterClearClick);


            root.findViewById(R.id.filter_apply).setOnClickListener(this::onFilterApplyClick);
            root.findViewById(R.id.filter_exit).setOnClickListener(this::onFilterExitClick);
        }
    }
    /**8分屏下一頁*/
    final void onPageDownClick(View view) {
        // All three navigation handlers feed into onNavigationClick, which tells them apart by
        // view id.
        onNavigationClick(view);
    }

    /**8分屏上一頁*/
    final void onPageUpClick(View view) {
        onNavigationClick(view);
    }
    /**新增入會員*/
    final void onSearchContactClick(View view) {
        onNavigationClick(view);
    }
    /**通訊錄選擇*/
    final void onAddressBookSelectClick(View view) {
        openContactSelection();
    }
    /**全選*/
    final void onSelectAllClick(View view) {
        selectAllMembers();
    }
    /**清除過濾*/
    final void onFilterClearClick(View view) {
        clearFilter();
    }
    /**過濾應用*/
    private void onFilterApplyClick(View view) {
        applyFilter();
    }
    /**離開過濾模式*/
    private void onFilterExitClick(View view) {
        exitFilterMode();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
        Bundle savedInstanceState) {
        // The base class inflates the layout; ButterKnife binding then runs on that same root.
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ButterKnife.bind(this, root);

        // conferenceInfoModel must be non-null at this point; the detail model wraps it and is
        // released in onDestroy.
        conference = conferenceInfoModel.getConference();
        conferenceDetailModel = new MHConferenceDetailModel(conferenceInfoModel);
        bindGridListeners();
        // When the main display is active, the outer layout can take focus, and a click on it
        // closes an open member menu.
        if (MHAppRuntimeInfo.isMainDisplayed()) {
            //讓外面的佈局可以取到焦點
            root.findViewById(R.id.conference_detail_fragment_layout).setFocusable(true);
            root.findViewById(R.id.conference_detail_fragment_layout).setFocusableInTouchMode(false);
            root.findViewById(R.id.conference_detail_fragment_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (memberMenuView!=null&&memberMenuView.isMenuVisible()){
                        memberMenuView.setMenuVisible(false);
                    }
                }
            });
        }
        return root;
    }

    /**
     * Wiring happens only on TV, so on other devices the grid's selection, click and paging
     * callbacks and the member menu stay unconnected.
     */
    private void bindGridListeners() {
        if (MHConstants.isTv()) {
            // 是遙控器控制
            searchContactView.setNextFocusDownId(R.id.conf_detail_screen_4_grid);
            memberGrid.setOnItemSelectedListener(onItemSelectedListener);
            memberGrid.setOnItemClickListener(onItemClickListener);
            memberGrid.setOnPageScrolledListener(onPageScrolledListener);

            // The centering flags are set once here; the anchor cell is chosen on each click in
            // onMemberCellClick.
            memberMenuView.setAlignCenterX(true);
            memberMenuView.setAlignCenterY(true);
            memberMenuView.setOnMenuItemClickListener(onMenuItemClickListener);
        }
    }

    /**
     * Rebuilds the grid for the current member count. It returns quietly when the container is
     * hidden, the fragment is inactive or a model is missing. refreshGridForCount recreates the
     * grid only when its shape changes; the count and the requested reset position are then passed
     * to the grid, and streams are requested again.
     */
    protected void updateMemberGrid(boolean force_refresh, Integer resetPosition) {
        if (!container.isVisible() || !active) {
            MxLog.debug("Activity not visible");
            return;
        }
        if (conferenceInfoModel == null || conference == null) {
            MxLog.warn("internal error");
            return;
        }
        MxLog.debug();
        int memberCount = conference.getMemberCount();

        // While PIP is shown, the grid is sized by the poll interval instead of the real member
        // count; for example, 20 members with an interval of 4 give a 2X2 grid.
        if (conferenceInfoModel.isShowingPip()) {
            memberCount = conferenceInfoModel.getPollInterval();
        }

        refreshGridForCount(memberCount);

        memberGrid.setHiCapMembersCount(memberCount, force_refresh, resetPosition);
        refreshMemberViews();
    }

    /**
     * Member count the grid was last built for; -1 means never built, which forces the first
     * refreshGridForCount call to set the grid up.
     */
    private int lastGridCount = -1;

    /**
     * Returns true only when the grid was set up again, either on the first call or when the count
     * moves to another shape: 4 to 5 switches 2X2 to 2X3 and returns true, while 7 to 9 stays 3X3
     * and returns false. An unchanged count returns false at once.
     */
    private boolean refreshGridForCount(int memberCount) {
        final boolean hasChanged;
        if (lastGridCount == memberCount) {
            return false;
        }
        if (lastGridCount == -1
                || getMemberGridType(lastGridCount) != getMemberGridType(memberCount)) {
            // The open menu is closed before setup so it is not left anchored to a cell of the old
            // layout.
            memberMenuView.setMenuVisible(false);

            assert conferenceInfoModel != null;
            // need to stop all previous streams in model
            conferenceInfoModel.applyStreamLayout(null, null, null);
            memberGrid.setup(container, getMemberGridType(memberCount), conference,
                conferenceInfoModel);
            hasChanged = true;
        } else {
            hasChanged = false;
        }
        // Recorded even when the shape is unchanged, so a later call with the same count takes the
        // early return.
        lastGridCount = memberCount;
        return hasChanged;
    }

    /**
     * 重新整理成員格子的內容
     */
    private void refreshMemberGrid() {
        MxLog.debug();
        // Reloads the cells in place on whichever grid this device uses, without changing the
        // grid's shape.
        if (!MHConstants.isTv()) {
            phoneMemberGrid.refreshParticipants();
        } else {
            memberGrid.refreshPage();
        }
    }

    /**
     * here we manage the video stream screen here thus we have to do it after any action taken<br/>
     * 1.主席及正在說話的人
     */
    public void refreshMemberViews() {
        // Returns early while inactive, which includes the time a member is enlarged.
        if (!active) {
            MxLog.debug("invisible");
            return;
        }
        MxLog.debug();
        // Only visible streams whose participant is chairman or currently speaking are passed on;
        // streams with no participant are skipped.
        Set<MHStreamDescription> visibleStreams = new HashSet<>();
        List<IMHParticipant> currentVideoParticipant = new ArrayList<>();

        List<MHStreamDescription> visibleList = new ArrayList<>();
        if (!MHConstants.isTv()) {
            visibleList.addAll(phoneMemberGrid.getStreamDescriptions());
        } else {
            visibleList.addAll(memberGrid.getStreamDescriptions());
        }
        //把主席及正在說話的成員的信息以及流的格式加入到集合visibleList
        for (MHStreamDescription visibleStream : visibleList) {
            IMHParticipant visibleParticipant = visibleStream.getParticipant();
            if (visibleParticipant == null) {
                continue;
            }
            if (conferenceInfoModel.isChairmanParticipant(visibleParticipant)
                    || conferenceInfoModel.isParticipantSpeaking(visibleParticipant)) {
                visibleStreams.add(visibleStream);
                currentVideoParticipant.add(visibleParticipant);
            }
        }

        // PIP is only a starting value: both branches replace it, choosing GRID_2X2 for up to 4
        // cells and GRID_3X3 otherwise, so a 6-cell grid still requests GRID_3X3.
        IMHConference.LayoutType type = IMHConference.LayoutType.PIP;
        if (!MHConstants.isTv()) {
            type =
                    (phoneMemberGrid.getItemCount() <= 4) ? IMHConference.LayoutType.GRID_2X2
                            : IMHConference.LayoutType.GRID_3X3;

        } else {
            type =
                    (memberGrid.getCellCount() <= 4) ? IMHConference.LayoutType.GRID_2X2
                            : IMHConference.LayoutType.GRID_3X3;
        }
        // The stream set and the participant list are built in the same loop, so they describe the
        // same members.
        conferenceInfoModel.applyStreamLayout(visibleStreams, type, currentVideoParticipant);
    }

    /**
     * Maps a count to a grid shape: up to 4 gives 2X2, 5 or 6 gives 2X3, and anything larger gives
     * 3X3; zero or negative counts also fall into 2X2.
     */
    @Contract(pure = true)
    private MHMemberGridView.GridType getMemberGridType(int memberCount) {
        if (memberCount <= 4) {
            return MHMemberGridView.GridType.Type_2X2;
        } else if (memberCount <= 6) {
            return MHMemberGridView.GridType.Type_2X3;
        } else {
            return MHMemberGridView.GridType.Type_3X3;
        }
    }

    /**使用者設定要用grid模式時，只會有兩種選擇，2*2或是3*3*/
    @Contract(pure = true)
    protected MHPhoneMemberGridView.GridType getPhoneGridType(int memberCount) {
        // A stored setting of 4 or 9 forces the shape; any other value falls back to the count,
        // where 5 members already give 3X3 because this grid type has no 2X3.
        int setting = MHAppPreference.getInstance().confDetailGridType.get();
        if (setting == 4) {
            return MHPhoneMemberGridView.GridType.Type_2X2;
        } else if (setting == 9) {
            return MHPhoneMemberGridView.GridType.Type_3X3;
        } else {
            if (memberCount <= 4) {
                return MHPhoneMemberGridView.GridType.Type_2X2;
            } else {
                return MHPhoneMemberGridView.GridType.Type_3X3;
            }
        }
    }

    /** update page indicators of tv app */
    private void updatePageIndicator(final int current) {
        // Non-TV devices have no page indicators, so nothing runs there.
        if (!MHConstants.isTv()) {
            return;
        }
        // The page text is posted to the main thread and reads the grid's own current page, not
        // the argument; on page 0 of 3 it shows 1/3.
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                if (memberGrid != null) {
                    pageInfoText.setText("当前页数:" + (memberGrid.getCurrentPage() + 1) + "/"
                            + memberGrid.getPageCount());
                }
            }
        });


        // Each page change counts as a touch and pushes back the moment hideFloatSighRunnable
        // hides the floating indicator.
        lastTouchTime = SystemClock.elapsedRealtime();
        // A page of -1 only shows the floating indicator and leaves the arrows and the indicator
        // position as they were.
        if (current == -1) {
            showFloatSigh();
            return;
        }

        // The up arrow hides on the first page and the down arrow on the last; with a single page
        // both hide.
        pageUpIndicator.setVisibility(current == 0 ? View.INVISIBLE : View.VISIBLE);
        pageDownIndicator.setVisibility(current == memberGrid.getPageCount() - 1 ? View.INVISIBLE
            : View.VISIBLE);

        if (memberGrid.getPageCount() == 1) {
            // 隐藏右边的指引图标
            floatSighImage.setVisibility(View.INVISIBLE);
        } else {
            // 呈现右边的指引图标
            int maxPageCount = memberGrid.getPageCount();
            if (maxPageCount == 0) {
                // in case of divide by zero
                return;
            }
            // The indicator moves along a 588 dp track that starts 88 dp from the top; each page
            // gets an equal slice of it.
            int LEN = 588;

            int space = LEN / maxPageCount;
            // 27 is the minimal height of the indicator
            if (space < 27) {
                space = 27;
            }

            ViewGroup.MarginLayoutParams layoutParams =
                    new ViewGroup.MarginLayoutParams(floatSighImage.getLayoutParams());
            // With 4 pages each slice is 588 / 4 = 147 dp, so page 2 sits at 88 + 2 * 147 = 382
            // dp.
            int topMargin = 88 + current * space;
            // Once slices hit the 27 dp floor (22 or more pages), the rest of the track is spread
            // over the gaps instead: with 30 pages, (588 - 27) / 29 = 19, so the last page sits at
            // 88 + 29 * 19 = 639 dp. This branch needs at least 22 pages, so the divisor is never
            // zero.
            if (space <= 27) {
                topMargin = 88 + current * ((LEN - space) / (maxPageCount - 1));
            }
            // All values so far are in dp and are converted to pixels only here; the right margin
            // is a fixed 40 dp.
            topMargin = DensityUtil.dp2px(topMargin);
            layoutParams.setMargins(0, topMargin, DensityUtil.dp2px(40.0F), 0);
            // The margins are carried into frame parameters whose height is the slice size and
            // whose gravity pins the indicator to the end edge.
            FrameLayout.LayoutParams frameParam = new FrameLayout.LayoutParams(layoutParams);
            // 27 is the minimal height of the indicator
            frameParam.height = DensityUtil.dp2px(space);
            frameParam.gravity = Gravity.END;
            floatSighImage.setLayoutParams(frameParam);

            showFloatSigh();
        }
    }

    /**
     * Elapsed-realtime stamp of the last page change; hideFloatSighRunnable reads it to decide
     * whether 3 seconds have passed.
     */
    private long lastTouchTime;

    /**
     * Shows the indicator and queues a hide check on the progress handler 3 seconds later;
     * repeated calls queue more checks, but each check hides only after 3 seconds with no page
     * change.
     */
    private void showFloatSigh() {
        ThreadUtil.postMain(new Runnable() {
            @Override
            public void run() {
                floatSighImage.setVisibility(View.VISIBLE);
            }
        });
        getProgressHandler().postDelayed(hideFloatSighRunnable, 3000L);
    }

    /**
     * Hides the indicator once more than 3000 ms have passed since lastTouchTime, and otherwise
     * re-posts itself for the remaining time: after a page change at 1000 ms, a check at 3000 ms
     * waits another 1000 ms.
     */
    private Runnable hideFloatSighRunnable = new Runnable() {
        @Override
        public void run() {
            long currentTime = SystemClock.elapsedRealtime();
            if (currentTime - lastTouchTime > 3000L) {
                // 超過3秒沒有點擊 則隱藏此圖片指示
                floatSighImage.setVisibility(View.INVISIBLE);
                // Removing pending posts of this runnable drops any duplicate checks queued by
                // repeated showFloatSigh calls.
                getProgressHandler().removeCallbacks(this);
            } else {
                // 繼續等待
                getProgressHandler().postDelayed(this, 3000L - (currentTime - lastTouchTime));
            }
        }
    };
    /**
     * Grid cell currently marked activated; setSelectedView keeps at most one cell in that state.
     */
    private View selectedView = null;

    /**
     * @param selectedView selected view in Grid
     */
    protected void setSelectedView(View selectedView) {
        // The previous cell is deactivated first, so switching cells or passing null never leaves
        // two cells highlighted.
        if (this.selectedView != null) {
            this.selectedView.setActivated(false);
        }
        this.selectedView = selectedView;
        if (this.selectedView != null) {
            selectedView.setActivated(true);
        }
    }

    /**
     * 各種按鍵處理
     */
    public void onNavigationClick(View view) {
        // Dispatches by view id. The search button opens the invite notice for the conference
        // group, if there is one. The arrows page the local grid only when the main display is
        // active, but they always send the matching grid command through the control model.
        int id = view.getId();
        if (id == R.id.toSearchContact) {
            MHIGroup group;
            if ((group = conference.getGroup()) != null) {
                showInviteNotice(group.getId());
            }
        } else if (id == R.id.ivPageIndicatorUp) {
            if (MHAppRuntimeInfo.isMainDisplayed()) {
                goToPreviousPage();
            }
            conferenceControlModel.sendControlCommand(ConfControlLocal.Command.CONF_GRID_UP, null);
        } else if (id == R.id.ivPageIndicatorDown) {
            if (MHAppRuntimeInfo.isMainDisplayed()) {
                goToNextPage();
            }
            conferenceControlModel.sendControlCommand(ConfControlLocal.Command.CONF_GRID_DOWN, null);
        }
    }

    /**
     * Pages hold 9 cells, and the target keeps the cell position of the current selection: on page
     * 2 with position 20 selected, the target is 9 + 20 % 9 = 11. On page 0 the target is negative
     * and the selection stays where it is.
     */
    public void goToPreviousPage() {
        if (!MHConstants.isTv()) {
            return;
        }
        int old = memberGrid.getSelectedPosition();
        int index = (memberGrid.getCurrentPage() - 1) * 9;
        if (index >= 0) {
            // With no selection, a negative position, the first cell of the target page is chosen.
            if (old >= 0) {
                index += old % 9;
            }
            memberGrid.setSelection(index);
        }
        // The member menu is closed after paging so it is not left anchored to a cell that has
        // scrolled away.
        if (memberMenuView != null) {
            memberMenuView.setMenuVisible(false);
        }
    }

    public void goToNextPage() {
        if (!MHConstants.isTv()) {
            return;
        }
        int old = memberGrid.getSelectedPosition();
        // The old column offset (old % 9) is added and the result is clamped to the last participant.
        // For example, on page 0 at position 2 the target is 9 + 2 = 11.
        int index = (memberGrid.getCurrentPage() + 1) * 9;
        if (index >= 0) {
            if (old >= 0) {
                index += old % 9;
            }
            // With 10 participants, the target 11 from the example above becomes 9.
            index =
                    (index > memberGrid.getParticipantCount() - 1) ? memberGrid.getParticipantCount() - 1
                            : index;
            memberGrid.setSelection(index);
        }
        if (memberMenuView != null) {
            memberMenuView.setMenuVisible(false);
        }
    }

    /**
     * Subclasses show how a member is invited to the given group; it is called only when the
     * conference has a group.
     */
    protected abstract void showInviteNotice(String groupId);

    /**
     * Click the cell in member grid.
     */
    protected void onMemberCellClick(MHMemberGridView.CellHolder cellInfo, int page, int index) {
        /*獲取當前頁被選中的成員*/
        final IMHParticipant participant = memberGrid.getParticipant(page, index);
        // A cell with no participant ends the click without selecting anything.
        if (participant == null) {
            return;
        }
        MHMemberCommonView commonView = memberGrid.getMemberView(page, index);

        // The cell is highlighted even when no menu follows, as for P2P conferences or a missing
        // model.
        setSelectedView(cellInfo.view);

        if (conference == null || conference.isTypeP2p() || conferenceInfoModel == null) {
            return;
        }

        // A participant missing from the model's list has left: the user is told, and the grid is
        // rebuilt from page 0 instead of opening a menu.
        if (!conferenceInfoModel.getParticipants().contains(participant)) {
            WidgetUtil.showToast("此成员已离开"
                    + StringResourceUtil.getInstance().getGroupString(R.string.mx_group_name,
                    conference.getGroup()) + "。"
                    + "已为您刷新最新"+StringResourceUtil.getInstance().getString2(R.string.mx_meeting_name)+"成员");
            updateMemberGrid(true, 0);
            return;
        }

        /*成員是否在會議中*/
        final boolean isInConf = participant.isInConf();
        final boolean isGrabed = conferenceInfoModel.isParticipantLocked(participant);
        /*是否為主席*/
        final boolean imChairman = conference.imChairman();
        /*成員是否靜音*/
        final boolean isMute = participant.isMute();
        /*主席是否有控制權*/
        boolean chairControl = conference.isChairControl();

        // The menu is reset and each item's visibility is worked out again on every click, so
        // nothing carries over from the member clicked before.
        memberMenuView.resetItems();
        memberMenuView.disabledItem.setVisible(false);

        // A reference comparison: the member counts as taking attendance only if the conference
        // returns this same participant object.
        boolean isTakeAttendance = (conference.getTakeAttendance() == participant);

        /** 沒有舉手条的情况 Begin */
        memberMenuView.rollCallItem.setVisible(imChairman && isInConf && !isTakeAttendance);

        // Roll call and cancel roll call exclude each other and both need the user to be chairman
        // and the member to be in the conference; the floor items stay hidden outside course
        // conferences.
        memberMenuView.cancelRollCallItem.setVisible(imChairman && isInConf && isTakeAttendance);

        memberMenuView.allowFloorItem.setVisible(false);

        memberMenuView.cancelFloorItem.setVisible(false);

        /** 沒有舉手条的情况 End */

        if (conference.isCourseConf()) {// 是课程会议
            // In a course conference a raised hand changes the choice: a member in
            // applyFloorMemberIds is offered allow-floor instead of roll call, and the cancel
            // offer becomes cancel-floor when this member was the last one allowed to speak after
            // raising a hand.
            Set<Integer> applyFloorMemberIds = conference.getApplyFloorMemberIds();
            boolean isApplyFloor = false;
            if (applyFloorMemberIds != null && applyFloorMemberIds.size() > 0 && participant != null) {
                if (applyFloorMemberIds.contains(participant.getMemberId())) {
                    isApplyFloor = true;
                }
            }
            boolean isLastApplayFloor = false;
            // Matched by contact id, unlike the attendance check above, which compares object
            // references.
            if ((conference.getLastApplayFloorAndAllowSpeak() != null)
                    && (conference.getLastApplayFloorAndAllowSpeak()
                    .getContactId() == participant.getContactId())) {
                isLastApplayFloor = true;
            }

            // 添加举手优先权

            memberMenuView.rollCallItem.setVisible(imChairman && isInConf && !isTakeAttendance && !isApplyFloor);

            memberMenuView.allowFloorItem.setVisible(imChairman && isInConf && !isTakeAttendance && isApplyFloor);

            memberMenuView.cancelRollCallItem.setVisible(imChairman && isInConf && isTakeAttendance && !isLastApplayFloor);

            memberMenuView.cancelFloorItem.setVisible(imChairman && isInConf && isTakeAttendance && isLastApplayFloor);

        }

        /*遥控设备*/
        if (MHAppPreference.getInstance().showMirrorControlMenu.get()) {
            memberMenuView.remoteControlItem.setVisible(true);
        } else {
            memberMenuView.remoteControlItem.setVisible(false);
        }

        // bChairCtrl below is true when the user is chairman, the chairman is absent, or chairman
        // control is off; for example, a non-chairman may still mute others while the chairman is
        // not in the conference.
        final IMHParticipant chairman = conference.getChairman();
        boolean isChairmanInConf = (chairman != null && chairman.isInConf());

        // 主席不在会议中或者主席没有锁定权限
        boolean bChairCtrl =
                imChairman || !isChairmanInConf || !chairControl;

        // At most one of mute and unmute shows, following the member's current mute state.
        memberMenuView.muteItem.setVisible(isInConf && bChairCtrl && !participant.isMute());

        memberMenuView.unmuteItem.setVisible(isInConf && bChairCtrl && participant.isMute());

        // On the user's own cell the self mute pair follows the local microphone; other members
        // get invite when absent, and remove when present and bChairCtrl allows it.
        if (participant.isMyself()) {
            boolean muteByUser = conferenceModel.isMicMuted();

            memberMenuView.muteSelfItem.setVisible(!muteByUser);

            memberMenuView.unmuteSelfItem.setVisible(muteByUser);
        } else {
            memberMenuView.inviteItem.setVisible(!isInConf);

            memberMenuView.removeItem.setVisible((isInConf && bChairCtrl));
        }

        // Lock and unlock are offered for every member and mirror the model's lock state.
        memberMenuView.lockItem.setVisible(!isGrabed);

        memberMenuView.unlockItem.setVisible(isGrabed);

        /*圖傳的隱藏菜單*/
        if (MHAppRuntimeInfo.getCurrentDevice().hasHdmi2Output()
                && MHAppPreference.getInstance().enableHdmi2Poll.get()) {
            // The second HDMI output items appear only on devices with that output and with
            // polling enabled; the PPT flag says whether the cell shows a shared presentation.
            boolean isCurrentHdmi2 =
                    conference.isCurrentHdmi2(participant,
                            (commonView.getLevel() == MHStreamDescription.LevelEnum.PPT));
            memberMenuView.hdmi2LiveItem.setVisible(!isCurrentHdmi2 && participant.isInConf());
            // Sending the user's own stream to the output is offered only when the clicked member
            // is already on it and is not the user.
            memberMenuView.hdmi2SelfItem.setVisible(isCurrentHdmi2 && (conferenceInfoModel
                    .getSelfParticipant() != participant));
            boolean isParticipantInList =
                    conferenceInfoModel.isParticipantInList(participant,
                            (commonView.getLevel() == MHStreamDescription.LevelEnum.PPT));
            memberMenuView.addHdmi2PollItem.setVisible(!isParticipantInList);
            memberMenuView.removeHdmi2PollItem.setVisible(isParticipantInList);
        }

        memberMenuView.fullScreenItem.setVisible(true);

        // The model decides whether member control is shown and reports it through this callback.
        if (conferenceInfoModel != null) {
            conferenceInfoModel.showRemoteControlMenu(participant,
                    new IMHConferenceInfoModel.IsShowRemoteControlMenuView() {
                        @Override
                        public void onVisibilityChanged(boolean isControllerd) {
                            memberMenuView.memberControlItem.setVisible(isControllerd);
                        }
                    });
        }

        // 是宫格图并且不是主席也不是主讲时隐藏菜单
        if (isGridLayoutEnabled()
                && (!imChairman && !conference.imMainClass())) {
            // In grid product mode, members who are neither chairman nor main speaker lose member
            // control, roll call, invite, remove, and mute of others; self mute stays.
            memberMenuView.memberControlItem.setVisible(false);
            memberMenuView.rollCallItem.setVisible(false);
            memberMenuView.cancelRollCallItem.setVisible(false);
            if (!participant.isMyself()) {
                memberMenuView.muteItem.setVisible(false);
                memberMenuView.unmuteItem.setVisible(false);
            }
            memberMenuView.memberControlItem.setVisible(false);
            memberMenuView.inviteItem.setVisible(false);
            memberMenuView.removeItem.setVisible(false);

        }

        // The menu is anchored to the clicked cell, then shown, and its 5 second auto-hide timer
        // restarts.
        memberMenuView.setLocationBaseView(cellInfo.view);

        memberMenuView.setMenuVisible(true);
        resetProgressTimer();
    }

    /**
     * Registered only on TV in bindGridListeners; forwards the clicked cell to onMemberCellClick.
     */
    private MHMemberGridView.OnItemClickListener onItemClickListener = new MHMemberGridView.OnItemClickListener() {
        @Override
        public void onItemClick(MHMemberGridView container,  MHMemberGridView.CellHolder holder,int page, int cellIndex) {
            onMemberCellClick(holder, page, cellIndex);
        }
    };

    /**
     * Keeps the highlighted cell in step with grid selection; clearing the selection removes the
     * highlight.
     */
    private MHMemberGridView.OnItemSelectedListener onItemSelectedListener = new MHMemberGridView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(MHMemberGridView container , View view, int page, int cellIndex) {
            setSelectedView(view);
        }

        @Override
        public void onSelectionCleared(MHMemberGridView container ) {
            setSelectedView(null);
        }
    };

    /**
     * Also registered only on TV; it reports page changes, finished participant loads and changes
     * to page content.
     */
    private MHMemberGridView.OnPageScrolledListener onPageScrolledListener = new MHMemberGridView.OnPageScrolledListener() {
        @Override
        public void onPageChanged(MHMemberGridView container, int page) {
            MxLog.debug(page);
            updatePageIndicator(page);
            /**判斷需不需要浮動圖標*/
            if (page == -1) {
                // updatePageIndicator already shows the indicator for page -1, so this second call
                // only queues another hide check.
                showFloatSigh();
            }
        }

        /**負責對視頻流的對接*/
        @Override
        public void onParticipantsLoaded(int participantCount, List<IMHParticipant> participants) {
            // Loads are ignored while inactive, so an enlarged member view does not trigger grid
            // rebuilds.
            if (!active) {
                MxLog.debug("invisible");
                return;
            }
            // A negative total count falls back to the size of the loaded list.
            if (participantCount < 0) { // not expected to happen?
                MxLog.warn("error: total count misses");
                participantCount = participants.size();
            }

            // Non-TV devices only reschedule the stream layout. TV devices may rebuild the grid,
            // passing the current page when the shape changed and null otherwise.
            if (!MHConstants.isTv()) {
                scheduleLayoutIfReady();
                memberGrid.refreshAllCheckboxes();
            } else {
                boolean hasChanged = refreshGridForCount(participantCount);

                if (hasChanged) {
                    memberGrid.setHiCapMembersCount(participantCount, false, memberGrid.getCurrentPage());
                } else {
                    memberGrid.setHiCapMembersCount(participantCount, false, null);
                }
            }

        }

        /**切換了其他頁面*/
        @Override
        public void onPagesUpdated() {
            // Page content changed, so streams for the newly visible cells are requested again.
            refreshMemberViews();
        }

        // Skipped until the fragment is shown and has a conference.
        private void scheduleLayoutIfReady() {
            if (!shown || conference == null) {
                return;
            }
            scheduleLayoutUpdate();
        }
    };

    /**
     * Posts refreshMemberViews to a Handler on the calling thread's Looper, so it runs after the
     * current work on that thread finishes; the caller's thread therefore needs a Looper.
     */
    protected void scheduleLayoutUpdate() {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                //拿到會議當前成員流說明
                refreshMemberViews();
            }
        });
    }

    /**
     * 控制對方設備
     */
    void controlDevice(IMHParticipant participant) {

        // Only a member still in the conference can be controlled; otherwise a toast is shown and
        // nothing is sent.
        if (participant != null && participant.isInConf()) {
            conferenceControlModel.startRemoteControl(ContactUtil.getContactById(participant.getContactId()));
            // Subscribers are told, with the target's user id, that local control has started.
            EventBus.getDefault().post(new IMHConferenceInfoModel.MessageEventLocalControl(true,participant.getUserId()));
        } else {
            WidgetUtil.showToast("无法控制不在线成员");
            return;
        }
        // Once control starts, a P2P push asks the target for its layout members, with an empty
        // parameter map.
        IMHPushService pushService = MHCore.getInstance().getPushService();
        HashMap<String, String> param = new HashMap<String, String>();
        pushService.sendMessageWithParams(IMHPushService.P2PMessage.MX_REMOTE_LAYOUT_MEMBERS_REQUEST, participant.getContactId(), param);
    }

    /**
     * Acts on the grid's currently selected participant and matches the clicked item by reference
     * against the fields of memberMenuView.
     */
    private MxMenuView.OnMenuItemClickListener onMenuItemClickListener =
            new MxMenuView.OnMenuItemClickListener() {

                @Override
                public void onMenuItemClick(MxMenuView.MxMenuItem menuItem) {
                    if(conference==null||conferenceInfoModel==null){
                        return;
                    }
                    // This local memberGrid is the selected member view and hides the field of the
                    // same name, so the field is reached through the outer class reference.
                    final MHMemberCommonView memberGrid = ConferenceCommonDetailFragment.this.memberGrid.getSelectedMemberView();
                    /*獲取當前焦點的會員*/
                    final IMHParticipant participant = ConferenceCommonDetailFragment.this.memberGrid.getSelectedParticipant();
                    /*判斷成員是否還在會議中*/
                    if (participant == null
                            || !conferenceInfoModel.getParticipants().contains(participant)) {
                        // If the member has left in the meantime, only a toast is shown and no
                        // action runs.
                        WidgetUtil.showToast("此成员已离开"
                                + StringResourceUtil.getInstance()
                                .getGroupString(R.string.mx_group_name, conference.getGroup())
                                + "。");
                    } else {
                        if (menuItem == memberMenuView.muteItem) {
                            setParticipantMute(participant, true);
                        } else if (menuItem == memberMenuView.unmuteItem) {
                            setParticipantMute(participant, false);
                        } else if (menuItem == memberMenuView.rollCallItem
                                || menuItem == memberMenuView.allowFloorItem) {
                            // Roll call and allowing the floor both make the member speak; the two
                            // cancel items pass null to end it.
                            speakParticipant(participant);
                        } else if (menuItem == memberMenuView.cancelRollCallItem
                                || menuItem == memberMenuView.cancelFloorItem) {
                            speakParticipant(null);
                        } else if (menuItem == memberMenuView.fullScreenItem) {
                            // On the main display the member picker also opens once the member is
                            // enlarged.
                            enlargeParticipant(participant);

                            if (MHAppRuntimeInfo.isMainDisplayed()&&container!=null) {
                                showMemberPicker(container.getApplicationContext());
                            }
                        } else if (menuItem == memberMenuView.memberControlItem) {
                                selectMember(participant);
                        } else if (menuItem == memberMenuView.lockItem) {
                            lockParticipant(participant, true);
                        } else if (menuItem == memberMenuView.unlockItem) {
                            lockParticipant(participant, false);
                        }else if (menuItem == memberMenuView.hdmi2LiveItem) {
                            // Both HDMI live items turn recording on and lock a participant with
                            // the PPT flag of the selected view; the self item locks the user's
                            // own participant instead of the clicked one.
                            conferenceInfoModel.setRecording(true);
                            conferenceInfoModel.setParticipantLocked(participant,memberGrid.getLevel()== MHStreamDescription.LevelEnum.PPT);
                        } else if (menuItem == memberMenuView.hdmi2SelfItem) {
                            IMHParticipant imhParticipant = conferenceInfoModel.getSelfParticipant();
                            conferenceInfoModel.setRecording(true);
                            conferenceInfoModel.setParticipantLocked(imhParticipant,memberGrid.getLevel()== MHStreamDescription.LevelEnum.PPT);
                        } else if (menuItem == memberMenuView.addHdmi2PollItem) {
                            // Poll entries are added or removed as a participant plus PPT flag
                            // pair, and an event then tells listeners that the second HDMI output
                            // list changed.
                            HdmiOut2PollMember pollMember = new HdmiOut2PollMember(participant,memberGrid.getLevel()== MHStreamDescription.LevelEnum.PPT);
                            conferenceInfoModel.addHdmiPollMember(pollMember);
                            EventBus.getDefault().post(new HdmiOut2PollMember.MessageEventHdmiOut2Change());
                            WidgetUtil.showToast("添加成功");
                        } else if (menuItem == memberMenuView.removeHdmi2PollItem) {
                            HdmiOut2PollMember pollMember = new HdmiOut2PollMember(participant,memberGrid.getLevel()== MHStreamDescription.LevelEnum.PPT);
                            conferenceInfoModel.removeHdmiPollMember(pollMember);
                            EventBus.getDefault().post(new HdmiOut2PollMember.MessageEventHdmiOut2Change());
                            WidgetUtil.showToast("移除成功");
                        } else if (menuItem == memberMenuView.inviteItem) {
                            conferenceModel.callParticipant(participant);
                        } else if (menuItem == memberMenuView.removeItem) {
                            conferenceModel.removeParticipant(participant);
                        } else if (menuItem == memberMenuView.muteSelfItem) {
                            conferenceModel.muteMicByUser(true);
                        } else if (menuItem == memberMenuView.unmuteSelfItem) {
                            conferenceModel.muteMicByUser(false);
                        } else if (menuItem == memberMenuView.remoteControlItem) {
                            // Remote control waits for the model's permission check: the callback
                            // starts control when it is allowed and otherwise tells the user their
                            // rights are too low.
                            conferenceInfoModel.hideRemoteControlMenu(participant,
                                    new IMHConferenceInfoModel.IsShowRemoteControlMenuView() {
                                        @Override
                                        public void onVisibilityChanged(boolean allowed) {
                                            if (allowed) {
                                                controlDevice(participant);
                                            } else {
                                                WidgetUtil.showToast("您的权限较低，无法控制设备");
                                            }
                                        }
                                    });
                        }
                    }
                }
            };

    /**
     * Does nothing in a virtual group. Otherwise it is blocked with a toast when chairman control
     * is on, the user is not chairman, and the chairman is in the conference, which is the
     * opposite of the bChairCtrl rule that shows the mute items.
     */
    private void setParticipantMute(final IMHParticipant participant, boolean mute) {
        if (conferenceModel.isGroupVirtual()) {
            return;
        }

        IMHParticipant chairman = conference.getChairman();
        boolean isChairmanInConf = (chairman != null && chairman.isInConf());

        // 主席存在且主席不是自己且有锁定权限
        if (conference.isChairControl() && !conference.imChairman() && isChairmanInConf) {
            WidgetUtil.showToast(
                    StringResourceUtil.getInstance().getGroupString(R.string.mx_conference_chairman_in_conf, conference.getGroup()));
            return;
        }

        conferenceModel.muteParticipant(participant, mute);
    }

    /**
     * Passing null ends the current attendance. A member who raised a hand is also recorded as the
     * last one allowed to speak, which later decides whether cancel-floor or cancel-roll-call
     * appears in the menu.
     */
    private void speakParticipant(IMHParticipant participant) {
        if (participant != null) {
            // 如果是选择的申请举手成员 在会议主席中添加最后上麦成员
            Set<Integer> applyFloorMemberIds = conference.getApplyFloorMemberIds();
            boolean isApplyFloor = false;
            if (applyFloorMemberIds != null && applyFloorMemberIds.size() > 0) {
                if (applyFloorMemberIds.contains(participant.getMemberId())) {
                    isApplyFloor = true;
                }
            }
            if (isApplyFloor) {
                conference.setLastApplayFloorAndAllowSpeak(participant);
            }
        }

        conferenceModel.takeAttendance(participant);
    }

    /**
     * Marks the fragment inactive so grid events and stream refreshes pause while one member fills
     * the screen; onHide undoes this.
     */
    private void enlargeParticipant(IMHParticipant participant) {
        this.enlargedParticipant = participant;
        setEnlargeMode(true);
        active = false;

        // Screen sharing is switched on only once, together with a hint about the back key.
        if (conferenceInfoModel != null && !conferenceInfoModel.isScreenShared()) {
            WidgetUtil.showToast("按返回键退出全屏");
            conferenceInfoModel.setScreenShared(true);
        }
        EventBus.getDefault().post(new MessageEventRefreshUIStatus());

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // An earlier enlarge fragment is removed in the same transaction, so at most one is
        // attached.
        if (enlargeFragment != null) {
            transaction.remove(enlargeFragment);
        }
        enlargeFragment =
                ConferenceEnlargeFragment.newInstance(participant.getContactId(),
                        conference.getId());
        transaction.add(R.id.enlargeLayoutFragmentContainer, enlargeFragment,
                "conferenceEnlargeFragment").
                commit();
    }

    /**
     * Treats the fragment as hidden, then has the subclass update the online count for the member,
     * or for -1 when no member is given.
     */
    public void selectMember(IMHParticipant participant) {
        onHiddenChanged(true);
        int memberId = (participant == null) ? -1 : participant.getMemberId();
        updateOnlineCount(memberId);
    }

    /**
     * Show member selection dialog
     */
    protected abstract void showMemberPicker(Context ctx);

    /**
     * Receives the member id from selectMember, or -1 when no member was given.
     */
    protected abstract void updateOnlineCount(int memberId);

    /**
     * Lock or unlock the participant
     */
    private void lockParticipant(IMHParticipant participant, boolean lock) {
        // Locking can fail when all lock slots are taken, and the user is told; the result of
        // unlocking is ignored.
        if (lock) {
            boolean ok = conferenceInfoModel.tryLockParticipant(participant, true);
            if (!ok) {
                WidgetUtil.showToast("锁定位已满，请先解锁一位成员");
            }
        } else {
            conferenceInfoModel.tryLockParticipant(participant, false);
        }
    }

    /**
     * Returns the current page index of the TV grid, and 0 on other devices.
     */
    public int getGridMemberCount() {
        return (!MHConstants.isTv()) ? 0 : memberGrid.getCurrentPage();
    }

    /**
     * Video enable state changed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventVideoEnable video) {
        // Ignored while inactive. App builds switch video in the Linphone core and mark a screen
        // switch as pending; other builds request the stream layout again or clear it.
        if (!active) {
            return;
        }
        if (video.isEnabled()) {
            if (MHConstants.isApp()) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    conferenceInfoModel.setScreenSwitchPending(false);
                    lc.muteVideo(false);
                }
            } else {
                refreshMemberViews();
            }
        } else {
            if (MHConstants.isApp()) {
                LinphoneCore lc = LinphoneManager.getLc();
                if (lc != null) {
                    conferenceInfoModel.setScreenSwitchPending(true);
                    lc.muteVideo(true);
                }
            } else {
                conferenceInfoModel.applyStreamLayout(null, null, null);
            }
        }
    }

    /**
     * Something changed. You can redo the member query here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventInviteFinish event) {
        // Invite and removal results both reload the visible page without rebuilding the grid.
        if (!active) return;
        refreshMemberGrid();
    }

    /**
     * Something changed. You can redo the member query here.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventRemoveMembersFinish event) {
        if (!active) return;
        refreshMemberGrid();
    }

    /**
     * Subscribed without a thread mode, so EventBus calls it on the posting thread; the refresh
     * runnable is therefore posted to the main thread, 1 second later.
     */
    @Subscribe
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberCountChanged event) {
        if (!active || conference==null) {
            return;
        }
        // App builds also request the stream layout again right away.
        if (MHConstants.isApp()) {
            scheduleLayoutUpdate();
        }
        ThreadUtil.postDelayed(1000L, Types.ThreadMode.MAIN_THREAD, refreshMemberCountRunnable);
    }

    /**
     * On phones the grid is recounted with the live member count and the model that supplies
     * channels; on TV the page is reloaded only while the last page is showing.
     */
    private Runnable refreshMemberCountRunnable = new Runnable() {
        @Override
        public void run() {
            if (!MHConstants.isTv()) {
                // no by refresh page here
                // so let the layout logic run again here ,if layout changed ,refresh again
                phoneMemberGrid.setHiCapMembersCount(conference,
                    conference.getMemberCount(), conferenceInfoModel);// conferenceInfoModel
                                                                      // determine channelId
            } else {
                if (memberGrid.getCurrentPage() == memberGrid.getPageCount() - 1) {
                    refreshMemberGrid();
                }
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberTakeAttendance event) {
        if (!active) {
            return;
        }
        refreshAttendance();
    }

    /**
     * Phones always rebuild from page 0; on TV the grid is rebuilt only while page 0 is showing.
     */
    protected void refreshAttendance() {
        if (!MHConstants.isTv()) {
            updateMemberGrid(true, 0);
        } else {
            if (memberGrid.getCurrentPage() == 0) {
                updateMemberGrid(true, 0);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceDetailModel.MessageEventMemberStatusChanged event) {
        if (!active) {
            return;
        }
        final IMHParticipant changed = conference.getMemberByMemberId(event.getMemberId());
        onParticipantStatusChanged(changed);
    }

    /**
     * Streams are requested again only when the changed member is on the visible TV page.
     */
    protected void onParticipantStatusChanged(IMHParticipant changed) {
        if (memberGrid.isOnCurrentPage(changed)) {
            refreshMemberViews();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHConferenceModel.MessageEventPPTShared event) {
        if (!active) {
            return;
        }
        // Reloads the page once if any visible cell belongs to the presenter or already shows a
        // presentation stream; otherwise nothing on screen changes.
        IMHParticipant pptShower = conference.getPptShower();

        List<MHMemberCommonView> visibleList = new ArrayList<>();

        if (!MHConstants.isTv()) {
            visibleList.addAll(phoneMemberGrid.getVisibleMembers());
        } else {
            visibleList.addAll(memberGrid.getVisibleMemberViews());
        }

        for (MHMemberCommonView visibleView : visibleList) {
            if (visibleView.getParticipant() == pptShower
                    || visibleView.getLevel() == MHStreamDescription.LevelEnum.PPT) {
                refreshMemberGrid();
                break;
            }
        }
    }

    @Override
    public void onShow() {

        super.onShow();
        // Works on a local copy of the field and stops if it is missing or the activity is
        // finishing.
        IMHConference conference = this.conference;
        if (conference==null||container.isFinishing()) {
            return;
        }
        if (conference.isTypeP2p()) {// 是p2p会议 会议中没有添加联系人的按钮
            searchContactView.setVisibility(View.GONE);
        }
        if (MHConstants.isTv()) {
            // 更新grid
            int currentPage = 0;
            // The current page is kept when the screen shows again, except in filter-select mode,
            // where the grid starts at page 0.
            if (this.memberGrid != null&&!memberGrid.isFilterSelectMode()) {
                currentPage = memberGrid.getCurrentPage();
            }
            updateMemberGrid(true, currentPage);
            updatePageIndicator(currentPage);
            // Each visible cell is reset and redrawn after the grid update.
            for (MHMemberCommonView gridView : memberGrid.getVisibleMemberViews()) {
                gridView.resetAndRefresh();
            }
            // 恢复焦点
            if (this.savedFocus == null) {
                // Focus goes to the grid when no focus was saved, and also whenever the conference
                // controls are not showing.
                memberGrid.requestFocus();
            }
            /*主頁沒有控制條的時候把焦點給memberGrid*/
            if (container!=null&&!container.isShowingConfControls()) {
                memberGrid.requestFocus();
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        // TV only: surfaces of visible cells are hidden, and an enlarged member view is removed,
        // with enlarge mode turned off and active restored so events are handled again.
        if (MHConstants.isTv()) {
            for (MHMemberCommonView memberView : memberGrid.getVisibleMemberViews()) {
                memberView.hideSurfaceView();
            }

            if (enlargeFragment != null) {
                setEnlargeMode(false);
                active = true;
                getChildFragmentManager().beginTransaction().remove(enlargeFragment).commit();
                enlargeFragment = null;
            }

            // 僅在4.4上執行仍需要做一次layout的處理
            int greenBar = MHLinphonePreference.getInstance().VOID_FLASH_GREEN_MODE.get();
            // Besides the 4.4 check, the extra layout reset needs a non-zero green-mode preference
            // and a model.
            if (Build.VERSION.SDK_INT == 19 && greenBar != 0 && conferenceInfoModel != null) {
                conferenceInfoModel.applyStreamLayout(null, null, null);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the detail model and drops any queued indicator hide check so it cannot run
        // after destruction.
        conferenceDetailModel.release();
        getProgressHandler().removeCallbacks(hideFloatSighRunnable);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful results are handled. Request 0 returns a chosen contact: the grid is
        // refreshed and, on TV, that contact's cell gets selection and focus. Request 1 returns a
        // filter selection.
        if (resultCode != Activity.RESULT_OK) {
            return;
        }

        if (requestCode == 0) {
            MxLog.debug();
            updateMemberGrid(false, null);
            if (MHConstants.isTv()) {
                // If no member matches the returned id, nothing is selected.
                long selectedContactId = data.getLongExtra("selected_contact_id", -1L);
                final IMHParticipant member = conference.getMemberByUserId(selectedContactId);
                if (member == null) {
                    return;
                }
                int targetIndex = memberGrid.indexOfParticipant(member);
                memberGrid.setSelection(targetIndex);
                memberGrid.requestFocus();
            }
        } else if (requestCode == 1) {
            applyFilterResult(data);
        }
    }

    /**
     * <p>1. 如果選擇中對象不在會議內,不使用<br/>
     * <p>2. update模型數據<br/>
     *
     * @param data one or more contactIds for selection
     */
    protected void applyFilterResult(Intent data) {
        // Returns early when no ids came back or the model is missing; the ids are first shown as
        // checked, then saved as the active filter.
        long[] contactIds = data.getLongArrayExtra(Constants.selectedContactIdsKey);
        if (contactIds == null || conferenceInfoModel == null) {
            MxLog.debug(conferenceInfoModel, contactIds);
            return;
        }
        MxLog.debug(contactIds.length, Arrays.toString(contactIds));
        // On phones only ids that belong to the conference group are checked; the TV grid receives
        // the whole array.
        if (!MHConstants.isTv()) {
            List<Long> meetingMemberIds = new ArrayList<>();
            for (long contactId : contactIds) {
                MHIGroup group = conference.getGroup();
                if (group != null && group.containsMemberId(contactId)) {
                    meetingMemberIds.add(contactId);
                }
            }
            phoneMemberGrid.selectByIds(SundryUtil.toLongArray(meetingMemberIds), true);
        } else {
            memberGrid.restoreFilterSelection(contactIds, true);
        }

        // More than 500 ids shows a dialog and stops before anything is saved or sent.
        if (contactIds.length > 500) {
            DialogUtil.showMxMessageDialogAsync(container,
                    "过滤", "最多选择500方，请调整您的选择", null);
            return;
        }
        // During remote control the ids are sent as a JSON array string under the filter-list key,
        // together with a START event.
        if (conferenceControlModel.isRemoteControlling()) {
            String filterList = new Gson().toJson(contactIds);

            MxLog.info(filterList);
            JsonObject param = new JsonObject();
            param.addProperty(ConfControlLocal.EventKey.FILTER_LIST.getKey(), filterList);
            param.addProperty(ConfControlLocal.EventKey.EVENT_TYPE.getKey(),
                    ConfControlLocal.EventType.START.getValue());
            conferenceControlModel.sendControlCommand(ConfControlLocal.Command.CONF_FILTER,
                    param);
        }

        ((ISupportFilter)container).filterSave(contactIds);
        // 重新刷新當前會議的整體界面
        conferenceInfoModel.setFloorMemberIds(contactIds);

        // The container saves the ids and the model takes them as floor members;
        // refreshOnlineStatus then redraws the screen and the online count.
        refreshOnlineStatus();
    }

    /**
     * Open contact selection with the current filter selection
     */
    void openContactSelection() {
        // The subclass opens contact selection preset with the model's current filter ids and the
        // conference group.
        if (conferenceInfoModel == null) {
            return;
        }
        showFilteredContacts(conferenceInfoModel.getSelectedIds(), conference.getGroupId());
    }

    protected abstract void showFilteredContacts(long[] selectedMembers, String groupId);

    /**
     * Select all from group
     */
    void selectAllMembers() {
        // Passes null as the first argument, where enterFilterMode passes true.
        if (MHConstants.isTv()) {
            memberGrid.selectAllFilter(null, conference);
        } else {
            phoneMemberGrid.toggleSelectAll(null, conference);
        }
    }

    /**
     * Put conference into filter mode, will recover former selection
     */
    public void enterFilterMode() {
        // With no stored selection every member starts checked; otherwise the stored ids are
        // checked again.
        assert conferenceInfoModel != null;
        long[] selected = conferenceInfoModel.getSelectedIds();

        if (selected == null || selected.length == 0) {
            /** Select all as default */
            if (!MHConstants.isTv()) {
                phoneMemberGrid.toggleSelectAll(true, conference);
            } else {
                memberGrid.selectAllFilter(true, conference);
            }
        } else {
            /** Restore selection status */
            if (!MHConstants.isTv()) {
                phoneMemberGrid.selectByIds(selected, true);
            } else {
                memberGrid.restoreFilterSelection(selected, true);
            }
        }

        /**
         * switch to filter mode
         */
        if (!MHConstants.isTv()) {
            phoneMemberGrid.setMode(MHMemberGridView.Mode.FilterSelect);
            phoneMemberGrid.refreshIndicators();
        } else {
            // On TV, right focus from the grid leads to the address book button, and the
            // checkboxes and the count label are refreshed.
            memberGrid.setMode(MHMemberGridView.Mode.FilterSelect);
            memberGrid.setNextFocusRightId(R.id.filter_select_from_address_book);
            memberGrid.refreshAllCheckboxes();
            updateSelectedCount();
            // The listener is removed before it is added, so entering filter mode repeatedly does
            // not register it twice.
            filterContainer.getViewTreeObserver().removeOnGlobalFocusChangeListener(focusChangeListener);
            filterContainer.getViewTreeObserver().addOnGlobalFocusChangeListener(focusChangeListener);

            filterContainer.setVisibility(View.VISIBLE);
            // Clicking the container toggles the drawer between GONE and VISIBLE without
            // animation.
            filterContainer.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(filterDrawer.getVisibility()==View.GONE){
                        filterDrawer.setVisibility(View.VISIBLE);
                    }else {
                        filterDrawer.setVisibility(View.GONE);
                    }
                }
            });
        }
    }

    /**
     * Slides the drawer in when focus moves into the filter container from outside and out when
     * focus leaves it; moves that stay inside or outside do nothing.
     */
    private ViewTreeObserver.OnGlobalFocusChangeListener focusChangeListener = new ViewTreeObserver.OnGlobalFocusChangeListener() {
        @Override
        public void onGlobalFocusChanged(View oldFocus, View newFocus) {
            boolean oldIn = WidgetUtil.isDescendant(filterContainer, oldFocus);
            boolean newIn = WidgetUtil.isDescendant(filterContainer, newFocus);

            if (!oldIn && newIn) {
                /*觸發動畫*/
                animateDrawer(true);
            } else if (oldIn && !newIn) {
                /*從左往右觸發的動畫*/
                animateDrawer(false);
            }
        }
    };

    /**
     * Slides the drawer sideways by its own width over 500 ms. It is made visible first so the
     * slide-out can be seen, and its final visibility is set when the animation ends. A drawer
     * that has not been laid out has width 0 and does not move.
     */
    private void animateDrawer(final boolean show) {
        int offset = filterDrawer.getWidth();
        MxLog.debug("offset:", offset);
        filterDrawer.setVisibility(View.VISIBLE);
        /*顯示時從右邊offset處移入，隱藏時移出到右邊offset處*/
        TranslateAnimation animation = new TranslateAnimation(
                show ? offset : 0, show ? 0 : offset, 0, 0);
        animation.setDuration(500);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                WidgetUtil.setVisibleOrInvisible(filterDrawer, show);
            }
        });
        filterDrawer.startAnimation(animation);
    }

    /**
     * Reads the TV grid's checked ids. An empty choice asks whether to stop filtering and calls
     * clearFilter on confirmation, and more than 500 is refused. Otherwise the ids are sent to the
     * remote side during remote control, saved in the container and the model, and the grid
     * returns to normal mode.
     */
    protected void applyFilter() {
        long[] memberIds = SundryUtil.toLongArray(memberGrid.getFilterSelectedIds());

        // no member is selected.
        if (memberIds.length == 0) {
            DialogUtil.showMxDialogFocusNegative(container,
                    "过滤", "当前没有选择过滤成员，您想停止过滤吗？", null, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    clearFilter();
                }
            });
            return;
        }

        if (memberIds.length > 500) {
            DialogUtil.showMxMessageDialogAsync(container,
                    "过滤", "最多选择500方，请调整您的选择", null);
            return;
        }
        if (conferenceControlModel.isRemoteControlling()) {
            String filterList = new Gson().toJson(memberIds);

            MxLog.info(filterList);
            JsonObject param = new JsonObject();
            param.addProperty(ConfControlLocal.EventKey.FILTER_LIST.getKey(), filterList);
            param.addProperty(ConfControlLocal.EventKey.EVENT_TYPE.getKey(),
                    ConfControlLocal.EventType.START.getValue());
            conferenceControlModel.sendControlCommand(ConfControlLocal.Command.CONF_FILTER,
                    param);
        }

        MHIGroup group = conference.getGroup();
        if (group != null) {
            int fullCount = group.getMemberCount();
            int selected = memberIds.length;
        }

        // 确定过滤时，保存过滤成员并退出过滤选择
        ((ISupportFilter)container).filterSave(memberIds);
        // 重新刷新當前會議的整體界面
        conferenceInfoModel.setFloorMemberIds(memberIds);

        refreshOnlineStatus();
        setNormalMode();
    }

    /**
     * Leaves selection mode without saving, so the filter already applied stays as it was.
     */
    public void exitFilterMode() {
        setNormalMode();
    }

    /**
     * Drops the saved filter, returns to normal mode and, during remote control, sends a STOP
     * filter event with no list.
     */
    void clearFilter() {
        resetFilter();
        setNormalMode();
        if (conferenceControlModel.isRemoteControlling()) {
            JsonObject param = new JsonObject();
            param.addProperty(ConfControlLocal.EventKey.EVENT_TYPE.getKey(),
                    ConfControlLocal.EventType.STOP.getValue());
            conferenceControlModel.sendControlCommand(ConfControlLocal.Command.CONF_FILTER, param);
        }
    }

    /**
     * Setting the right focus id to -1 removes the link to the address book button; the filter
     * panel and drawer are hidden, not removed.
     */
    public void setNormalMode() {
        if (!MHConstants.isTv()) {
            phoneMemberGrid.setMode(MHMemberGridView.Mode.Normal);
            phoneMemberGrid.refreshIndicators();
        } else {
            memberGrid.setMode(MHMemberGridView.Mode.Normal);
            memberGrid.setNextFocusRightId(-1);
            memberGrid.refreshAllCheckboxes();
            filterContainer.setVisibility(View.INVISIBLE);
            filterDrawer.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Each temporary check change in the TV grid updates the count label.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MHMemberGridView.EventFilterTempSelected event) {
        updateSelectedCount();
    }

    private void updateSelectedCount() {
        // 顯示過濾選擇中已選的成員數
        int memberCount = memberGrid.getFilterSelectedIds().size();
        String TIP_IN_FILTER =
                String.format(Locale.getDefault(), "已选择：%d", memberCount);
        filterSelectInfoText.setText(TIP_IN_FILTER);
    }

    /**
     * Saving null clears the container's filter, and the model's participant selection is cleared
     * before the screen refresh.
     */
    public void resetFilter() {
        ((ISupportFilter)container).filterSave(null);
        if (conferenceInfoModel != null) {
            conferenceInfoModel.clearParticipants();
        }
        refreshOnlineStatus();
    }

    /**
     * Does nothing while inactive; otherwise it runs onShow again to rebuild the grid and asks the
     * container to refresh the online number.
     */
    void refreshOnlineStatus() {
        if (!active) {
            return;
        }
        onShow();
        ((IFragmentContainer)container).refreshOnlineNumber();
    }
    /**
     * True only when the stored product type is 1; onMemberCellClick then hides control items for
     * ordinary members.
     */
    protected boolean isGridLayoutEnabled() {
        /** mobile grid */
        return 1 == SharePreferenceUtil.getProductType();
    }

    /**
     * Closes the member menu; it is scheduled 5 seconds ahead through the container's progress
     * handler.
     */
    private Runnable hideMenuRunnable = new Runnable() {
        @Override
        public void run() {
            memberMenuView.setMenuVisible(false);
        }
    };

    private void scheduleProgressTimeout() {
        if (container != null) {
            container.getProgressHandler().postDelayed(hideMenuRunnable, 5000);
        }
    }

    private void cancelProgressTimeout() {
        if (container != null) {
            container.getProgressHandler().removeCallbacks(hideMenuRunnable);
        }
    }

    /**
     * Cancels before scheduling, so only one hide is pending and the 5 seconds count from the
     * latest menu opening.
     */
    protected void resetProgressTimer() {
        cancelProgressTimeout();
        scheduleProgressTimeout();
    }


    /**
     * Empty event posted by enlargeParticipant to ask subscribers to refresh their UI state.
     */
    public class MessageEventRefreshUIStatus {

    }
}
