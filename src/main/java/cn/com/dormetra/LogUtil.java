package cn.com.dormetra;

import android.support.annotation.NonNull;

import cn.com.dormetra.util.MHAppPreference;
import cn.com.dormetra.util.SharePreferenceUtil;

import com.telvilix.mhsdk.MHCore;
import com.telvilix.mhsdk.config.MHAppRuntimeInfo;
import com.telvilix.mhsdk.config.MHPreference;
import com.telvilix.mhsdk.util.MxLog;
import com.telvilix.mhsdk.util.ThreadUtil;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;
import java.util.zip.Deflater;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class LogUtil {

    /**
     * Sorts log files newest first: a later timestamp compares as smaller.
     */
    private static class LogFileEntry implements Comparable {
        long timestamp;
        File file;

        LogFileEntry(long timestamp, File file) {
            this.timestamp = timestamp;
            this.file = file;
        }

        public int compareTimestamp(@NonNull LogFileEntry o) {
            if (o.timestamp > timestamp) {
                return 1;
            } else if (o.timestamp == timestamp) {
                return 0;
            } else {
                return -1;
            }
        }

        @Override
        public int compareTo(@NonNull Object another) {
            return compareTimestamp((LogFileEntry) another);
        }
    }

    static {
        applyLogLevel();

        // Reapplies the log level whenever the internalUpgrade preference changes.
        MHAppPreference.getInstance().internalUpgrade.addChangedListener(new MHPreference.ItemChangedListener<Boolean>() {
            @Override
            public void onItemChanged(MHPreference.MHItem item) {
                applyLogLevel();
            }
        });
    }

    public static void applyLogLevel() {
        if (MHAppRuntimeInfo.isConfigured() || MHAppPreference.getInstance().internalUpgrade.get() || SharePreferenceUtil.isInternalVersion()) {
            // Both branches set level 2, so the condition does not change the outcome.
            MxLog.setLevel(2);
        } else {
            MxLog.setLevel(2);
        }
        MxLog.warn("LOG LEVEL:", MxLog.getLevel());
    }

    /**
     * Returns up to maxCount of the newest "mingxin*log" files, then the database file and
     * logcat_on_launch.log, each added only if it exists.
     */
    private static ArrayList<File> collectLogFiles(int maxCount) {
        ArrayList<File> files = new ArrayList<>();
        File logDir = MxLog.getLogDir();
        if (logDir == null) {
            MxLog.warn("log dir is null");
            return files;
        }

        // listFiles returns null if the directory cannot be read; the loop below does not check
        // for that.
        File[] fs = logDir.listFiles();
        ArrayList<LogFileEntry> logFileEntries = new ArrayList<>();
        for (File f : fs) {
            String name = f.getName();
            if (name.startsWith("mingxin") && name.endsWith("log")) {
                logFileEntries.add(new LogFileEntry(f.lastModified(), f));
            }
        }
        Collections.sort(logFileEntries);
        // Caps maxCount at the number of entries found, so get(i) stays within range.
        if (maxCount >= logFileEntries.size()) maxCount = logFileEntries.size();
        for (int i = 0; i < maxCount; i++) {
            files.add(logFileEntries.get(i).file);
        }

        String dbFileName = MHCore.getInstance().getPersistencePath();
        File dbFile = PhoneCallApplication.getInstance().getDatabasePath(dbFileName);
        if (dbFile.exists()) files.add(dbFile);
        File logcatFile = new File(logDir, "logcat_on_launch.log");
        if (logcatFile.exists()) files.add(logcatFile);
        return files;
    }

    public static File getLogZipFile() {
        return createLogZip();
    }

    /**
     * Writes all collected files into one zip in the log directory, replacing any earlier one.
     * Returns null if the log dir is missing or any file fails to add.
     */
    private static File createLogZip() {
        File logDir = MxLog.getLogDir();
        if (logDir == null) return null;
        File outputfile = new File(logDir, "andoird_ziplog");
        File anrFile = new File("/data/anr/traces.txt");
        ArrayList<File> fs = collectLogFiles(getMaxLogFileCount());
        byte[] buffer = new byte[1024];
        ZipOutputStream zos = null;
        try {
            zos = new ZipOutputStream(new FileOutputStream(outputfile.getAbsolutePath()));
            zos.setLevel(Deflater.BEST_COMPRESSION);

            for (File file : fs) {
                addFileToZip(file, zos, buffer);
            }
            // The ANR trace is added only when it exists and is readable.
            if (anrFile.canRead() && anrFile.exists()) {
                addFileToZip(anrFile, zos, buffer);
            }
            // Closed and set to null on success so the finally block does not close it twice.
            zos.close();
            zos = null;

            return outputfile;

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (zos != null) {
                try {
                    zos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static void addFileToZip(File file, ZipOutputStream zos, byte[] buffer) throws IOException {
        ZipEntry entry = new ZipEntry(file.getName());
        // The size is set from file.length(), so the file must not grow while it is being copied.
        entry.setSize(file.length());
        entry.setTime(file.lastModified());
        zos.putNextEntry(entry);
        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
        try {
            while (true) {
                int readCount = bis.read(buffer, 0, buffer.length);
                if (readCount != -1) {
                    zos.write(buffer, 0, readCount);
                } else {
                    break;
                }
            }
        } catch (Exception e) {
            // A read error is logged and the entry is left truncated, and the zip goes on with the
            // next file.
            MxLog.error(null, e);
        } finally {
            bis.close();
        }
    }

    public static void captureLogcat() {
        // A one-element array lets the timer thread set the flag; it is not volatile, so the
        // reader may see the change late.
        final boolean[] stop = new boolean[]{false};
        // Stop capturing after two seconds
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                stop[0] = true;
            }
        }, 2000);
        Process p = null;
        BufferedReader br = null;
        FileWriter fileWriter = null;
        try {
            p = Runtime.getRuntime().exec("logcat -v time");
            MxLog.verbose(p);
            DataOutputStream dataOutputStream = new DataOutputStream(p.getOutputStream());
            dataOutputStream.flush();

            File logDir = MxLog.getLogDir();
            if (logDir == null) {
                MxLog.warn("log dir is null");
                return;
            }

            File logcatLogFile = new File(logDir, "logcat_on_launch.log");
            MxLog.verbose(logcatLogFile);
            // Appends only while the file is under 512000 bytes (500 KiB); larger files are
            // overwritten.
            boolean append = logcatLogFile.exists() && logcatLogFile.length() < 512000L;
            fileWriter = new FileWriter(logcatLogFile, append);

            br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            String line;
            // The stop flag is checked only after each line is read, so capture may run past 2 s
            // until the next line arrives.
            do {
                line = br.readLine();
                if (line == null) {
                    // At end of stream it returns without destroying the process, but finally
                    // still clears logcat and closes the streams.
                    return;
                }
                fileWriter.write(line + "\r\n");
            } while (!stop[0]);
            br.close();
            fileWriter.close();
            p.destroy();
            stop[0] = false;
        } catch (Exception e) {
            MxLog.error(null, e);
        } finally {
            try {
                // Always clears the logcat buffer after capture, even on error, so the next
                // capture does not repeat old lines.
                Runtime.getRuntime().exec("logcat -c");
                ThreadUtil.sleepMillis(100L);
                MxLog.verbose("logcat cleared");
            } catch (IOException e) {
                e.printStackTrace();
            }

            try {
                if (br != null) {
                    br.close();
                }
                if (fileWriter != null) {
                    fileWriter.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static int getMaxLogSize() {
        // 2 * 1024 * 1024 = 2097152 bytes.
        return 2 * 1024 * 1024;
    }

    private static int getMaxLogFileCount() {
        return 11;
    }
}
