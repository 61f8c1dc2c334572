/*
 * Writes log lines to logcat while logging is enabled, and appends error entries to per-day files
 * through a shared executor. initLogEnabled stores the context and sets the enabled flag, and
 * every logging method reads them. e(tag, msg) writes the file only while logging is enabled, but
 * error and both Throwable overloads write it even when logging is off. logToFile is synchronized,
 * names each file by the number of whole days since the epoch, deletes older files and appends a
 * timestamped line. sendLog first writes device and build info to today's file, then attaches
 * every file in the log folder to a send chooser.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.util.Log;

import com.quadara.elnolin.android.database.SharedPref;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.ExecutorService;

/**
 * Static logger that writes to logcat and to one file per UTC day under elnolin/log in the app's
 * external files dir. initLogEnabled must run first, because the file paths read mContex.
 */
public class Logger {
    /**
     * Default tag for the one-argument i and e overloads and for sendLog's device-info entry.
     */
    private static final String TAG = "ELNOLIN_SDK";

    /**
     * When the developer-logger preference reads as true, logging is forced on and the debuggable
     * check below is skipped.
     */
    public static void initLogEnabled(Context context) {
        mContex = context;
        if (Boolean.valueOf(SharedPref.getDeveloperLogger(context))) {
            mLogEnabled = true;
            return;
        }
        // Otherwise logging is on only for builds whose application info has FLAG_DEBUGGABLE set.
        mLogEnabled = 0 != (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE);
    }

    /**
     * Starts as true, so every call logs until initLogEnabled or setLogEnabled changes it.
     */
    private static boolean mLogEnabled = true;
    private static Context mContex;
    /**
     * Created by the first e or error call that reaches the null check, then reused for every
     * later file write.
     */
    private static ExecutorService executorService;

    public static boolean isLogEnabled() {
        return mLogEnabled;
    }

    public static void setLogEnabled(boolean enable) {
        mLogEnabled = enable;
    }

    /**
     * Info messages go only to logcat and are never written to the log file.
     */
    public static void i(String tag, String msg) {
        if (isLogEnabled()) {
            Log.i(tag, msg);
        }
    }

    public static void i(String msg) {
        if (isLogEnabled()) {
            Log.i(TAG, msg);
        }
    }

    public static void e(String msg) {
        e(TAG, msg);
    }

    /**
     * Both the logcat line and the queued file write depend on the enabled flag, so a disabled
     * logger drops this entry entirely. The file write is handed to the executor instead of
     * running inline.
     */
    public static void e(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, msg);
            MyRunnable command = new MyRunnable(tag, msg);
            if (executorService == null) {
                executorService = ExecutorCreator.getSingleExecutor(Logger.class.getSimpleName());
            }
            executorService.execute(command);
        }
    }

    /**
     * Unlike e, only the logcat line depends on the enabled flag; the file write is queued in
     * every case.
     */
    public static void error(String tag, String msg) {
        if (isLogEnabled()) {
            Log.e(tag, msg);
        }
        MyRunnable command = new MyRunnable(tag, msg);
        if (executorService == null) {
            executorService = ExecutorCreator.getSingleExecutor(Logger.class.getSimpleName());
        }
        executorService.execute(command);
    }


    /**
     * Builds an ACTION_SEND_MULTIPLE intent for the given recipients and attaches each log file as
     * a file URI.
     */
    public static void sendLog(Context mContext, String[] sendEmail, String title, String logTag) {

        Intent data = new Intent(Intent.ACTION_SEND_MULTIPLE);
        data.setType("vnd.android.cursor.dir/email");
        data.putExtra(Intent.EXTRA_EMAIL, sendEmail);
        ArrayList<Uri> uris = new ArrayList<>();
        String appinfo = CrashBuilderTools.getAppInfo(mContext);
        StringBuilder mBuilder = new StringBuilder();
        mBuilder.append(appinfo);
        mBuilder.append("\n*****************************\n");
        mBuilder.append("THIS IS BUILD INFO");
        mBuilder.append("\n*****************************\n");
        mBuilder.append(CrashBuilderTools.getSystemLog());
        // Called directly rather than through the executor, so today's file holds this entry
        // before the folder is listed below.
        logToFile("DeviceInfo", mBuilder.toString());
        File parent = new File(mContex.getExternalFilesDir(null), "elnolin/log/");
        // uris stays empty when the folder is missing or empty, and the intent is still sent
        // without attachments.
        if (parent.exists() && parent.listFiles().length > 0) {
            for (File temp : parent.listFiles()) {
                uris.add(Uri.fromFile(temp));
            }

        }

        // The subject comes from logTag and the body text from title, so these arguments fill the
        // opposite roles to what their names suggest.
        data.putExtra(Intent.EXTRA_SUBJECT, logTag);
        data.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        data.putExtra(Intent.EXTRA_TEXT, title);

        mContext.startActivity(Intent.createChooser(data, "Send Elnolin Database"));
    }

    /**
     * Carries one tag and message from e or error to logToFile, which runs on the executor.
     */
    private static class MyRunnable implements Runnable {

        MyRunnable(String tag, String msg) {
            this.tag = tag;
            this.msg = msg;
        }

        private String tag;
        private String msg;

        @Override
        public void run() {
            logToFile(tag, msg);
        }
    }

    /**
     * A null throwable is dropped without logging. Otherwise the stack-trace text goes through
     * error, so it reaches the file even when logging is off.
     */
    public static void e(String tag, Throwable tr) {
        if (tr != null) {
            String ss = CrashBuilderTools.getStackTrace(tr);
            error(tag, ss);
        }
    }

    public static void e(Throwable tr) {
        e("Throwable", tr);
    }

    /**
     * Synchronized on the Logger class, so writes from the executor and direct calls from sendLog
     * do not interleave lines or overlap during cleanup.
     */
    public static synchronized void logToFile(String tag, String msg) {
        long current = System.currentTimeMillis();
        // Whole days since the epoch in UTC. For example, 1,700,000,000,000 ms / 86,400,000
        // truncates to 19675, and that number becomes the file name.
        long dayNumber = current / 86400000;
        File temp = new File(mContex.getExternalFilesDir(null), "elnolin/log/" + dayNumber);
        // The first write creates the folder. Cleanup is skipped then, because the folder has just
        // been made.
        if (!temp.getParentFile().exists()) {
            temp.getParentFile().mkdirs();
        } else {
            // remove log files older than three days
            File[] logList = temp.getParentFile().listFiles();
            // Cleanup runs only when today's file already has content, so it never runs on the
            // first write of a day.
            if (logList != null && temp.length() > 0) {
                for (File f : logList) {
                    String s = f.getName();
                    // getLong returns 0 for a name that is not a number, so such a file counts as
                    // day 0 and is deleted once dayNumber exceeds 3.
                    long day = getLong(s);
                    // Keeps today and the three days before it. With dayNumber 19675, files 19672
                    // to 19675 stay, and 19671 or older are deleted.
                    if ((day + 3) < dayNumber) {
                        f.delete();
                    }
                }
            }
        }

        // A directory that has today's file name is removed, which File.delete does only if it is
        // empty. A missing file is created before it is opened for appending.
        if (temp.exists()) {
            if (temp.isDirectory()) {
                temp.delete();
            }
        } else {
            try {
                temp.createNewFile();
            } catch (IOException e) {
            }
        }
        FileWriter writer = null;
        try {
            // Only the time of day is stamped, because the file name already holds the day. The
            // stamp uses the default time zone, while the day number uses UTC.
            SimpleDateFormat timesf = new SimpleDateFormat("HH:mm:ss");
            String timeString = timesf.format(new Date());
            writer = new FileWriter(temp, true);
            // Each entry has the form "HH:mm:ss tag : msg" and ends with CRLF.
            writer.write(timeString + " " + tag + " : " + msg + "\r\n");
            writer.flush();
        } catch (Exception exception) {
            exception.printStackTrace();
        } finally {

            if (writer != null) {
                try {
                    writer.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * Turns a file name into a day number and returns 0 instead of throwing when the name is not
     * numeric.
     */
    public static long getLong(String s) {
        long l = 0;
        try {
            l = Long.parseLong(s);
        } catch (Exception e) {
        }
        return l;
    }
}
