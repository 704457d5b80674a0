/*
 * Holds process-wide static state and helpers. The state is the app context, a key-to-object map
 * that screens use to hand objects to one another, the loader text and type read by the loading
 * view, and a lazily built Picasso instance. The statics outlive any single activity but not the
 * process; startAppFromSplashIfAppKilled detects a lost process by the missing context. It also
 * builds ripple drawables, converts dp to pixels and rewrites regex matches inside spannable text.
 */
package us.elmetia.rsgclient;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.text.SpannableStringBuilder;

import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MobileUtil {

    // Handed over when the app starts, and lost with its process
    private static Context appContext;
    /**
     * A repeated key replaces the earlier value, and a missing key reads as null.
     */
    private static final Map<String, Object> userObjects = new HashMap<>();
    private static Picasso picasso;
    private static String loaderText;
    private static int loaderType;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static Object getUserObject(String key) {
        return userObjects.get(key);
    }

    public static void setUserObject(String key, Object value) {
        userObjects.put(key, value);
    }

    public static String getLoaderText() {
        return loaderText;
    }

    public static void setLoaderText(String text) {
        loaderText = text;
    }

    public static int getLoaderType() {
        return loaderType;
    }

    public static void setLoaderType(int type) {
        loaderType = type;
    }

    /**
     * When the app's state was lost with its process, restarts the app.
     */
    public static boolean startAppFromSplashIfAppKilled(Activity activity) {
        // With no context, the package's launch intent restarts the app in a cleared task and this
        // activity finishes; on a true result, callers should stop their own setup.
        if (appContext != null) {
            return false;
        }
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
        activity.finish();
        return true;
    }

    public static Picasso getPicassoInstance() {
        if (picasso == null) {
            // setAppContext must have run first, since the builder uses the stored context.
            picasso = new Picasso.Builder(appContext).build();
        }
        return picasso;
    }

    public static Drawable getCircleSelector(int rippleColor, boolean isCircular, Drawable content) {
        // isCircular adds an oval mask so the ripple is clipped to a circle; otherwise the mask is
        // null.
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), content, isCircular ? new ShapeDrawable(new OvalShape()) : null);
    }

    public static Drawable getRoundedSelector(int rippleColor, int cornerRadius) {
        GradientDrawable mask = new GradientDrawable();
        // The mask only needs to be opaque; its shape and corner radius bound the ripple.
        mask.setColor(0xFFFFFFFF);
        mask.setCornerRadius(cornerRadius);
        return new RippleDrawable(ColorStateList.valueOf(rippleColor), null, mask);
    }

    public static int dp2px(int dp, Context context) {
        // 16dp at density 2.75 gives 44px after rounding.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    public static void replaceRegex(SpannableStringBuilder ssb, String regex, String replacement) {
        Matcher matcher = Pattern.compile(regex).matcher(ssb);
        int from = 0;
        // Searching resumes after the inserted text, so a replacement that itself matches is not
        // replaced again; replacing "<br>" with a newline in "a<br>b" gives "a", newline, "b".
        while (matcher.find(from)) {
            int start = matcher.start();
            ssb.replace(start, matcher.end(), replacement);
            from = start + replacement.length();
        }
    }
}
