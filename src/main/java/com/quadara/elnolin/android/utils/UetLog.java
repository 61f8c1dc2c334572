/*
 * Sends each log call through one pipeline. It picks the tag, prefixes the caller's file and line,
 * prints to logcat when the console level allows, and appends to a file when that level's save
 * flag is on or the caller's file name is registered in logClasses. Configuration lives in static
 * mutable fields that are read on every call, so a change applies from the next call. File writes
 * go through saveLog, which finds its target via getLogFile and the free-space check before
 * appending.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.os.StatFs;
import android.util.Log;

import com.quadara.elnolin.android.database.SharedPref;
import com.quadara.elnolin.android.sdk.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;

/**
 * 全部log使用说明： 1.所有log输出时，自动获取调用行所指的位置，为此在保存或打印log时，跟正常log语句多一个调用栈层次
 */

public class UetLog {
    private final static String TAG = UetLog.class.getSimpleName();

    /**
     * When non-null, this replaces the tag passed to every call, both in logcat and in the saved
     * line.
     */
    public static String LOG_TAG = null; // 显示TAG, 默认LOG_TAG = null
    public static final int SAVE_MODE_1 = 1; // 固定文件名模式
    private final static int SAVE_MODE_2 = 2; // 按日期存放log
    /**
     * SAVE_MODE_2 writes one file per day, named by LOG_FILE_FORMAT; any other value writes every
     * entry to LOG_FILE_NAME plus LOG_FILE_SUFFIX.
     */
    private static int SAVE_MODE = SAVE_MODE_2;
    /**
     * Prepended to the logcat tag only; saved lines use the bare tag.
     */
    private static String LOG_PRE = "";
    /**
     * When true, every level returns at once and nothing is printed or saved, even for registered
     * classes.
     */
    private static boolean IS_SECURITY_LOG = false; // 是否打开管理模式,安全模式 log全部不输出.
    private static boolean IS_DEBUG = true; // 是否打开debug,对控制台输出生效.
    public static final int LEVEL_V = 1;
    public static final int LEVEL_D = 2;
    public static final int LEVEL_I = 3;
    public static final int LEVEL_W = 4;
    public static final int LEVEL_E = 5;
    /**
     * A call prints to logcat when DEBUG_LEVEL is at or below its level; e.g. DEBUG_LEVEL 3 prints
     * i, w and e but drops d and v. It has no effect on saving.
     */
    public static int DEBUG_LEVEL = LEVEL_V; // 如果为1 所有都输出 以此递进.
    public static boolean IS_LOG_POSITION = true;// log输出是否添加位置信息

    /**
     * These per-level save switches are set together by setLogSaveLevel and are checked apart from
     * DEBUG_LEVEL and IS_DEBUG.
     */
    public static boolean IS_SAVE_LOG_E = true; // 是否保存E到本地
    public static boolean IS_SAVE_LOG_W = false; // 是否保存W到本地
    public static boolean IS_SAVE_LOG_I = false; // 是否保存I到本地
    public static boolean IS_SAVE_LOG_D = false; // 是否保存D到本地
    public static boolean IS_SAVE_LOG_V = false; // 是否保存V到本地

    public static String LOG_DIR = "LogDir"; // 打印log根目录名字.
    private static String LOG_ABS_PATH = null; // log绝对路径.
    public static String LOG_FILE_SUFFIX = ".log";
    public static String LOG_FILE_NAME = "android";
    /**
     * SimpleDateFormat is not thread-safe; within this class both formats are used only inside the
     * synchronized saveLog.
     */
    private static SimpleDateFormat LOG_TIME_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd_HH-mm-ss"); // log保存在本地时间格式
    public static SimpleDateFormat LOG_FILE_FORMAT = new SimpleDateFormat(
            "yyyy-MM-dd"); // log保存在本地文件名格式
    private static final String LOG_SPLIT = "  \t<||>  ";

    /**
     * Holds source file names such as Foo.java, matched against StackTraceElement.getFileName();
     * calls from these files are saved at every level whatever the save flags say.
     */
    private static Set<String> logClasses = new HashSet<String>();

    private static final String LOG_CLASSESS_KEY = "logClassess";

    /**
     * Merges the resource array into the existing set without clearing it, so duplicates collapse
     * and earlier additions stay, then passes the whole set to SharedPref under LOG_CLASSESS_KEY.
     */
    public static synchronized void initLogClasses(Context ctx) {
        // 由配置文件里获得需要存储log文件的类. 注意该数组内容不能带包含的包目录，直接添加类名（包含扩展名）
        String[] cl = ctx.getResources().getStringArray(R.array.logclasses);
        if (cl != null) {
            for (String s : cl)
                logClasses.add(s);
        }
        SharedPref.putStringSet(ctx, LOG_CLASSESS_KEY, logClasses);
        Log.i("zz", "logclasses==" + logClasses.toString());
    }

    /**
     * Takes effect on the next log call from that file, since isCanWriteLog reads the set on every
     * call.
     */
    public static void addLogClass(Context ctx, String addClass) {
        logClasses.add(addClass);
        SharedPref.putStringSet(ctx, LOG_CLASSESS_KEY, logClasses);
    }

    /**
     * The v, d, i, w and e methods share this sequence and differ only in the level checked, the
     * logcat method used and the save flag.
     */
    public static void e(String tag, String msg) {
        if (IS_SECURITY_LOG)
            return;
        String t = "";
        if (LOG_TAG == null) {
            t = tag;
        } else {
            t = LOG_TAG;
        }
        String m = msg;
        // A null message is logged as empty text rather than the string null.
        if (msg == null) {
            m = "";
        }
        if (IS_LOG_POSITION) {
            m = getPositionInfo() + LOG_SPLIT + m;
        }
        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_E) {
            Log.e(LOG_PRE + t, m);
        }
        // Saving ignores DEBUG_LEVEL and IS_DEBUG, so a message can reach the file while hidden
        // from logcat.
        if (IS_SAVE_LOG_E || isCanWriteLog())
            saveLog(t, m, "E");
    }

    public static void error(String tag, String msg) {
        e(tag, msg);
    }

    public static void w(String tag, String msg) {
        if (IS_SECURITY_LOG)
            return;
        String t = "";
        if (LOG_TAG == null) {
            t = tag;
        } else {
            t = LOG_TAG;
        }
        String m = msg;
        if (msg == null) {
            m = "";
        }
        if (IS_LOG_POSITION) {
            m = getPositionInfo() + LOG_SPLIT + m;
        }
        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_W) {
            Log.w(LOG_PRE + t, m);
        }
        if (IS_SAVE_LOG_W || isCanWriteLog())
            saveLog(t, m, "W");
    }

    public static void i(String tag, String msg) {
        if (IS_SECURITY_LOG)
            return;
        String t = "";
        if (LOG_TAG == null) {
            t = tag;
        } else {
            t = LOG_TAG;
        }
        String m = msg;
        if (msg == null) {
            m = "";
        }
        if (IS_LOG_POSITION) {
            m = getPositionInfo() + LOG_SPLIT + m;
        }
        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_I) {
            Log.i(LOG_PRE + t, m);
        }
        if (IS_SAVE_LOG_I || isCanWriteLog())
            saveLog(t, m, "I");
    }

    public static void d(String tag, String msg) {
        if (IS_SECURITY_LOG)
            return;
        String t = "";
        if (LOG_TAG == null) {
            t = tag;
        } else {
            t = LOG_TAG;
        }
        String m = msg;
        if (msg == null) {
            m = "";
        }
        if (IS_LOG_POSITION) {
            m = getPositionInfo() + LOG_SPLIT + m;
        }
        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_D) {
            Log.d(LOG_PRE + t, m);
        }
        if (IS_SAVE_LOG_D || isCanWriteLog())
            saveLog(t, m, "D");
    }

    public static void v(String tag, String msg) {
        if (IS_SECURITY_LOG)
            return;
        String t = "";
        if (LOG_TAG == null) {
            t = tag;
        } else {
            t = LOG_TAG;
        }
        String m = msg;
        if (msg == null) {
            m = "";
        }
        if (IS_LOG_POSITION) {
            m = getPositionInfo() + LOG_SPLIT + m;
        }
        if (IS_DEBUG && DEBUG_LEVEL <= LEVEL_V) {
            Log.v(LOG_PRE + t, m);
        }
        if (IS_SAVE_LOG_V || isCanWriteLog())
            saveLog(t, m, "V");
    }

    private static boolean isCanWriteLog() {
        // Index 0 is this method and index 1 is the e, w, i, d or v method that called it, so
        // index 2 is that method's caller; this holds only while the helper is called directly
        // from those methods.
        StackTraceElement ste = new Throwable().getStackTrace()[2];
        String className = ste.getFileName();
        // getFileName can return null when the frame carries no source information, and such calls
        // are not saved by this rule.
        if (className != null) {
            if (logClasses.contains(className)) {
                return true;
            }
            return false;
        } else {
            return false;
        }
    }

    private static String getPositionInfo() {
        StackTraceElement ste = new Throwable().getStackTrace()[2];
        return ste.getFileName() + " : Line " + ste.getLineNumber();
    }

    /**
     * Formats one line as time, level, tag, LOG_SPLIT and message, ending in CRLF, and appends it;
     * I/O failures go to logcat and the message is dropped.
     */
    private static synchronized void saveLog(String tag, String msg, String level) {
        Date d = new Date(System.currentTimeMillis());
        String curTime = LOG_TIME_FORMAT.format(d);
        String curDate = LOG_FILE_FORMAT.format(d);
        // A null result from getLogFile skips the write without any message here.
        File logFile = getLogFile(curDate);
        FileWriter pw = null;
        try {
            if (logFile != null && logFile.isFile()) {
                String contentLog = "" + curTime + " : " + level + " / " + tag
                        + LOG_SPLIT + msg + "\r\n";
                // Opening in append mode on each call keeps earlier entries, and the finally block
                // closes the writer even when append fails.
                pw = new FileWriter(logFile, true);
                pw.append(contentLog);
                pw.flush();
            }
        } catch (FileNotFoundException e) {
            Log.e(LOG_PRE + TAG, e.toString());
        } catch (IOException e) {
            Log.e(LOG_PRE + TAG, e.toString());
        } finally {
            try {
                if (pw != null) {
                    pw.close();
                }
            } catch (IOException e) {
                Log.e(LOG_PRE + TAG, e.toString());
            }
        }
    }

    // 得到log文件
    private static synchronized File getLogFile(String curTime) {
        // The parameter receives the date string from LOG_FILE_FORMAT and names the file only in
        // SAVE_MODE_2. The method returns null when the space check, directory, file name or file
        // creation fails.
        File logFile = null;
        try {
            // 得到log文件夹
            String logDirectory = CacheDirectoryManager.getInstance().getNormalLogPath();
            // 如果SDCard不可用或者SDCard空间不足2M,则不能创建文件
            if (!isEnoughFreeSize(logDirectory)) {
                Log.e(LOG_PRE + TAG, "SDCard 不可用 或者 SDCard 空间不足2MB");
                return logFile;
            }
            // The free-space check runs first, so a null directory makes StatFs throw,
            // isEnoughFreeSize returns true, and only this test then returns null.
            if (logDirectory == null || logDirectory.trim().equals("")) {
                return logFile;
            }
            String tempLogFilePath = null;
            // 获得log文件全路径
            if (SAVE_MODE == SAVE_MODE_2) {
                tempLogFilePath = logDirectory + File.separator + curTime
                        + LOG_FILE_SUFFIX;
            } else {
                if (LOG_FILE_NAME == null
                        || LOG_FILE_NAME.trim().equals("")) {
                    return null;
                }
                tempLogFilePath = logDirectory + File.separator
                        + LOG_FILE_NAME + LOG_FILE_SUFFIX;
            }
            if (tempLogFilePath != null) {
                logFile = new File(tempLogFilePath);
                // A false result from createNewFile discards the file; a missing parent directory
                // makes it throw IOException, which is caught below.
                if (logFile == null || !logFile.exists()) {
                    if (!logFile.createNewFile()) {
                        logFile = null;
                    }
                }
                // Rejects a directory at the path, since saveLog cannot append to it.
                if (logFile != null && !logFile.isFile()) {
                    logFile = null;
                }
            }
        } catch (IOException e) {
            Log.e(LOG_PRE + TAG, e.toString());
            logFile = null;
        }
        return logFile;
    }

    private static long getSDFreeSize(String path) {
        // Free space is available blocks times block size, both widened to long so the product
        // can't overflow int; e.g. 1000 blocks of 4096 bytes give 4,096,000 bytes.
        StatFs sf = new StatFs(path);
        // 获取单个数据块的大小(Byte)
        long nBlocSize = sf.getBlockSize();
        // 空闲的数据块的数量
        long nAvailaBlock = sf.getAvailableBlocks();
        // 返回空闲大小
        return nAvailaBlock * nBlocSize; // 单位Byte
    }

    /**
     * @param path 路径
     * @return 如果可用空间大于2M或无法获取可用空间，返回true,否则返回false
     * @method isEnoughFreeSize
     */
    private static boolean isEnoughFreeSize(String path) {
        try {
            long nSDFreeSize = getSDFreeSize(path);
            // The threshold is 2 * 1024 * 1024 = 2,097,152 bytes, and free space must strictly
            // exceed it.
            long oneM = 1024 * 1024L * 2;
            // 如果SDCard空间不足,则不能创建文件
            if (nSDFreeSize > oneM) {
                return true;
            }
        } catch (Exception e) {
            // Any failure, such as an invalid or null path, counts as enough space, so the check
            // itself never blocks logging.
            Log.i(TAG, "path:" + path);
            return true;
        }
        return false;
    }

    /*
     * 设置log保存等级,区间 [1~5],其他值不保存任何log
     * 
     * @method setLogSaveLevel
     * 
     * @param LOG_LEVEL
     * 
     * @return void
     */
    public static void setLogSaveLevel(final int LOG_LEVEL) {
        // Level N turns on saving for N and every higher level; e.g. 3 (LEVEL_I) saves i, w and e.
        // Any value outside 1 to 5, including 0, turns off all five flags, though calls from
        // registered classes are still saved.
        if (LOG_LEVEL == LEVEL_V) {
            IS_SAVE_LOG_V = true;
            IS_SAVE_LOG_D = true;
            IS_SAVE_LOG_I = true;
            IS_SAVE_LOG_W = true;
            IS_SAVE_LOG_E = true;
        } else if (LOG_LEVEL == LEVEL_D) {
            IS_SAVE_LOG_V = false;
            IS_SAVE_LOG_D = true;
            IS_SAVE_LOG_I = true;
            IS_SAVE_LOG_W = true;
            IS_SAVE_LOG_E = true;
        } else if (LOG_LEVEL == LEVEL_I) {
            IS_SAVE_LOG_V = false;
            IS_SAVE_LOG_D = false;
            IS_SAVE_LOG_I = true;
            IS_SAVE_LOG_W = true;
            IS_SAVE_LOG_E = true;
        } else if (LOG_LEVEL == LEVEL_W) {
            IS_SAVE_LOG_V = false;
            IS_SAVE_LOG_D = false;
            IS_SAVE_LOG_I = false;
            IS_SAVE_LOG_W = true;
            IS_SAVE_LOG_E = true;
        } else if (LOG_LEVEL == LEVEL_E) {
            IS_SAVE_LOG_V = false;
            IS_SAVE_LOG_D = false;
            IS_SAVE_LOG_I = false;
            IS_SAVE_LOG_W = false;
            IS_SAVE_LOG_E = true;
        } else {
            IS_SAVE_LOG_V = false;
            IS_SAVE_LOG_D = false;
            IS_SAVE_LOG_I = false;
            IS_SAVE_LOG_W = false;
            IS_SAVE_LOG_E = false;
        }
    }

}
