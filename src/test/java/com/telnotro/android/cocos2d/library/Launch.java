/*
 * Runs the activity through create, start and resume against the local campaign server. It prints
 * the app info, whether the content view shows, the banner size and the intent the validate button
 * starts. ApplicationTest shares waitForPromotion and also calls startServer and stopServer, so
 * each test class gets its own server.
 */
package com.telnotro.android.cocos2d.library;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.telnotro.android.cocos2d.library.internal.Internal;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.Closeable;

import promo.CampaignServer;

/**
 * The start command: launches the game's activity as Android would, with the stand-in promotion
 * server running, and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    /**
     * The Closeable from CampaignServer.start; closing it closes the proxy socket and stops the
     * HTTPS server.
     */
    private static Closeable mServer;

    @BeforeClass
    public static void startServer() throws Exception {
        mServer = CampaignServer.start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        mServer.close();
    }

    /** Idles the main looper until the promotion shows, for ten seconds at most. */
    static View waitForPromotion() throws InterruptedException {
        // Each idle runs whatever the background load has posted to the main thread; 200 rounds of
        // a 50 ms sleep give the ten seconds.
        for (int i = 0; i < 200 && Application.mContentView.getChildCount() == 0; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // getChildAt gives null when nothing was added in time, which run checks for.
        return Application.mContentView.getChildAt(0);
    }

    @Test
    public void run() throws Exception {
        Application application = Robolectric.buildActivity(Application.class).create().start().resume().get();
        System.out.println("package " + Internal.getPackageName() + ", version " + Internal.getVersionCode() + ", build " + Internal.getBuildNumber());
        System.out.println("content view visible: " + (Application.mContentView.getVisibility() == View.VISIBLE));
        View promotion = waitForPromotion();
        if (promotion == null) {
            System.out.println("no promotion shows");
            return;
        }
        Bitmap banner = ((BitmapDrawable) ((ImageView) promotion.findViewById(R.id.banner_image)).getDrawable()).getBitmap();
        System.out.println("promotion banner " + banner.getWidth() + "x" + banner.getHeight());
        // Validate should start the ACTION_VIEW intent for the link and remove the banner, so the
        // count printed next is expected to be zero.
        promotion.findViewById(R.id.validateBtn).performClick();
        Intent opened = shadowOf(application).getNextStartedActivity();
        System.out.println("validate opens " + opened.getAction() + " " + opened.getData() + "; promotions left: " + Application.mContentView.getChildCount());
    }
}
