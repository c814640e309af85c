/*
 * Provides shared date helpers that format, parse and compare Date values in the device's default
 * locale and time zone. It also holds Android helpers for permissions, running services, the soft
 * keyboard and gallery files on external storage. Each static date method builds a fresh
 * SimpleDateFormat or GregorianCalendar per call, and day comparisons go through changeToMidnight
 * so the time of day is ignored. Of the instance methods, only getUri uses the stored Context. The
 * folder getters create their folders on demand under getFileDirectory, and getNewJsonFile empties
 * the JSON folder before it creates a file.
 */
package com.ralbevio.photogallery.utilities;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ralbevio.photogallery.utilities.Constants.Paths;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class Utility {

    /**
     * Read only by getUri, which needs it for FileProvider.
     */
    private Context mContext;
    /**
     * Text form used for stored timestamps, for example 2020-03-05 14:07:09.
     */
    private static String SQLiteDateFormat = "yyyy-MM-dd HH:mm:ss";
    private static String displayDateFormat = "dd/MM/yyyy";

    public Utility(Context context) {
        mContext = context;
    }

    /**
     * Formats the current instant in the default time zone using the SQLite pattern.
     */
    public static String getCurrentLocalDateTime() {
        Date currentDate = new Date();
        return getLocalDateTimeFromUtilDate(currentDate);
    }

    @NonNull
    private static SimpleDateFormat getSqliteDateFormat() {
        // A new formatter on each call means no SimpleDateFormat instance is shared between
        // callers.
        return new SimpleDateFormat(SQLiteDateFormat, Locale.getDefault());
    }

    /**
     * Reverses getLocalDateTimeFromUtilDate; text that does not match the pattern prints a stack
     * trace and returns null.
     */
    public static Date getDateFromLocalDateTime(String localDateTime) {
        Date date;
        try {
            date = getSqliteDateFormat().parse(localDateTime);
        } catch (ParseException e) {
            e.printStackTrace();
            date = null;
        }
        return date;
    }

    /**
     * Returns an empty string for null, a label for today or yesterday, and dd/MM/yyyy otherwise.
     * A date from two days ago at 23:50 is moved to midnight; adding one day gives yesterday's
     * midnight, which is not today's, so the formatted date is returned.
     */
    public static String getDisplayDate(Date date) {
        String displayDate;
        if (date == null) {
            displayDate = "";
        } else {
            // Get Today's midnight date
            Date todaysDate = getMidnightDate();

            // Get date's midnight date
            date = changeToMidnight(date);

            // Both sides are at midnight in the same zone, so equals compares only the calendar
            // day.
            if (todaysDate.equals(date)) {
                displayDate = "Today records";
            } else {
                // One day after the given date equals today when the date is yesterday
                Date yesterdaysDate = addDay(date, 1);
                if (todaysDate.equals(yesterdaysDate)) {
                    displayDate = "Yesterday records";
                } else {
                    SimpleDateFormat simpleDateFormat = getDisplayDateFormat();
                    displayDate = simpleDateFormat.format(date);
                }
            }
        }
        return displayDate;
    }

    /**
     * Calendar.add handles month and year rollover, so 31 Dec plus 1 gives 1 Jan; null passes
     * through as null.
     */
    private static Date addDay(Date date, int i) {
        Date addedDate;
        if (date == null) {
            addedDate = null;
        } else {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.add(Calendar.DATE, i);
            addedDate = calendar.getTime();
        }
        return addedDate;
    }

    /**
     * Start of the current day in the default time zone, with milliseconds cleared so equals
     * matches changeToMidnight results.
     */
    public static Date getMidnightDate() {
        Calendar calendar = new GregorianCalendar();
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Keeps the date's day and zeroes hour, minute, second and millisecond; null returns null.
     */
    public static Date changeToMidnight(Date date) {
        Date midnightDate;
        if (date == null) {
            midnightDate = null;
        } else {
            Calendar calendar = new GregorianCalendar();
            calendar.setTime(date);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            midnightDate = calendar.getTime();
        }
        return midnightDate;
    }

    public static SimpleDateFormat getDisplayDateFormat() {
        return new SimpleDateFormat(displayDateFormat, Locale.getDefault());
    }

    /**
     * Integer division drops sub-second parts. For example, 125000 ms gives 125 s, which becomes 2
     * min 5 s, shown as "02:05". Values under a minute keep minute at 0.
     */
    public static String getDisplayDuration(int miliseconds) {
        long second = miliseconds / 1000;
        long minute = 0;

        if (second > 59) {
            minute = second / 60;
            second %= 60;
        }

        return String.format(Locale.getDefault(), "%02d:%02d", minute, second);
    }

    /**
     * Picks the largest non-zero unit and adds the next smaller one. For example, 90061000 ms
     * gives 1 day, so the result is "1d 1h ago". A date in the future gives a negative difference
     * and falls through to a negative seconds count.
     */
    public static String getDisplaySpentTime(Date date) {
        String spentTime;
        if (date == null) {
            spentTime = "";
        } else {
            Date todayDate = new Date();
            long diffInMillis = todayDate.getTime() - date.getTime();

            long day = diffInMillis / (1000 * 60 * 60 * 24);
            if (day > 0) {
                // Modulo 24 keeps only the hours left after whole days.
                long hour = diffInMillis / (60 * 60 * 1000) % 24;
                spentTime = day + "d " + hour + "h ago";
            } else {
                long hour = diffInMillis / (1000 * 60 * 60);
                if (hour > 0) {
                    long minute = diffInMillis / (60 * 1000) % 60;
                    spentTime = hour + "h " + minute + "m ago";
                } else {
                    long minute = diffInMillis / (60 * 1000);
                    if (minute > 0) {
                        long second = diffInMillis / 1000 % 60;
                        spentTime = minute + "m " + second + "s ago";
                    } else {
                        long second = diffInMillis / 1000;
                        spentTime = second + "s ago";
                    }
                }
            }
        }
        return spentTime;
    }

    /**
     * True only when both are non-null and fall on the same calendar day in the default time zone.
     */
    public static boolean isDateSame(Date date1, Date date2) {
        if (date1 != null && date2 != null) {
            date1 = changeToMidnight(date1);
            date2 = changeToMidnight(date2);
            return date1.equals(date2);
        } else {
            return false;
        }
    }

    /**
     * Each argument is turned into a permission name with toString. Only denied ones are returned,
     * so an empty list means every permission was granted.
     */
    public static List<String> getNotGrantedPermissions(Context context, Object... permissions) {
        int total = permissions.length;
        List<String> notGrantedList = new ArrayList<>(total);
        for (Object permission : permissions) {
            String permissionName = permission.toString();
            int granted = ContextCompat.checkSelfPermission(context, permissionName);
            if (granted == PackageManager.PERMISSION_DENIED) {
                notGrantedList.add(permissionName);
            }
        }
        return notGrantedList;
    }

    /**
     * Matches by fully qualified class name against the services reported by ActivityManager.
     */
    public static boolean isServiceRunning(Context context, Class<?> serviceClass) {
        ActivityManager mgr = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningServiceInfo runningServiceInfo : mgr.getRunningServices(Integer.MAX_VALUE)) {
            if (serviceClass.getName().equals(runningServiceInfo.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

    public static void hideKeyboard(Context context, View view) {
        // Uses the view's window token, so the view must be attached to a window.
        InputMethodManager compat = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        compat.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Calendar clamps the day-of-month, so 31 March becomes the last day of February, then it is
     * moved to midnight.
     */
    public static Date getPreviousMonthDate() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MONTH, -1);
        return changeToMidnight(calendar.getTime());
    }

    /**
     * Measures the difference from now, not from today's midnight.
     */
    public static int getDayDifference(Date localDateTime) {
        Date todaysDate = new Date();
        return getDayDifference(todaysDate, localDateTime);
    }

    // Absolute difference in whole days; -6 when either date is missing
    private static int getDayDifference(Date today, Date date) {
        int dayDifference;
        if (today == null || date == null) {
            dayDifference = -6;
        } else {
            long timeDifference = today.getTime() - date.getTime();
            // Truncates toward zero, so a 47-hour gap counts as 1 day.
            dayDifference = (int) (timeDifference / (1000 * 60 * 60 * 24));
            if (dayDifference < 0) {
                dayDifference = -dayDifference;
            }
        }
        return dayDifference;
    }

    /**
     * The date must be non-null; SimpleDateFormat.format does not accept null.
     */
    public static String getLocalDateTimeFromUtilDate(Date date) {
        SimpleDateFormat simpleDateFormat = getSqliteDateFormat();
        return simpleDateFormat.format(date);
    }

    /**
     * Resolves fileName inside a main subfolder of the gallery directory. FileProvider throws
     * IllegalArgumentException when the file lies outside the paths configured for
     * Paths.AUTHORITY.
     */
    public Uri getUri(String fileName) {
        File file = getFileDirectory();
        File mainFolder = new File(file, "main");
        File newFile = new File(mainFolder, fileName);
        return FileProvider.getUriForFile(mContext, Paths.AUTHORITY, newFile);
    }

    /**
     * Only builds the path; nothing is created here.
     */
    public File getFileDirectory() {
        File rootFolder = Environment.getExternalStorageDirectory();
        return new File(rootFolder, Paths.EXTERNAL_ONLINE_GALLERY_PATH);
    }

    public File getJsonFolder() {
        File mainFolder = getFileDirectory();
        File jsonFolder = new File(mainFolder, Paths.JSON_FOLDER);
        if (!jsonFolder.exists()) {
            // The result of mkdirs is not checked, so the returned folder may still be missing if
            // creation fails.
            jsonFolder.mkdirs();
        }
        return jsonFolder;
    }

    public File getImagesFolder() {
        File mainFolder = getFileDirectory();
        File imagesFolder = new File(mainFolder, Paths.IMAGES_FOLDER);
        if (!imagesFolder.exists()) {
            imagesFolder.mkdirs();
        }
        return imagesFolder;
    }

    public File getNewJsonFile() throws IOException {
        File jsonFolder = getJsonFolder();
        // Earlier files in the JSON folder are removed first, so any previously returned JSON file
        // is gone after this call.
        deleteAllFiles(jsonFolder);
        // The millisecond timestamp makes the name unique across calls made at different times.
        File newFile = new File(jsonFolder, Paths.JSON_FILE + System.currentTimeMillis());
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        return newFile;
    }

    public File getNewImageFile(String name, String fileNameOnServer) throws IOException {
        // The extension starts at the first dot, so "a.b.jpg" gives ".b.jpg". A name with no dot
        // gives indexOf -1, and substring then throws StringIndexOutOfBoundsException.
        String extension = fileNameOnServer.substring(fileNameOnServer.indexOf("."));

        File imagesFolder = getImagesFolder();
        // For example, name "sunset" and server file "x.jpg" at time 1000 give
        // IMG_sunset_1000.jpg.
        File newFile = new File(imagesFolder, Paths.IMAGES_FILE + name + "_" + System.currentTimeMillis() + extension);
        if (!newFile.exists()) {
            newFile.createNewFile();
        }
        return newFile;
    }

    // Deletes the files inside the directory tree; the directories themselves stay
    public void deleteAllFiles(File dir) {
        if (dir.isDirectory()) {
            // listFiles returns null on an I/O error, which the null check skips.
            File[] children = dir.listFiles();
            if (children != null) {
                for (File file : children) {
                    deleteAllFiles(file);
                }
            }

        } else {
            if (dir.exists()) {
                // The boolean result of delete is ignored, so a file that cannot be deleted stays
                // in place without any error.
                dir.delete();
            }
        }
    }
}
