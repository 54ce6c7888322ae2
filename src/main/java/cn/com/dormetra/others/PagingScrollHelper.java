package cn.com.dormetra.others;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;

/**
 * Turns a grid RecyclerView into pages of rows x columns cells: a drag or fling ends on a whole
 * page (one RecyclerView height, or width for a horizontal layout), and the page listener hears
 * each new page index. The adapter pads its items to whole pages.
 */
public class PagingScrollHelper {

    public interface onPageChangeListener {
        void onPageChange(int index);
    }

    private final int rows;
    private final int columns;
    private RecyclerView recyclerView;
    private onPageChangeListener pageChangeListener;
    private boolean vertical = true;

    /** Scrolled distance from the first page, in pixels. */
    private int offset = 0;
    /** Offset when the current drag started. */
    private int dragStartOffset = 0;
    private int pageIndex = 0;

    /**
     * Returning true consumes every fling, so the RecyclerView never flings freely. The view moves
     * at most one page from where the drag began, and a zero velocity returns it to that page.
     */
    private final RecyclerView.OnFlingListener flingListener = new RecyclerView.OnFlingListener() {
        @Override
        public boolean onFling(int velocityX, int velocityY) {
            int velocity = vertical ? velocityY : velocityX;
            // Uses the page at the start of the drag, not the current offset, so one fling can't
            // skip a page. For example, with a page length of 800 and a drag start of 1190, this
            // is page round(1.49) = 1.
            int startPage = pageOf(dragStartOffset);
            int target = startPage;
            if (velocity > 0) {
                target = startPage + 1;
            } else if (velocity < 0) {
                target = startPage - 1;
            }
            scrollToPage(target);
            return true;
        }
    };

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(@NonNull RecyclerView rv, int newState) {
            // Only the helper last attached to the view pages it.
            if (rv.getOnFlingListener() != flingListener) {
                return;
            }
            if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                // The baseline that both the fling and the slow-drag snap measure from.
                dragStartOffset = offset;
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                int pageLength = pageLength();
                if (pageLength <= 0) {
                    return;
                }
                // Stopped between pages: snap. Stopped on a page boundary: report that page, which
                // is how a snap scroll's page gets reported once it goes idle.
                if (offset % pageLength != 0) {
                    // A slow drag of more than a quarter page moves on one page, a shorter one
                    // springs back.
                    int startPage = pageOf(dragStartOffset);
                    int moved = offset - dragStartOffset;
                    int target = startPage;
                    // A quarter page of an 800 px page is 200 px.
                    if (moved > pageLength / 4) {
                        target = startPage + 1;
                    } else if (moved < -pageLength / 4) {
                        target = startPage - 1;
                    }
                    scrollToPage(target);
                } else {
                    setPageIndex(offset / pageLength);
                }
            }
        }

        @Override
        public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
            // The offset is only the sum of scroll deltas seen so far. It stays right only if the
            // helper sees every scroll from the first page on; reset() puts it back to 0 together
            // with the view.
            offset += vertical ? dy : dx;
        }
    };

    public PagingScrollHelper(int rows, int columns) {
        this.rows = rows;
        this.columns = columns;
    }

    public void attachToRecyclerView(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.setOnFlingListener(flingListener);
        recyclerView.addOnScrollListener(scrollListener);
        // Call updateLayoutManager again after the view gets a different layout manager, or the
        // paging keeps the old direction.
        updateLayoutManager();
    }

    /**
     * Reads the paging direction from the view's current layout manager.
     */
    public void updateLayoutManager() {
        if (recyclerView == null) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        if (layoutManager != null) {
            vertical = layoutManager.canScrollVertically();
        }
    }

    public void setOnPageChangeListener(onPageChangeListener listener) {
        this.pageChangeListener = listener;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    /**
     * Back to the first page, as after a rotation has changed the page size.
     */
    public void reset() {
        offset = 0;
        dragStartOffset = 0;
        if (recyclerView != null) {
            recyclerView.scrollToPosition(0);
        }
        setPageIndex(0);
    }

    /**
     * Clamps the target to the existing pages. For example, 25 items at 3x4 = 12 a page give 3
     * pages, with indexes 0 to 2. A nonzero distance is reported later, when the scroll goes idle
     * on the page.
     */
    private void scrollToPage(int target) {
        int pageLength = pageLength();
        if (recyclerView == null || pageLength <= 0) {
            return;
        }
        int lastPage = Math.max(getPageCount() - 1, 0);
        target = Math.max(0, Math.min(target, lastPage));
        int distance = target * pageLength - offset;
        // Already on the page: no scroll follows to go idle, so report it here.
        if (distance == 0) {
            setPageIndex(target);
            return;
        }
        if (vertical) {
            recyclerView.smoothScrollBy(0, distance);
        } else {
            recyclerView.smoothScrollBy(distance, 0);
        }
    }

    private int pageOf(int scrolled) {
        int pageLength = pageLength();
        // Rounds to the nearest page. With no height or width yet, everything counts as page 0.
        return pageLength <= 0 ? 0 : Math.round((float) scrolled / pageLength);
    }

    private int pageLength() {
        if (recyclerView == null) {
            return 0;
        }
        // This is 0 before layout, and callers then skip paging.
        return vertical ? recyclerView.getHeight() : recyclerView.getWidth();
    }

    private int getPageCount() {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        int perPage = rows * columns;
        if (adapter == null || perPage <= 0) {
            return 0;
        }
        // Ceiling division, so a part-filled last page counts. No items give 0 pages, and the last
        // page then clamps to 0.
        return (adapter.getItemCount() + perPage - 1) / perPage;
    }

    private void setPageIndex(int index) {
        // The listener only hears real changes, never the same index twice in a row.
        if (index != pageIndex) {
            pageIndex = index;
            if (pageChangeListener != null) {
                pageChangeListener.onPageChange(index);
            }
        }
    }
}
