/*
 * Fetches a campaign off the main thread and, when one arrives, shows it as a banner over the
 * game. loadCampaign reads the campaign JSON and decodes its image on a new thread, then posts
 * show to the UI thread. show inflates the banner into Application.mContentView, so
 * Application.onCreate must have run first. It wires close to hide, and validate to open the link
 * and then hide.
 */
package com.telnotro.android.cocos2d.library;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

/**
 * Shows the campaign that the promotion server answers for this app, as a banner over the game.
 */
public class VeldanixPromotion {
    private final Activity mActivity;

    public VeldanixPromotion(Activity activity) {
        mActivity = activity;
    }

    public void loadCampaign(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The \\A delimiter matches only at the start of input, so next returns the
                    // whole body as one token.
                    Scanner answer = new Scanner(new URL(url).openStream(), "UTF-8").useDelimiter("\\A");
                    if (!answer.hasNext()) {
                        // An empty answer: no campaign for this app.
                        answer.close();
                        return;
                    }
                    // Any failure from here on lands in the catch and nothing is shown, such as
                    // malformed JSON, a missing link or image key, or an unreachable image host.
                    JSONObject campaign = new JSONObject(answer.next());
                    answer.close();
                    final String link = campaign.getString("link");
                    InputStream image = new URL(campaign.getString("image")).openStream();
                    final Bitmap banner = BitmapFactory.decodeStream(image);
                    image.close();
                    // Views may only be touched on the UI thread, so show is posted there with the
                    // decoded banner and link.
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            show(banner, link);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    private void show(Bitmap banner, final String link) {
        // Passing the parent with attachToRoot false gives the root FrameLayout params without
        // attaching it; addView below attaches it once both buttons are wired.
        final View promotion = LayoutInflater.from(mActivity).inflate(R.layout.promotion, Application.mContentView, false);
        ((ImageView) promotion.findViewById(R.id.banner_image)).setImageBitmap(banner);
        promotion.findViewById(R.id.closeBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide(promotion);
            }
        });
        promotion.findViewById(R.id.validateBtn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
                hide(promotion);
            }
        });
        Application.mContentView.addView(promotion);
        promotion.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_in));
    }

    private void hide(View promotion) {
        // The parent goes on drawing a removed child until its animation ends, so fade_out shows.
        promotion.startAnimation(AnimationUtils.loadAnimation(mActivity, R.anim.fade_out));
        Application.mContentView.removeView(promotion);
    }
}
