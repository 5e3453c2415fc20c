/*
 * Static helpers with no state of their own: hashing and encoding strings, checking user input,
 * date and duration arithmetic, launching intents and dialogs, and the app update check.
 * checkUpdate relies on getUpdateStatus, which compares the device version code with the minimum
 * and latest versions in the AppSession config. It uses AppPrefs to space out optional prompts.
 * Several methods read the MyApplication context or the AppSession user, device and config, so
 * those must be ready before the calls.
 */
package com.vellenia.bc.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.Toast;

import com.vellenia.bc.MyApplication;
import com.vellenia.bc.R;
import com.vellenia.bc.data.AppPrefs;
import com.vellenia.bc.data.AppSession;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

public class Utils {

    /**
     * Writes each byte as two lowercase hex digits, high nibble first. For example, byte 0xA3
     * (-93) widens to 0xFFFFFFA3; shifting by 4 and masking gives 0xA ('a'), and masking without a
     * shift gives 3, so the pair is "a3".
     */
    public static String toHex(byte[] buf) {
        StringBuilder result = new StringBuilder();
        int len = buf.length;
        for (int j = 0; j < len; j++) {
            for (int i = 0; i < 2; i++) {
                // >>> binds tighter than &, so the shift runs first and the 0x0f mask then drops
                // the sign bits a negative byte brings in, keeping tmp within 0 to 15.
                int tmp = buf[j] >>> (4 - 4 * i) & 0x0f;
                if (tmp >= 0 && tmp <= 9) {
                    result.append((char) (48 + tmp));
                } else {
                    result.append((char) (97 + (tmp - 10)));
                }
            }
        }

        return result.toString();
    }

    /**
     * Returns the 40-character hex SHA-1 of the string's bytes in the platform default charset. If
     * hashing fails, it returns an empty string; any exception, including one from a null value,
     * is logged and swallowed.
     */
    public static String sha1(String value) {
        String sha1value = "";
        try {
            MessageDigest m = MessageDigest.getInstance("SHA1");
            sha1value = Utils.toHex(m.digest(value.getBytes()));
        } catch (Exception e) {
            Log.e("moneycube", "Utils sha1 error: " + e.getMessage());
        }
        return sha1value;
    }

    public static String urlEncode(String value) {
        try {
            // Form encoding turns a space into '+' and a literal '+' into %2B, so the replace only
            // rewrites spaces: "a b+c" becomes "a+b%2Bc" and then "a%20b%2Bc". If the charset is
            // refused, the input comes back unchanged.
            value = URLEncoder.encode(value, "UTF-8");
            value = value.replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            Log.e("moneycube", "Utils urlEncode string: " + value + " error: " + e.getMessage());
        }
        return value;
    }

    /**
     * Returns 0 for a well-formed code, 1 for an empty or malformed one and 2 for the user's own
     * code, compared without case. code must be non-null and the session must hold a user with an
     * invitation code. "AB3CD" lowers to "ab3cd" and gives 0, while "ab1cd" gives 1.
     */
    public static int validateInviteCode(String code) {
        int result = 1;

        code = code.toLowerCase();
        String userCode = AppSession.getInstance().getUser().getInvitationCode();
        userCode = userCode.toLowerCase();
        if (!TextUtils.isEmpty(code)) {
            // invite code self
            if (userCode.equals(code)) {
                result = 2;
            } else if (Pattern.matches("^[a-kmnp-z2-9]{5}$", code)) {
                result = 0;
            }
        }
        return result;
    }

    public static boolean isValidAccount(String type, String account) {
        boolean flag = false;
        switch (type) {
            case "alipay":
                flag = isValidAlipay(account);
                break;
            case "email":
                flag = isValidEmail(account);
                break;
            case "paypal":
                flag = isValidPaypal(account);
                break;
        }
        return flag;
    }

    public static boolean isValidAlipay(String account) {
        return true;
    }

    public static boolean isValidPaypal(String account) {
        return isValidEmail(account);
    }

    public static boolean isValidEmail(String email) {
        boolean flag = false;
        if (!TextUtils.isEmpty(email)) {
            flag = email.matches("^\\S+@\\S+\\.\\S+$");
        }
        return flag;
    }

    /**
     * Counts calendar days from date2 to date1 in the default time zone, positive when date1 is
     * later; 10 March minus 7 March gives 3, whatever the hours on each date.
     */
    public static int daysBetween(Date date1, Date date2) {
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        // set(y, m, d) keeps the current time of day, which cal3 copies below, so only the date
        // part differs.
        cal2.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));

        cal1.setTime(date2);
        // A copy of cal2, so the time of day is the same to the millisecond.
        Calendar cal3 = (Calendar) cal2.clone();
        cal3.set(cal1.get(Calendar.YEAR), cal1.get(Calendar.MONTH), cal1.get(Calendar.DAY_OF_MONTH));

        // Rounded to whole days, so a daylight-saving change between the dates (a day of 23 or 25
        // hours) does not drop one.
        long lDay = Math.round((cal2.getTime().getTime() - cal3.getTime().getTime()) / (1000.0 * 60 * 60 * 24));
        return (int) lDay;
    }

    /**
     * When no app handles the URI, startActivity throws ActivityNotFoundException to the caller,
     * unlike openAppMarket, which catches it.
     */
    public static void openUrl(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        context.startActivity(intent);
    }

    /**
     * GET_UNINSTALLED_PACKAGES widens the lookup to packages that were removed but whose data was
     * kept. Empty or null names return false without a lookup.
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        } else {
            try {
                context.getPackageManager().getApplicationInfo(packageName,
                        PackageManager.GET_UNINSTALLED_PACKAGES);
            } catch (PackageManager.NameNotFoundException e) {
                return false;
            }
            return true;
        }
    }

    /**
     * Writes a drawable resource as a JPEG at quality 90 into the external cache and offers it
     * through the share chooser, limited to clientPack when one is given. The file name carries
     * resId, so sharing the same resource again reuses one file. A write failure is only logged,
     * and the share still goes ahead.
     */
    public static void shareImage(Context context, int resId, String desc, String title, String clientPack) {
        Bitmap bmp = BitmapFactory.decodeResource(context.getResources(), resId);
        String filename = context.getExternalCacheDir().getAbsolutePath() + File.separator + "break_cube_share_" + String.valueOf(resId) + ".jpg";
        File file = new File(filename);

        // save bitmap to file
        FileOutputStream fos = null;
        try {
            // createNewFile returns false for an existing file; that is ignored, and the stream
            // then truncates the file so the old image is replaced.
            file.createNewFile();
            fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.flush();
        } catch (IOException e) {
            Log.e("moneycube", "Utils shareImage error: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // share image
        String selectedClientTitle = context.getResources().getString(R.string.share_choose_client_title);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The authority must match a FileProvider whose paths cover the external cache, or
        // getUriForFile throws.
        Uri uri = FileProvider.getUriForFile(context, "com.vellenia.bc.provider", file);
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_TEXT, desc);
        intent.putExtra(Intent.EXTRA_SUBJECT, title);

        if (!TextUtils.isEmpty(clientPack)) {
            intent.setPackage(clientPack);
        }

        context.startActivity(Intent.createChooser(intent, selectedClientTitle));
    }

    public static void restartApp() {
        Context context = MyApplication.getAppContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // NEW_TASK is needed to start an activity from the application context. CLEAR_TOP drops
        // the activities above an existing instance of the launch activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * finishAffinity closes the current activity and those below it in its task before the process
     * is killed; with no current activity, only the process exit happens.
     */
    public static void exitApp() {
        Activity activity = MyApplication.getCurrentActivity();
        if (activity != null) {
            activity.finishAffinity();
        }
        System.exit(0);
    }

    public static void openAppMarket(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast t = Toast.makeText(context, "unable to find market app", Toast.LENGTH_LONG);
            t.show();
        }
    }

    /**
     * A null context shows nothing. Rate opens the store and records in AppPrefs that the user
     * rated; Later only dismisses. Outside touches do not close the dialog, but the back key still
     * does.
     */
    public static void showRateDialog(final Context context) {
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            builder.setTitle(R.string.rate_dialog_title);
            builder.setMessage(context.getResources().getString(R.string.rate_dialog_info));
            builder.setPositiveButton(R.string.rate_button, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Utils.openAppMarket(context);
                    AppPrefs.setHasRated(true);
                }
            });
            builder.setNegativeButton(R.string.later, null);

            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }

    /**
     * Neither back nor an outside touch dismisses this dialog, so the caller must keep the
     * returned dialog and dismiss it. Returns null for a null context.
     */
    public static AlertDialog showLoadingDialog(final Context context) {
        AlertDialog dialog = null;
        if (context != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(context).setCancelable(false);
            builder.setMessage(R.string.loading);
            dialog = builder.create();
            dialog.show();
        }
        return dialog;
    }

    /**
     * True only on an exact match: version code 12 against a latest of 11 gives false, as does 10
     * against 11.
     */
    public static boolean isUpToDate() {
        boolean result = false;
        int currentVersion = AppSession.getInstance().getDevice().getVersionCode();
        int latestVersion = AppSession.getInstance().getConfig().getLatestVersion();
        if (currentVersion == latestVersion) {
            result = true;
        }
        return result;
    }

    /**
     * duration is in milliseconds, and only minute-of-hour and seconds are printed, so whole hours
     * drop out: 125000 ms gives "02m:05s", and 3665000 ms (61 min 5 s) gives "01m:05s".
     */
    public static String formatDuration(long duration) {
        SimpleDateFormat sdf = new SimpleDateFormat("mm'm':ss's'", Locale.US);
        // A duration is not a time of day: in UTC no zone offset shifts the minutes.
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(duration);
    }

    /**
     * showUpToDate marks a check the user asked for: the up-to-date note appears and an optional
     * update is always offered. An automatic check stays silent when the app is current and offers
     * an optional update at most once per 10 days.
     */
    public static void checkUpdate(final Context context, boolean showUpToDate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.check_update);
        final String updateUrl = AppSession.getInstance().getConfig().getUpdateURL();
        int status = getUpdateStatus();
        AlertDialog dialog = null;
        switch (status) {
            case 0:
                if (showUpToDate) {
                    builder.setMessage(R.string.no_update_prompt);
                    builder.setPositiveButton(R.string.ok, null);
                    dialog = builder.create();
                    dialog.show();
                }
                break;
            case 1:
                builder.setMessage(R.string.update_prompt);
                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openUrl(context, updateUrl);
                    }
                });
                builder.setNegativeButton(R.string.cancel, null);

                long currentTime = new Date().getTime();
                if (showUpToDate) {
                    dialog = builder.create();
                    dialog.show();
                    // Recording the time on a manual prompt too means the next automatic prompt
                    // waits another 10 days.
                    AppPrefs.setLastUpdatePromptTime(currentTime);
                } else {
                    long prevTime = AppPrefs.getLastUpdatePromptTime();
                    // The 10-day limit below is computed in int arithmetic: 864,000,000 ms stays
                    // under the int maximum of about 2.1 billion, so nothing overflows.
                    long duration = currentTime - prevTime;

                    // default: 10 * 1000 * 60 * 60 * 24 = 10 days
                    long maxDuration = 1000 * 60 * 60 * 24 * 10;

                    // only alert 1 time per 10 days
                    if (duration > maxDuration) {
                        dialog = builder.create();
                        // An automatic optional prompt ignores outside touches but still closes
                        // with back or Cancel.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                        AppPrefs.setLastUpdatePromptTime(currentTime);
                    }
                }
                break;
            case 2:
                // Not cancelable and with no negative button, so the forced prompt can only be
                // left through Update, which opens the URL and then ends the app.
                builder.setCancelable(false);
                builder.setMessage(R.string.force_update_prompt);
                builder.setPositiveButton(R.string.update, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Utils.openUrl(context, updateUrl);
                        Utils.exitApp();
                    }
                });
                AlertDialog d = builder.create();
                d.show();
                break;
        }
    }

    /**
     * The minimum is checked first, so 2 wins over 1. With minimum 10 and latest 14, version 9
     * gives 2, 12 gives 1, and 14 or higher gives 0.
     */
    public static int getUpdateStatus() {
        int status = 0;

        int forceVersion = AppSession.getInstance().getConfig().getMiniVersion();
        int promptVersion = AppSession.getInstance().getConfig().getLatestVersion();
        int currentVersion = AppSession.getInstance().getDevice().getVersionCode();

        if (currentVersion < forceVersion) {
            status = 2;
        } else if (currentVersion < promptVersion) {
            status = 1;
        }

        return status;
    }

    public static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = MyApplication.getAppContext().getResources().getDisplayMetrics();
        // applyDimension returns a float and the cast truncates: at density 1.5, 3 dp is 4.5 px
        // and becomes 4.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
    }

    public static String getStringByName(String name) {
        Context context = MyApplication.getAppContext();
        // An unknown name gives id 0, so the method returns an empty string rather than throwing.
        int resId = context.getResources().getIdentifier(name, "string", context.getPackageName());
        String value = "";
        if (resId != 0) {
            value = context.getString(resId);
        }
        return value;
    }

    public static void setGrayscale(ImageView iv) {
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0);
        iv.setColorFilter(new ColorMatrixColorFilter(cm));
    }

    public static void clearGrayscale(ImageView iv) {
        // Removes any color filter on the view, not only one set by setGrayscale.
        iv.clearColorFilter();
    }
}
