/*
 * Provides one shared helper that slides a RelativeLayout with a TranslateAnimation and an
 * accelerate-decelerate interpolator. closeInsert and openInsert switch the view between VISIBLE
 * and GONE, and each acts only when the view is in the opposite state. They use the caller's
 * deltas in portrait and fixed small offsets in landscape. floatint and operaDishAnimal first make
 * a GONE view visible, then play a fixed slide. Orientation is read from the context's resource
 * configuration on every call.
 */
package com.talrolia.ezgc.utils;

import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

public class AnimUtils {

	/**
	 * The shared instance, created by the first getInstance call and returned by every later one.
	 */
	private static AnimUtils mAnimUtils;
	
	public static AnimUtils getInstance() {
		if(mAnimUtils == null) {
			mAnimUtils = new AnimUtils();
		}
		return mAnimUtils;
	}
	
	/**
	 * 隐藏标题栏
	 * @param mTitle_layout
	 * @param context
	 */
	public void closeInsert(RelativeLayout mTitle_layout, Context context, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // Does nothing unless the view is currently visible, so a second call on a hidden view has
        // no effect.
        if (mTitle_layout.getVisibility() == View.VISIBLE) {
            Animation anim1 = null;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                // Portrait uses the caller's deltas, which are pixel offsets from the view's
                // laid-out position.
                anim1 = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape ignores the arguments and slides from 5 px below the resting position
                // up to it.
                anim1 = new TranslateAnimation(0, 0, 5, 0);
            }
            anim1.setInterpolator(new AccelerateDecelerateInterpolator());
            anim1.setDuration(600);
            mTitle_layout.startAnimation(anim1);
            // Visibility changes as soon as the animation starts, not when it ends.
            mTitle_layout.setVisibility(View.GONE);
        }
    }

	/**
	 * 显示标题栏
	 * @param mTitle_layout
	 * @param context
	 */
    public void openInsert(RelativeLayout mTitle_layout, Context context, float fromXDelta, float toXDelta, float fromYDelta, float toYDelta) {
        // Does nothing unless the view is currently GONE.
        if (mTitle_layout.getVisibility() == View.GONE) {
            Animation anim2 = null;
            if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                anim2 = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
            } else if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                // Landscape ignores the arguments and slides from the resting position to 5 px
                // below it.
                anim2 = new TranslateAnimation(0, 0, 0, 5);
            }
            anim2.setInterpolator(new AccelerateDecelerateInterpolator());
            anim2.setDuration(600);
            mTitle_layout.startAnimation(anim2);
            mTitle_layout.setVisibility(View.VISIBLE);
        }
    }
    
    /**
     * Both orientations use the same motion: from 640 px right and 400 px down to 10 px below
     * rest, over 1200 ms.
     */
    public void floatint(RelativeLayout mRelayout,Context context){
    	if(mRelayout.getVisibility() == View.GONE){
    		mRelayout.setVisibility(View.VISIBLE);
    	}
    	Animation  anim = null;
    	if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		anim = new TranslateAnimation(640, 0, 400, 10);
    	}else if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		anim = new TranslateAnimation(640, 0, 400, 10);
    	}
    	anim.setInterpolator(new AccelerateDecelerateInterpolator());
    	anim.setDuration(1200);
    	mRelayout.startAnimation(anim);
    }
	
    /**
     * Portrait slides from rest to 400 px right; landscape slides in from 400 px left to rest,
     * each over 600 ms.
     */
    public void operaDishAnimal(RelativeLayout mRelayout, Context mContext){
    	if(mRelayout.getVisibility() == View.GONE){
    		mRelayout.setVisibility(View.VISIBLE);
    	}
    	Animation  anim = null;
    	if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
    		anim = new TranslateAnimation(0, 400, 0, 0);
    	}else if(mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
    		anim = new TranslateAnimation(-400, 0, 0, 0);
    	}
    	anim.setInterpolator(new AccelerateDecelerateInterpolator());
    	anim.setDuration(600);
    	mRelayout.startAnimation(anim);
    }
}
