/*
 * Holds the activity and exposes it, its content view and its promotion through static fields that
 * VeldanixPromotion and the tests read. onCreate sets these fields in order: the content view is
 * created hidden before the promotion that later adds banners to it. Each lifecycle callback calls
 * the platform's method first and then Internal.
 */
package com.telnotro.android.cocos2d.library;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import com.telnotro.android.cocos2d.library.internal.Internal;

/**
 * The launcher activity. The cocos2d-x game draws into mContentView, which stays hidden behind the
 * splash window background until the start hook shows it.
 */
public class Application extends Activity {
    private static Application mSharedInstance;
    public static FrameLayout mContentView;
    public static VeldanixPromotion mVeldanixPromotion;

    public static Application sharedInstance() {
        return mSharedInstance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Each new activity overwrites these statics, so they point at the most recently created
        // one.
        mSharedInstance = this;
        mContentView = new FrameLayout(this);
        mContentView.setVisibility(View.INVISIBLE);
        setContentView(mContentView);
        mVeldanixPromotion = new VeldanixPromotion(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Internal.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        Internal.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Internal.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Internal.onResume();
    }
}
