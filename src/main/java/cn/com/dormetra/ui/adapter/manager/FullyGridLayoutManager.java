/*
 * A GridLayoutManager that sizes itself to its content. onMeasure measures each item by pulling a
 * temporary view from the recycler through measureChild and adds up one item size per row, or per
 * column when horizontal. An EXACTLY spec from the parent overrides the computed size on that
 * axis. The final size is stored through setContentWidth and setContentHeight and is also set as
 * the measured dimension.
 */
package cn.com.dormetra.ui.adapter.manager;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

public class FullyGridLayoutManager extends GridLayoutManager {

    /**
     * Scratch array that measureChild fills for each item with width and height, margins included.
     */
    private int[] childSizes = new int[2];
    private int contentWidth;

    public void setContentWidth(int contentWidth) {
        this.contentWidth = contentWidth;
    }

    private int contentHeight;

    public void setContentHeight(int contentHeight) {
        this.contentHeight = contentHeight;
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {

        int widthMode = View.MeasureSpec.getMode(widthSpec);
        int heightMode = View.MeasureSpec.getMode(heightSpec);
        int widthSize = View.MeasureSpec.getSize(widthSpec);
        int heightSize = View.MeasureSpec.getSize(heightSpec);
        int itemCount = getItemCount();
        int span = getSpanCount();

        int removeWidth = 0;
        int removeHeight = 0;
        // Vertical example: 7 items with a span of 3 add the heights of items 0, 3 and 6, which
        // gives three rows, while the width comes from item 0 alone. The horizontal case swaps the
        // two axes.
        for (int i = 0; i < itemCount; i++) {
            measureChild(recycler,i,View.MeasureSpec.makeMeasureSpec(i,View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(i,View.MeasureSpec.UNSPECIFIED),childSizes);
            if (getOrientation() == HORIZONTAL){

                if (i % span == 0 ){
                    removeWidth += childSizes[0];
                }
                if (i == 0){
                    removeHeight = childSizes[1];
                }
            }else {
                if (i % span == 0 ){
                    removeHeight += childSizes[1];
                }
                if (i == 0){
                    removeWidth = childSizes[0];
                }
            }
        }
        // A parent's exact size wins over the summed content size, each axis on its own.
        if (widthMode == View.MeasureSpec.EXACTLY){
            removeWidth = widthSize;
        }

        if (heightMode == View.MeasureSpec.EXACTLY){
            removeHeight = heightSize;
        }

        setContentHeight(removeHeight);
        setContentWidth(removeWidth);

        setMeasuredDimension(removeWidth,removeHeight);
    }


    private void measureChild(RecyclerView.Recycler recycler, int position, int widthSize, int heightSize, int[] childSizes) {
        // Positions past the item count leave childSizes holding the previous values.
        if (position >= getItemCount()) {
            return;
        }
        try {
            // The recycler supplies a bound view for measuring. It is recycled right after
            // measuring so layout can reuse it.
            View child = recycler.getViewForPosition(position);
            if (null != child) {
                RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();

                int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSize,
                        getPaddingLeft() + getPaddingRight(), lp.width);
                int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSize,
                        getPaddingTop() + getPaddingBottom(), lp.height);
                child.measure(childWidthSpec, childHeightSpec);

                childSizes[0] = child.getMeasuredWidth() + lp.leftMargin + lp.rightMargin;
                childSizes[1] = child.getMeasuredHeight() + lp.bottomMargin + lp.topMargin;

                //最后一定要将视图回收
                recycler.recycleView(child);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes a null context and a span count of 1 to GridLayoutManager.
     */
    protected FullyGridLayoutManager() {
        super(null, 1);
    }

}
