/*
 * Static helpers for view sizing and enabling, string joining, date and duration formatting, unit
 * conversion, keyboard hiding, email checks, and list filtering and comparison. The three
 * SimpleDateFormat fields are created lazily on first use and then shared by later calls; failures
 * in joining and colour lookup are caught and replaced by a default result.
 */
package org.tallario.mobime;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.crashlytics.android.Crashlytics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

public class Utils {
    public static SimpleDateFormat timeFormat;
    public static SimpleDateFormat dateFormat;
    public static SimpleDateFormat dateTimeFormat;

    public static void setViewHeight(Context context, View convertView, int height) {
        setViewSize(context, convertView, convertView.getWidth(), height);
    }

    public static void setViewSize(Context context, View convertView, int width, int height) {
        // Reuses the view's existing LayoutParams, so the view must already have them or this
        // throws NullPointerException; requestLayout makes the new size take effect.
        ViewGroup.LayoutParams crwLayoutParams = convertView.getLayoutParams();
        crwLayoutParams.width = width;
        crwLayoutParams.height = height;
        convertView.setLayoutParams(crwLayoutParams);
        convertView.requestLayout();
    }

    /**
     * Joins only non-null, non-empty strings with the separator between them, never at the ends:
     * ["a", "", "b"] with "," gives "a,b". Any exception, such as a null list, is logged to
     * Crashlytics and yields an empty string.
     */
    public static String concatenateStrings(List<String> stringsToAppend, String intermediateCharacter) {
        try {
            String finalString = "";

            int count = stringsToAppend.size();
            String currentString;
            for (int i = 0; i < count; ++i) {
                if (!TextUtils.isEmpty(stringsToAppend.get(i))) {
                    currentString = "".equals(finalString) ? "" : intermediateCharacter;
                    finalString = finalString + currentString + stringsToAppend.get(i);
                }
            }
            return finalString;
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        return "";
    }

    /**
     * Subtracts whole hours, then whole minutes: 3,723,500 ms gives 1 h, then 2 min, then 3 s,
     * printed "01:02:03"; leftover milliseconds are dropped and hours over 99 print more digits.
     */
    public static String convertMillisecondsToHHMMSS(long duration) {
        long hours = TimeUnit.MILLISECONDS.toHours(duration);
        duration -= TimeUnit.HOURS.toMillis(hours);
        long minutes = TimeUnit.MILLISECONDS.toMinutes(duration);
        duration -= TimeUnit.MINUTES.toMillis(minutes);
        long seconds = TimeUnit.MILLISECONDS.toSeconds(duration);

        return String.format("%s:%s:%s", String.format(Locale.getDefault(), "%1$02d", hours),
                String.format(Locale.getDefault(), "%1$02d", minutes),
                String.format(Locale.getDefault(), "%1$02d", seconds));
    }

    /**
     * dmType is a TypedValue unit constant; for example 16 in COMPLEX_UNIT_DIP on a screen with
     * density 2.0 gives 32 pixels.
     */
    public static float convertToPx(Context context, int dmType, float dmValue) {
        return TypedValue.applyDimension(dmType, dmValue,
                context.getResources().getDisplayMetrics());
    }

    public static String getDateStr(Date date) {
        // The formatter is built once with the locale current at the first call and reused
        // afterwards.
        if (dateFormat == null) {
            dateFormat = new SimpleDateFormat("dd-MMM-yyyy", Locale.getDefault());
        }
        return dateFormat.format(date);
    }

    public static String getDateTimeStr(Date date) {
        if (dateTimeFormat == null) {
            dateTimeFormat = new SimpleDateFormat("dd-MMM-yyyy HH:mm", Locale.getDefault());
        }
        return dateTimeFormat.format(date);
    }

    public static String getDateStr(String format, Date date){
        return getDateStr(format, null, date);
    }

    /**
     * Builds a fresh formatter on each call; a null time zone leaves the default zone in effect.
     */
    public static String getDateStr(String format, TimeZone tz, Date date){
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        if (tz != null) {
            sdf.setTimeZone(tz);
        }
        return sdf.format(date);
    }

    public static String getTimeStr(Date date) {
        if (timeFormat == null) {
            timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        }
        return timeFormat.format(date);
    }

    /**
     * On any failure, such as an unknown resource id, logs the error and returns 0.
     */
    public static int getColor(Context context, int id) {
        try {
            return android.support.v4.content.ContextCompat.getColor(context, id);
        } catch (Exception e) {
            Log.e("Error COLOR", e.toString());
        }
        return 0;
    }


    public static void hideKeyboard(Activity activity) {
        // Check if no view has focus:
        View view = activity.getCurrentFocus();
        // Does nothing when no view has focus, since the window token comes from the focused view.
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void setCloseKeyboard(final Activity context, final View close) {
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is read when the click happens, not when the listener is set.
                if (context.getCurrentFocus() != null) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);

                    imm.hideSoftInputFromWindow(context.getCurrentFocus().getWindowToken(), 0);
                }

            }
        });

    }

    public static boolean isValidEmail(CharSequence target) {
        // Null or empty input is rejected before the Android email pattern is matched against the
        // whole text.
        return !TextUtils.isEmpty(target) && android.util.Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }


    /**
     * Keeps, in list order, the elements that are instances of tClass or its subtypes; null
     * elements are dropped because isInstance returns false for null.
     */
    public static <T> ArrayList<T> getCollection(Class<T> tClass, ArrayList list) {
        ArrayList<T> collection = new ArrayList<T>();
        for (int i = 0; i < list.size(); i++) {
            Object object = list.get(i);
            if (tClass.isInstance(object)) {
                collection.add(tClass.cast(object));
            }
        }
        return collection;
    }

    /**
     * Walks the tree depth first: each nested group's children change state before that group
     * does, and the root group is updated last.
     */
    public static void setEnableView(ViewGroup enableView, boolean isEnable){
        for (int i = 0; i < enableView.getChildCount(); i++){
            View view = enableView.getChildAt(i);
            if(view instanceof ViewGroup) {
                setEnableView((ViewGroup)view, isEnable);
            }
            view.setEnabled(isEnable);
        }
        enableView.setEnabled(isEnable);
    }

    /**
     * Equal when both are null, or when sizes match and each element of listOne is found in
     * listTwo by equals, ignoring order: [1, 2] and [2, 1] are equal.
     */
    public static boolean isEqualList(ArrayList listOne, ArrayList listTwo){
        if (listOne == null && listTwo == null){
            return true;
        }

        if((listOne == null && listTwo != null) || (listOne != null && listTwo == null)){
            return false;
        }

        if(listOne.size()!=listTwo.size()){
            return false;
        }

        for(Object aListOne : listOne){
            if(!listTwo.contains(aListOne)){
                return false;
            }
        }

        return true;
    }
}
