package cn.com.dormetra.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * The week's timetable grid of the lesson screen: one column per day after the header column, as
 * its layout sets them; the screen fills it with MxLessonListAdapter and moves the selection to the
 * current lesson.
 */
public class LessonGridView extends GridView {

    /**
     * Only the stock constructors: the columns, adapter and selection all come from its layout and
     * the screen.
     */
    public LessonGridView(Context context) {
        super(context);
    }

    public LessonGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LessonGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
