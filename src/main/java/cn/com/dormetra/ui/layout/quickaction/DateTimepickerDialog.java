package cn.com.dormetra.ui.layout.quickaction;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期时间选择对话框：日期和时间选好后按确定，以"yyyy-MM-dd HH:mm"交给监听者。
 */
public class DateTimepickerDialog extends AlertDialog {

    public interface OnDateTimeSetListener {
        void onDateTimeSet(DialogInterface dialog, String dateString);
    }

    private final DatePicker datePicker;
    private final TimePicker timePicker;
    private OnDateTimeSetListener onDateTimeSetListener;

    /**
     * @param initialTime 初始显示的时间（毫秒）
     */
    public DateTimepickerDialog(Context context, long initialTime) {
        super(context);
        // The initial time is read in the device's default time zone.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(initialTime);

        datePicker = new DatePicker(context);
        // The month is 0-based in both Calendar and DatePicker, so it passes straight through. The
        // null means no change listener.
        datePicker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH), null);
        timePicker = new TimePicker(context);
        // The 24-hour view matches the HH pattern of the output.
        timePicker.setIs24HourView(true);
        timePicker.setCurrentHour(calendar.get(Calendar.HOUR_OF_DAY));
        timePicker.setCurrentMinute(calendar.get(Calendar.MINUTE));

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(datePicker);
        layout.addView(timePicker);
        setView(layout);

        // Only the OK button sends a string; cancel sends nothing.
        setButton(BUTTON_POSITIVE, context.getString(android.R.string.ok), new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (onDateTimeSetListener != null) {
                    onDateTimeSetListener.onDateTimeSet(dialog, getDateString());
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getString(android.R.string.cancel), (OnClickListener) null);
    }

    public void setOnDateTimeSetListener(OnDateTimeSetListener onDateTimeSetListener) {
        this.onDateTimeSetListener = onDateTimeSetListener;
    }

    private String getDateString() {
        Calendar calendar = Calendar.getInstance();
        // Seconds are set to 0; the milliseconds keep their current value, but the pattern drops
        // them anyway.
        calendar.set(datePicker.getYear(), datePicker.getMonth(), datePicker.getDayOfMonth(),
                timePicker.getCurrentHour(), timePicker.getCurrentMinute(), 0);
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(calendar.getTime());
    }
}
