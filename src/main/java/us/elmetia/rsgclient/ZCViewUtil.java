/*
 * Records per key whether an onboarding hint should still show, in a private preferences file.
 * Unknown keys default to showing, and updates are written asynchronously.
 */
package us.elmetia.rsgclient;

import android.content.Context;

public class ZCViewUtil {

    public static boolean isNeedToShowOnBoarding(Context context, String key) {
        return context.getSharedPreferences("OnBoarding", Context.MODE_PRIVATE).getBoolean(key, true);
    }

    public static void updateOnBoardingPreference(Context context, String key, boolean isNeedToShow) {
        context.getSharedPreferences("OnBoarding", Context.MODE_PRIVATE).edit().putBoolean(key, isNeedToShow).apply();
    }
}
