/*
 * Receives log lines tagged with bit-flag levels and sends each one either to MxLog or to
 * android.util.Log at the matching priority. isMxLogEnabled picks the route. The SDK_LOG
 * preference sends everything to MxLog. Otherwise MxLog gets error and fatal lines, minus noisy
 * prefixes, when MxLog's level is debug or lower. It also gets info lines that start with
 * "channel".
 */
package org.linphone.core;

import android.util.Log;

import com.telvilix.mhsdk.util.MxLog;

import org.linphone.MHLinphonePreference;

public class LinphoneLogHandler {
	/**
	 * Each level is a distinct single bit, and log matches exact values, so a combined mask such
	 * as Error|Warn falls into the default branch and is dropped.
	 */
	public static final int ORTP_DATA = 1<<6;
	public static final int Fatal = 1<<4;
	public static final int Error = 1<<3;
	public static final int Warn = 1<<2;
	public static final int Info = 1<<1;
	public static final int Debug = 1;

	public static LinphoneLogHandler instance = null;
	
	public static LinphoneLogHandler getInstance() {
		if (instance == null)
			return new LinphoneLogHandler();
		return instance;
	}

	private boolean isMxLogEnabled(int level, String msg) {
		boolean isMxLog = (MxLog.getLevel() <= Log.DEBUG)
                && (level == Error || level == Fatal);

		// This preference overrides every filter below, so even Debug and ORTP_DATA lines go to
		// MxLog.
		if (MHLinphonePreference.getInstance().SDK_LOG.get()) {
			return true;
		}

		// Noisy error messages are not forwarded to MxLog
		if (isMxLog) {
			// Example: an Error line "ticker late" with MxLog at DEBUG fails the prefix test and
			// goes to Log.e instead.
			isMxLog = !msg.startsWith("ticker") && !msg.startsWith("no such method on filter")
                    && !msg.startsWith("linphone_recvqos") && !msg.startsWith("linphone_sendqos")
                    && !msg.startsWith("MSVideo MSTicker");
		} else if (level == Info && msg.startsWith("channel")) {
			isMxLog = true;
		}
		return isMxLog;
	}
	
	public void log(String domain, int logLevel, String levelStr, String msg, Throwable exception) {
		final int level = logLevel;
		boolean isMxLog = isMxLogEnabled(level, msg);

        // Levels outside the six constants are neither printed nor forwarded.
        switch (level) {
            case Info:
                if (isMxLog) {
                    MxLog.info(domain, msg);
                } else {
                    Log.i(domain, msg);
                }
                break;
            case Debug:
                if (isMxLog) {
                    MxLog.debug(domain, msg);
                } else {
                    Log.d(domain, msg);
                }
                break;
            case Error:
                if (isMxLog) {
                    MxLog.error(domain, msg);
                } else {
                    Log.e(domain, msg);
                }
                break;
            // Fatal has no separate sink, so it is written at error priority on both routes.
            case Fatal:
                if (isMxLog) {
                    MxLog.error(domain, msg);
                } else {
                    Log.e(domain, msg);
                }
                break;
            case Warn:
                if (isMxLog) {
                    MxLog.warn(domain, msg);
                } else {
                    Log.w(domain, msg);
                }
                break;
            case ORTP_DATA:
                if (isMxLog) {
                    MxLog.verbose(domain, msg);
                } else {
                    Log.v(domain, msg);
                }
                break;
            default:
                break;
        }
	}

	/**
	 * VERBOSE and DEBUG both collapse to Debug, and any unknown Android priority also maps to
	 * Debug.
	 */
	private int getLevelFromAndroidLogLevel(int androidLevel) {
		switch(androidLevel) {
			case Log.VERBOSE:
			case Log.DEBUG:
				return Debug;
			case Log.INFO:
				return Info;
			case Log.WARN:
				return Warn;
			case Log.ERROR:
				return Error;
			case Log.ASSERT:
				return Fatal;
			default:
				return Debug;
		}
	}
}
