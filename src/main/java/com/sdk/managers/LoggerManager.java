/*
 * Writes timestamped text log lines and raw sensor byte dumps under a folder on external storage,
 * and can zip that folder for upload. A lazily created singleton holds the current file paths.
 * Text entries go to a file whose name stays fixed for up to a week, through a timestamp kept in
 * SharedPreferencesManager. Sensor dumps start a new file after each 19:00 local cut. Every text
 * entry passes through logToFile, which also mirrors it to the Android log, and the static DEBUG
 * flag turns both off. SharedPreferencesManager must be initialized before the first getInstance
 * call, because construction already reads and writes that timestamp.
 */
package com.sdk.managers;

import android.os.Environment;
import android.util.Log;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.sdk.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;

/**
 * This class' responsible to maintain Logs for debug
 */
public class LoggerManager {
    private final static String TAG = "LoggerManager";
    /**
     * Longest the stored log file timestamp may age before getLogFileName starts a new file.
     */
    public static final long WEEK_IN_MILLIS = 7 * 24 * 60 * 60 * 1000L;

    /**
     * When false, logToFile writes neither to the file nor to the Android log. It is changed
     * through setDebug.
     */
    private static boolean DEBUG = true;
    private static String DEFAULT_APP_NAME = "CyneRel";
    /**
     * Prefix of text log file names, and the filter the constructor uses to pick log files. A
     * later setLogFileName does not affect that filter, which has already run.
     */
    private static String FILE_NAME = "com.cynerel.msense";
    /**
     * Root folder for logs and sensor dumps, evaluated when the class loads; setLogDirectory
     * replaces it.
     */
    private static String sDirectoryFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + DEFAULT_APP_NAME + File.separator + "Logs";
    private static String LOGS = "logs";
    private static String LOGS_EXTENSION = ".log";
    private static String ZIP_EXTENSION = ".zip";

    private static int PERIOD_TIME_FOR_LOG_FILE = 60 * 60 * 24;

    private static String DATE_FORMAT = "dd/MM/yyyy HH:mm:ss.SSS";
    private static String DATE_FORMAT_FOR_SENSOR_DUMP_NAME = "yyyyMMdd_hhmmss";

    private static LoggerManager instance = null;
    private long mLogFileTimeStamp = 0;
    private String logFilePath;

    /**
     * Epoch millis after which logSensorData switches to a new dump file.
     */
    private long nextRawCutTimestamp;
    private long nextDebugCutTimestamp;
    private final SimpleDateFormat dateFormater = new SimpleDateFormat(DATE_FORMAT_FOR_SENSOR_DUMP_NAME, Locale.US);
    private String sensorDumpPath;

    public static LoggerManager getInstance() {
        if (instance == null) {
            instance = new LoggerManager();
        }
        return instance;
    }


    /**
     * Cut times start at the next 19:00. If more than three files in the log folder contain
     * FILE_NAME, the one whose name sorts first is deleted, so each construction removes at most
     * one file. For files named by getLogFileName, the yyyy-MM-dd HH-mm stamp makes name order
     * match age.
     */
    private LoggerManager() {
        nextRawCutTimestamp = calculateNextCutTime();
        nextDebugCutTimestamp = nextRawCutTimestamp;
        logFilePath = getLogFileName();
        sensorDumpPath = getSensorDumpFileName();
        File logFolderDir = new File(sDirectoryFilePath);
        // listFiles returns null when the folder does not exist yet, and the null check below
        // covers that.
        File[] filesInLogDirectory = logFolderDir.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File dir, String filename) {
                return filename.contains(FILE_NAME);
            }
        });
        if (filesInLogDirectory != null && filesInLogDirectory.length > 3) {
            Arrays.sort(filesInLogDirectory, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    return lhs.getName().compareTo(rhs.getName());
                }
            });
            filesInLogDirectory[0].delete();
        }
    }

    /**
     * FILE_NAME is static, so this renames the file for the whole process. The path is rebuilt at
     * once, but the stored week timestamp is kept.
     */
    public void setLogFileName(String logFileName) {
        FILE_NAME = logFileName;
        logFilePath = getLogFileName();
    }

    /**
     * A null argument is ignored. The new folder is external storage, then logsDirectory, then a
     * lowercase logs segment. The sensor dump path is not rebuilt here; it keeps the old folder
     * until logSensorData next passes a cut time.
     */
    public void setLogDirectory(String logsDirectory) {
        if (logsDirectory != null) {
            sDirectoryFilePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                    + File.separator + logsDirectory + File.separator + LOGS;
            logFilePath = getLogFileName();
        }
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public void writeDebugDataToLog(String tag, String data) {
        logToFile(LogLevel.DEBUG, tag, data);
    }

    public void writeWarningToLog(String tag, String data) {
        logToFile(LogLevel.WARN, tag, data);
    }

    public void writeErrorToLog(String tag, String data) {
        writeErrorToLog(tag, data, null);
    }

    /**
     * Exception details are appended only when data is non-null; a null data is dropped by
     * logToFile anyway. Example: an exception with a message and no cause adds its class name, a
     * Message line and one line per stack frame.
     */
    public void writeErrorToLog(String tag, String data, Throwable e) {
        if (e != null) {
            StringBuilder sb = new StringBuilder();
            sb.append('\n');
            sb.append("Exception trace: ").append(e.getClass().getName()).append('\n');
            String msg = e.getMessage();
            if (msg != null) {
                sb.append("Message: ").append(msg).append('\n');
            }
            Throwable cause = e.getCause();
            if (cause != null) {
                sb.append("Caused by: ").append(cause.toString()).append('\n');
            }

            StackTraceElement[] elements = e.getStackTrace();
            if (elements != null) {
                for (StackTraceElement element : elements) {
                    sb.append(element.toString()).append('\n');
                }
            }

            if (data != null) {
                data += sb.toString();
            }
        }
        logToFile(LogLevel.ERROR, tag, data);
    }

    public void uploadLogsToServer(Response.Listener<NetworkResponse> responseListener, Response.ErrorListener errorListener) {
        // The zip is written next to the log folder as folder name, underscore, millis, .zip, and
        // LOGS_EXTENSION is passed as the extension argument. When zipFolder returns null, nothing
        // is uploaded and neither listener is called.
        byte[] receivedLogFile = Utils.zipFolder(sDirectoryFilePath, sDirectoryFilePath + "_" + System.currentTimeMillis() + ZIP_EXTENSION, LOGS_EXTENSION);
        if (receivedLogFile != null) {
            NetworkAPIManager.getInstance().uploadLogs(receivedLogFile, "Logs_" + System.currentTimeMillis() + ".zip",
                    responseListener, errorListener);
        }
    }


    /**
     * Appends the bytes to the current dump file, first switching to a new file name once the
     * current time has passed the cut time. Failures are printed and swallowed, so the caller
     * never sees an exception.
     */
    public void logSensorData(long timeStamp, byte[] data) {
        if (System.currentTimeMillis() > nextRawCutTimestamp) {
            nextRawCutTimestamp = calculateNextCutTime();
            sensorDumpPath = getSensorDumpFileName();
        }
        FileOutputStream fos = null;
        try {
            File file = new File(sensorDumpPath);
            // The dump sits directly in sDirectoryFilePath, which is created here on first use.
            if (!file.getParentFile().exists()) {
                file.getParentFile().mkdirs();
            }
            fos = new FileOutputStream(sensorDumpPath, true);
            fos.write(data);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public File getZippedLogs() {
        return Utils.zipFolder(sDirectoryFilePath, ZIP_EXTENSION);
    }

    private String getLogFileName() {
        // The stored timestamp defaults to now when it is absent, so the first call starts a new
        // file. Example: a stored time eight days old exceeds WEEK_IN_MILLIS and the name resets
        // to now, while at six days the old name is kept. The value is written back on every call,
        // and logToFile makes one call per entry.
        long currentTimeStamp = SharedPreferencesManager.getInstance().getLong(SharedPreferencesManager.kCurrentLogFileTimestamp, System.currentTimeMillis());
        if (System.currentTimeMillis() - currentTimeStamp > WEEK_IN_MILLIS) {
            currentTimeStamp = System.currentTimeMillis();
        }
        SharedPreferencesManager.getInstance().putLong(SharedPreferencesManager.kCurrentLogFileTimestamp, currentTimeStamp);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH-mm", Locale.US);
        return String.format(Locale.US, "%s/%s_%s.log", sDirectoryFilePath, FILE_NAME,
                simpleDateFormat.format(new Date(currentTimeStamp)));
    }

    /**
     * Returns 19:00 today in the default time zone, or 19:00 tomorrow if that moment has passed.
     * Example: at 20:15 the result is 19:00 the next day; at 08:00 it is 19:00 the same day.
     */
    private long calculateNextCutTime() {
        Calendar todayCalendar = Calendar.getInstance();
        Calendar cutTimeCalendar = Calendar.getInstance();
        cutTimeCalendar.set(Calendar.HOUR_OF_DAY, 19);
        cutTimeCalendar.set(Calendar.MINUTE, 00);
        cutTimeCalendar.set(Calendar.SECOND, 00);
        cutTimeCalendar.set(Calendar.MILLISECOND, 00);
        if (todayCalendar.getTimeInMillis() > cutTimeCalendar.getTimeInMillis()) {
            cutTimeCalendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        return cutTimeCalendar.getTimeInMillis();
    }

    private void logToFile(LogLevel severity, String tag, String errorMessage) {
        // A null tag or message drops the entry silently, before any file or Android log output.
        if (tag == null || errorMessage == null) {
            return;
        }
        if (DEBUG) {
            //save to file

            FileWriter fileWriter = null;
            try {
                // Recomputed for each entry, so a week-old file name rolls over without restarting
                // the process.
                logFilePath = getLogFileName();
                File f = new File(logFilePath);
                if (!f.getParentFile().exists()) {
                    f.getParentFile().mkdirs();
                }
                fileWriter = new FileWriter(logFilePath, true /* append */);
                String dateString = new SimpleDateFormat(DATE_FORMAT).format(new Date());
                // Entry layout: a dd/MM/yyyy HH:mm:ss.SSS stamp, the level name, the tag in
                // brackets, a dash, the message, then the platform line separator.
                String logEntry = dateString + " " + severity + " [" + tag + "] - " + errorMessage + System.getProperty("line.separator");
                fileWriter.write(logEntry);
                fileWriter.close();
            } catch (Exception writeException) {
                //can't write to file, log to Android log
                Log.e(TAG, writeException.getMessage());
            } finally {
                if (fileWriter != null) {
                    try {
                        fileWriter.close();
                    } catch (Exception ignored) {
                    }
                }
            }

            // The Android log copy is written even when the file write failed. WARN and ERROR map
            // to Log.e; INFO and DEBUG map to Log.d.
            switch (severity) {
                case WARN:
                    Log.e(tag, errorMessage);
                    break;
                case INFO:
                    Log.d(tag, errorMessage);
                    break;
                case ERROR:
                    Log.e(tag, errorMessage);
                    break;
                default:
                    Log.d(tag, errorMessage);
                    break;
            }
        }
    }

    /**
     * The name is mixedb_ followed by a yyyyMMdd_hhmmss stamp and .bin, in the current log folder,
     * taken at the moment of switching.
     */
    private String getSensorDumpFileName() {
        return String.format(Locale.US, "%s/mixedb_%s.bin", sDirectoryFilePath, dateFormater.format(new Date()),
                System.currentTimeMillis() / 1000);
    }

    private enum LogLevel {
        ERROR,
        WARN,
        INFO,
        DEBUG
    }
}
