/*
 * Static helpers shared by the app's screens. The class holds constants used as intent-extra keys
 * and as view, request, result and permission codes, along with sizing math and AlertDialog
 * builders for tooltips, errors, confirmations and the storage-permission flow. It also formats
 * colors, times, counts and currency symbols. The only state outside the call is the
 * never-ask-again flag that the permission check reads and clears in BMAppManager, plus strings
 * and resources read through BMMainApplication's context. The confirm and retry dialogs follow one
 * pattern: their buttons are declared with null listeners, and the real handlers are attached in
 * onShow, once the buttons exist.
 */
package com.dradeno.groovo.ui;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.icu.util.Currency;
import android.net.Uri;
import android.provider.Settings;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;

import com.dradeno.groovo.BMMainApplication;
import com.dradeno.groovo.R;
import com.dradeno.groovo.data.BMResult;
import com.dradeno.groovo.manager.BMAppManager;
import com.dradeno.groovo.ui.interfaceCallback.BMDefaultPopupListener;
import com.dradeno.groovo.ui.widget.BMToolTipDialogBuilder;
import com.dradeno.groovo.utils.Log;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

public class BMUIUtils {
    private static final String TAG = BMUIUtils.class.getSimpleName();
    /**
     * Media playback states compared by callers; these are plain mutable ints rather than
     * constants.
     */
    public static int MEDIA_STATE_STOP                    = 1;
    public static int MEDIA_STATE_START                   = 2;

    /**
     * Keys under which screens put and read values in Intent or Bundle extras, so a sender and its
     * receiver must use the same constant.
     */
    public static final String KEY_EXTRA_GROOVO_LIST = "KEY_EXTRA_GROOVO_LIST";
    public static final String KEY_EXTRA_USER_DATA = "KEY_EXTRA_USER_DATA";
    public static final String KEY_EXTRA_DETAIL_DATA = "KEY_EXTRA_DETAIL_DATA";
    public static final String KEY_EXTRA_SHARE_FEED_DATA = "KEY_EXTRA_SHARE_FEED_DATA";
    public static final String KEY_EXTRA_SOCAIL_ID = "KEY_EXTRA_SOCAIL_ID";
    public static String KEY_EXTRA_SOCIALTYPE = "socail_type";
    public static final String KEY_EXTRA_NOTI_DEATIL_DATA = "KEY_EXTRA_NOTI_DEATIL_DATA";
    public static final String KEY_EXTRA_DETAIL_DATA_POSITION = "KEY_EXTRA_DETAIL_DATA_POSITION";
    public static final String KEY_EXTRA_DETAIL_LIST_AFTER = "KEY_EXTRA_DETAIL_LIST_AFTER";
    public static final String KEY_EXTRA_DETAIL_PAGE_KEY = "KEY_EXTRA_DETAIL_PAGE_KEY";
    public static final String KEY_EXTRA_DETAIL_VIEWTYPE = "KEY_EXTRA_DETAIL_VIEWTYPE";
    public static final String KEY_EXTRA_DETAIL_HILIGHT_TRACK = "KEY_EXTRA_DETAIL_HILIGHT_TRACK";
    public static final String KEY_EXTRA_USERVIDS_PERTRACK_MUSIC = "KEY_EXTRA_USERVIDS_PERTRACK_MUSIC";
    public static final String KEY_EXTRA_USERVIDS_PROFILE = "KEY_EXTRA_USERVIDS_PROFILE";
    public static final String KEY_EXTRA_SICKER_PAGE_KEY = "KEY_EXTRA_SICKER_PAGE_KEY";
    public static final String KEY_EXTRA_SICKER_PAGE_DATA = "KEY_EXTRA_SICKER_PAGE_DATA";
    public static final String KEY_EXTRA_MUSIC_URL_WEBVIEW = "KEY_EXTRA_MUSIC_URL_WEBVIEW";
    public static final String KEY_EXTRA_SETTINGS_WEBVIEW = "KEY_EXTRA_SETTINGS_WEBVIEW";
    public static final String KEY_EXTRA_PROFILE_DATA = "KEY_EXTRA_PROFILE_DATA";
    public static final String KEY_EXTRA_PROFILE_SIZE = "size";
    public static final String KEY_EXTRA_VIEW = "KEY_EXTRA_VIEW";
    public static final String KEY_EXTRA_MATCH_YOUR_MOOD_TRACK = "KEY_EXTRA_MATCH_YOUR_MOOD_TRACK";
    public static final String KEY_EXTRA_FRAGMNET_INSTANCE = "KEY_EXTRA_FRAGMNET_INSTANCE";
    public static final String KEY_EXTRA_SELECT_TRACK = "KEY_EXTRA_SELECT_TRACK";
    public static final String KEY_EXTRA_SELECT_RAWMATERRIAL = "KEY_EXTRA_SELECT_RAWMATERRIAL";
    public static final String KEY_EXTRA_TRACK_DATA = "KEY_EXTRA_TRACK_DATA";
    public static final String KEY_EXTRA_PROFILE_DETAIL_IMAGE_DATA = "KEY_EXTRA_PROFILE_DETAIL_IMAGE_DATA";


    /**
     * View-type codes that callers pass around to pick which screen or list to show.
     */
    public static final int VIEW_FETURED    = 11;
    public static final int VIEW_PROFILE_USER    = 12;
    public static final int VIEW_PROFILE_OTHER    = 13;
    public static final int VIEW_TERMS_OF_USE = 14;
    public static final int VIEW_PRIVACY    = 15;
    public static final int VIEW_BROWSE_TRACK    = 16;
    public static final int VIEW_LIKED_GROOVO    = 17;
    public static final int VIEW_SOUNDCLOUD = 20;
    public static final int VIEW_APPLEMUSIC    = 22;
    public static final int VIEW_SPOTIFY    = 21;
    public static final int VIEW_USERVIDEOS_PER_TRACK_GROOVO = 18;
    public static final int VIEW_USERVIDEOS_ALL_GROOVO = 19;
    public static final int VIEW_HOMEFEED = 20;
    public static final int VIEW_NOTIFICATION = 21;
    public static final int VIEW_PRIVACY_TOOL = 33;


    /**
     * Selects the vertical placement in toolTipPopup; the error mode has no case there, so it
     * keeps the dialog's default position.
     */
    public static final int TOOLTIP_MODE_FEATURED = 40;
    public static final int TOOLTIP_MODE_PROFILE = 41;
    public static final int TOOLTIP_MODE_ERROR = 42;
    public static final int TOOLTIP_MODE_MATCHYOURMOOD = 43;

    public static final int VIEW_NOTIURL = 23;


    //공유하기 type converting
    public static final int VIEW_HIGHLIGHT = 22;
    public static final int FACEBOOK = 11;

    /**
     * View identifiers for the share and conversion paths; each is compared only by its numeric
     * value.
     */
    public static final int RAWM_VIEW_ID = 12;
    public static final int TRACK_VIEW_ID = 13;
    public static final int TRACK_VIEW_SEARCH_ID = 14;
    public static final int SEARCH_PROFILE_VIEW_ID = 15;
    public static final int FEATURED_PROFILE_VIEW_ID = 16;
    public static final int FEATURED_FEED_VIEW_ID = 17;
    public static final int FEED_VIEW_ID = 11;
    public static final int ARTIST_PROFILE_TRACK_VIEW_ID = 18;

    public static final String TERMS_OF_USE_URL = "https://www.app.example/terms_of_use.html";
    public static final String PRIVACY_URL = "https://www.app.example/privacy_policy.html";


    public static final String VIEW_PRIVACY_TOOL_URL = "https://www.app.example/privacy_policy_tool.html";

    public static final boolean TEST = false;

    /**
     * Request codes for startActivityForResult, matched again in the caller's onActivityResult.
     */
    public static final int REQUEST_CODE_SIGN = 20;
    public static final int REQUEST_CODE_SIGNUP = 21;
    public static final int REQUEST_CODE_SIGNIN = 22;
    public static final int REQUEST_CODE_EDIT_PROFILE = 23;
    public static final int REQUEST_CODE_SETTING = 24;
    public static final int REQUEST_CODE_SOCIAL_LOGOIN = 26;
    public static final int REQUEST_CODE_SEARCH_TRACK = 27;
    public static final int REQUEST_CODE_EFFECT_COMPLETE = 28;

    /**
     * Request code that permissionStoragePopup uses when it opens the app settings screen, so the
     * activity can recognise the return.
     */
    public static final int PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 30;

    /**
     * The three results that checkExternalStoragePermission can return.
     */
    public static final int STATE_PERMISSION_ALLOW = 50;
    public static final int STATE_PERMISSION_FAIL_DENINED = 56;
    public static final int STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN = 57;

    /**
     * Result code that a finishing screen sets to report a sign-out to the activity that started
     * it.
     */
    public static final int RESULT_CODE_SIGNOUT = 29;

    public static int MAX_USER_NAME_LEN = 25;
    public static int MIN_USER_NAME_LEN = 3;

    /**
     * Extra key carrying one of the TUTO_* values below.
     */
    public static final String KEY_TUTO_MODE = "key_tutorial_mode";
    public static final int TUTO_PICKER = 44;
    public static final int TUTO_TRIM_TRACK = 45;
    public static final int TUTO_STATIC = 46;
    public static final int TUTO_DYNAMIC = 47;
    public static final int TUTO_STICKER = 48;

    public static final int RequestCode_Facebook_Ad = 40;
    public static final int RequestCode_Facebook_Ad_Reward = 41;

    /**
     * Reads the system Resources rather than a Context, so it returns the raw display width in
     * pixels and needs no activity.
     */
    public static int getScreenWidth() {
        return Resources.getSystem().getDisplayMetrics().widthPixels;
    }

    /**
     * Multiplies by the display density and truncates toward zero; for example, 108 dp at density
     * 2.625 gives 283.5, which becomes 283 px.
     */
    public static int getPxFromDp(Context context, float dp) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale);
    }

    /**
     * Scales a width to the height of the aspect ratio profsx:profsy. For example, width 1080 with
     * 4:3 gives 1080*3/4 = 810.
     */
    public static int resizeHeight(int width, int profsx, int profsy) {


        // A non-positive profsx or a zero profsy falls back to 16:9, so width 1080 gives
        // 1080*900/1600 = 607, with the fraction truncated.
        if (profsx <= 0 || profsy == 0) {
            profsx = 1600;
            profsy = 900;
        }
        // The product is taken in int before dividing, which keeps precision for small ratios but
        // limits how large width*profsy may be.
        int ret = width * profsy;
        ret /= profsx;

        return ret;
    }

    /**
     * The inverse of resizeHeight, without the fallback: profsy must be non-zero, or the division
     * throws ArithmeticException. For example, height 900 with 16:9 gives 1600.
     */
    public static int resizeWidth(int height, int profsx, int profsy) {

        int ret = height * profsx;
        ret /= profsy;

        return ret;
    }

    /**
     * Builds a solid rectangle whose intrinsic size follows the given aspect ratio, for use as a
     * placeholder of the right shape.
     */
    public static ShapeDrawable rectShape(int basewidth, int profsx, int profsy, int col) {

        ShapeDrawable rect = new ShapeDrawable(new RectShape());
        // A non-positive profsx ignores basewidth and uses a fixed 1600x900 size. A positive
        // profsx with profsy 0 still reaches resizeHeight, which then falls back to 16:9.
        if (profsx <= 0) {
            rect.setIntrinsicWidth(1600);
            rect.setIntrinsicHeight(900);
        }
        else {
            rect.setIntrinsicWidth(basewidth);
            rect.setIntrinsicHeight(resizeHeight(basewidth, profsx, profsy));
        }
        rect.getPaint().setColor(col);

        return rect;

    }

    /**
     * Only an Activity has a window to change; any other Context leaves the call with no effect.
     */
    public static void transparencyLayout(Context context){
        if (context instanceof Activity){
            Activity activity = (Activity)context;
            // A fresh LayoutParams is applied, so the window gets just these two flags and a 0.7
            // dim amount behind it.
            WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
            layoutParams.flags = WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            layoutParams.dimAmount = 0.7f;
            activity.getWindow().setAttributes(layoutParams);
        }
    }


    public static String getResourceString(Context context, int id){
        return context.getResources().getString(id);
    }


    public static boolean isApplicationSentToBackground(final Context context) {
        // The app's own process importance decides; anything below foreground counts as background.
        ActivityManager.RunningAppProcessInfo processInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills processInfo for the calling process, so the result reflects this app's own
        // importance, whatever Context is passed.
        ActivityManager.getMyMemoryState(processInfo);
        return processInfo.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
    }


    /**
     * Applies one visibility value, such as View.VISIBLE or View.GONE, to every element. A null
     * array or a null element throws.
     */
    public static void setViewVisibility(View[] arViews, int state) {

        for (int i = 0; i < arViews.length; i++) {
            arViews[i].setVisibility(state);
        }
    }



    //tooltip popup
    public static void toolTipPopup(Context context, String message, final int toolTipMode) {
        // The dialog is built by BMToolTipDialogBuilder and is cancelable, so tapping outside or
        // pressing back closes it.
        AlertDialog.Builder builder = new BMToolTipDialogBuilder(context);

        builder.setMessage(message)
                .setCancelable(true);

        // The dialog must be created before its window can be changed; the window changes below
        // take effect when show() is called.
        final AlertDialog alertDialog = builder.create();
        /*상단에 사각검정테두리 삭제*/
        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Clearing the dim keeps the screen behind the tooltip undarkened.
        alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        // Each handled mode anchors the dialog to the top of the screen with its own offset: 108
        // dp for featured, 205 dp for match-your-mood, 200 dp for profile.
        switch (toolTipMode) {
            case TOOLTIP_MODE_FEATURED:
                alertDialog.getWindow().setGravity(Gravity.TOP);
                WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
                wmlp.y = getPxFromDp(context, 108);
                alertDialog.getWindow().setAttributes(wmlp);
                break;

            case TOOLTIP_MODE_MATCHYOURMOOD:
                alertDialog.getWindow().setGravity(Gravity.TOP);
                WindowManager.LayoutParams wmlp2 = alertDialog.getWindow().getAttributes();
                wmlp2.y = getPxFromDp(context, 205);
                alertDialog.getWindow().setAttributes(wmlp2);
                break;

            case TOOLTIP_MODE_PROFILE:
                alertDialog.getWindow().setGravity(Gravity.TOP);
                WindowManager.LayoutParams wmlp1 = alertDialog.getWindow().getAttributes();
                wmlp1.y = getPxFromDp(context, 200);
                alertDialog.getWindow().setAttributes(wmlp1);
                break;

        }
        alertDialog.show();
    }


    //error message popup
    public static void errorMessagePopup(Context context, String messageReult, BMResult.RetryHandler retryHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Passes a null cancel block to the full overload, so Cancel only dismisses.
        errorMessagePopup(context, messageReult, retryHandler, null);
    }

    /**
     * Resolves the message from a string resource. A null context, or any exception such as an
     * unknown id, is logged and no dialog is shown.
     */
    public static void errorMessagePopup(Context context, int messageResId, BMResult.RetryHandler retryHandler, Runnable runnable) {
        if(context != null) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                errorMessagePopup(context, context.getResources().getString(messageResId), retryHandler, runnable);
            } catch (Exception e){
                Log.w(TAG,"exception error: "+e.getLocalizedMessage());
                e.printStackTrace();
            }
        }else{
            Log.w(TAG,"context is null...");
        }
    }

    /**
     * The full error dialog. With a retry handler it shows Retry and Cancel buttons and cannot be
     * dismissed with the back key, so the user has to pick one.
     */
    public static void errorMessagePopup(Context context, String message, final BMResult.RetryHandler retryHandler,final Runnable cancelBlock) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message);
        if (retryHandler != null) {
            builder.setCancelable(false);//back키로 사라지지 않도록
            // The buttons are declared with null listeners here and wired in onShow, because
            // getButton returns them only after the dialog is shown.
            builder.setPositiveButton(R.string.RETRY, null);
            builder.setNegativeButton(R.string.CANCEL, null);
        }
        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Setting the button's own click listener bypasses the dialog's automatic
                // dismissal, so dismiss is called by hand; retry runs first, while the dialog is
                // still open.
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        retryHandler.retry();
                        alertDialog.dismiss();
                    }
                });

                // Cancel dismisses first and only then runs the optional cancel block.
                alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        alertDialog.dismiss();
                        if(cancelBlock != null) cancelBlock.run();
                    }
                });
            }
        });


        alertDialog.show();
    }

    /**
     * Uses the same tooltip builder as toolTipPopup but does the opposite with the window: it
     * gives an opaque dark background from R.color.black_two_87 and dims the screen behind.
     */
    public static void errorMessagePopup(Context context, String message) {
        AlertDialog.Builder builder = new BMToolTipDialogBuilder(context);
        builder.setMessage(message)
                .setCancelable(true);

        final AlertDialog alertDialog = builder.create();

        alertDialog.getWindow().setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(R.color.black_two_87,null)));
        alertDialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        alertDialog.show();
    }


    /**
     * Confirmation dialog with a message. With a listener it shows OK and Cancel buttons and
     * reports which one was pressed; in either case it stays cancelable by back or outside touch.
     */
    public static void defaultMessagePopup(Context context, String message, final BMDefaultPopupListener.DefaultPopupListener defaultPopuplistner) {
        // Add the buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(message)
                .setCancelable(true);

        if (defaultPopuplistner != null) {
            builder.setPositiveButton(R.string.OK, null);
            builder.setNegativeButton(R.string.CANCEL, null);
        }

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                // Attached in onShow for the same reason as in errorMessagePopup: the buttons
                // exist only once shown, and a custom listener needs an explicit dismiss. The
                // callback runs before the dialog closes.
                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        defaultPopuplistner.onOkPopupButtonClickListener();
                        alertDialog.dismiss();
                    }
                });

                alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        defaultPopuplistner.onCancelPopupButtonClickListener();
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    /**
     * Same flow as defaultMessagePopup, with a title line added above the message.
     */
    public static void defaultTitleAndMessagePopup(Context context, String title, String message, final BMDefaultPopupListener.DefaultPopupListener defaultPopuplistner) {
        // Add the buttons
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(message)
                .setCancelable(true);

        if (defaultPopuplistner != null) {
            builder.setPositiveButton(R.string.OK, null);
            builder.setNegativeButton(R.string.CANCEL, null);
        }

        final AlertDialog alertDialog = builder.create();

        alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {

                alertDialog.getButton(alertDialog.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        defaultPopuplistner.onOkPopupButtonClickListener();
                        alertDialog.dismiss();
                    }
                });

                alertDialog.getButton(alertDialog.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        defaultPopuplistner.onCancelPopupButtonClickListener();
                        alertDialog.dismiss();
                    }
                });
            }
        });
        alertDialog.show();
    }

    //track color from a hex string, otherwise a random color
    public static int getColor(String col) {
        // Only the first six characters are used, so "FF8800AA" becomes #FF8800. Null or shorter
        // text gives a random color, and non-hex characters make Color.parseColor throw
        // IllegalArgumentException.
        if (col != null  && col.length() >= 6) {
            return Color.parseColor("#" + col.substring(0, 6));
        }
        else {
            return getRandomColor();
        }
    }

    /**
     * Fully opaque, with each channel drawn uniformly from 0 to 255; a new Random is created on
     * every call.
     */
    public static int getRandomColor() {
        Random rgen = new Random();
        int red = rgen.nextInt(256);
        int green = rgen.nextInt(256);
        int blue = rgen.nextInt(256);
        return Color.argb(255, red, green, blue);
    }

    public static int getDrawableResourceId(String resName) {
        // Looks a drawable up by name in the app's package; getIdentifier returns 0 when no
        // drawable has that name.
        return BMMainApplication.getContext().getResources().getIdentifier(resName, "drawable", "com.dradeno.groovo");
    }


    /**
     * 현재날짜 및 시간을 입력 형식에 맞춰 String 으로 반환
     *
     * @param dateFormat(8_8, yyyyMMdd_HHmmss)
     */
    public static String convertCurrentDateFormat(String dateFormat) {
        // The pattern follows SimpleDateFormat in the default locale and time zone;
        // "yyyyMMdd_HHmmss" yields eight digits, an underscore and six digits. An invalid pattern
        // throws IllegalArgumentException.
        SimpleDateFormat formatter =new SimpleDateFormat(dateFormat);
        long time = System.currentTimeMillis();
        Date current = new Date(time);

        return formatter.format(current);
    }
    /**
     * milliseconds로 형식 변환
     * */
    public static String convertVideoTimeFormat(String milliseconds) {
        String formattedTime = "";
        long hours = 0;
        long mins = 0;
        long secs = 0;

        try {
            // Parsed as an int, so null, non-digits or values past Integer.MAX_VALUE land in the
            // catch and yield "00:00".
            long millisecond = Integer.parseInt(milliseconds);

            millisecond = millisecond/1000;
            // Whole days are dropped by the modulo. For example, "3725000" gives 3725 s, which is
            // 1 h, 2 min and 5 s.
            hours = millisecond % 86400 / 3600;
            mins = millisecond % 3600 / 60;
            secs = millisecond % 60;
        } catch (NumberFormatException e) {
            hours = 0;
            mins = 0;
            secs = 0;
        }
        // Minutes and seconds are always two digits, while hours are shown only when non-zero and
        // are not padded, so the example above gives "1:02:05" and "59000" gives "00:59".
        formattedTime = (hours > 0 ? hours + ":" : "") + (mins > 9 ? mins + ":" : "0" + mins + ":") + (secs > 9 ? secs + "" : "0" + secs);

        return formattedTime;
    }
    /**
     * dateTimeFormat로 형식 변환(원재료 초 추출후 사용)
     * ex)17.27=>00:17
     * */
    public static String convertVideoTimeFormatRM(String milliseconds) {
        String formattedTime = "";
        long hours = 0;
        long mins = 0;
        long secs = 0;

        // Only the text before the first dot is read, as seconds, then carried into minutes and
        // hours, e.g. "5.9" gives "00:05" and "75" gives "01:15". Empty text or ".5"
        // gives "00:00", and non-digits throw NumberFormatException.
        String[] tokens = milliseconds.split("\\.");
        if (tokens.length > 0 && tokens[0].length() > 0)
            secs = Integer.parseInt(tokens[0]);
        // Unlike convertVideoTimeFormat, hours are not wrapped at a day, so "90000" gives
        // "25:00:00".
        hours = secs / 3600;
        mins = secs % 3600 / 60;
        secs = secs % 60;

        formattedTime = (hours > 0 ? hours + ":" : "") + (mins > 9 ? mins + ":" : "0" + mins + ":") + (secs > 9 ? secs + "" : "0" + secs);
        return formattedTime;
    }

    /**
     * Successive divisors that calculateTime applies to step from seconds up to years; a month
     * counts as 30 days and a year as 12 such months.
     */
    private static class TIME_MAXIMUM
    {
        public static final int SEC = 60;
        public static final int MIN = 60;
        public static final int HOUR = 24;
        public static final int DAY = 30;
        public static final int MONTH = 12;
    }

    /**
     * 3자리수 마다 콤마(,) 넣어주기
     * @param value 문자열
     * @return 천단위 콤마가 있는 문자열
     */
    public static String makeStringComma(String value) {
        // Empty input returns an empty string before parsing. Non-digit text throws
        // NumberFormatException, and null throws NullPointerException.
        if (value.length() == 0) return "";
        long longval = Long.parseLong(value);
        // The pattern groups digits by three using the default locale's separator, so "1234567"
        // gives "1,234,567" and "-1234" gives "-1,234".
        DecimalFormat formatter = new DecimalFormat("###,###");
        String formatted = formatter.format(longval);
        return (formatted);
    }

    //PermisionCheck
    public static int checkExternalStoragePermission(Activity activity) {
        // Returns one of the STATE_PERMISSION_* codes; a grant also clears the never-ask-again
        // flag kept in BMAppManager.
        int ret;

        int permissionCheck = ActivityCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        if (permissionCheck == PackageManager.PERMISSION_GRANTED) {
            BMAppManager.getInstance().setPermissionNaverAskAgainFlag(false);
            ret = STATE_PERMISSION_ALLOW;
        }
        else {
            // shouldShowRequestPermissionRationale also returns false before the permission was
            // ever requested. So a false rationale counts as never-ask-again only while the stored
            // flag is set, and without the flag the result is plain denied.
            if (BMAppManager.getInstance().getPermissionNaverAskAgainFlag()) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    ret = STATE_PERMISSION_FAIL_DENINED;
                } else {
                    ret = STATE_PERMISSION_FAIL_NEVER_ASK_AGAIN;
                }
            }
            else {
                ret = STATE_PERMISSION_FAIL_DENINED;
            }
        }

        return ret;
    }

    //if permission never ask again is checked, permission popup by DialogInterface()
    public static void permissionStoragePopup(final Activity activity) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);

        builder.setMessage(BMMainApplication.getContext().getResources().getString(R.string.PERMISSION_GOTO_SETTINGS));
        builder.setCancelable(true);

        builder.setPositiveButton(BMMainApplication.getContext().getResources().getString(R.string.OPEN_SETTINGS),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // The "package" URI with this app's package name opens its details page.
                        // Starting it for a result with PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE
                        // lets the activity recheck the permission when the user returns.
                        Intent intent = new Intent(
                                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                                Uri.fromParts("package", BMMainApplication.getContext().
                                        getPackageName(), null));
                        activity.startActivityForResult(intent, PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
                        dialog.cancel();
                    }
                });

        builder.setNegativeButton(BMMainApplication.getContext().getResources().getString(R.string.CANCEL_A),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });

        AlertDialog alert = builder.create();
        alert.show();
    }
    /**
     * 일정기간동안의 시간 반환
     * @return String 몇 시간, 몇 분전, 방금(ex. 1년 전 / 1달 전)
     */
    public static String calculateTime(Date expTime) {

        long curTime = System.currentTimeMillis();
        long regTime = expTime.getTime();
        // Measured in whole seconds; each else-if below divides diffTime in place before
        // comparing, so every later branch sees the next larger unit.
        long diffTime = (curTime - regTime) / 1000;

        String msg = null;

        if (diffTime < TIME_MAXIMUM.SEC) {
            // sec
            if(diffTime>1)
                msg =BMMainApplication.getContext().getResources().getString(R.string.JUST_NOW);
            else
                msg = BMMainApplication.getContext().getResources().getString(R.string.JUST_NOW);

        } else if ((diffTime /= TIME_MAXIMUM.SEC) < TIME_MAXIMUM.MIN) {
            // min
            if(diffTime >1) {
                System.out.println(diffTime);
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.MINUTE_AGO, 2, diffTime));
            } else {
                System.out.println(diffTime);
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.MINUTE_AGO,1,diffTime));
            }

        } else if ((diffTime /= TIME_MAXIMUM.MIN) < TIME_MAXIMUM.HOUR) {
            // hour
            if(diffTime>1) {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.HOUR_AGO, 2, diffTime));
            } else {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.HOUR_AGO, 1, diffTime));
            }

        } else if ((diffTime /= TIME_MAXIMUM.HOUR) < TIME_MAXIMUM.DAY) {
            // day  
            if(diffTime>1) {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.DAY_AGO, 2, diffTime));
            } else {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.DAY_AGO, 1, diffTime));
            }

        } else if ((diffTime /= TIME_MAXIMUM.DAY) < TIME_MAXIMUM.MONTH) {
            // month  
            if(diffTime>1) {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.MONTH_AGO, 2, diffTime));
            } else {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.MONTH_AGO, 1, diffTime));
            }
        } else {
            // year
            diffTime /= TIME_MAXIMUM.MONTH;

            if(diffTime>1) {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.YEAR_AGO,2,diffTime));
            } else {
                msg = String.format(BMMainApplication.getContext().getResources().getQuantityString(R.plurals.YEAR_AGO,1,diffTime));
            }
        }

        return msg;
    }    public enum detail_mode {
        MODE_HIGHLIGHT,
        MODE_NORMAR,
    }
    public enum detail_focus {
        NONE,
        FOCUS,
    }




    /**
     * Removes every character outside ASCII 0 to 9, so "a1b2-3" gives "123" and an input without
     * digits gives "". Null throws NullPointerException.
     */
    public static String removeCharExceptNumber(String str){
        String pattern = "[^0-9]";
        str = str.replaceAll(pattern,"");
        return  str;
    }

     /**
    * 국가 통화코드에 따른 통화기호로 변경
     */
     public static String chacngeCurrencySymbol(String currencyCode){
         // Expects an ISO 4217 code, such as "USD", and throws IllegalArgumentException for an
         // unknown one. The symbol depends on the default locale; android.icu requires API level
         // 24.
         Currency currency=android.icu.util.Currency.getInstance(currencyCode);
         return  currency.getSymbol();
    }

}
