package cn.com.dormetra.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * A grid that takes the height of all its rows, so it can sit inside a ScrollView.
 */
public class ExtendGridView extends GridView {

    public ExtendGridView(Context context) {
        super(context);
    }

    public ExtendGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ExtendGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // AT_MOST with the largest size a measure spec can hold (the top two bits carry the mode)
        // makes the grid measure all its rows, not just one screen's worth.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
