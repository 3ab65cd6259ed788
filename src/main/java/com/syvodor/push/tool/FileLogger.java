/*
 * Appends timestamped lines to a text file in a "safe" folder on external storage, and creates the
 * folder and file on first use. Each call writes "yyyy-MM-dd HH:mm:ss", three spaces, the text and
 * a CRLF, then closes the stream. Nothing is written unless external storage is mounted. Each
 * failure is either swallowed or printed as a stack trace, so callers never receive an exception.
 */
package com.syvodor.push.tool;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.Date;
import java.text.SimpleDateFormat;

/**
 * 日志文件记录类
 */
public final class FileLogger {
    private static String externalDir;
    private static String logDir;
    // 日志文件
    private static String primaryLogFile = "data1.txt";
    private static String secondaryLogFile = "data2.txt";

    static {
        // Concatenating with "" turns the File into its path string. logDir ends with a slash, so
        // file names can be appended to it directly.
        externalDir = Environment.getExternalStorageDirectory() + "";
        logDir = externalDir + "/safe/";
    }

    public static void appendLog(String stuff) {
        try {
            String status = Environment.getExternalStorageState();
            if (status.equals(Environment.MEDIA_MOUNTED)) {
                String date_tmp = "";
                File dir = new File(logDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                    Log.w("Log", "创建目录");
                }

                File primary_log = new File(logDir + primaryLogFile);
                long today = System.currentTimeMillis();
                try {
                    Date date = new Date(today);
                    SimpleDateFormat df = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    // If formatting fails, date_tmp stays empty and the line starts with just the
                    // three spaces.
                    date_tmp = df.format(date);
                } catch (Exception exceed) {
                    exceed.printStackTrace();
                }

                if (!primary_log.exists()) {
                    try {
                        primary_log.createNewFile();
                        Log.w("Log", "创建文件");
                    } catch (IOException ioe) {
                        ioe.printStackTrace();
                    }
                }

                try {
                    // The second argument true opens the file in append mode, so earlier entries
                    // are kept.
                    OutputStream stream = new FileOutputStream(primary_log,
                            true);
                    try {
                        stream.write((date_tmp + "   " + stuff).getBytes());
                        stream.write("\r\n".getBytes());
                        stream.flush();
                        stream.close();
                    } catch (IOException ioException) {
                        ioException.printStackTrace();
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
        }
    }
}
