/*
 * Shows conference participants in a paged grid of rows × columns cells, one page at a time, on TV
 * builds only; it also handles D-pad selection, cell clicks and a temporary set of filter-selected
 * contact ids. setup picks the grid shape and initGrid inflates one reusable cell per position.
 * setConfMembers or setHiCapMembersCount size the participants list, which may hold null
 * placeholders. refreshPage and queryCurrentPage ask the conference service for the current page's
 * slice, and onParticipantsQueried writes the results into the list and binds them to the cells.
 * The selection lives in selectedPosition, and moving it onto another page changes currentPage and
 * starts a new query; querySerial and a page check drop stale results.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TableLayout;
import android.widget.TableRow;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHConferenceService.QueryParticipantsResult;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.conf.MHTVSurfaceView;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.SundryUtil;
import com.telvilix.mhsdk.util.ThreadUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;

/**
 * 群组成员网格
 */
public class MHMemberGridView extends TableLayout{
    /**
     *视图模式
     */
    public enum Mode {
        /**
         * 普通模式
         */
        Normal,
        /**
         * 过滤选择模式
         */
        FilterSelect
    }

    /**
     * Decides what a cell click does (forward to the click listener, or toggle filter selection)
     * and whether checkboxes show when cells are bound.
     */
    @NonNull
    private Mode mode = Mode.Normal;
    
    /**
     * Each constant maps in setup to a row and column count and a set of dimension resources;
     * Type_2X2 also forces the MEDIUM stream level in bindMembersToCells.
     */
    public enum GridType{
        Type_2X2,
        Type_2X3,
        Type_3X3,
    }

    /**
     * rows and columns stay 0 until setup runs, so cell counts are 0 and the grid loops do nothing
     * before then.
     */
    private int rows;

    private int columns;

    /**
     * Zero-based page shown in the cells; every participant index on it is currentPage *
     * getCellCount() plus the cell index.
     */
    private int currentPage = 0;

    /**
     * Starts with every field at 0, which means item 0 on page 0 is selected, not the all -1
     * "nothing selected" state that toItemPosition produces for negative indexes.
     */
    private ItemPosition selectedPosition = new ItemPosition();

    private IMHConference conference;

    /**
     * Holds the whole participant list across all pages, in order; entries may be null
     * placeholders that onParticipantsQueried fills in later with participants.set.
     */
    private final ArrayList<IMHParticipant> participants = new ArrayList<>();

    private GridType gridType;

    /**
     * One holder per cell in row-major order; it stays empty before initGrid and after
     * removeAllViews, so the index lookups below return null instead of failing.
     */
    private CellHolder[] cellHolders = {};

    private IMHConferenceInfoModel conferenceInfoModel;

    OnItemClickListener onItemClickListener = null;

    OnItemSelectedListener onItemSelectedListener = null;

    OnPageScrolledListener onPageScrolledListener = null;

    /**
     * Runs the query that refreshPage deferred; it reads currentPage when it runs, so it fetches
     * whatever page is current by then.
     */
    private Runnable delayedQueryRunnable = new Runnable() {
        @Override
        public void run() {
            queryCurrentPage();
        }
    };

    /**
     * Time of the last query start in SystemClock.elapsedRealtime milliseconds; 0 means no query
     * yet, which makes the first refreshPage query at once.
     */
    long lastQueryTime = 0L;

    /**
     * Incremented for every query; a callback whose captured value no longer matches is ignored.
     */
    private int querySerial = 1;

    public MHMemberGridView(Context context) {
        super(context);
    }

    public MHMemberGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     *获取视图模式
     */
    @NonNull
    public Mode getMode() {
        return mode;
    }
    /**
     *是否为过滤选择模式
     */
    public boolean isFilterSelectMode() {
        return mode == Mode.FilterSelect;
    }

    /**
     * Changing mode does not redraw the checkboxes; they follow the new mode on the next bind or
     * refreshAllCheckboxes call.
     */
    public void setMode(@NonNull Mode mode) {
        this.mode = mode;
    }

    private int getRows(){
        return rows;
    }

    private int getColumns(){
        return columns;
    }

    private void setCurrentPage(int currentPage){
        this.currentPage = currentPage;
    }
    /**
     *获取当前的页码
     * @return int 
     */
    public int getCurrentPage(){
        //assert: page == selectedPosition.page || selectedPosition.page < 0
        Assert.assertTrue(currentPage >= 0);
        // These are JUnit Assert calls, so a broken invariant throws AssertionError whether or not
        // JVM assertions are enabled.
        Assert.assertTrue(currentPage == selectedPosition.page || selectedPosition.page < 0);
        return currentPage;
    }
    /**
     *获取与会联系人数量
     * @return int 
     */
    public int getParticipantCount(){
        return participants.size();
    }
    /**
     *获取有几页
     * @return int 
     */
    public int getPageCount(){
        // A grid with no cells reports one page, but a built grid with zero participants reports 0
        // pages, since (0 + 9 - 1) / 9 is 0.
        int itemsPerPage = getCellCount();
        if (itemsPerPage == 0) {
            return 1;
        }
        int participantCount = getParticipantCount();
        // (3*3=9, pageSize 10-18 => 2 page)
        // (3*3=9, pageSize 19-27 => 3 page)
        return (participantCount + itemsPerPage - 1) / itemsPerPage;
    }

    /**
     * Returns early only when the list content is unchanged and no other page is requested;
     * otherwise it copies the list, keeps the selection in range and refreshes or moves to the
     * target page.
     */
    public void setConfMembers(List<IMHParticipant> members, Integer targetPage){
        if(participants.equals(members)){
            if (targetPage == null || targetPage == getCurrentPage()) {
                return;
            }
        }
        // The reference check matters when a caller passes this same list back: clearing it and
        // then adding it to itself would leave it empty.
        if (participants != members) {
            participants.clear();
            if (members != null) {
                participants.addAll(members);
            }
        }

        // 默认选中最后一个
        if (selectedPosition.itemIndex >= getParticipantCount()) {
            // When the list shrinks below the selected index, the last item is selected; with an
            // empty list this is setSelection(-1), which clears the selection.
            setSelection(getParticipantCount() - 1);
        }

        // A null targetPage only updates the data and starts no query; goToPage queries through
        // setSelection when the page changes.
        if (targetPage != null) {
            if (targetPage == getCurrentPage()) {
                refreshPage();
            } else {
                //引起会议的刷新
                goToPage(targetPage);
            }
        }
    }

    /**
     * Off TV builds any requested visibility becomes GONE, so the grid is never shown there.
     */
    @Override
    public void setVisibility(int visibility){
        if(!MHConstants.isTv()){
            visibility = View.GONE;
        }
        super.setVisibility(visibility);
    }
    /**
     *高清会议的联系人
     * @param memberCount
     * @param includingMyself
	 * @param targetPage
	 */
    public void setHiCapMembersCount(int memberCount, boolean includingMyself, Integer targetPage) {
        MxLog.debug(memberCount, targetPage);
        List<IMHParticipant> members;
        // Negative counts become 0, giving an empty list.
        memberCount = Math.max(memberCount, 0);
        // Builds a list of memberCount null placeholders with the local participant at index 0;
        // conference must already be set by setup when memberCount is above 0.
        if (includingMyself) {
            members = new ArrayList<>(memberCount);
            Collections.addAll(members, new IMHParticipant[memberCount]);
            if (memberCount > 0) {
                members.set(0, conference.getMyself());
            }
        } else {
            // Without the local participant the existing entries are kept: the same size returns
            // at once, a larger count pads the end with nulls, and a smaller one cuts the tail,
            // e.g. 5 entries and count 3 keep entries 0 to 2.
            if (memberCount == participants.size()) {
                return;
            }
            if (memberCount > participants.size()) {
                members = new ArrayList<>(participants);
                Collections.addAll(members, new IMHParticipant[memberCount - participants.size()]);
            } else {
                members = new ArrayList<>(participants.subList(0, memberCount));
            }
        }

        setConfMembers(members, targetPage);
    }
    /**
     * 设置
     * @param context gridType conference conferenceInfoModel
     */
    public void setup(Context context,GridType gridType, IMHConference conference, IMHConferenceInfoModel conferenceInfoModel){
        MxLog.info();
        this.conference = conference;
        this.conferenceInfoModel = conferenceInfoModel;
        this.gridType = gridType;
        Resources res = getResources();
        // setup must run before paging, selection or queries, because it sets rows, columns,
        // conference and the info model that those paths read.
        switch (gridType){
            case Type_2X2:
                initGrid(context,2,2
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_4_width)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_4_height)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_4_left_margin)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_4_top_margin)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_4_horizontal_space)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_4_vertical_space)
                        );
                break;
            case Type_2X3:
                initGrid(context,2,3
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_6_width)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_6_height)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_6_left_margin)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_6_top_margin)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_6_horizontal_space)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_6_vertical_space)
                );
                break;
            case Type_3X3:
                initGrid(context,3,3
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_9_width)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_9_height)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_9_left_margin)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_9_top_margin)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_9_horizontal_space)
                        ,res.getDimensionPixelSize(R.dimen.conf_detail_screen_9_vertical_space)
                );
                break;
        }
    }

    /**
     * Rebuilds all cells from scratch; a width or height of 0 switches that dimension to equal
     * weights instead of a fixed size.
     */
    private void initGrid(Context context, int rows, int columns, int cellWidth, int cellHeight
            , int leftMargin, int topMargin, int horizontalSpace, int verticalSpace){
        MxLog.debug(rows, columns, cellWidth, cellHeight
                , leftMargin, topMargin, horizontalSpace, verticalSpace);
        removeAllViews();

        this.setFocusable(true);

        this.rows = rows;
        this.columns = columns;
        // Sized so that getCellIndex(i, j) fills every slot exactly once, e.g. a 2X3 grid gives 6
        // holders at indexes 0 to 5.
        this.cellHolders = new CellHolder[rows*columns];

        LayoutInflater inflater = LayoutInflater.from(context);

        for ( int i = 0 ; i < rows ; ++i){
            TableRow tableRow = new TableRow(context);

            TableLayout.LayoutParams memberItemLayoutParams = new TableLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    cellHeight
            );
            // Rows get leftMargin on both sides, topMargin above the first row and below the last,
            // and verticalSpace between rows.
            memberItemLayoutParams.rightMargin = leftMargin;
            memberItemLayoutParams.leftMargin = leftMargin;
            memberItemLayoutParams.topMargin = (i==0) ? topMargin : 0;
            memberItemLayoutParams.bottomMargin = (i==rows-1) ? topMargin : verticalSpace;
            // 高度为0时按权重平分
            if(cellHeight == 0) memberItemLayoutParams.weight = 1;
            addView(tableRow, memberItemLayoutParams);

            for (int j=0; j < columns ; ++j){
                View inflate = inflater.inflate(R.layout.list_item_conf_screen_item, tableRow, false);

                TableRow.LayoutParams itemMemberViewLayoutParams = new TableRow.LayoutParams(cellWidth,cellHeight);
                // Only columns after the first get horizontalSpace on their left, so the gaps fall
                // between cells.
                itemMemberViewLayoutParams.leftMargin = (j==0) ? 0 : horizontalSpace;
                if(cellWidth == 0) itemMemberViewLayoutParams.weight = 1;
                if(cellHeight == 0) itemMemberViewLayoutParams.height = ViewGroup.LayoutParams.MATCH_PARENT;
                tableRow.addView(inflate,itemMemberViewLayoutParams);

                MHMemberView confMemberView = (MHMemberView) inflate.findViewById(R.id.confMemberView);
                confMemberView.setLogTag("Detail-"+i+"-"+j +"-P"+currentPage);
                final int cellIndex = getCellIndex(i, j);

                confMemberView.setPosition(cellIndex);

                cellHolders[cellIndex] = new CellHolder();
                cellHolders[cellIndex].view = inflate;
                cellHolders[cellIndex].memberView = confMemberView;
                cellHolders[cellIndex].checkBox = (CheckedTextView)inflate.findViewById(R.id.selectedIndicator);
                MxLog.info("--->> cellHolders number :"+cellIndex + "   confMemberView"+confMemberView);

                inflate.setTag(cellHolders[cellIndex]);
                final int rowIndex = i;
                final int colIndex = j;
                // Selection runs before the P2P check, so a click still moves the highlight in a
                // P2P conference even though onCellClicked is skipped; the item index uses the
                // page current at click time.
                inflate.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setSelection(getItemIndex(rowIndex, colIndex));
                        //p2p会议不允许点击
                        if (conference == null || conference.isTypeP2p()) {
                            return;
                        }
                        onCellClicked(cellHolders[cellIndex], rowIndex, colIndex);
                    }
                });
                // Cells are not focusable, so the grid keeps focus and handles D-pad keys itself;
                // findFocusCandidate makes them focusable only for the length of one search.
                inflate.setFocusable(false);

                //保持当前选中项目样式
                inflate.setSelected(cellIndex == selectedPosition.cellIndex);
            }
        }
    }

    /**
     * Resetting cellHolders here keeps the holder array in step with the removed child views,
     * whoever calls it.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        cellHolders = new CellHolder[0];
    }

    /**
     * Rebinds every cell of the current page from the participants list; called after each query
     * result, so cells show data only once a query has come back.
     */
    private void bindMembersToCells() {
        MxLog.debug("setConfMembersForCurrentPage");
        for (int row = 0 ; row < rows; row++) {
            for (int col = 0; col < columns; col++) {
                MHMemberCommonView memberView = getMemberView(row, col);
                if (memberView != null) {
                    memberView.setLogTag("Detail-" + row + "-" + col + "-P" + currentPage);
                    // participant is null for empty slots past the end of the list and for
                    // placeholders not yet filled; the stream level is MEDIUM for 2X2 and
                    // otherwise MEDIUM or LOW according to the loadMediumStreamInsteadOfLow
                    // preference.
                    IMHParticipant participant = getParticipant(row, col);
                    //设置码流级别
                    memberView.setLevel(
                            gridType == GridType.Type_2X2
                                    ? MHStreamDescription.LevelEnum.MEDIUM
                                    :(MHAppPreference.getInstance().loadMediumStreamInsteadOfLow.get()
                                    ? MHStreamDescription.LevelEnum.MEDIUM
                                    : MHStreamDescription.LevelEnum.LOW)
                    );
                    memberView.setCoverBorderLineStyle(1, 1, -1, -1);
                    // On TV the decoder view must be an MHTVSurfaceView, since it is cast without
                    // a check.
                    if(MHConstants.isTv()){
                        ((MHTVSurfaceView)(memberView.getDecoderView())).setDecoderOffset(
                                true,
                                -2,
                                -2,
                                7,
                                7);
                    }
                    // Overrides the level chosen above with PPT for the participant whose member
                    // id matches the PC PPT sharer, so the level must be set before setConfMember
                    // reads it.
                    if (participant != null
                            && conference.isPCPPTShared() && conference.getPptShower() != null
                            && participant.getMemberId() == conference.getPptShower().getMemberId()) {
                        memberView.setLevel(MHStreamDescription.LevelEnum.PPT);
                    }
                    memberView.setConfMember(participant, conference, IMHMemberView.RefreshMode.REFRESH_AT_ONCE);
                    {
                        // Empty cells become INVISIBLE, which keeps their space in the layout and
                        // leaves them out of getVisibleMemberViews and getStreamDescriptions.
                        View cellView = getCellView(row, col);
                        if(cellView!= null){
                            cellView.setVisibility(participant == null ? INVISIBLE : VISIBLE);
                        }
                    }
                    // 批量过滤模式, 处理CheckBox
                    {
                        // Checkboxes of empty cells are left as they were here; only cells with a
                        // participant are shown or hidden by mode.
                        CellHolder cellHolder = getCellHolder(row, col);
                        if (participant != null && cellHolder != null && cellHolder.checkBox != null) {
                            if (isFilterSelectMode()) {
                                cellHolder.checkBox.setVisibility(VISIBLE);
                                cellHolder.checkBox.setChecked(isFilterSelected(participant.getContactId()));
                            } else {
                                cellHolder.checkBox.setVisibility(GONE);
                            }
                        }
                    }
                }
            }
        }

    }
    /**
     * 判断是否在当前页面
     * @param participant
     * @return boolean
     */
    public boolean isOnCurrentPage(IMHParticipant participant){
        // A participant not in the list gives index -1 and page -1, which never equals
        // currentPage, so this returns false.
        return toItemPosition(indexOfParticipant(participant)).page == currentPage;
    }
    /**
     * 获取可视化视图
     * @return Set<MHMemberCommonView>
     */
    public Set<MHMemberCommonView> getVisibleMemberViews(){
        // Cells made INVISIBLE for having no participant are skipped, so the set holds only member
        // views that show someone.
        Set<MHMemberCommonView> views = new HashSet<>();
        for(int i = 0 ; i < rows ; ++i){
            for(int j = 0 ; j < columns ; ++j){
                {
                    //不可视的cell，忽略
                    View cellView = getCellView(i, j);
                    if(cellView == null || cellView.getVisibility()!=VISIBLE){
                        continue;
                    }
                }

                MHMemberCommonView memberView = getMemberView(i,j);
                if(memberView !=null){
                    views.add(memberView);

                }
            }
        }
        return views;
    }

    public List<MHStreamDescription> getStreamDescriptions(){
        // Builds one description per visible cell that holds a participant, in row-major order,
        // carrying its level, decoder view and the cell index set in initGrid as its position.
        List<MHStreamDescription> streamDescriptions = new LinkedList<>();
        for(int i = 0 ; i < rows ; ++i){
            for(int j = 0 ; j < columns ; ++j){
                {
                    //不可视的cell，忽略
                    View cellView = getCellView(i, j);
                    if(cellView == null || cellView.getVisibility()!=VISIBLE){
                        continue;
                    }
                }

                MHMemberCommonView memberView = getMemberView(i,j);
                    MxLog.info("---->> MHMemberView "+memberView);
                if(memberView !=null){
                    IMHParticipant participant = memberView.getParticipant();
                    if (participant != null) {
                        MxLog.info("---->> MHMemberView "+participant.getName());
                        MHStreamDescription description = new MHStreamDescription(
                                participant,
                                memberView.getLevel(),
                                memberView.getDecoderView(),
                                memberView.getPosition());
                        streamDescriptions.add(description);
                    }
                }
            }
        }
        MxLog.info("---->> MHMemberView streamDescriptions size"+streamDescriptions.size());
        return streamDescriptions;
    }
    /**
     *单元格的数量
     * @return int 
     */
    public int getCellCount(){
        // 0 before setup; callers that divide by it check for that first.
        return columns * rows;
    }
    /**
     *获取单元格的下标
     * @param row col
     * @return int 数值
     */
    private int getCellIndex(int row, int col){
        // Row-major flattening, e.g. with 3 columns, row 2 column 1 gives 7.
        return row * columns + col;
    }
    /**
     *获取单元格在参与人列表中的下标
     * @param row col
     * @return int 数值
     */
    private int getItemIndex(int row, int col){
        // Adds the page offset, e.g. a 3X3 grid on page 1, row 2 column 1, gives 9 + 7 = 16.
        return getCellCount() * getCurrentPage()
                + getCellIndex(row, col);
    }
    /**
     *将当前页内的单元格下标换算成参与人列表中的下标
     * @param row
     * @return int 数值
     */
    private int toAbsoluteIndex(int row){
        // The parameter is a cell index within the page, not a row; cell 4 on page 2 of a 3X3 grid
        // gives 22.
        return getCellCount() * getCurrentPage()
                + row;
    }
    /**
     *获取单元格的成员视图
     * @param row col
     * @return MHMemberCommonView
     */
    public MHMemberCommonView getMemberView(int row, int col){
        int cellIndex = getCellIndex(row, col);
        // Only the flattened index is range-checked, so callers must pass a column below columns.
        if( 0<= cellIndex && cellIndex < cellHolders.length){
            MHMemberCommonView memberView = cellHolders[getCellIndex(row, col)].memberView;
            return memberView;
        }
        return null;
    }
    /**
     *获取单元格
     * @param row col
     * @return CellHolder
     */
    public CellHolder getCellHolder(int row, int col) {
        int cellIndex = getCellIndex(row, col);
        if( 0<= cellIndex && cellIndex < cellHolders.length){
            return cellHolders[cellIndex];
        }
        return null;
    }
    private View getCellView(int row, int col){
        int cellIndex = getCellIndex(row, col);
        if( 0<= cellIndex && cellIndex < cellHolders.length ){
            return cellHolders[cellIndex].view;
        }
        return null;
    }
    /**
     *获取单元格对应的参与人
     * @param row col
     * @return IMHParticipant
     */
    public IMHParticipant getParticipant(int row, int col){
        int itemIndex = getItemIndex(row, col);
        // Returns null both outside the list and for a placeholder entry inside it.
        if(itemIndex >= 0 && itemIndex < getParticipantCount()) {
            return participants.get(itemIndex);
        }
        return null;
    }
    /**
     * 位置加上页码
     * @param itemIndex
     * @return ItemPosition
     */
    private ItemPosition toItemPosition(int itemIndex){
        // Example for a 3X3 grid: itemIndex 13 gives page 1, cellIndex 4, row 1, column 1; any
        // negative index gives all -1, the "nothing selected" state.
        ItemPosition position = new ItemPosition();
        position.itemIndex = itemIndex;
        if(position.itemIndex < 0){
            position.page = -1;
            position.row = -1;
            position.column = -1;
            position.cellIndex = -1;
            position.itemIndex = -1;
        }
        else {
            int cellCount = getCellCount();
            position.page = (cellCount == 0)
                    ? 0
                    : (position.itemIndex / cellCount);
            position.cellIndex = position.itemIndex - (position.page * cellCount);
            position.row = (getColumns()==0)? 0 : position.cellIndex / getColumns();
            position.column = position.cellIndex - (position.row * getColumns());
        }
        return position;
    }
    /**
     *将当前页内的单元格下标换算成位置
     * @param row
     * @return ItemPosition
     */
    private ItemPosition toItemPositionOnPage(int row){
        return toItemPosition(toAbsoluteIndex(row));
    }
    /**
     *获取联系人的下标
     * @param participant
     * @return int 
     */
    public int indexOfParticipant(IMHParticipant participant){
        // Uses List.indexOf, so it matches by equals and returns -1 when absent.
        return participants.indexOf(participant);
    }

    /******************************************************
     * 与点击，移动相关                                      *
     *****************************************************/

    void onCellClicked(MHMemberGridView.CellHolder cellHolder, final int rowIndex, final int colIndex) {
        // Normal mode forwards to the click listener; FilterSelect toggles the cell participant's
        // contact id, which posts an EventFilterTempSelected, and redraws only that cell's
        // checkbox.
        switch (getMode()) {
            case Normal: {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(MHMemberGridView.this, cellHolder, rowIndex, colIndex);                
                }
                break;
            }
            case FilterSelect:{
                IMHParticipant participant = getParticipant(rowIndex, colIndex);
                if (participant != null) {
                    long contactId = participant.getContactId();
                    if (isFilterSelected(contactId)) {
                        removeFilterSelected(contactId);
                    } else {
                        addFilterSelected(contactId);
                    }
                    refreshCellCheckbox(rowIndex, colIndex);
                }
                break;
            }
        }
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }
    

    public void setOnItemSelectedListener(OnItemSelectedListener l) {
        onItemSelectedListener = l;
    }

    public void setOnPageScrolledListener(OnPageScrolledListener l) {
        onPageScrolledListener = l;
    }

    /**
     * Moves index one step in a grid laid over the whole list, not per page, so moving down from
     * the last row of a page reaches the next page; -1 means focus should leave the grid.
     */
    private int computeNextIndex(int length, int columns, int index, int keyCode) {
        // With no current selection (or a stale one) the first arrow key selects item 0.
        if(index < 0 || index >= length){
            return 0;
        }
        // Ceiling division over all items, e.g. 7 items in 3 columns give 3 rows.
        int rows = (length + columns - 1) / columns;
        int row = index / columns;
        int column = index % columns;
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_LEFT:
                // At an edge, focus is handed out only when focusSearch finds a view in that
                // direction; otherwise the position stays clamped at the edge.
                if (column <= 0 && focusSearch(FOCUS_LEFT) != null) {
                    return -1;
                }
                column = (column > 0) ? column - 1 : column;
                break;
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                if (column >= columns - 1 && focusSearch(FOCUS_RIGHT) != null) {
                    return -1;
                }
                column = (column < columns - 1) ? column + 1 : column;
                break;
            case KeyEvent.KEYCODE_DPAD_UP: {
                if (row <= 0 && focusSearch(FOCUS_UP) != null) {
                    return -1;
                }
                row = (row > 0) ? row - 1 : row;
                break;
            }
            case KeyEvent.KEYCODE_DPAD_DOWN: {
                if (row >= rows - 1 && focusSearch(FOCUS_DOWN) != null) {
                    return -1;
                }
                row = (row < rows - 1) ? row + 1 : row;
                break;
            }
            default:
                return index;
        }
        // Clamped to the last item, e.g. 7 items, 3 columns, index 5 (row 1, column 2) with DOWN
        // gives 8, then min(8, 6) = 6.
        return Math.min(row * columns + column, length - 1);
    }

    /**
     * Arrow keys are consumed only when the selection moved to another valid item; otherwise,
     * including the -1 hand-off, the key goes to super so focus can move out.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT: {
                int selectedItemIndex = selectedPosition.itemIndex;
                int nextItemIndex = computeNextIndex(getParticipantCount(), getColumns(), selectedItemIndex, keyCode);
                setSelectionWhenOnkeyDown(nextItemIndex);
                // After a -1 hand-off setSelectionWhenOnkeyDown has cleared the selection, so
                // itemIndex is -1 and the key is not consumed.
                if (selectedPosition.itemIndex >= 0 && selectedPosition.itemIndex != selectedItemIndex) {
                    return true;
                }
                break;
            }
            case KeyEvent.KEYCODE_DPAD_CENTER:
            case KeyEvent.KEYCODE_ENTER: {
                if (selectedPosition.itemIndex >= 0) {
                    // Enter and center run the same path as a click, with no P2P check, and then
                    // also report the cell as selected.
                    View cellView = getCellView(selectedPosition.row, selectedPosition.column);
                    if (cellView != null) {
                        onCellClicked(((CellHolder) cellView.getTag()),
                                selectedPosition.row, selectedPosition.column);
                        if (onItemSelectedListener != null) {
                            onItemSelectedListener.onItemSelected(this, cellView,
                                    selectedPosition.row, selectedPosition.column);
                        }
                    }
                }
                break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
    /**
     * 设置选择
     * @param selectedPosition
     * @return void
     */
    public void setSelection(int selectedPosition) {
        MxLog.debug("setSelection"+selectedPosition);
        {
            // 清除之前选中的状态
            View cellView = getCellView(this.selectedPosition.row, this.selectedPosition.column);
            if (cellView != null) {
                cellView.setSelected(false);
                // unset marquee
                ((MHMemberView)cellView.findViewById(R.id.confMemberView)).setMarquee(false);
            }
        }
        // A negative index clears the selection and notifies only when something was selected
        // before, so repeated clears notify once.
        if (selectedPosition < 0) {
            if (this.selectedPosition.itemIndex >= 0) {
                this.selectedPosition = toItemPosition(selectedPosition);
                //选择被清空
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onSelectionCleared(this);
                }
            }
        }else {
            // Selecting an item on another page moves currentPage, queries that page and reports
            // the page change before the new cell is highlighted.
            this.selectedPosition = toItemPosition(selectedPosition);

            if (currentPage != this.selectedPosition.page) {
                setCurrentPage(this.selectedPosition.page);
                MHMemberGridView.this.refreshPage();

                if (onPageScrolledListener != null) {
                    onPageScrolledListener.onPageChanged(MHMemberGridView.this, this.selectedPosition.page);
                }
            }
            // Cells are reused across pages, so the cell is found by row and column after any page
            // switch; cellView may be null before setup and is still passed to the listener.
            View cellView = getCellView(this.selectedPosition.row, this.selectedPosition.column);
            if (cellView != null) {
                cellView.setSelected(true);
                // set marquee
                ((MHMemberView)cellView.findViewById(R.id.confMemberView)).setMarquee(true);
            }
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, cellView,
                        this.selectedPosition.row, this.selectedPosition.column);
            }
        }
    }

    /**
     * Same as setSelection, except that a move onto another page is redirected to a fixed row of
     * that page instead of the computed item.
     */
    public void setSelectionWhenOnkeyDown(int selectedPosition) {
        MxLog.debug("setSelectionWhenOnkeyDown"+selectedPosition);
        {
            // 清除之前选中的状态
            View cellView = getCellView(this.selectedPosition.row, this.selectedPosition.column);
            if (cellView != null) {
                cellView.setSelected(false);
                // unset marquee
                ((MHMemberView)cellView.findViewById(R.id.confMemberView)).setMarquee(false);
            }
        }
        if (selectedPosition < 0) {
            if (this.selectedPosition.itemIndex >= 0) {
                this.selectedPosition = toItemPosition(selectedPosition);
                //选择被清空
                if (onItemSelectedListener != null) {
                    onItemSelectedListener.onSelectionCleared(this);
                }
            }
        }else {
            this.selectedPosition = toItemPosition(selectedPosition);
            int selectedIndex = this.selectedPosition.itemIndex;
            if (currentPage != this.selectedPosition.page) {

                // Forward to a later page selects the last row in the same column: from 8 in a 3X3
                // grid, DOWN gives 11 and 2 + 6 + 9 = 17, capped at the last participant.
                if (currentPage < this.selectedPosition.page) {
                    // 翻到后一页: 选中该页最后一行的同一列(不超过最后一个参与人)
                    int toSelectedIndexInt = selectedIndex % getCellCount() % getColumns() + (getRows() - 1) * getColumns() + selectedIndex / getCellCount() * getCellCount();
                    int item = getParticipantCount() - 1;
                    if (toSelectedIndexInt > item) {
                        this.selectedPosition = toItemPosition(item);
                    } else {
                        this.selectedPosition = toItemPosition(toSelectedIndexInt);
                    }
                }else{
                    // Back to an earlier page selects the first row in the same column: UP from 9
                    // gives 6, and 6 % 9 % 3 + 0 = 0.
                    this.selectedPosition = toItemPosition(selectedIndex % getCellCount() % getColumns() + selectedIndex / getCellCount() * getCellCount());
                }
                setCurrentPage(this.selectedPosition.page);

                MHMemberGridView.this.refreshPage();

                if (onPageScrolledListener != null) {
                    onPageScrolledListener.onPageChanged(MHMemberGridView.this, this.selectedPosition.page);
                }
            }
            View cellView = getCellView(this.selectedPosition.row, this.selectedPosition.column);
            if (cellView != null) {
                cellView.setSelected(true);
                // set marquee
                ((MHMemberView)cellView.findViewById(R.id.confMemberView)).setMarquee(true);
            }
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onItemSelected(this, cellView,
                        this.selectedPosition.row, this.selectedPosition.column);
            }
        }
    }


    /**
     * Selecting the page's first item switches the page and starts its query, and the following
     * clear leaves no item selected, e.g. page 2 of a 3X3 grid selects 18 first.
     */
    private void goToPage(int pageIndex) {
        if (getCurrentPage() != pageIndex) {
            setSelection(pageIndex * getCellCount());
            setSelection(-1);
        }
    }

    /**
     * On gaining focus the cell nearest the previous focus, or the remembered one, becomes
     * selected; on losing it only the highlight goes, so selectedPosition is kept for the next
     * focus gain.
     */
    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        MxLog.debug("onFocusChanged", gainFocus, direction, previouslyFocusedRect);
        if (gainFocus) {
            // A candidate that is not one of the cells gives -1 and leaves the selection
            // unchanged.
            View candidateFocus = findFocusCandidate(direction, previouslyFocusedRect);
            int indexOfView = indexOfView(candidateFocus);
            if (indexOfView >= 0) {
                ItemPosition itemPositionOnPage = toItemPositionOnPage(indexOfView);
                setSelection(itemPositionOnPage.itemIndex);
            }
        } else {
            // 清除之前选中的状态
            View cellView = getCellView(selectedPosition.row, selectedPosition.column);
            // The listener hears onSelectionCleared even though the stored position is not reset.
            if (cellView != null) {
                cellView.setSelected(false);
            }
            if (onItemSelectedListener != null) {
                onItemSelectedListener.onSelectionCleared(this);
            }
        }
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Linear search by identity over the holders; null or a foreign view gives -1.
     */
    private int indexOfView(View candidateFocus) {
        int indexOfView = -1;
        for (int i = 0; i < cellHolders.length; i++) {
            if (cellHolders[i].view == candidateFocus) {
                indexOfView = i;
                break;
            }
        }
        return indexOfView;
    }

    /**
     * Chooses which cell should take focus when the grid gains it.
     */
    private View findFocusCandidate(int direction, Rect previouslyFocusedRect) {
        View candidateFocus;
        // With no previous rectangle (e.g. focus requested in code) the stored selection is used,
        // falling back to the first cell or clamping to the last.
        if (previouslyFocusedRect == null) {
            if (this.cellHolders.length == 0) {
                // no cells: nothing to focus, don't index into cellHolders
                candidateFocus = null; 
            }
            else if (selectedPosition.cellIndex < 0) {
                candidateFocus = this.cellHolders[0].view;
            } else if (selectedPosition.cellIndex >= cellHolders.length) {
                candidateFocus = this.cellHolders[cellHolders.length - 1].view;
            }else {
                candidateFocus = this.cellHolders[selectedPosition.cellIndex].view;
            }
        } else { 
            // FocusFinder only considers focusable views, so the cells are made focusable for this
            // one geometric search and then reset.
            for (CellHolder cellHolder : this.cellHolders) {
                cellHolder.view.setFocusable(true);
            }

            candidateFocus = FocusFinder.getInstance().findNextFocusFromRect(this,
                    previouslyFocusedRect,
                    direction);

            for (CellHolder cellHolder : this.cellHolders) {
                cellHolder.view.setFocusable(false);
            }
        }
        return candidateFocus;
    }

    /**
     * Resolves through the current page's row and column, so it returns null when nothing is
     * selected or the slot holds a placeholder.
     */
    public IMHParticipant getSelectedParticipant(){
        if(selectedPosition.itemIndex<0){
            MxLog.error("error,can not get the Selected Item");
            return null;
        }
        return getParticipant(selectedPosition.row,selectedPosition.column);
    }

    public MHMemberCommonView getSelectedMemberView(){
        if(selectedPosition.itemIndex<0){
            MxLog.error("error,can not get the Selected Item");
            return null;
        }
        return getMemberView(selectedPosition.row,selectedPosition.column);
    }

    /**
     * Recomputed from row, column and currentPage; it equals itemIndex while the selected page is
     * the current page, which getCurrentPage asserts.
     */
    public int getSelectedPosition(){
        if(selectedPosition.itemIndex<0){
            MxLog.error("error,can not get the Selected position");
            return -1;
        }
        return getItemIndex(selectedPosition.row,selectedPosition.column);
    }

    /********************************************
     * 翻页，查询相关操作                          *
     *******************************************/

    public void refreshPage() {
        // Throttles queries to one per 500 ms: a call within that window after the last query
        // posts the delayed runnable on the main thread instead of querying now.
        long delta = SystemClock.elapsedRealtime() - lastQueryTime;
        // delta > 0 keeps a zero or negative difference on the immediate path; the first call sees
        // a large delta because lastQueryTime starts at 0.
        if (delta > 0 && delta < 500) {
            // 距上次查询不足500MS, 延迟500MS再查询
            MxLog.debug("delay query");
            ThreadUtil.postDelayed(500, Types.ThreadMode.MAIN_THREAD, delayedQueryRunnable);
        } else {
            queryCurrentPage();
        }
    }

    /**
     * Requests exactly one page's inclusive index range and routes the result through the serial
     * and page checks before binding.
     */
    private void queryCurrentPage() {

        lastQueryTime = SystemClock.elapsedRealtime();
        final int page = getCurrentPage();
        // 注, 使用serial方式, 在查询过程中, page可能已经改变
        int rows = getRows();
        int columns = getColumns();
        int cellCount = rows * columns;
        // Inclusive range, e.g. page 2 of a 3X3 grid asks for 18 to 26.
        final int start = page * cellCount;
        final int end = start + cellCount - 1;
        //通讯查询问题 防止误带入旧数据
        final int serial = nextQuerySerial();
        // conferenceInfoModel must be set by setup, since its selected ids are read here.
        MHCore.getInstance().getConferenceService().queryParticipants(
                conference,
                start,
                end,
                conferenceInfoModel.getSelectedIds(),
                null,
                null,
                true,
                new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {

					@Override
					public void onSuccess(@Nullable QueryParticipantsResult result) {
						// A newer query has started since this one, so its result is out of date.
						if (serial != getQuerySerial()) {
							MxLog.info("query sn changed, ignore");
							return;
						}
						// The page changed without a newer query (e.g. while a delayed query is
						// pending), so these rows belong to another page.
						if (page != getCurrentPage()) {
							MxLog.info("query page changed, ignore");
							return;
						}
						onParticipantsQueried(start, end, result);
					}
					
					@Override
					public void onFailure(int errorCode, @Nullable Types.Ignored extra) {
						// On failure the cells keep their previous binding and no retry is
						// scheduled here.
						MxLog.warn(errorCode);
					}
				});
    }

    /**
     * 通过serial, 解决消息的循序问题, query-page-1,   query-page-2 ,  onResult-page-2, onResult-page-1
     */
    private int nextQuerySerial() {
        // Pre-increment gives each query a value no earlier query had.
        return ++querySerial;
    }

    private int getQuerySerial() {
        return querySerial;
    }

    /**
     * Applies one page of query results; listeners hear about the load before the cells are
     * rebound and about the update after.
     */
    private void onParticipantsQueried(int start, int end, QueryParticipantsResult r) {
        MxLog.debug(start, end, r);

        // The model receives the total participant count from the result.
        conferenceInfoModel.setPageSize(r.totalCount);

        if (onPageScrolledListener != null) {
            onPageScrolledListener.onParticipantsLoaded(r.totalCount, r.participants);
        }

        // 设置 参与人, 将查询到的数据, 设置成 参与人
        for (IMHParticipant participant : r.participants) {
            // Stops after end so at most one page of results is written, e.g. start 18 and end 26
            // take at most 9 participants.
            if(start > end){
                break;
            }
            // set, not add: every index up to end that is written must already exist in
            // participants, as sized by setConfMembers or setHiCapMembersCount.
            participants.set(start, participant);
            start++;
        }

        // Rebinding reads the slots just written, so it must come after the copy loop.
        bindMembersToCells();

        if (onPageScrolledListener != null) {
            onPageScrolledListener.onPagesUpdated();
        }
    }


    /********************************************
     * 会场的过滤选中项(临时)                         *
     *******************************************/

    private final Set<Long> filterSelectedIds = new HashSet<>();

    private boolean isFilterSelected(long contactId) {
        return filterSelectedIds.contains(contactId);
    }

    /**
     * The ids held are contact ids, as taken from getContactId or group member ids; the returned
     * read-only view reflects later changes to the set.
     */
    public Set<Long> getFilterSelectedIds() {
        return Collections.unmodifiableSet(filterSelectedIds);
    }

    /**
     * Each add or remove posts one EventFilterTempSelected on the default EventBus, even when the
     * id was already present or absent.
     */
    private void addFilterSelected(long contactId) {
        MxLog.debug(contactId);
        filterSelectedIds.add(contactId);
        EventBus.getDefault().post(new EventFilterTempSelected());
    }

    private void removeFilterSelected(long contactId) {
        MxLog.debug(contactId);
        filterSelectedIds.remove(contactId);
        EventBus.getDefault().post(new EventFilterTempSelected());
    }

    /**
     * Carries no data; subscribers read the current ids through getFilterSelectedIds. As a
     * non-static inner class it holds a reference to the grid.
     */
    public class EventFilterTempSelected {
    }
    /**
     *刷新复选框
     * @param row col
     * @return void
     */
    private void refreshCellCheckbox(int row, int col) {
        // Unlike bindMembersToCells, this also hides the checkbox of an empty cell, and hides
        // every checkbox in Normal mode.
        CellHolder cellHolder = getCellHolder(row, col);
        if (cellHolder != null && cellHolder.checkBox != null) {
            IMHParticipant participant = getParticipant(row, col);
            if (participant != null && isFilterSelectMode()) {
                cellHolder.checkBox.setVisibility(VISIBLE);
                cellHolder.checkBox.setChecked(isFilterSelected(participant.getContactId()));
            } else {
                cellHolder.checkBox.setVisibility(GONE);
            }
        }
    }
    /**
     * 全选过滤
     * @param selectAll conference
     * @return void
     */
    public void selectAllFilter(Boolean selectAll, IMHConference conference) {
        // A null selectAll toggles: if the selected count equals the group's member count, e.g. 5
        // of 5, it clears, otherwise it selects all; with no group it chooses select-all, which
        // then changes nothing.
        if (selectAll == null) {
            // 是否已经选中全部了
            MHIGroup group = conference.getGroup();
            if (group != null && group.getMemberCount() == filterSelectedIds.size()) {
                selectAll = false;
            } else {
                selectAll = true;
            }
        }
        // Selecting all adds to the existing ids and removes none.
        if (selectAll) {
            selectAllGroupMembers(conference);
        } else {
            clearFilterSelection(conference);
        }      

        // Only the current page's cells are redrawn; other pages show the new state when they are
        // bound.
        refreshAllCheckboxes();
    }
    /**
     *还原过滤选中的人员
     * @param ids nullify
     * @return void
     */
    public void restoreFilterSelection(long[] ids, boolean nullify) {
        // nullify true replaces the current selection; false merges the ids into it.
        if (nullify) {
            filterSelectedIds.clear();
        }
        // Before setup there is no conference, so the ids are taken unchecked; afterwards only ids
        // the group contains are kept, and a null group keeps none.
        if (conference == null) {
            filterSelectedIds.addAll(SundryUtil.toLongList(ids));
        } else {
            //校验成员是否合法
            MHIGroup group = conference.getGroup();
            for (long id : ids) {
                if (group != null && group.containsMemberId(id)) {
                    filterSelectedIds.add(id);
                }
            }
        }
        // Posts once, even when no id was added.
        EventBus.getDefault().post(new EventFilterTempSelected());
        refreshAllCheckboxes();
    }
    /**
     *刷新选择框
     * @return void
     */
    public void refreshAllCheckboxes() {
        // Does nothing while rows or columns are 0, i.e. before setup.
        for (int i = 0; i < getRows(); i++) {
            for (int j = 0; j < getColumns(); j++) {
                refreshCellCheckbox(i, j);
            }
        }
        
    }
    /**
     *清楚已经过滤选中的人员
     * @param conference
     * @return void
     */
    private void clearFilterSelection(IMHConference conference) {
        MxLog.debug();
        // Removes every id and posts one event, even when the set was already empty.
        filterSelectedIds.clear();
        EventBus.getDefault().post(new EventFilterTempSelected());
    }
    /**
     *选中全部群组成员
     * @param conference
     * @return void
     */
    private void selectAllGroupMembers(IMHConference conference) {
        MxLog.debug();
        // Returns without posting when the conference has no group.
        MHIGroup group = conference.getGroup();
        if (group == null) {
            return;
        }
        List<? extends MHIContact> members = group.getMembers(9999);
        for (MHIContact member : members) {
            filterSelectedIds.add(member.getId());
        }
        // One event after the whole loop instead of one per id.
        EventBus.getDefault().post(new EventFilterTempSelected());
    }



    /*****************************************
     * Structs                               *
     ****************************************/

    /**
     * 每个单元格的状态
     * 
     * */
    public static class CellHolder {
        /**
         * view is the inflated cell root and also carries this holder as its tag, which is how
         * onKeyDown gets the holder back from a cell view.
         */
        public View view;
        public MHMemberCommonView memberView;
        /**
         * Taken from the cell layout by id and may be null, which every checkbox path checks for.
         */
        CheckedTextView checkBox;
    }


    /**
     * item 的位置
     * */
    private class ItemPosition {
        /**
         * Derived from itemIndex by toItemPosition; all -1 means no selection, and cellIndex is
         * the flattened row and column within the page.
         */
        int page;
        int row;
        int column;
        int cellIndex;
        int itemIndex;
    }    
    

    /****************************************
     * Interfaces                           *
     ***************************************/
        
    public interface OnItemClickListener {
        /**
         * Called from onCellClicked in Normal mode only, for touch clicks (skipped when the
         * conference is null or P2P) and for Enter or center keys.
         */
        void onItemClick(MHMemberGridView parent, MHMemberGridView.CellHolder cellHolder, int row, int col);
    }

    public interface OnItemSelectedListener {
        /**
         * view may be null when no cell exists at that row and column, and after Enter this is
         * called again for an item already selected.
         */
        void onItemSelected(MHMemberGridView parent, View view, int row, int col);
        /**
         * Called when a selection is cleared and whenever the grid loses focus.
         */
        void onSelectionCleared(MHMemberGridView parent);
    }

    /**
     * onPageChanged fires when the selection crosses a page, onParticipantsLoaded before a query
     * result is bound to the cells, and onPagesUpdated after.
     */
    public interface OnPageScrolledListener {
        /**
         * 参与人列表页更新
         * @param totalSize 查询结果
         * @param participants
         */
        void onParticipantsLoaded(int totalSize, List<IMHParticipant> participants);

        /**
         * 翻页
         * @param parent
         * @param currentPage
         */
        void onPageChanged(MHMemberGridView parent, int currentPage);

        /**
         *页面更新
         */
        void onPagesUpdated();
    }
    
}
