/*
 * Binds a list of child lessons into rows and reports each row's start-button clicks back through
 * a callback. getView takes the lesson at the given position and fills a ViewHolder of cached
 * views. It shows the in-conference icon and picks the role icon and the button label from the
 * lesson's role and conference state. Each bind attaches a fresh click listener that passes the
 * row position to StartLessonInterface.
 */
package cn.com.dormetra.ui.adapter.lesson;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

/**
 * 子课节列表的适配器
 * 一个父课节或者课程对应的子课节列表
 */
public class MxLessonDetailActivityAdapter extends BaseAdapter {
    /**
     * Backs getCount, getLesson and getItem; the caller's list is kept as given, so later changes
     * to it show up in the next calls.
     */
    private List<LessonBean> lessons;
    private LayoutInflater inflater;

    /**
     * Receives every row's button click; it is dereferenced on click, so it must be non-null by
     * then.
     */
    private StartLessonInterface listener;


    @Override
    public Object getItem(int position) {
        // Delegates to getLesson, so a position outside the list fails the same way List.get does.
        return getLesson(position);
    }

    /**
     * Callback for the row button; implementers can turn the position back into a lesson with
     * getLesson(position).
     */
    public static interface StartLessonInterface {
        void startLesson(int position);
    }

    public MxLessonDetailActivityAdapter(Context context, List<LessonBean> lessons, StartLessonInterface listener) {
        this.inflater = LayoutInflater.from(context);
        this.lessons = lessons;
        this.listener = listener;
    }

    public int getCount() {
        return lessons.size();
    }

    public LessonBean getLesson(int position) {
        return lessons.get(position);
    }

    public long getItemId(int position) {
        // The id is the position itself, so ids move when items are inserted or removed.
        return position;
    }

    /**
     * Holds the views of one row so they are looked up once, when the row is inflated.
     */
    private class ViewHolder {
        ImageView roleIcon;
        TextView name;
        TextView nameLeft;
        TextView className;
        TextView classLeft;
        TextView time;
        TextView timeLeft;
        TextView teacher;
        TextView teacherLeft;
        LinearLayout itemLayout;
        Button startButton;
        ImageView isInConfIcon;
    }


    public View getView(final int position, View convertView, ViewGroup parent) {
        final LessonBean lesson = getLesson(position);
        ViewHolder holder;

        // A passed-in row is reused only if it carries a tag; any other case inflates a new row
        // and builds a new holder.
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();

        } else {
            // attachToRoot is false because the list adds the returned row to its parent itself.
            convertView = inflater.inflate(R.layout.mx_item_lesson_detail, parent, false);

            holder = new ViewHolder();
            holder.isInConfIcon = (ImageView) convertView
                    .findViewById(R.id.iv_is_inconf);
            holder.roleIcon = (ImageView) convertView
                    .findViewById(R.id.iv_lesson_role);
            holder.name = (TextView) convertView
                    .findViewById(R.id.tv_lesson_name);
            holder.nameLeft = (TextView) convertView
                    .findViewById(R.id.tv_lesson_name_left);
            holder.className = (TextView) convertView
                    .findViewById(R.id.tv_lesson_class);
            holder.classLeft = (TextView) convertView
                    .findViewById(R.id.tv_lesson_class_left);
            holder.time = (TextView) convertView
                    .findViewById(R.id.tv_lesson_time);
            holder.timeLeft = (TextView) convertView
                    .findViewById(R.id.tv_lesson_time_left);
            holder.teacher = (TextView) convertView
                    .findViewById(R.id.tv_lesson_teacher);
            holder.teacherLeft = (TextView) convertView
                    .findViewById(R.id.tv_lesson_teacher_left);
            holder.itemLayout = (LinearLayout) convertView
                    .findViewById(R.id.item_lesson_detail);
            holder.startButton = (Button) convertView
                    .findViewById(R.id.startLessonBtn);
        }

        // With a null lesson, the row's texts and icons keep whatever they held before.
        if (lesson != null) {
            if (lesson.isInConference()) {
                holder.isInConfIcon.setVisibility(View.VISIBLE);
            } else {
                holder.isInConfIcon.setVisibility(View.GONE);
            }
            holder.className.setText(lesson.getGroupName());
            holder.name.setText(lesson.getCourseName());
            // mainClass role
            if (StringUtil.isEqual("主讲", lesson.getRole())) {
                holder.roleIcon
                        .setBackgroundResource(R.drawable.mx_lesson_main_class_role);
                if (lesson.isInConference()){
                    holder.startButton.setText("加入");
                }else{
                    holder.startButton.setText("上课");
                }
            } else {
                holder.roleIcon
                        .setBackgroundResource(R.drawable.mx_lesson_listen_class_role);
                if (lesson.isInConference()){
                    holder.startButton.setText("加入");
                }else{
                    holder.startButton.setText("未开启");
                    // This is the only place in the adapter that changes the button's enabled
                    // state.
                    holder.startButton.setEnabled(false);
                }
            }

            // This runs after the role branch, so a lesson with an open recording shows this
            // background in place of the role icon.
            if (lesson.isOpenRecord()) {
                holder.roleIcon
                        .setBackgroundResource(R.drawable.lesson_detail_listen_record);
            }

            // For example, a begin time of "08:00" and a closing time of "08:45" display as
            // "08:00-08:45".
            String time = lesson.getBeginTime() + "-"
                    + lesson.getClosingTime();
            holder.time.setText(time);
            holder.teacher.setText(lesson.getTeacher());
        }
        // The button is made visible only when the main display flag is set; otherwise it keeps
        // its current visibility.
        if (MHAppRuntimeInfo.isMainDisplayed()) {
            holder.startButton.setVisibility(View.VISIBLE);
        }
        // The listener captures the final position, so a reused row reports the position it is
        // bound to now.
        holder.startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.startLesson(position);
            }
        });
        return convertView;
    }
}
