package cn.com.dormetra.ui.widget.recycler;

import android.support.annotation.NonNull;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.dormetra.ui.widget.recycler.utils.WrapperUtils;

/**
 * Wraps a list adapter and, once a load-more layout is set, adds one footer row after its items.
 * Binding that footer (the list scrolled to its end) asks the listener for the next page. The
 * footer spans the whole row in grid layouts.
 */
public class LoadMoreWrapper<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    /** The footer's view type, kept clear of the wrapped adapter's own types. */
    public static final int ITEM_TYPE_LOAD_MORE = Integer.MAX_VALUE - 2;

    private final RecyclerView.Adapter<T> innerAdapter;
    private int loadMoreLayoutId = 0;
    private OnLoadMoreListener onLoadMoreListener;

    public LoadMoreWrapper(RecyclerView.Adapter<T> innerAdapter) {
        this.innerAdapter = innerAdapter;
    }

    public void setLoadMoreView(int layoutId) {
        this.loadMoreLayoutId = layoutId;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.onLoadMoreListener = listener;
    }

    private boolean hasLoadMore() {
        // No resource id is 0, so 0 means no footer layout has been set.
        return loadMoreLayoutId != 0;
    }

    private boolean isLoadMorePosition(int position) {
        // With the footer present, only position innerAdapter.getItemCount() can match.
        return hasLoadMore() && position >= innerAdapter.getItemCount();
    }

    @Override
    public int getItemViewType(int position) {
        if (isLoadMorePosition(position)) {
            return ITEM_TYPE_LOAD_MORE;
        }
        return innerAdapter.getItemViewType(position);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_TYPE_LOAD_MORE) {
            // The footer is a plain holder, and nothing is bound into it.
            View footer = LayoutInflater.from(parent.getContext()).inflate(loadMoreLayoutId, parent, false);
            return new RecyclerView.ViewHolder(footer) {
            };
        }
        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (isLoadMorePosition(position)) {
            if (onLoadMoreListener != null) {
                // Runs on every bind of the footer, e.g. each time it scrolls back into view. The
                // listener must cope with repeated calls while a page is still loading.
                onLoadMoreListener.onLoadMore();
            }
            return;
        }
        // Every holder that is not the footer came from innerAdapter.onCreateViewHolder, so the
        // cast to T holds.
        innerAdapter.onBindViewHolder((T) holder, position);
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // In a grid the footer takes the full span count. Other positions keep the span from the
        // grid's earlier lookup, or 1 when there is none.
        WrapperUtils.applySpanSizeCallback(innerAdapter, recyclerView, new WrapperUtils.SpanSizeCallback() {
            @Override
            public int getSpanSize(GridLayoutManager layoutManager, GridLayoutManager.SpanSizeLookup oldLookup, int position) {
                if (isLoadMorePosition(position)) {
                    return layoutManager.getSpanCount();
                }
                return oldLookup == null ? 1 : oldLookup.getSpanSize(position);
            }
        });
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        // Marks the footer's holder for full width in layouts that have no span lookup.
        if (isLoadMorePosition(holder.getLayoutPosition())) {
            WrapperUtils.setFullSpan(holder);
        }
    }

    @Override
    public int getItemCount() {
        // With a footer, 20 items give 21 positions, and position 20 is the footer.
        return innerAdapter.getItemCount() + (hasLoadMore() ? 1 : 0);
    }
}
