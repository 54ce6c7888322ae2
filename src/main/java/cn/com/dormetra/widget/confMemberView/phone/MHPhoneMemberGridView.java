/*
 * Shows conference participants as a paged RecyclerView grid of 2x2 or 3x3 cells, with one full
 * page per swipe. setMembers hands over a complete list. setHiCapMembersCount instead fills the
 * list with null placeholders and calls refreshParticipants, which asks the conference service for
 * the current page's index range and writes the results back into the list cell by cell. Each page
 * change reported by PagingScrollHelper triggers another refreshParticipants and then notifies the
 * OnPageScrolledListener. In Normal mode a tap highlights the participant and calls the item click
 * listener. In FilterSelect mode a tap toggles the contact id in selectedContactIds, and the
 * checkable indicators display that set. Methods that read visible cells throw until a layout
 * manager exists, and setGridType is what installs one.
 */
package cn.com.dormetra.widget.confMemberView.phone;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.FrameLayout;

import cn.com.dormetra.model.IMHConferenceInfoModel;
import cn.com.dormetra.others.PagingScrollHelper;
import cn.com.dormetra.widget.confMemberView.IMHMemberView;
import cn.com.dormetra.widget.confMemberView.MHMemberCommonView;
import cn.com.dormetra.widget.confMemberView.box.MHMemberGridView;

import com.telvilix.mhapp.R;
import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.conf.IMHConference;
import com.telvilix.mhsdk.conf.IMHConferenceService;
import com.telvilix.mhsdk.conf.IMHParticipant;
import com.telvilix.mhsdk.conf.MHStreamDescription;
import com.telvilix.mhsdk.config.MHConstants;
import com.telvilix.mhsdk.contact.MHIContact;
import com.telvilix.mhsdk.group.MHIGroup;
import com.telvilix.mhsdk.util.MHOperationCallback;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ObjectUtil;
import com.telvilix.mhsdk.util.Types;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Assert;

/**
 * 会议成员网格窗口（2列、3列分页）
 */
public class MHPhoneMemberGridView extends FrameLayout {
    /**
     * getRowCount and getColumnCount treat every value other than Type_2X2, including null, as 3
     * rows by 3 columns.
     */
    public enum GridType {
        Type_2X2,
        Type_3X3
    }

    private RecyclerView recyclerView;
    /**
     * Stays null until setGridType runs. Null counts as 3x3 for sizing and paging, but
     * setItemLogTag then leaves every tag at row 0, column 0, page 0.
     */
    private GridType gridType = null;
    @NonNull
    private MHMemberGridView.Mode mode = MHMemberGridView.Mode.Normal;
    /**
     * Compared by reference (==) in bindParticipant and refreshSelection, so an equal but
     * different participant object is not highlighted.
     */
    private IMHParticipant selectedParticipant;//<选中的参会人，通过 setSelectedParticipant 设置
    /**
     * Both managers are kept so that setGridType can switch between them. getContext() works in
     * these initializers because they run after the FrameLayout constructor has set the context.
     */
    private GridLayoutManager twoColumnLayoutManager = new GridLayoutManager(getContext(), 2);
    private GridLayoutManager threeColumnLayoutManager = new GridLayoutManager(getContext(), 3);

    /**
     * No layout manager is set here, so the visible-cell helpers throw until setGridType is
     * called.
     */
    public MHPhoneMemberGridView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.mx_grid_layout_new, this);
        recyclerView = (RecyclerView) findViewById(R.id.mh_members_recycleview);
        adapter = new MHMemberViewAdapter();
        recyclerView.setAdapter(adapter);
        // pageChangeListener and the other field initializers have already run before this body
        // executes, so resetPaging attaches a non-null listener. gridType is still null, so the
        // first helper is built for 3x3.
        resetPaging();
    }

    @Override
    public void setVisibility(int visibility) {
        // On TV the grid is always hidden, whatever visibility the caller asks for.
        if (MHConstants.isTv()) {
            super.setVisibility(View.GONE);
            return;
        }
        super.setVisibility(visibility);
    }

    /**
     * Cells that are already bound keep their old indicator state until refreshIndicators runs or
     * the adapter rebinds them.
     */
    public void setMode(MHMemberGridView.Mode mode) {
        this.mode = mode;
    }

    public MHMemberGridView.Mode getMode() {
        return mode;
    }

    private void resetPaging() {
        // Detaching the old helper's listener stops its page changes from starting more
        // participant queries once it has been replaced.
        if (pagingHelper != null) {
            pagingHelper.setOnPageChangeListener((PagingScrollHelper.onPageChangeListener) null);
        }
        // The helper is sized from the current gridType, so it must be rebuilt whenever the row or
        // column count changes.
        pagingHelper = new PagingScrollHelper(getRowCount(), getColumnCount());
        pagingHelper.attachToRecyclerView(recyclerView);
        pagingHelper.setOnPageChangeListener(pageChangeListener);
    }

    public void setMembers(IMHConference conference, List<IMHParticipant> participants) {
        MxLog.debug(conference, participants);
        this.conference = conference;
        // The view keeps a copy, while the adapter below receives the caller's own list. Later
        // query results are written into the copy and pushed to the adapter through
        // updateParticipant.
        this.participants = new ArrayList<>(participants);

        if (adapter != null) adapter.setParticipants(participants);
    }

    private IMHConference conference;
    private IMHConferenceInfoModel infoModel;
    private List<IMHParticipant> participants;

    /**
     * 设置HiCap参会人数
     */
    public void setHiCapMembersCount(IMHConference conference, int count, IMHConferenceInfoModel infoModel) {
        // The list is sized to the whole meeting, but only the current page is fetched. The other
        // entries stay null placeholders until their page is shown.
        MxLog.debug(conference, count);
        this.conference = conference;
        this.infoModel = infoModel;
        //占位数据
        participants = new ArrayList<IMHParticipant>(count);
        participants.addAll(Collections.nCopies(count, (IMHParticipant) null));
        // Puts the local user in slot 0 when not hidden and the adapter's previous list was empty
        // or already contained them. This needs count to be at least 1, because set(0) on an empty
        // list throws.
        if (conference.getMyself() != null && !conference.getMyself().isHidingController()) {
            if (adapter != null && (adapter.participants == null || adapter.participants.size() <= 0 || adapter.participants.contains(conference.getMyself()))) {
                participants.set(0, conference.getMyself());
            }
        }
        // Here the adapter and this.participants share one list, so the writes in applyQueryResult
        // are seen by both.
        if (adapter != null) adapter.setParticipants(participants);
        //加载当前页的真实数据
        refreshParticipants();
    }

    //-----------------------------------------

    public Set<MHStreamDescription> getStreamDescriptions() {
        // Builds one stream request per fully visible cell that holds a participant, using that
        // cell's chosen level and decoder view. Placeholder and padding cells are left out.
        Set<MHStreamDescription> streams = new HashSet<>();

        for (MHMemberCommonView v : getVisibleMemberViews()) {
            if (v.getParticipant() != null) {//非 null 表示有数据显示窗口
                streams.add(new MHStreamDescription(v.getParticipant(), v.getLevel(), v.getDecoderView()));
            }
        }

        MxLog.debug(streams);
        return streams;
    }

    /**
     * Returns the member views of fully visible items only. Partially visible edge rows during a
     * swipe are excluded.
     */
    private List<MHMemberCommonView> getVisibleMemberViews() {
        GridLayoutManager layoutManager = getCurrentLayoutManager();
        if (layoutManager == null) throw new IllegalArgumentException("gridview has not initialed completely yet!");

        // Adapter positions are turned into child indexes by subtracting the first laid-out
        // position. For example, with first visible 9 and completely visible 9 to 17, the children
        // read are 0 to 8.
        final int firstVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastVisible = layoutManager.findLastCompletelyVisibleItemPosition();
        final int firstChild = layoutManager.findFirstVisibleItemPosition();
        List<MHMemberCommonView> memberCommonViews = new ArrayList<>();

        // When no item is fully visible, both bounds are -1. The resulting negative child index
        // makes getChildAt return null, which is skipped.
        for (int i = firstVisible; i <= lastVisible; i++) {
            View view = recyclerView.getChildAt(i - firstChild);
            if (view != null) {
                MHMemberViewAdapter.MHMemberViewHolder holder = (MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(view);
                memberCommonViews.add(holder.memberView);
            }
        }
        return memberCommonViews;
    }

    /**
     * Unlike getVisibleMemberViews, includes partially visible children. With first visible 9 and
     * last visible 17 it reads children 0 to 8.
     */
    private List<MHMemberCommonView> getLoadedMemberViews() {
        GridLayoutManager layoutManager = getCurrentLayoutManager();
        if (layoutManager == null) throw new IllegalArgumentException("gridview has not initialed completely yet!");

        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        final int firstChild = layoutManager.findFirstVisibleItemPosition();
        List<MHMemberCommonView> memberCommonViews = new ArrayList<>();

        for (int i = 0; i <= lastVisible - firstChild; i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null) {
                MHMemberViewAdapter.MHMemberViewHolder holder = (MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(view);
                memberCommonViews.add(holder.memberView);
            }
        }

        return memberCommonViews;
    }

    /**
     * Walks the same children as getLoadedMemberViews but returns the holders, so their indicators
     * can be reached.
     */
    private List<MHMemberViewAdapter.MHMemberViewHolder> getLoadedViewHolders() {
        GridLayoutManager layoutManager = getCurrentLayoutManager();
        if (layoutManager == null) throw new IllegalArgumentException("gridview has not initialed completely yet!");

        final int lastVisible = layoutManager.findLastVisibleItemPosition();
        final int firstChild = layoutManager.findFirstVisibleItemPosition();
        List<MHMemberViewAdapter.MHMemberViewHolder> viewHolders = new ArrayList<>();

        for (int i = 0; i <= lastVisible - firstChild; i++) {
            View view = recyclerView.getChildAt(i);
            if (view != null) {
                MHMemberViewAdapter.MHMemberViewHolder holder = (MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(view);
                viewHolders.add(holder);
            }
        }
        return viewHolders;
    }

    /**
     * Returns a fresh list of the fully visible cells, so changes made by the caller do not affect
     * the grid.
     */
    public List<MHMemberCommonView> getVisibleMembers() {//供外层获取
        List<MHMemberCommonView> members = new ArrayList<>();

        List<MHMemberCommonView> visibleMemberViews = getVisibleMemberViews();
        for (MHMemberCommonView view : visibleMemberViews) {
            members.add(view);
        }

        return members;
    }

    //-----------------------------------------

    /**
     * 适配器/管理类
     */
    MHMemberViewAdapter adapter;

    /**
     * Includes the invisible padding cells that round the count up to whole pages.
     */
    public int getItemCount() {
        if (adapter != null) return adapter.getItemCount();
        else return 0;
    }

    /**
     * Returns null when the position is not currently laid out, because getChildAt gives null for
     * indexes outside its range.
     */
    private MHMemberViewAdapter.MHMemberViewHolder getViewHolderAt(int position) {
        GridLayoutManager layoutManager = getCurrentLayoutManager();
        if (layoutManager == null) throw new IllegalArgumentException("gridview has not initialed completely yet!");

        int firstChild = layoutManager.findFirstVisibleItemPosition();
        View view = recyclerView.getChildAt(position - firstChild);
        if (view == null) return null;
        else return (MHMemberViewAdapter.MHMemberViewHolder) recyclerView.getChildViewHolder(view);
    }

    /**
     * Bridges the participant list to grid cells and owns the click listener. Binding reads the
     * outer view's conference, mode and selection state.
     */
    private class MHMemberViewAdapter extends RecyclerView.Adapter {
        private List<IMHParticipant> participants = new ArrayList<>();
        private OnItemClickListener itemClickListener;

        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            // Detaches the member and conference from a cell as it leaves the screen, so a reused
            // cell starts empty.
            releaseHolder((MHMemberViewHolder) holder);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((MHMemberViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createHolder(parent, viewType);
        }

        public void setParticipants(List<IMHParticipant> participantsNew) {
            // Notifies the adapter only when the list actually differs.
            if (!ObjectUtil.isEqual(this.participants, participantsNew)) {
                // Stores the given list itself, not a copy, so later changes to that list appear
                // here without a notification.
                this.participants = participantsNew;

                if (participants != null) {
                    notifyDataSetChanged();//<刷新全部item
                }
            }
        }

        /**
         * Writes the new entry, then rebinds only if that cell is on screen. Off-screen positions
         * pick up the entry when onBindViewHolder runs later.
         */
        public void updateParticipant(int position, IMHParticipant newData) {
            participants.set(position, newData);
            MHMemberViewHolder holder = getViewHolderAt(position);
            if (holder != null) {
                bindParticipant(holder, position);
            }
        }

        public MHMemberViewHolder createHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.conf_member_phone_grid_item, parent, false);
            MHMemberViewHolder holder = new MHMemberViewHolder(itemView);
            MxLog.info("Holder: onCreateViewHolder", holder.memberView);
            return holder;
        }

        public void releaseHolder(MHMemberViewHolder holder) {
            super.onViewRecycled(holder);
            MxLog.info("Holder: onViewRecycled memberView=", holder.memberView, ",the member=", holder.memberView.getParticipant());
            holder.memberView.setConfMember(null, null, IMHMemberView.RefreshMode.REFRESH_AT_ONCE);
        }

        public void bindHolder(MHMemberViewHolder holder, int position) {
            bindParticipant(holder, position);
        }

        /**
         * Handles three cases. A position past the list end is an invisible padding cell. A null
         * entry is a placeholder shown without a member or a click handler. Any other entry is
         * bound as a real participant.
         */
        private void bindParticipant(MHMemberViewHolder holder, int position) {
            IMHParticipant participant;

            if (position >= participants.size()) participant = null;
            else participant = participants.get(position);
            MxLog.info("Holder:", "onBindViewHolder=", position, " memberView=", holder.memberView, participant);

            sizeItemView(holder.rootView);
            setItemLogTag(holder.memberView, position);
            // Clears any handler from an earlier binding first, so placeholder and padding cells
            // never keep acting on a previous participant.
            holder.memberView.setOnClickListener(null);

            // Padding cells added by getItemCount() stay invisible through alpha 0 rather than GONE, so the
            // grid keeps its full-page shape. Making them clickable lets them take taps without
            // acting on them.
            if (position >= participants.size()) {//<当前容器有剩余，即，此处不显示
                holder.rootView.setAlpha(0.f);
                holder.memberView.setConfMember(null, null, IMHMemberView.RefreshMode.REFRESH_AT_ONCE);
                holder.rootView.setClickable(true);
            } else {
                holder.rootView.setAlpha(1.f);
                holder.rootView.setVisibility(View.VISIBLE);
                holder.memberView.setClickable(true);

                if (participant != null) {//非占位状态
                    holder.memberView.setConfMember(participant, conference, IMHMemberView.RefreshMode.REFRESH_AT_ONCE);

                    if (participant == selectedParticipant) holder.memberView.setSelected(true);//初始化选中状态
                    else holder.memberView.setSelected(false);

                    // Every participant starts at LOW. Only the member currently sharing a PPT,
                    // matched by member id, is raised to PPT.
                    holder.memberView.setLevel(MHStreamDescription.LevelEnum.LOW);//<设置清晰度最低
                    if (conference.isPCPPTShared() && conference.getPptShower() != null && participant.getMemberId() == conference.getPptShower().getMemberId()) {
                        holder.memberView.setLevel(MHStreamDescription.LevelEnum.PPT);//<设置为PPT清晰度
                    }

                    //更新指示器视图
                    updateIndicator(participant, holder.indicator);
                    // Captured for the FilterSelect branch. The Normal branch instead reads the
                    // participant from the view when the tap happens.
                    final IMHParticipant clicked = participant;

                    holder.memberView.setOnClickListener(new View.OnClickListener() {//点击事件
                        @Override
                        public void onClick(View v) {
                            MxLog.debug(holder.memberView.getLogName(), holder.memberView, holder.memberView.getDecoderView());

                            switch (getMode()) {
                                case Normal:
                                    // Rehighlights every loaded cell before calling back, so the
                                    // tapped cell is shown as selected.
                                    setSelectedParticipant(holder.memberView.getParticipant());//成员高亮
                                    if (itemClickListener != null) {
                                        itemClickListener.onItemClick(((MHMemberCommonView) v).getParticipant());//回调点击事件
                                    }
                                    break;
                                case FilterSelect:
                                    long contactId = clicked.getContactId();
                                    if (isContactSelected(contactId)) {
                                        removeFilterSelection(contactId);
                                    } else {
                                        addFilterSelection(contactId);
                                    }
                                    // Only the tapped cell's indicator is redrawn. Other cells
                                    // showing the same contact update on their next
                                    // refreshIndicators or rebind.
                                    updateIndicator(clicked, holder.indicator);
                                    break;
                            }
                        }
                    });
                }
            }
        }

        //-----------------------------------------

        /**
         * 成员窗口尺寸
         */
        private void sizeItemView(View view) {
            // Splits the RecyclerView evenly into cells with integer division. For example, 1080
            // by 1920 in a 3x3 grid gives 360 by 640. If the RecyclerView has not been laid out
            // yet, its size is 0 and so are the cells.
            final int rows = getRowCount();
            final int columns = getColumnCount();
            int width = recyclerView.getWidth();
            int height = recyclerView.getHeight();
            final int itemWidth = width / columns;
            final int itemHeight = height / rows;

            ViewGroup.LayoutParams params = view.getLayoutParams();
            // Layout params are reassigned only when the size has changed, which avoids a needless
            // layout request on every bind.
            if (params.width != itemWidth || params.height != itemHeight) {
                params.width = itemWidth;
                params.height = itemHeight;
                view.setLayoutParams(params);
            }
        }

        /**
         * 设置日志标记
         */
        private void setItemLogTag(MHMemberCommonView memberView, int position) {
            // Splits an adapter position into page, row and column. In a 3x3 grid, position 13
            // gives page 1, then 13 % 9 = 4, which is row 1, column 1, so the tag is
            // "Detail-1-1-P1".
            int page = 0;
            int row = 0;
            int column = 0;

            if (gridType == GridType.Type_2X2) {
                page = position / 4;
                position = position % 4;
                row = position / 2;
                column = position % 2;
            } else if (gridType == GridType.Type_3X3) {
                page = position / 9;
                position = position % 9;
                row = position / 3;
                column = position % 3;
            }

            memberView.setLogTag("Detail-" + row + "-" + column + "-P" + page);
        }

        @Override
        public int getItemCount() {//<必须是页的整数倍
            int rows = getRowCount();
            int columns = getColumnCount();
            final int participantsCount = participants.size();
            int pageElementEnd = rows * columns;
            int pageElementLeft = participantsCount % pageElementEnd;

            if (pageElementLeft == 0) {//正好整页情况
                return participants.size();
            }
            return participants.size() + (pageElementEnd - pageElementLeft);
        }

        /**
         * Reached only through setOnItemClickListener, and read only in the Normal-mode tap
         * handler.
         */
        private void setClickListener(OnItemClickListener itemClickListener) {
            this.itemClickListener = itemClickListener;
        }

        /**
         * Holds the cell's root view, used for sizing and the padding alpha, together with its
         * member view and selection indicator.
         */
        class MHMemberViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            MHMemberCommonView memberView;
            CheckedTextView indicator;

            MHMemberViewHolder(View rootView) {
                super(rootView);
                this.rootView = rootView;
                memberView = (MHMemberCommonView) rootView.findViewById(R.id.confMemberView);
                indicator = (CheckedTextView) rootView.findViewById(R.id.selectedIndicator);
            }
        }
    }

//-----------------------------------------

    void updateIndicator(IMHParticipant participant, CheckedTextView indicator) {
        if (isFilterSelectMode()) {
            if (participant != null && indicator != null) {
                indicator.setVisibility(View.VISIBLE);
                if (isContactSelected(Long.valueOf(participant.getContactId()))) {
                    indicator.setChecked(true);
                } else indicator.setChecked(false);
            }
        } else if (indicator != null) {
            indicator.setVisibility(View.GONE);
        }
    }

    boolean isFilterSelectMode() {
        return mode == MHMemberGridView.Mode.FilterSelect;
    }

    /**
     * Returns the live set itself, so changes made by the caller alter the grid's selection.
     */
    public Set<Long> getSelectedContactIds() {
        return selectedContactIds;
    }

    private boolean isContactSelected(long id) {
        return selectedContactIds.contains(id);
    }

    private void removeFilterSelection(long id) {
        MxLog.info("filterTempDeselect----" + id);
        selectedContactIds.remove(id);
    }

    private void addFilterSelection(long id) {
        MxLog.info("filterTempSelect----" + id);
        selectedContactIds.add(id);
    }

    /**
     * Holds contact ids, not participants. Taps, selectByIds and toggleSelectAll all share this
     * set.
     */
    private Set<Long> selectedContactIds = new HashSet<>();

    /**
     * isDiscardSelect is unboxed, so it must not be null. Ids are added only when the conference's
     * group contains them. Loaded indicators are redrawn at the end.
     */
    public void selectByIds(long[] ids, Boolean isDiscardSelect) {
        if (isDiscardSelect) selectedContactIds.clear();

        if (conference != null) {
            MHIGroup group = conference.getGroup();
            if (ids != null && group != null) {
                for (long id : ids) {
                    if (group.containsMemberId(id)) {
                        selectedContactIds.add(id);
                    }
                }
            }
        }
        refreshIndicators();
    }

    public void toggleSelectAll(Boolean isSelectAll, IMHConference conference) {
        // A null argument means toggle. If the group has 5 members and 5 ids are selected,
        // everything is cleared; otherwise all members are selected. This path needs a non-null
        // conference.
        if (isSelectAll == null) {
            MHIGroup group = conference.getGroup();
            if (group != null && group.getMemberCount() == selectedContactIds.size()) isSelectAll = false;
            else isSelectAll = true;
        }
        // Only the set changes here. Visible indicators update after refreshIndicators or a
        // rebind.
        if (isSelectAll) {
            selectAllGroupMembers(conference);
        } else {
            clearSelection(conference);
        }
    }

    private void selectAllGroupMembers(IMHConference conference) {
        if (conference == null) return;
        MHIGroup group = conference.getGroup();
        if (group == null) return;

        List<MHIContact> contacts = group.getMembers(9999);
        for (MHIContact contact : contacts) {
            selectedContactIds.add(contact.getId());
        }
    }

    /**
     * Ignores its argument and empties the whole set.
     */
    private void clearSelection(IMHConference conference) {
        selectedContactIds.clear();
    }

    public void setSelectedParticipant(IMHParticipant selectedParticipant) {
        this.selectedParticipant = selectedParticipant;
        // Updates loaded cells right away. Cells bound later compare against the new value in
        // bindParticipant.
        refreshSelection();
    }

    private void refreshSelection() {

        // Iterates the loaded cells, partially visible ones included, so cells at the edge of a
        // swipe also show the right highlight.
        List<MHMemberCommonView> memberViews = getLoadedMemberViews();
        for (MHMemberCommonView view : memberViews) {
            if (view.getParticipant() != selectedParticipant) {
                view.setSelected(false);
            } else {
                view.setSelected(true);
            }
        }
    }

    public void refreshIndicators() {//刷新当前显示页
        // Throws through getLoadedViewHolders if no layout manager has been set yet.
        List<MHMemberViewAdapter.MHMemberViewHolder> viewHolders = getLoadedViewHolders();
        if (viewHolders == null) return;
        for (int i = 0; i < viewHolders.size(); i++) {
            updateHolderIndicator(viewHolders.get(i));
        }
    }

    private void updateHolderIndicator(MHMemberViewAdapter.MHMemberViewHolder viewHolder) {
        if (viewHolder == null) return;
        updateIndicator(viewHolder.memberView.getParticipant(), viewHolder.indicator);
    }

    //-----------------------------------------

    public interface OnItemClickListener {
        void onItemClick(@Nullable IMHParticipant participant);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        if (adapter != null) adapter.setClickListener(listener);
    }

    //-----------------------------------------

    public int getRowCount() {
        if (gridType == GridType.Type_2X2) {
            return 2;
        }
        return 3;
    }

    public int getColumnCount() {
        if (gridType == GridType.Type_2X2) {
            return 2;
        }
        return 3;
    }

    private int getPageSize() {
        return getRowCount() * getColumnCount();
    }

    /**
     * Requires setMembers or setHiCapMembersCount to have run first, since it reads participants
     * and conference.
     */
    public void refreshParticipants() {
        int index = getCurrentPage();
        int pageSize = getPageSize();

        // Computes the current page's inclusive index range, clamped to the list end. For example,
        // in a 3x3 grid on page 1 with 14 participants, start is 9 and 18 > 13, so end is 13. With
        // 30 participants, end is 17. With an empty list, end is -1.
        int start = index * pageSize;//<当前正在滑动的页面的开始元素索引
        int end = ((start + pageSize) > (participants.size() - 1)) ? (participants.size() - 1) : (start + pageSize - 1);
        final int rangeStart = start;
        final int rangeEnd = end;

        // Each call takes a new id. A reply is applied only if no later query has started, so slow
        // replies for a page already swiped past are dropped.
        final int queryId = nextQueryId();
        // The selected ids are passed only when an info model exists, which only
        // setHiCapMembersCount provides.
        MHCore.getInstance().getConferenceService().queryParticipants(conference, rangeStart, rangeEnd, infoModel == null ? null : infoModel.getSelectedIds(), null, null, true, new MHOperationCallback<IMHConferenceService.QueryParticipantsResult, Types.Ignored>() {
            @Override
            public void onSuccess(@Nullable IMHConferenceService.QueryParticipantsResult result) {
                if (queryId == currentQueryId()) {//过滤较老的请求
                    applyQueryResult(rangeStart, rangeEnd, result);
                }
            }

            @Override
            public void onFailure(int errorCode, @Nullable Types.Ignored ignored) {
                // On failure the placeholders for that range simply stay as they are.
                MxLog.warn(errorCode);
            }
        });
    }

    /**
     * Bumped by nextQueryId before every request, so the first request uses id 2.
     */
    private int latestQueryId = 1;

    private int nextQueryId() {
        return ++latestQueryId;
    }

    private int currentQueryId() {
        return latestQueryId;
    }

    /**
     * Writes results in order from rangeStart and stops once the range is passed, so extra results
     * are ignored. If fewer results arrive, the rest of the range keeps its old entries.
     */
    private void applyQueryResult(int rangeStart, int rangeEnd, IMHConferenceService.QueryParticipantsResult result) {
        MxLog.debug(rangeStart, rangeEnd, result);
        for (IMHParticipant participant : result.participants) {
            if (rangeStart > rangeEnd) break;

            IMHParticipant oldParticipant = participants.set(rangeStart, participant);
            // Only entries that changed are rebound, which avoids restarting the video of
            // unchanged cells.
            if (!ObjectUtil.isEqual(participant, oldParticipant)) {
                adapter.updateParticipant(rangeStart, participant);
            }

            ++rangeStart;
        }

        //推送已加载完成的单页
        if (pageScrolledListener != null) {
            // Fires after every applied reply, even when no entry changed.
            pageScrolledListener.onPageLoaded();
        }
    }

    //-----------------------------------------

    public void setGridType(@NonNull GridType gridType) {
        if (this.gridType == gridType) return;
        this.gridType = gridType;

        if (gridType == GridType.Type_2X2) {
            recyclerView.setLayoutManager(twoColumnLayoutManager);
        } else {
            Assert.assertTrue(gridType == GridType.Type_3X3);
            recyclerView.setLayoutManager(threeColumnLayoutManager);
        }

        resetPaging();
        pagingHelper.updateLayoutManager();
    }

    /**
     * Returns null before setGridType, which the callers above turn into an exception.
     */
    private GridLayoutManager getCurrentLayoutManager() {
        return (GridLayoutManager) recyclerView.getLayoutManager();
    }

    //-----------------------------------------

    public void setOnPageScrolledListener(OnPageScrolledListener listener) {
        pageScrolledListener = listener;
    }

    /**
     * onPageLoaded follows each applied query reply. onPageChanged follows a page swipe, after the
     * page's query has been sent.
     */
    public interface OnPageScrolledListener {
        void onPageLoaded();

        void onPageChanged(int page);
    }

    private OnPageScrolledListener pageScrolledListener;

    //-----------------------------------------

    public int getCurrentPage() {
        // Falls back to page 0 when no helper exists, so the first query covers the first page.
        if (pagingHelper != null) {
            return pagingHelper.getPageIndex();
        } else {
            return 0;
        }
    }

    PagingScrollHelper pagingHelper;
    PagingScrollHelper.onPageChangeListener pageChangeListener = new PagingScrollHelper.onPageChangeListener() {
        @Override
        public void onPageChange(int index) {
            MxLog.debug(index);

            // Each swipe fetches only the newly shown page, keeping the shared list filled around
            // what is on screen.
            refreshParticipants();//<按页加载数据

            if (pageScrolledListener != null) {
                pageScrolledListener.onPageChanged(index);
            }
        }
    };

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebinding every item makes sizeItemView recompute cell sizes from the rotated
        // RecyclerView.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE ||
                newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//屏幕转向通知
            if (adapter != null) adapter.notifyDataSetChanged();//<刷新全部item

            //延时200ms后重置分页
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (null != pagingHelper) {
                        pagingHelper.reset();
                    }
                }
            }, 200);
        }
    }
}
