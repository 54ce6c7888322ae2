/*
 * Restarts the application by scheduling a launch of SplashActivity 100 ms in the future through
 * AlarmManager and then killing its own process. The alarm must be registered before killProcess,
 * because no code after that call runs.
 */
package cn.com.dormetra.util;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cn.com.dormetra.PhoneCallApplication;
import cn.com.dormetra.ui.activity.SplashActivity;

import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.util.MxLog;

public class AppUtil {

	/**
	 * 重启当前应用
	 */
    public static void restartApp()
	{
		MxLog.warn();

		Intent intent =new Intent(MHAppRuntimeInfo.getApplication(), SplashActivity.class);

		// NEW_TASK is needed because the launch comes from outside an activity. CLEAR_TASK
		// together with CLEAR_TOP makes the splash screen the only activity in its task.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		@SuppressLint("WrongConstant") PendingIntent restartIntent = PendingIntent.getActivity(
				PhoneCallApplication.getInstance().getBaseContext(), 0, intent,
				intent.getFlags());
		AlarmManager mgr = (AlarmManager)PhoneCallApplication.getInstance()
				.getBaseContext().getSystemService(Context.ALARM_SERVICE);

		//100毫秒后重启应用
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// On M and later this call can fire while the device is dozing. KitKat through L uses
			// setExact because set() may be delivered late from KitKat onward, and older versions
			// treat set() as exact.
			mgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100,
                    restartIntent);
		} else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			mgr.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100,
					restartIntent);
		} else {
			mgr.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 100,
					restartIntent);
		}
		// The pending alarm is held by the system, so it still fires after this process ends.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
