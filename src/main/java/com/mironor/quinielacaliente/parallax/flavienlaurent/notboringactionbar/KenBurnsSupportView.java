package com.mironor.quinielacaliente.parallax.flavienlaurent.notboringactionbar;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.Random;

/**
 * Header picture with the "Ken Burns" effect: two stacked images take turns, the next one fading
 * in over the other while it slowly zooms and pans. The images are set through setResourceIds or
 * straight into mImageViews.
 */
public class KenBurnsSupportView extends FrameLayout {

    private static final int SWAP_MS = 10000;
    private static final int FADE_MS = 1000;
    private static final float MAX_SCALE = 1.3f;

    public ImageView[] mImageViews = new ImageView[2];
    private int mActiveIndex = mImageViews.length - 1;
    private Handler mHandler = new Handler();
    private Random mRandom = new Random();
    private Runnable mSwapRunnable = new Runnable() {
        @Override
        public void run() {
            swapImage();
            mHandler.postDelayed(this, SWAP_MS);
        }
    };

    public KenBurnsSupportView(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < mImageViews.length; i++) {
            mImageViews[i] = new ImageView(context);
            mImageViews[i].setScaleType(ImageView.ScaleType.CENTER_CROP);
            addView(mImageViews[i], new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    public void setResourceIds(int... resourceIds) {
        for (int i = 0; i < mImageViews.length && i < resourceIds.length; i++) {
            mImageViews[i].setImageResource(resourceIds[i]);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mHandler.post(mSwapRunnable);
    }

    @Override
    protected void onDetachedFromWindow() {
        mHandler.removeCallbacks(mSwapRunnable);
        super.onDetachedFromWindow();
    }

    /**
     * Brings the next image to the front, fades it in and moves it from one random zoom and offset
     * to another. The move outlasts the swap period so the image is still moving under the next
     * fade.
     */
    private void swapImage() {
        mActiveIndex = (mActiveIndex + 1) % mImageViews.length;
        ImageView image = mImageViews[mActiveIndex];
        image.bringToFront();
        image.setAlpha(0f);
        float scale = randomScale();
        image.setScaleX(scale);
        image.setScaleY(scale);
        image.setTranslationX(randomOffset(getWidth(), scale));
        image.setTranslationY(randomOffset(getHeight(), scale));
        image.animate().alpha(1f).setDuration(FADE_MS).start();
        scale = randomScale();
        image.animate().scaleX(scale).scaleY(scale)
                .translationX(randomOffset(getWidth(), scale))
                .translationY(randomOffset(getHeight(), scale))
                .setDuration(SWAP_MS + FADE_MS).start();
    }

    private float randomScale() {
        return 1f + mRandom.nextFloat() * (MAX_SCALE - 1f);
    }

    /**
     * Returns an offset that keeps the zoomed image covering the view: at most half the size the
     * zoom adds on each side.
     */
    private float randomOffset(int size, float scale) {
        return (mRandom.nextFloat() - 0.5f) * size * (scale - 1f);
    }
}
