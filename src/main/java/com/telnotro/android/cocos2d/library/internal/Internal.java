/*
 * Static lifecycle hooks and package-info getters over the shared Application instance: onStart
 * shows the content view and loads a promotion campaign, while the getters read this package's
 * installed info.
 */
package com.telnotro.android.cocos2d.library.internal;

import android.content.pm.PackageManager;
import android.view.View;

import com.telnotro.android.cocos2d.library.Application;

public class Internal {
    public static void onStart() {
        // Views may only be changed from the UI thread, so the visibility update is posted there.
        Application.sharedInstance().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Application.mContentView.setVisibility(View.VISIBLE);
            }
        });
        // The URL passes this app's package name as the app parameter.
        Application.mVeldanixPromotion.loadCampaign("https://promo.example/iphone/pushnotification/interstitiel_android.php?app=" + getPackageName());
    }

    public static void onStop() {
    }

    public static void onPause() {
    }

    public static void onResume() {
    }

    public static String getPackageName() {
        return Application.sharedInstance().getPackageName();
    }

    /**
     * Returns the version name string, or an empty string if the package lookup fails.
     */
    public static String getVersionCode() {
        try {
            return Application.sharedInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return "";
    }

    public static int getBuildNumber() {
        try {
            return Application.sharedInstance().getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A failed lookup yields build number 0.
        return 0;
    }
}
