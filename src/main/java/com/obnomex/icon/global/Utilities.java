/*
 * Static helpers grouped in one place: string capitalizing and input validation, dp/pixel
 * conversion, timezone shifts, network and GPS checks, the notification that is handed to the SDK
 * at startup, debug log zipping, weekday labels and the version string. The time-format and unit
 * helpers read the current user's custom keys by the numeric IDs defined in CustomKeys. The
 * free-space methods are instance methods, so an instance is needed to call them.
 */
package com.obnomex.icon.global;

import android.app.Activity;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.obnomex.icon.R;
import com.obnomex.icon.utils.TimeUtils;
import com.obnomex.icon.viewcontrollers.global.MainNavigationDrawerActivity;
import com.sdk.datamodel.User;
import com.sdk.managers.LoggerManager;
import com.sdk.managers.SharedPreferencesManager;
import com.sdk.managers.UserManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class Utilities {

    public static String capitalize(String line) {
        if (line==null){
            return null;
        }
        // Only the first character is upper-cased and the rest is left as it is, e.g. "abc" gives
        // "Abc" and "a" gives "A"; a zero-length string falls through to the final branch.
        return (line.length() == 1) ? line.toUpperCase() : (line.length() > 1) ? line.substring(0, 1).toUpperCase() + line.substring(1) : "";

    }

    public enum ConnectionType {
        MOBILE, WIFI, DISCONNECTED;

        @Override
        public String toString() {
            // Produces the same text as name() for every constant.
            return (this == MOBILE) ? "MOBILE" : (this == WIFI) ? "WIFI" : "DISCONNECTED";
        }
    }

    public static float getDisplayMetrics(Context cxt) {
        DisplayMetrics dispMetrics = cxt.getResources().getDisplayMetrics();
        return dispMetrics.density;
    }

    public static float getRealPxFromDp(float metrics, float value) {
        // Multiplies dp by the density factor, e.g. 8 at density 2.0 gives 16; a density of
        // exactly 1.0 returns the value unchanged.
        return (metrics != 1.0F) ? value * metrics : value;
    }

    public static long addTimezoneOffset(long unixtime) {
        // clearTimezoneOffset subtracts the same offset, so the two cancel out as long as
        // TimeUtils reports the same offset for both calls.
        return unixtime + TimeUtils.getGmtTimeZoneOffset();
    }

    public static long clearTimezoneOffset(long unixtime) {
        return unixtime - TimeUtils.getGmtTimeZoneOffset();
    }

    public static float convertPixelsToDp(float px) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        // The system densityDpi is taken relative to the 160 dpi baseline, e.g. at 480 dpi the
        // factor is 3, so 30 px becomes 10 dp; the result is rounded to a whole number.
        float dp = px / (metrics.densityDpi / 160f);
        return Math.round(dp);
    }

    public static float convertDpToPixel(float dp) {
        DisplayMetrics metrics = Resources.getSystem().getDisplayMetrics();
        float px = dp * (metrics.densityDpi / 160f);
        return Math.round(px);
    }


    public static boolean isEmailValid(String emailString) {
        // matches() requires the whole string to fit, with a final domain part of 2 to 4 letters;
        // a null argument throws NullPointerException.
        String emailRegex = "[A-Z0-9a-z._%+-]+@[A-Za-z0-9.-]+\\.[A-Za-z]{2,4}";
        return emailString.matches(emailRegex);
    }

    /** At least 8 characters, all ASCII letters or digits. */
    public static boolean isPasswordValid(String password) {
        // length() > 7 with the anchored pattern means an empty or seven-character string fails;
        // null throws NullPointerException.
        return password.length() > 7 && password.matches("^[a-zA-Z0-9]*$");
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static ConnectionType checkConnectionType(Context context) {
        // Mobile is checked before Wi-Fi, so if both report CONNECTED, MOBILE is returned.
        int[] networkTypes = { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI };
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for (int networkType : networkTypes) {

                NetworkInfo netInfo = cm.getNetworkInfo(networkType);
                if (netInfo != null && netInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return (networkType == ConnectivityManager.TYPE_MOBILE) ? ConnectionType.MOBILE : ConnectionType.WIFI;
                }
            }
        } catch (Exception err) {
            // Any failure while querying the connectivity service is reported the same way as
            // having no connection.
            return ConnectionType.DISCONNECTED;
        }
        return ConnectionType.DISCONNECTED;
    }

    public static boolean isLocationEnable(Context context){
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Only the GPS provider is checked; network-based location does not count.
        return lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    public static Notification getStatusBarNotification(Context context) {
        Intent intentGoToApp = new Intent(context, MainNavigationDrawerActivity.class);
        // The activity receives this extra, and with REORDER_TO_FRONT an existing instance of it
        // is brought forward instead of a new one being stacked.
        intentGoToApp.putExtra("com.obnomex.icon.MainNavigationDrawerActivity.NOTIFICATION_OPEN_APP", true);
        intentGoToApp.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        // Request code 0 and flags 0 mean later calls with an equal intent get the same
        // PendingIntent back.
        PendingIntent i = PendingIntent.getActivity(context, 0, intentGoToApp, 0);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context);
        mBuilder.setCategory("service");
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setColor(ContextCompat.getColor(context, R.color.notification_icon_color));
        mBuilder.setContentTitle(context.getString(R.string.app_name));
        mBuilder.setContentIntent(i);

        Notification n = mBuilder.build();
        return n;
    }

    private boolean externalMemoryAvailable() {
        return android.os.Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED);
    }

    public String getAvailableMemorySize() {
        String s = "";
        // Returns an empty string when external storage is not mounted.
        if (externalMemoryAvailable()) {
            File path = Environment.getExternalStorageDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSizeLong();
            long availableBlocks = stat.getAvailableBlocksLong();
            // Free bytes are the number of available blocks times the block size, then formatted
            // by formatSize.
            s = formatSize(availableBlocks * blockSize);
        }
        return s;
    }

    /**
     * Divides by 1024 at most twice, with truncating integer division, then adds thousands
     * separators; e.g. 5368709120 bytes becomes 5242880 KB, then 5120 MB, then "5,120MB". Values
     * under 1024 get no suffix.
     */
    private String formatSize(long bytes) {
        String suffix = null;

        if (bytes >= 1024) {
            suffix = "KB";
            bytes /= 1024;
            if (bytes >= 1024) {
                suffix = "MB";
                bytes /= 1024;
            }
        }

        StringBuilder resultBuffer = new StringBuilder(Long.toString(bytes));
        // The first comma goes three digits from the end, and each next one three places earlier;
        // for "5120", the offset of 1 gives "5,120" and then stops.
        int commaOffset = resultBuffer.length() - 3;
        while (commaOffset > 0) {
            resultBuffer.insert(commaOffset, ',');
            commaOffset -= 3;
        }
        if (suffix != null) resultBuffer.append(suffix);
        return resultBuffer.toString();
    }

    public static boolean getTimeFormatType(){
        User user = UserManager.getUser();
        // Key 65 is CustomKeys.Param24HourUnit; the result is true when there are no custom keys
        // or that key is missing, and otherwise true only when its value is 1.
        return (user.getCustomKeys()==null || user.getCustomKeys().get(Integer.valueOf(65))==null)? true:
               ((Integer)user.getCustomKeys().get(Integer.valueOf(65)))==1;
    }

    public static boolean getUnitsType(){
        // Key 63 is CustomKeys.ParamWeightUniteType; the default is true, a stored 1 keeps it true
        // and any other stored value makes it false.
        boolean unitType = true;
        User user = UserManager.getUser();
        if(user.getCustomKeys()!=null){
            if(user.getCustomKeys().containsKey(63)){
                if((Integer)(user.getCustomKeys().get(Integer.valueOf(63)))==1){
                    unitType = true;
                }else{
                    unitType = false;
                }
            }
        }
        return unitType;
    }


    /**
     * Zips only the files directly inside the folder whose names contain filter; it returns null
     * when listFiles gives null or when any IOException occurs.
     */
    public static File zipFolder(String inputFolderPath, String outZipPath, String filter) {
        try {
            File srcFile = new File(inputFolderPath);
            if(srcFile == null)
                return null;

            File[] files = srcFile.listFiles();
            if(files == null)
                return null;

            String currentTime = new SimpleDateFormat(Globals.DATE_FORMAT).format(new Date());
            // The name is formed as outZipPath, then "/", the date in Globals.DATE_FORMAT,
            // "_debug_", the current epoch seconds and ".zip".
            File zipFile = new File(String.format(Locale.US, "%s/%s_debug_%d.zip", outZipPath, currentTime, System.currentTimeMillis() / 1000));
            FileOutputStream fos = new FileOutputStream(zipFile);
            ZipOutputStream zos = new ZipOutputStream(fos);

            Log.d("", "Zip directory: " + srcFile.getName());
            for (int i = 0; i < files.length; i++) {
                if(files[i].getName().contains(filter) == false)
                    continue;
                Log.d("", "Adding file: " + files[i].getName());
                byte[] buffer = new byte[1024];
                FileInputStream fis = new FileInputStream(files[i]);
                zos.putNextEntry(new ZipEntry(files[i].getName()));
                int length;
                // Copies the file in 1 KB chunks until read returns no more bytes, and only then
                // closes the entry so the next file starts a new one.
                while ((length = fis.read(buffer)) > 0) {
                    zos.write(buffer, 0, length);
                }
                zos.closeEntry();
                fis.close();
            }
            // Closing the zip stream writes the archive's central directory; the file is returned
            // only after this step.
            zos.close();
            return zipFile;


        } catch (IOException ioe) {
            LoggerManager.getInstance().writeDebugDataToLog("zipFolder", "IOException - " +  ioe.getMessage());
        }

        return null;
    }

    public static String getAlarmingDay(Resources res, int[] alarmingDays) {
        // Day number 0 maps to Saturday and 1 to 6 map to Sunday through Friday.
        final HashMap<Integer, String> DAYS = new HashMap<>();
        DAYS.put(1, res.getString(R.string.sun));
        DAYS.put(2, res.getString(R.string.mon));
        DAYS.put(3, res.getString(R.string.tue));
        DAYS.put(4, res.getString(R.string.wed));
        DAYS.put(5, res.getString(R.string.thu));
        DAYS.put(6, res.getString(R.string.fri));
        DAYS.put(0, res.getString(R.string.sat));

        String days = "";
        if (alarmingDays.length > 0) {
            // Exactly seven entries are shown as the all-days label; otherwise labels are joined
            // in array order, e.g. {1, 3} gives the Sunday and Wednesday labels separated by ", ".
            // An empty array gives an empty string.
            if (alarmingDays.length == 7) {
                days = res.getString(R.string.all_days);
            } else {
                StringBuilder stringBuilder = new StringBuilder();
                for (int aDaysArray : alarmingDays) {
                    if (stringBuilder.length() > 0) stringBuilder.append(", ");
                    stringBuilder.append(DAYS.get(Integer.valueOf(String.valueOf(aDaysArray))));
                }
                days = stringBuilder.toString();
            }
        }

        return days;
    }

    public static String getVersion() {
        String sSuffix = "";
        // When the developer-version flag is set, the stored suffix text is appended, e.g. "1.2.1"
        // followed by that text; otherwise only Globals.icAppVersion is returned.
        if (SharedPreferencesManager.getInstance().getBoolean("Globals.Keys.CyneRel.kDefDevVersionMode", false)) {
            sSuffix = SharedPreferencesManager.getInstance().getString("Globals.Keys.CyneRel.kDefDevVersionModeText", "");
        }
        return String.format("%s%s%s", "", Globals.icAppVersion, sSuffix);
    }
}
