/*
 * Collects diagnostic text for crash reports and writes it to log files. getAppInfo and
 * getStackTrace build strings from the package, the device Build fields and a throwable.
 * getEventLog and getSystemLog shell out to logcat through doCommand. writeFile and appendFile
 * append text to a path, and appendFile trims older entries once the file passes MAX_SIZE. The
 * three private helpers are static synchronized, so they share the class lock and never run at the
 * same time.
 */
package com.quadara.elnolin.android.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.format.DateFormat;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class CrashBuilderTools {

    /**
     * Arguments for logcat: -d dumps the current buffer and exits instead of streaming, -b events
     * selects the events buffer, and -v time prefixes each line with its timestamp.
     */
    private static final String[] EVENT_LOG_CMD = new String[] {
            "logcat", "-d", "-b", "events", "-v", "time"
    };
    /**
     * Same dump as EVENT_LOG_CMD but on logcat's default buffers, since no -b option is given.
     */
    private static final String[] SYSTEM_LOG_CMD = new String[] {
            "logcat", "-d", "-v", "time"
    };
    /**
     * Line prefixes for the report text; each is followed by a value and a newline.
     */
    private static final String PACKAGE_NAME = "Package name : ";
    private static final String FIRST_INSTALL = "First install : ";
    private static final String LAST_UPDATE = "Last update : ";
    private static final String VERSION_CODE = "Version code : ";
    private static final String VERSION_NAME = "Version name : ";
    private static final String USER_ID = "User Id : ";
    private static final String USER_NAME = "User Name : ";
    private static final String USER_EMAIL = "User Email : ";
    private static final String EXCEPTION = "Exception trace : ";
    /**
     * Marks the end of each appendFile entry; String.split treats it as a regular expression,
     * which has no special characters here, so it matches literally.
     */
    private static final String LOG_DIVIDER = " ##DIVIDER##";
    /**
     * Byte threshold checked against File.length() in appendFile; above it the file is rewritten
     * instead of appended to.
     */
    private static final int MAX_SIZE = 100;

    /**
     * Builds a newline-separated "key : value" report of the package and device. If the package
     * lookup throws, the trace is printed and an empty string is returned, because every append
     * sits inside the null check.
     */
    public static String getAppInfo(Context context) {
        StringBuilder mBuilder = new StringBuilder();
        PackageInfo deviceInfo = null;
        try {
            deviceInfo =
                    context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (deviceInfo != null) {
            mBuilder.append(PACKAGE_NAME + deviceInfo.packageName + "\n");
            // Install and update times are epoch milliseconds that getDate reduces to a day, so
            // the time of day is dropped.
            mBuilder.append(FIRST_INSTALL + getDate(deviceInfo.firstInstallTime) + "\n");
            mBuilder.append(LAST_UPDATE + getDate(deviceInfo.lastUpdateTime) + "\n");
            mBuilder.append(VERSION_CODE + deviceInfo.versionCode + "\n");
            mBuilder.append(VERSION_NAME + deviceInfo.versionName + "\n");
            mBuilder.append("Build.VERSION.CODENAME" + " : " + Build.VERSION.CODENAME + "\n");
            mBuilder.append("Build.VERSION.INCREMENTAL" + " : " + Build.VERSION.INCREMENTAL + "\n");
            mBuilder.append("Build.VERSION.RELEASE" + " : " + Build.VERSION.RELEASE + "\n");
            mBuilder.append("Build.VERSION.SDK" + " : " + Build.VERSION.SDK + "\n");
            mBuilder.append("Build.VERSION.SDK_INT" + " : " + Build.VERSION.SDK_INT + "\n");
            mBuilder.append("Build.MODEL" + " : " + Build.MODEL + "\n");
            mBuilder.append("Build.BOARD" + " : " + Build.BOARD + "\n");
            mBuilder.append("Build.BOOTLOADER" + " : " + Build.BOOTLOADER + "\n");
            mBuilder.append("Build.BRAND" + " : " + Build.BRAND + "\n");
            mBuilder.append("Build.CPU_ABI" + " : " + Build.CPU_ABI + "\n");
            mBuilder.append("Build.CPU_ABI2" + " : " + Build.CPU_ABI2 + "\n");
            mBuilder.append("Build.DEVICE" + " : " + Build.DEVICE + "\n");
            mBuilder.append("Build.DISPLAY" + " : " + Build.DISPLAY + "\n");
            mBuilder.append("Build.FINGERPRINT" + " : " + Build.FINGERPRINT + "\n");
            mBuilder.append("Build.HARDWARE" + " : " + Build.HARDWARE + "\n");
            mBuilder.append("Build.HOST" + " : " + Build.HOST + "\n");
            mBuilder.append("Build.ID" + " : " + Build.ID + "\n");
            mBuilder.append("Build.MANUFACTURER" + " : " + Build.MANUFACTURER + "\n");
            mBuilder.append("Build.PRODUCT" + " : " + Build.PRODUCT + "\n");
            mBuilder.append("Build.SERIAL" + " : " + Build.SERIAL + "\n");
            mBuilder.append("Build.TAGS" + " : " + Build.TAGS + "\n");
            mBuilder.append("Build.TYPE" + " : " + Build.TYPE + "\n");
            // Writes a fixed placeholder line rather than reading a Build field.
            mBuilder.append("Build.UNKNOWN" + " : unknown\n");
            mBuilder.append("Build.USER" + " : " + Build.USER + "\n");
            mBuilder.append("Build.getRadioVersion()" + " : " + Build
                    .getRadioVersion() + "\n");
            mBuilder.append("Display Metrics : " + context.getResources().getDisplayMetrics()
                    .toString() + "\n");
            // Stamps the report with the moment it was built, in Date's default toString form.
            mBuilder.append("Date : " + (new Date()).toString() + "\n");
        }
        return mBuilder.toString();
    }

    /**
     * Formats epoch milliseconds as a two-digit day, a two-digit month and a four-digit year
     * joined by dashes, in the default time zone that Calendar.getInstance picks.
     */
    private static String getDate(long time) {
        Calendar cal = Calendar.getInstance(Locale.ENGLISH);
        cal.setTimeInMillis(time);
        return DateFormat.format("dd-MM-yyyy", cal).toString();
    }

    /**
     * Prints the full trace to standard error, then returns the exception's toString and at most
     * its first six frames, one per line; a throwable with no frames yields an empty string.
     */
    public static String getStackTrace(Throwable ex) {
        StringBuilder mBuilder = new StringBuilder();
        ex.printStackTrace();
        StackTraceElement[] stack = ex.getStackTrace();
        if (stack != null && stack.length > 0) {
            mBuilder.append(EXCEPTION);
            mBuilder.append(ex.toString()+"\r\n");
            int i = 0;
            for (StackTraceElement element : stack) {
                mBuilder.append(element);
                mBuilder.append("\n");
                i++;
                // i counts frames already appended, so the break fires after the sixth: a 10-frame
                // stack gives 6 lines, and a 4-frame stack gives all 4.
                if (i > 5) {
                    break;
                }
            }
        }
        return mBuilder.toString();
    }

    public static String getEventLog() {
        return doCommand(EVENT_LOG_CMD);
    }

    public static String getSystemLog() {
        return doCommand(SYSTEM_LOG_CMD);
    }

    /**
     * Runs the command as a child process and returns every line it printed, each ending in a
     * newline. On IOException it returns whatever was read so far, possibly nothing.
     */
    private static synchronized String doCommand(String[] command) {
        StringBuilder mBuilder = new StringBuilder();
        InputStream is = null;
        Process process = null;
        BufferedReader reader = null;
        try {
            // Merging standard error into standard output lets a single reader drain both streams,
            // so the child cannot stall on a full error pipe, and its error messages appear in the
            // returned text.
            process = new ProcessBuilder(command).redirectErrorStream(true).start();
            is = process.getInputStream();
            reader = new BufferedReader(new InputStreamReader(is));
            String line;
            // readLine returns null only once the process closes its output, so this loop waits
            // for logcat -d to finish its dump.
            while ((line = reader.readLine()) != null) {
                mBuilder.append(line).append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // destroy ends the child if it is still running; with the streams merged, the error
            // stream carries nothing of its own.
            if (process != null) {
                try {
                    if (process.getErrorStream() != null) {
                        process.getErrorStream().close();
                    }
                    process.destroy();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                }
            }
        }
        return mBuilder.toString();
    }

    /**
     * Appends a CRLF and then the content to logPath, creating the file if needed. Bytes use the
     * platform default charset, and any failure while opening or writing is dropped silently.
     */
    private synchronized static void writeFile(String content, String logPath) {
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(logPath, true);
            fos.write(("\r\n" + content).getBytes());
        } catch (Exception e) {
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Appends content followed by the divider. Once the file is longer than MAX_SIZE (100 bytes),
     * earlier entries are read back and the file is rewritten with the newer half of them before
     * the new content.
     */
    private synchronized static void appendFile(String content, String logPath) {
        BufferedWriter bw = null;
        BufferedReader br = null;
        String contentRead;
        try {
            File file = new File(logPath);
            // A missing file has length 0, so the first write always takes the plain append path.
            if (file.length() > MAX_SIZE) {
                br = new BufferedReader(new FileReader(logPath));
                contentRead = "";
                String line;
                // readLine strips line breaks, so entries are joined without them before the text
                // is split on the divider.
                while ((line = br.readLine()) != null) {
                    contentRead += line;
                }
                String[] arrayString = contentRead.split(LOG_DIVIDER);
                int startLength = 0;
                // With more than two pieces the earlier half is dropped: 5 pieces give 5 / 2 = 2,
                // so pieces 2 to 4 are kept. With one or two pieces, all are kept.
                if (arrayString.length > 2) {
                    startLength = (int) Math.ceil(arrayString.length / 2);
                }
                String temp = "";
                for (int i = startLength; i < arrayString.length; i++) {
                    temp += arrayString[i] + LOG_DIVIDER + "\n";
                }
                // Kept entries, each given back its divider and newline, go before the new
                // content, so the file stays oldest first.
                content = temp + content;
            }
            // The second argument is the append flag: true while the file is small, and false
            // after trimming, so the rebuilt text replaces the old file.
            bw = new BufferedWriter(new FileWriter(logPath, file.length() <= MAX_SIZE));
            bw.append(content);
            bw.append(LOG_DIVIDER);
            bw.append("\n");
        } catch (IOException e) {

        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {

                }
            }
            if (bw != null) {
                try {
                    bw.flush();
                    bw.close();
                } catch (IOException e) {

                }
            }
        }
    }
}
