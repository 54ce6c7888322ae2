/*
 * Shows a conference's participants as a paged TableLayout of rowCount × columnCount cells. The
 * participants list holds one slot per member across all pages. loadParticipants asks the
 * conference service for the current page's index range, and onParticipantsLoaded writes the
 * answer into those slots and rebinds the cells. Selection is kept as an ItemPosition (absolute
 * index, page, row, column); selecting an index on another page changes currentPage and reloads.
 * D-pad keys move the selection, and center/enter act as a click. A click goes to the click
 * listener in Normal mode, or toggles a contact id in a set that posts an EventBus event in
 * FilterSelect mode. Request sequence numbers drop answers from loads that a newer load has
 * replaced.
 */
package cn.com.dormetra.widget.confMemberView.box;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.FocusFinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TableLayout;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.util.SharePreferenceUtil;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.lab.IMHLabInfoModel;
import com.telvilix.mhsdk.lab.MHLabInfoService;
import com.telvilix.mhsdk.lab.RequestLabDeviceList;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.StringUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.junit.Assert;

public class MHMemberTeacherGridView extends TableLayout {
    public MHMemberTeacherGridView(Context context) {
        super(context);
    }

    public MHMemberTeacherGridView(Context context, AttributeSet set) {
        super(context, set);
    }

    /**
     * Normal sends cell clicks to itemClickListener; FilterSelect turns clicks into check-mark
     * toggles and shows each cell's checkbox on refresh.
     */
    @NonNull
    private MHMemberTeacherGridView.Mode mode = MHMemberTeacherGridView.Mode.Normal;

    @NonNull
    public MHMemberTeacherGridView.Mode getMode() {
        return this.mode;
    }

    boolean isFilterSelectMode() {
        return this.mode == MHMemberTeacherGridView.Mode.FilterSelect;
    }

    public void setMode(@NonNull MHMemberTeacherGridView.Mode mode) {
        this.mode = mode;
    }

    private MHMemberTeacherGridView.GridType gridType;
    private int rowCount;

    private int getRowCount() {
        return this.rowCount;
    }

    private int columnCount;

    private int getColumnCount() {
        return this.columnCount;
    }

    /**
     * Zero-based page whose participants the cells show. Whenever a selection exists, it is kept
     * equal to selection.page.
     */
    private int currentPage = 0;

    private void setCurrentPage(int pageIndex) {
        this.currentPage = pageIndex;
    }

    public int getCurrentPage() {
        // A selection page below zero means nothing is selected, so only a live selection has to
        // match the current page.
        Assert.assertTrue(this.currentPage >= 0);
        Assert.assertTrue(this.currentPage == this.selection.page || this.selection.page < 0);
        return this.currentPage;
    }

    /**
     * A fresh ItemPosition has every field at 0, so index 0 on page 0 counts as selected until
     * setSelection replaces it.
     */
    private MHMemberTeacherGridView.ItemPosition selection = new MHMemberTeacherGridView.ItemPosition();
    /**
     * One slot per participant across all pages. A slot may hold null until a page query fills it,
     * and getParticipant then returns null for that cell.
     */
    private final ArrayList<IMHParticipant> participants = new ArrayList();

    protected int getParticipantCount() {
        return this.participants.size();
    }

    /**
     * Acts only when the contents differ from the given list, or when a semiPage is given that
     * differs from the current page. With a null semiPage, no data is loaded here.
     */
    public void setConfMembers(List<IMHParticipant> confMembers, Integer semiPage) {
        if (!this.participants.equals(confMembers) || semiPage != null && semiPage.intValue() != this.getCurrentPage()) {
            // Passing this same list in would make clear() empty the source too, so the copy is
            // skipped when both references are the same.
            if (this.participants != confMembers) {
                this.participants.clear();
                if (confMembers != null) {
                    this.participants.addAll(confMembers);
                }
            }

            // When the list shrinks below the selection, the selection moves to the last
            // participant. With an empty list the index is -1, which clears the selection.
            if (this.selection.index >= this.getParticipantCount()) {
                this.setSelection(this.getParticipantCount() - 1);
            }

            List<RequestLabDeviceList.SuccessRsp.Device> floorList = null;
            IMHLabInfoModel model = MHLabInfoService.getModel(this.conference.getId());
            if (model != null) {
                floorList = model.getDeviceList();
                // at most the first 16 lab devices are passed on
                if (floorList != null) {
                    if (floorList.size() > 16) {
                        floorList = floorList.subList(0, 16);
                    } else {
                        floorList = floorList.subList(0, floorList.size());
                    }
                }
                if (floorList != null) {
                    // Ids keep device order. For example, 20 lab devices give an array of the
                    // first 16 uids.
                    long[] floorIds = new long[floorList.size()];

                    for(int i = 0; i < floorList.size(); ++i) {
                        floorIds[i] = Long.valueOf(floorList.get(i).uid);
                    }

                    this.conferenceInfoModel.setFloorMemberIds(floorIds);
                }
            }

            // The same page only needs its data reloaded. Another page goes through switchPage,
            // whose selection change sets the page and reloads it.
            if (semiPage != null) {
                if (semiPage == this.getCurrentPage()) {
                    this.loadParticipants();
                } else {
                    this.switchPage(semiPage);
                }
            }

        }
    }

    /**
     * Builds a list of hiCapMembersCount placeholder nulls with the local member in slot 0, so
     * paging knows the total before any query. For example, 4 gives [myself, null, null, null].
     * Needs a count of at least 1, since slot 0 is set.
     */
    public void setHiCapMembersCount(int hiCapMembersCount, boolean withSelection, Integer semiPage) {
        MxLog.debug(new Object[]{hiCapMembersCount, semiPage});
        List<IMHParticipant> displayHiCap = new ArrayList<>(hiCapMembersCount);
        Collections.addAll(displayHiCap, new IMHParticipant[hiCapMembersCount]);
        displayHiCap.set(0, this.conference.getMyself());
        this.setConfMembers(displayHiCap, semiPage);
    }

    /**
     * Drops the cell holders along with the views, so index lookups return null instead of
     * detached views.
     */
    @Override
    public void removeAllViews() {
        super.removeAllViews();
        this.cells = new MHMemberTeacherGridView.CellHolder[0];
    }

    /**
     * Binds each cell to the participant at its absolute index on the current page. 2x2 grids ask
     * for MEDIUM streams and other grids ask for LOW. For product type 1, the member showing a
     * shared PC presentation gets the PPT level. The filter checkbox is set after binding.
     */
    private void refreshCurrentPageMembers() {
        MxLog.debug(new Object[]{"setConfMembersForCurrentPage"});

        for(int row = 0; row < this.rowCount; ++row) {
            for(int col = 0; col < this.columnCount; ++col) {
                MHMemberCommonView memberView = this.getMemberView(row, col);
                if (memberView != null) {
                    // The tag names the cell and page, e.g. "Detail-1-2-P0" for row 1, column 2 on
                    // page 0.
                    memberView.setLogTag("Detail-" + row + "-" + col + "-P" + this.currentPage);
                    IMHParticipant participant = this.getParticipant(row, col);
                    if (this.gridType == MHMemberTeacherGridView.GridType.Type_2X2) {
                        memberView.setLevel(MHStreamDescription.LevelEnum.MEDIUM);
                    } else {
                        memberView.setLevel(MHStreamDescription.LevelEnum.LOW);
                    }

                    memberView.setCoverBorderLineStyle(1, 1, -1, -1);
                    if (1 == SharePreferenceUtil.getProductType() && participant != null) {
                        if (this.conference.isPCPPTShared()) {
                            if (this.conference.getPptShower() != null && participant.getMemberId() == this.conference.getPptShower().getMemberId()) {
                                memberView.setLevel(MHStreamDescription.LevelEnum.PPT);
                            }
                        }
                    }

                    memberView.setConfMember(participant, this.conference, IMHMemberView.RefreshMode.REFRESH_AT_ONCE);
                    this.getCellView(row, col);
                    MHMemberTeacherGridView.CellHolder tag = this.getCellHolder(row, col);
                    if (participant != null && tag != null && tag.checkBox != null) {
                        if (this.isFilterSelectMode()) {
                            tag.checkBox.setVisibility(View.VISIBLE);
                            tag.checkBox.setChecked(this.isFilterSelected(participant.getContactId()));
                        } else {
                            tag.checkBox.setVisibility(View.GONE);
                        }
                    }
                }
            }
        }

    }

    /**
     * Cells on one page; 0 until the row and column counts are set.
     */
    private int getCellsPerPage() {
        return this.columnCount * this.rowCount;
    }

    /**
     * Row-major order: with 3 columns, row 1 column 2 is cell 5.
     */
    private int toCellIndex(int row, int col) {
        return row * this.columnCount + col;
    }

    /**
     * Absolute index of a cell on the current page: on a 3x3 grid, page 2, row 1, column 2 gives 9
     * × 2 + 5 = 23.
     */
    final int getParticipantIndex(int row, int col) {
        int cellsPerPage = this.getCellsPerPage();
        return cellsPerPage * this.getCurrentPage() + this.toCellIndex(row, col);
    }

    private int toAbsoluteIndex(int cellIndex) {
        return this.getCellsPerPage() * this.getCurrentPage() + cellIndex;
    }

    /**
     * Returns null when the cell index falls outside cells, for example after removeAllViews has
     * emptied it.
     */
    public MHMemberCommonView getMemberView(int row, int col) {
        int index = this.toCellIndex(row, col);
        return index >= 0 && index < this.cells.length ? this.cells[index].memberView : null;
    }

    public MHMemberTeacherGridView.CellHolder getCellHolder(int row, int col) {
        int index = this.toCellIndex(row, col);
        return index >= 0 && index < this.cells.length ? this.cells[index] : null;
    }

    private View getCellView(int row, int col) {
        int index = this.toCellIndex(row, col);
        return index >= 0 && index < this.cells.length ? this.cells[index].view : null;
    }

    /**
     * Returns null past the end of the list or for a slot not yet filled.
     */
    public IMHParticipant getParticipant(int row, int col) {
        int index = this.getParticipantIndex(row, col);
        return index >= 0 && index < this.getParticipantCount() ? this.participants.get(index) : null;
    }

    /**
     * Reverses getParticipantIndex. On a 3x3 grid, index 23 gives page 2, cellIndex 5, row 1,
     * column 2. The zero checks keep a grid without a size from dividing by zero.
     */
    private MHMemberTeacherGridView.ItemPosition toItemPosition(int index) {
        MHMemberTeacherGridView.ItemPosition position = new MHMemberTeacherGridView.ItemPosition();
        position.index = index;
        // Any negative index becomes all -1, which stands for "no selection".
        if (position.index < 0) {
            position.page = -1;
            position.row = -1;
            position.column = -1;
            position.cellIndex = -1;
            position.index = -1;
        } else {
            int cellsPerPage = this.getCellsPerPage();
            position.page = cellsPerPage == 0 ? 0 : position.index / cellsPerPage;
            position.cellIndex = position.index - position.page * cellsPerPage;
            position.row = this.columnCount == 0 ? 0 : position.cellIndex / this.columnCount;
            position.column = position.cellIndex - position.row * this.columnCount;
        }

        return position;
    }

    private MHMemberTeacherGridView.ItemPosition getItemPositionForCell(int cellIndex) {
        return this.toItemPosition(this.toAbsoluteIndex(cellIndex));
    }

    /**
     * Dispatches a click, whether from a tap or from center/enter, according to the current mode.
     */
    void handleCellClick(MHMemberTeacherGridView.CellHolder tag, int row, int col) {
        switch(this.getMode()) {
        case Normal:
            if (this.itemClickListener != null) {
                this.itemClickListener.onItemClick(this, tag, row, col);
            }
            break;
        // Toggles the participant's contact id in filterSelectedIds, then redraws only this cell's
        // checkbox. Empty cells do nothing.
        case FilterSelect:
            IMHParticipant participant = this.getParticipant(row, col);
            if (participant != null) {
                long contactId = participant.getContactId();
                if (this.isFilterSelected(contactId)) {
                    this.removeFilterSelected(contactId);
                } else {
                    this.addFilterSelected(contactId);
                }

                this.refreshCellCheckBox(row, col);
            }
        }

    }

    /**
     * Optional callbacks; each is checked for null before use.
     */
    MHMemberTeacherGridView.OnItemClickListener itemClickListener = null;
    MHMemberTeacherGridView.OnItemSelectedListener itemSelectedListener = null;
    MHMemberTeacherGridView.OnPageScrolledListener pageScrolledListener = null;

    public void setOnItemClickListener(MHMemberTeacherGridView.OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemSelectedListener(MHMemberTeacherGridView.OnItemSelectedListener listener) {
        this.itemSelectedListener = listener;
    }

    public void setOnPageScrolledListener(MHMemberTeacherGridView.OnPageScrolledListener listener) {
        this.pageScrolledListener = listener;
    }

    private IMHConferenceInfoModel conferenceInfoModel;
    IMHConference conference;
    /**
     * One holder per visible cell in row-major cell order, reused for every page.
     */
    CellHolder[] cells = new MHMemberTeacherGridView.CellHolder[0];

    // Moves the index by one cell for a D-pad key; returns -1 when focus should leave the grid
    private int findNextIndex(int count, int columns, int index, int keyCode) {
        // count is the participant total, not the page size, so rows span all pages. Moving past a
        // page edge gives an index on the next or previous page. An index outside 0..count-1
        // restarts at 0.
        if (index >= 0 && index < count) {
            int rows = (count + columns - 1) / columns;
            int row = index / columns;
            int column = index % columns;
            switch(keyCode) {
            // Keys 19–22 are KeyEvent's DPAD up, down, left and right; 33, 130, 17 and 66 are
            // View.FOCUS_UP, DOWN, LEFT and RIGHT. At an edge, -1 hands focus to a neighbouring
            // view if one exists; otherwise the position stays put.
            case 19:
                if (row > 0 || this.focusSearch(33) == null) {
                    row = row > 0 ? row - 1 : row;
                    break;
                }
                return -1;
            case 20:
                // The pre-decrement turns rows into the last row index before the comparison.
                if (row < --rows || this.focusSearch(130) == null) {
                    row = row < rows ? row + 1 : row;
                    break;
                }
                return -1;
            case 21:
                if (column > 0 || this.focusSearch(17) == null) {
                    column = column > 0 ? column - 1 : column;
                    break;
                }
                return -1;
            case 22:
                int lastColumn = columns - 1;
                if (column < lastColumn || this.focusSearch(66) == null) {
                    column = column < lastColumn ? column + 1 : column;
                    break;
                }
                return -1;
            default:
                return index;
            }

            int nextIndex = row * columns + column;
            int lastIndex = count - 1;
            // Clamps to the last participant. With count 7 and 3 columns, moving down from index 5
            // gives row 2, column 2, so index 8 becomes 6.
            return nextIndex <= lastIndex ? nextIndex : lastIndex;
        } else {
            return 0;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode) {
        case 19:
        case 20:
        case 21:
        case 22:
            int oldSelection = this.selection.index;
            int newSelection = this.findNextIndex(this.getParticipantCount(), this.getColumnCount(), oldSelection, keyCode);
            this.setSelectionWhenOnkeyDown(newSelection);
            return this.selection.index >= 0 && this.selection.index != oldSelection ? true : super.onKeyDown(keyCode, event);
        default:
            return super.onKeyDown(keyCode, event);
        // 23 is DPAD_CENTER and 66 is ENTER. They click the selected cell and report it as
        // selected, but the key still goes to the default handling afterwards.
        case 23:
        case 66:
            if (this.selection.index >= 0) {
                // row and column are relative to selection.page, which matches the current page,
                // so they address the visible cells.
                View view = this.getCellView(this.selection.row, this.selection.column);
                if (view != null) {
                    this.handleCellClick((MHMemberTeacherGridView.CellHolder)view.getTag(), this.selection.row, this.selection.column);
                    if (this.itemSelectedListener != null) {
                        this.itemSelectedListener.onItemSelected(this, view, this.selection.row, this.selection.column);
                    }
                }
            }

            return super.onKeyDown(keyCode, event);
        }
    }

    /**
     * Unhighlights the old cell and stops its marquee first. A negative position clears the
     * selection and notifies only if something was selected. Otherwise a page change reloads and
     * reports the new page before the new cell is highlighted. onItemSelected fires even when no
     * cell view exists.
     */
    public void setSelection(int position) {
        MxLog.debug(new Object[]{"setSelection" + position});
        View oldView = this.getCellView(this.selection.row, this.selection.column);
        if (oldView != null) {
            oldView.setSelected(false);
            ((MHMemberView)oldView.findViewById(R.id.confMemberView)).setMarquee(false);
        }

        if (position < 0) {
            if (this.selection.index >= 0) {
                this.selection = this.toItemPosition(position);
                if (this.itemSelectedListener != null) {
                    this.itemSelectedListener.onSelectionCleared(this);
                }
            }

        } else {
            this.selection = this.toItemPosition(position);
            if (this.currentPage != this.selection.page) {
                this.setCurrentPage(this.selection.page);
                this.loadParticipants();
                if (this.pageScrolledListener != null) {
                    this.pageScrolledListener.onPageChanged(this, this.selection.page);
                }
            }

            View newView = this.getCellView(this.selection.row, this.selection.column);
            if (newView != null) {
                newView.setSelected(true);
                ((MHMemberView)newView.findViewById(R.id.confMemberView)).setMarquee(true);
            }

            if (this.itemSelectedListener != null) {
                this.itemSelectedListener.onItemSelected(this, newView, this.selection.row, this.selection.column);
            }

        }
    }

    /**
     * Works like setSelection, except when the arrow move crosses a page. The target then moves
     * within the new page, keeping the column, as traced below.
     */
    public void setSelectionWhenOnkeyDown(int position) {
        MxLog.debug(new Object[]{"setSelectionWhenOnkeyDown" + position});
        View oldView = this.getCellView(this.selection.row, this.selection.column);
        if (oldView != null) {
            oldView.setSelected(false);
            ((MHMemberView)oldView.findViewById(R.id.confMemberView)).setMarquee(false);
        }

        if (position < 0) {
            if (this.selection.index >= 0) {
                this.selection = this.toItemPosition(position);
                if (this.itemSelectedListener != null) {
                    this.itemSelectedListener.onSelectionCleared(this);
                }
            }

        } else {
            this.selection = this.toItemPosition(position);
            int pp = this.selection.index;
            if (this.currentPage != this.selection.page) {
                // page changed: keep the column and use the last row (forward) or first row (back) of a 3x3 page
                ItemPosition tp;
                if (this.currentPage < this.selection.page) {
                    // Forward example: pp 10 gives 10 % 9 % 3 + 6 + 9 = 16, which is page 1, row
                    // 2, column 1. The result is clamped to the last participant.
                    int tpParams = pp % 9 % 3 + 6 + pp / 9 * 9;
                    tp = this.toItemPosition(tpParams > this.getParticipantCount() - 1 ? this.getParticipantCount() - 1 : tpParams);
                } else {
                    // Backward example: pp 8 gives 0 + 8 % 3 = 2, which is page 0, row 0, column
                    // 2.
                    tp = this.toItemPosition(pp / 9 * 9 + pp % 3);
                }

                this.selection = tp;
                this.setCurrentPage(this.selection.page);
                this.loadParticipants();
                if (this.pageScrolledListener != null) {
                    this.pageScrolledListener.onPageChanged(this, this.selection.page);
                }
            }

            View newView = this.getCellView(this.selection.row, this.selection.column);
            if (newView != null) {
                newView.setSelected(true);
                ((MHMemberView)newView.findViewById(R.id.confMemberView)).setMarquee(true);
            }

            if (this.itemSelectedListener != null) {
                this.itemSelectedListener.onItemSelected(this, newView, this.selection.row, this.selection.column);
            }

        }
    }

    /**
     * Selecting the first cell of the target page sets the page, starts its load and reports the
     * change. Clearing right after leaves no cell highlighted. On a 3x3 grid, page 2 selects index
     * 18.
     */
    private void switchPage(int pageIndex) {
        if (this.getCurrentPage() != pageIndex) {
            int cellIndex = this.getCellsPerPage() * pageIndex;
            this.setSelection(cellIndex);
            this.setSelection(-1);
        }

    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        MxLog.debug(new Object[]{"onFocusChanged", gainFocus, direction, previouslyFocusedRect});
        // On gaining focus, selects the cell that FocusFinder picks from where focus came from. On
        // losing focus, only the highlight is removed; selection stays, so a later programmatic
        // focus returns to the same cell.
        if (gainFocus) {
            View next = this.findNextFocusView(direction, previouslyFocusedRect);
            int nextIndex = this.indexOfCellView(next);
            if (nextIndex >= 0) {
                this.setSelection(this.getItemPositionForCell(nextIndex).index);
            }
        } else {
            View oldView = this.getCellView(this.selection.row, this.selection.column);
            if (oldView != null) {
                oldView.setSelected(false);
            }

            if (this.itemSelectedListener != null) {
                this.itemSelectedListener.onSelectionCleared(this);
            }
        }

        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
    }

    /**
     * Matches by identity and returns -1 for null or for a view that is not a cell.
     */
    private int indexOfCellView(View view) {
        for(int i = 0; i < this.cells.length; ++i) {
            if (this.cells[i].view == view) {
                return i;
            }
        }

        return -1;
    }

    private View findNextFocusView(int direction, Rect previouslyFocusedRect) {
        // A null rect means focus did not arrive from a known spot. The remembered cell is used,
        // clamped to the last cell, or the first cell when nothing is selected.
        if (previouslyFocusedRect == null) {
            if (this.cells.length == 0) {
                return null;
            } else if (this.selection.cellIndex < 0) {
                return this.cells[0].view;
            } else {
                return this.selection.cellIndex >= this.cells.length ? this.cells[this.cells.length - 1].view : this.cells[this.selection.cellIndex].view;
            }
        } else {
            // cells are made focusable only while FocusFinder searches among them
            CellHolder[] holders = this.cells;
            int count = holders.length;

            int i;
            CellHolder ch;
            for(i = 0; i < count; ++i) {
                ch = holders[i];
                ch.view.setFocusable(true);
            }

            View nextFocus = FocusFinder.getInstance().findNextFocusFromRect(this, previouslyFocusedRect, direction);
            holders = this.cells;
            count = holders.length;

            for(i = 0; i < count; ++i) {
                ch = holders[i];
                ch.view.setFocusable(false);
            }

            return nextFocus;
        }
    }

    public void loadParticipants() {
        // The range is inclusive: page 1 of a 3x3 grid asks for 9 to 17. The filter's selected ids
        // go with the request.
        final int pageIndex = this.getCurrentPage();
        int cellsPerPage = this.getRowCount() * this.getColumnCount();
        final int startIndex = pageIndex * cellsPerPage;
        final int endIndex = startIndex + cellsPerPage - 1;
        // Taken before the request, so the callback can tell whether a newer load has started
        // since.
        final int seq = this.nextRequestSeq();
        MHCore.getInstance().getConferenceService().queryParticipants(this.conference, startIndex, endIndex, this.conferenceInfoModel.getSelectedIds(), null, null, true, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult queryParticipantsResult) {
                // ignore results of requests superseded by a newer one
                if (seq == MHMemberTeacherGridView.this.currentRequestSeq()) {
                    MHMemberTeacherGridView.this.onParticipantsLoaded(startIndex, endIndex, queryParticipantsResult);
                }

            }

            @Override
            public void onFailure(int error, @Nullable Types.Ignored ignored) {
                // On failure, the cells keep their previous content.
                MxLog.error(new Object[]{error});
            }
        });
    }

    /**
     * Raised by one for each load. Only the callback whose seq still equals it may apply its
     * results.
     */
    private int requestSeq = 1;

    private int nextRequestSeq() {
        return ++this.requestSeq;
    }

    private int currentRequestSeq() {
        return this.requestSeq;
    }

    /**
     * Stores totalCount and reports it before the cells change. Results are written into the slots
     * from firstIndex up to lastIndex, and then the page is rebound. set does not grow the list,
     * so every written slot must already exist, for example as a placeholder.
     */
    private void onParticipantsLoaded(int firstIndex, int lastIndex, IMHConferenceService.QueryParticipantsResult result) {
        MxLog.debug(new Object[]{firstIndex, lastIndex, result});
        this.conferenceInfoModel.setPageSize(result.totalCount);
        if (this.pageScrolledListener != null) {
            this.pageScrolledListener.onTotalCountChanged(result.totalCount, result.participants);
        }

        int index = firstIndex;
        for (IMHParticipant item : this.applyLabFilterOrder(result.participants)) {
            if (index > lastIndex) {
                break;
            }

            this.participants.set(index, item);
            ++index;
        }

        this.refreshCurrentPageMembers();
        if (this.pageScrolledListener != null) {
            this.pageScrolledListener.onLoadFinished();
        }

    }

    /**
     * Tags each participant whose userId equals the string form of the i-th selected id with i,
     * then sorts in place and returns the same list. With selected ids [42, 7], user "42" gets 0
     * and "7" gets 1, so "42" comes first. Collections.sort is stable, so equal tags keep the
     * service's order.
     */
    private List<IMHParticipant> applyLabFilterOrder(@NonNull List<IMHParticipant> result) {
        if (this.conferenceInfoModel.getSelectedIds() != null) {
            for(int i = 0; i < this.conferenceInfoModel.getSelectedIds().length; ++i) {

                for (int j = 0; j < result.size(); j++) {
                    if (StringUtil.isEqual(result.get(j).getUserId(), String.valueOf(this.conferenceInfoModel.getSelectedIds()[i]))) {
                        result.get(j).setParticipantLabFilterId(i);
                    }
                }
            }
        }
        Collections.sort(result, new Comparator<IMHParticipant>() {
            @Override
            public int compare(IMHParticipant lhs, IMHParticipant rhs) {
                // When ObjectUtil.compareNull returns no answer for the participants or their
                // tags, the tags are compared numerically.
                Integer ret = ObjectUtil.compareNull(lhs, rhs);
                if (ret != null) {
                    return ret;
                }

                ret = ObjectUtil.compareNull(lhs.getParticipantLabFilterId(), rhs.getParticipantLabFilterId());
                if (ret != null) {
                    return ret;
                }
                // Equal tags compare as 0 so that the comparison stays consistent.
                return Integer.compare(lhs.getParticipantLabFilterId(), rhs.getParticipantLabFilterId());
            }
        });
        return result;
    }



    /**
     * In the shown code only Type_2X2 changes behaviour, by requesting MEDIUM instead of LOW
     * streams.
     */
    public static enum GridType {
        Type_2X2,
        Type_2X3,
        Type_3X3,
        Type_4X4;

        private GridType() {
        }
    }

    /**
     * For a load, onTotalCountChanged comes before the cells are filled and onLoadFinished after
     * they are rebound. onPageChanged fires when selection moves to another page, right after that
     * page's load starts.
     */
    public interface OnPageScrolledListener {
        void onTotalCountChanged(int totalCount, List<IMHParticipant> participants);

        void onPageChanged(MHMemberTeacherGridView gridView, int page);

        void onLoadFinished();
    }

    public interface OnItemSelectedListener {
        void onSelectionCleared(MHMemberTeacherGridView gridView);

        void onItemSelected(MHMemberTeacherGridView gridView, View view, int row, int column);
    }

    public interface OnItemClickListener {
        void onItemClick(MHMemberTeacherGridView gridView, MHMemberTeacherGridView.CellHolder cellHolder, int row, int column);
    }

    /**
     * Views of one cell; checkBox may be null, and each use checks for that.
     */
    public static class CellHolder {
        public View view;
        public MHMemberCommonView memberView;
        public CheckedTextView checkBox;

        public CellHolder() {
        }
    }

    enum Mode {
        Normal,
        FilterSelect;

        private Mode() {
        }
    }

    /**
     * index is the absolute participant index. page, cellIndex, row and column derive from it
     * through toItemPosition, and all are -1 when there is no selection.
     */
    private class ItemPosition {
        int page;
        int row;
        int column;
        int cellIndex;
        int index;

        private ItemPosition() {
        }
    }
    /**
     * Contact ids checked in FilterSelect mode. They are kept by id, not by position, so check
     * marks come back when a page is reloaded.
     */
    private final Set<Long> filterSelectedIds = new HashSet();
    private boolean isFilterSelected(long contactId) {
        return this.filterSelectedIds.contains(contactId);
    }

    private void addFilterSelected(long contactId) {
        MxLog.debug(new Object[]{contactId});
        this.filterSelectedIds.add(contactId);
        EventBus.getDefault().post(new MHMemberTeacherGridView.EventFilterTempSelected());
    }

    private void removeFilterSelected(long contactId) {
        MxLog.debug(new Object[]{contactId});
        this.filterSelectedIds.remove(contactId);
        EventBus.getDefault().post(new MHMemberTeacherGridView.EventFilterTempSelected());
    }

    /**
     * Carries no data, so subscribers have to read the selection state themselves.
     */
    class EventFilterTempSelected {
        EventFilterTempSelected() {
        }
    }

    /**
     * Shows the checkbox, with its checked state, only for a cell that has a participant while in
     * FilterSelect mode; otherwise it hides it.
     */
    private void refreshCellCheckBox(int row, int col) {
        MHMemberTeacherGridView.CellHolder tag = this.getCellHolder(row, col);
        if (tag != null && tag.checkBox != null) {
            IMHParticipant participant = this.getParticipant(row, col);
            if (participant != null && this.isFilterSelectMode()) {
                tag.checkBox.setVisibility(View.VISIBLE);
                tag.checkBox.setChecked(this.isFilterSelected(participant.getContactId()));
            } else {
                tag.checkBox.setVisibility(View.GONE);
            }

        }
    }
}
