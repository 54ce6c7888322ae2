/*
 * Fills the cells of the main course list from a list of LessonBean. getView inflates one of two
 * cell layouts, chosen by the list's total size. It then sets the course name and the conference
 * icon, looking up the course's child lessons in the shared LessonCourseInfo4.lessonsByCourse map.
 * It also sets the listen/record marker, the red dot for combined entries, and a text colour that
 * depends on MHAppRuntimeInfo.isDjProject and MHLessonManager's upcoming check.
 */
package cn.com.dormetra.ui.adapter.lesson;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.dormetra.phonecall.R;
import cn.com.dormetra.ui.widget.MarqueeTextView;
import cn.com.dormetra.util.MHLessonManager;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.lesson.LessonBean;
import com.telvilix.mhsdk.lesson.LessonCourseInfo4;
import com.telvilix.mhsdk.util.StringUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * 课程主界面 课程列表的适配器
 */
public class MxLessonListAdapter extends BaseAdapter {
    /**
     * Read directly by getView and getCount; the caller's list is not copied.
     */
    private List<LessonBean> lessons;
    private LayoutInflater inflater;
    private int type;

    @Override
    public Object getItem(int position) {
        return getLesson(position);
    }

    public MxLessonListAdapter(Context context, @NotNull List<LessonBean> lessons, int type) {
        this.inflater = LayoutInflater.from(context);
        this.lessons = lessons;
        this.type = type;
    }

    public int getCount() {
        return lessons.size();
    }

    public LessonBean getLesson(int position) {
        return lessons.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * Holds the looked-up views of one cell so they are not searched for on every bind.
     */
    public static class ViewHolder {
        MarqueeTextView text;
        TextView time;
        RelativeLayout itemLayout;
        ImageView moreRedDot;//更多课节信息
        View isConfIcon;//是否在会议中
        ImageView interactiveBg1;//互动课程背景1
        ImageView interactiveBg2;//互动课程背景2
        ImageView listenClassBg;//听课标记，录播课程时显示录播图标
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Reads the list directly, so an out-of-range position fails in List.get.
        LessonBean lesson = lessons.get(position);
        ViewHolder holder;
        if (convertView != null && convertView.getTag() != null) {
            holder = (ViewHolder) convertView.getTag();
        } else {
            // The layout depends on the whole list's size when a cell is inflated. For example, 72
            // lessons use mx_item_lesson, while 73 use mx_item_lesson_12.
            if(lessons.size() <= 72 ){
                convertView = inflater.inflate(R.layout.mx_item_lesson, parent, false);
            }else{
                convertView = inflater.inflate(R.layout.mx_item_lesson_12, parent, false);
            }

            holder = new ViewHolder();
            holder.text = (MarqueeTextView) convertView.findViewById(R.id.tv_lesson_item_text);
            holder.time = (TextView) convertView.findViewById(R.id.tv_lesson_time);
            holder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.rl_lesson_item);
            holder.interactiveBg1 = (ImageView) convertView.findViewById(R.id.lesson_interactive_bg1);
            holder.interactiveBg2 = (ImageView) convertView.findViewById(R.id.lesson_interactive_bg2);
            holder.listenClassBg = (ImageView) convertView.findViewById(R.id.lesson_listen_class_bg);
            holder.moreRedDot = (ImageView) convertView.findViewById(R.id.mx_iv_lesson_more_red_dot);
            holder.isConfIcon = convertView.findViewById(R.id.mx_iv_lesson_is_conf);
        }

        holder.text.setText(lesson.getCourseName());
        // For non-header rows with a course id, the conference icon is shown as soon as any child
        // lesson in lessonsByCourse is in a conference. The loop stops at the first match.
        if (!lesson.isHeader() && !StringUtil.isEmpty(lesson.getCourseId())) {
            List<LessonBean> lessonBeans = LessonCourseInfo4.lessonsByCourse.get(lesson.getCourseId());
            if (lessonBeans != null && lessonBeans.size() > 0) {
                for (int i = 0; i < lessonBeans.size(); i++) {
                    if (lessonBeans.get(i).isInConference()) {
                        holder.isConfIcon.setVisibility(View.VISIBLE);
                        break;
                    }
                }
            }
        }
        // Only the role "听课" shows the listen marker here; every other role hides it.
        if (StringUtil.isEqual("听课", lesson.getRole())) {
            holder.listenClassBg.setVisibility(View.VISIBLE);
        } else {
            holder.listenClassBg.setVisibility(View.GONE);
        }
        // This runs after the role check, so a lesson with an open recording shows the marker
        // whatever its role, and its background switches to the record drawable.
        if(lesson.isOpenRecord()){
            holder.listenClassBg.setVisibility(View.VISIBLE);
            holder.listenClassBg.setBackgroundResource(R.drawable.lesson_listen_record);
        }
        // isCombined drives the red dot that marks further lesson entries behind this cell.
        if (lesson.isCombined()) {
            holder.moreRedDot.setVisibility(View.VISIBLE);
        } else {
            holder.moreRedDot.setVisibility(View.GONE);
        }
        // In the DJ project, only non-header cells with a real course name (not empty and not
        // "未安排") get the #95CEFF text colour. Other cells keep the layout's colour.
        if (MHAppRuntimeInfo.isDjProject()) {
            if (!lesson.isHeader() && !TextUtils.isEmpty(lesson.getCourseName())
                    && !StringUtil.isEqual("未安排", lesson.getCourseName())) {
                holder.text.setTextColor(Color.parseColor("#95CEFF"));
            }
        } else {
            if (StringUtil.isEqual("未安排", lesson.getCourseName()) || !MHLessonManager
                    .getInstance().isLessonUpcoming(lesson)) {
                //未安排课程或者课节已经过期就把文字置灰
                holder.text.setTextColor(Color.parseColor("#9B9B9B"));
            }
        }
        // Only header cells are capped, at 12 ems. For example, a 3-character header is capped,
        // while a 2-character header or a 3-character non-header is left as is.
        if (!TextUtils.isEmpty(lesson.getCourseName())
                && lesson.getCourseName().length() >= 3 && lesson.isHeader()) {
            //名称不少于3个字，需要把名字变小
            holder.text.setMaxEms(12);
        }

        return convertView;
    }
}
