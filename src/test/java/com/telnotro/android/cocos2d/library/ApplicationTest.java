/*
 * Checks through Robolectric that launching the activity shows the game view and a promotion from
 * the local campaign server, and that either button removes it but only validate opens the link.
 * It also checks that an empty or broken campaign adds nothing and that app info comes from the
 * manifest. The server runs once for the class through Launch's hooks, and each test builds a
 * fresh activity, which replaces the static content view the assertions read.
 */
package com.telnotro.android.cocos2d.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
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
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class ApplicationTest {
    @BeforeClass
    public static void startServer() throws Exception {
        Launch.startServer();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        Launch.stopServer();
    }

    @Test
    public void launchShowsTheGameAndThePromotion() throws Exception {
        // Only create has run here, so the view is still hidden; the visible check follows start
        // and resume.
        ActivityController<Application> controller = Robolectric.buildActivity(Application.class).create();
        assertEquals(View.INVISIBLE, Application.mContentView.getVisibility());

        controller.start().resume();
        assertEquals(View.VISIBLE, Application.mContentView.getVisibility());
        ImageView banner = Launch.waitForPromotion().findViewById(R.id.banner_image);
        assertEquals(320, ((BitmapDrawable) banner.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void closeTakesThePromotionAway() throws Exception {
        // setup drives the activity through create, start and resume in one call.
        Application application = Robolectric.buildActivity(Application.class).setup().get();
        Launch.waitForPromotion().findViewById(R.id.closeBtn).performClick();

        // hide removes the view at once even though its fade_out still plays, so the count is
        // already zero.
        assertEquals(0, Application.mContentView.getChildCount());
        assertNull(shadowOf(application).getNextStartedActivity());
    }

    @Test
    public void validateOpensTheLinkAndTakesThePromotionAway() throws Exception {
        Application application = Robolectric.buildActivity(Application.class).setup().get();
        Launch.waitForPromotion().findViewById(R.id.validateBtn).performClick();

        Intent opened = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://promo.example/exodus", opened.getDataString());
        assertEquals(0, Application.mContentView.getChildCount());
    }

    @Test
    public void noCampaignOrABrokenOneShowsNothing() throws Exception {
        Robolectric.buildActivity(Application.class).create();
        // Both loads run on their own threads and return at once.
        Application.mVeldanixPromotion.loadCampaign("https://promo.example/iphone/pushnotification/interstitiel_android.php?app=com.veldanix.none");
        Application.mVeldanixPromotion.loadCampaign("https://promo.example/iphone/pushnotification/interstitiel_android.php?app=com.veldanix.broken");
        // Twenty rounds of 50 ms give the two background loads about a second to post anything to
        // the main looper before the count is read.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }

        assertEquals(0, Application.mContentView.getChildCount());
    }

    @Test
    public void appInfoAnswersFromTheManifest() {
        Robolectric.buildActivity(Application.class).create();

        assertEquals("com.veldanix.exodus", Internal.getPackageName());
        assertEquals("1.0", Internal.getVersionCode());
        assertEquals(1, Internal.getBuildNumber());
    }
}
