/*
 * Shows a cancelable dialog with a message in a light font and three circles that pulse in turn
 * while it is up. The constructor inflates the layout and keeps the message and circle views. show
 * builds six scale animations and a chain of handler posts that grow each circle in order, and the
 * end of each grow starts the shrink of the same circle. The handler's queue is the only state
 * that show and dismiss share: show empties it before the first cycle, and dismiss empties it so
 * that no pending post restarts the circles.
 */
package com.mironor.quinielacaliente.custom;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;

public class ProgressDialog extends Dialog {

    /**
     * Set in the constructor and written by setMessage, so a message can be set before or after
     * show.
     */
    private TextView mTxtMessage;
    /**
     * Rebuilt on each show. Its last step posts this field again, which keeps the cycle going
     * until the handler queue is cleared.
     */
    private Runnable mCycleRunnable;
    private Handler mHandler = new Handler();
    private ImageView mImageCircle1, mImageCircle2, mImageCircle3;

    public ProgressDialog(Context context) {
        super(context, R.style.ProgressDialog);

        // Touching outside does not close the dialog, but setCancelable(true) still lets the back
        // key cancel it.
        setCanceledOnTouchOutside(false);
        setTitle(null);
        setCancelable(true);
        // No parent is given here; setContentView below attaches the inflated view.
        View dialog = getLayoutInflater().inflate(R.layout.dialog_progress, null);
        mTxtMessage = (TextView) dialog.findViewById(R.id.txt_message);
        mImageCircle1 = (ImageView) dialog.findViewById(R.id.image_circle_1);
        mImageCircle2 = (ImageView) dialog.findViewById(R.id.image_circle_2);
        mImageCircle3 = (ImageView) dialog.findViewById(R.id.image_circle_3);
        // createFromAsset throws if this asset path is missing, so the font must ship in the app's
        // assets or construction fails.
        Typeface font = Typeface.createFromAsset(context.getAssets(), "fonts/opensans/OpenSans-Light.ttf");
        mTxtMessage.setTypeface(font);
        setContentView(dialog);
    }

    /**
     * The one-argument constructor runs first, so mTxtMessage exists when setMessage is called.
     */
    public ProgressDialog(Context context, String message) {
        this(context);
        setMessage(message);
    }

    /**
     * Set a message for the dialog, this appears near to progress bar
     *
     * @param message Message text
     */
    public void setMessage(String message) {
        mTxtMessage.setText(message);
    }

    @Override
    public void show() {
        super.show();

        // Each circle gets its own grow and shrink instances because each grow's listener starts
        // the shrink on one fixed circle, and a shared instance could carry only one listener.
        final Animation scaleProgressUp1 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_progress_up);
        final Animation scaleProgressDown1 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_progress_down);
        final Animation scaleProgressUp2 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_progress_up);
        final Animation scaleProgressDown2 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_progress_down);
        final Animation scaleProgressUp3 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_progress_up);
        final Animation scaleProgressDown3 = AnimationUtils.loadAnimation(getContext(), R.anim.scale_progress_down);

        // When circle 1 finishes growing it starts shrinking, and the listeners for circles 2 and
        // 3 do the same for their own circles. The start and repeat callbacks do nothing.
        scaleProgressUp1.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageCircle1.startAnimation(scaleProgressDown1);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleProgressUp2.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageCircle2.startAnimation(scaleProgressDown2);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        scaleProgressUp3.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mImageCircle3.startAnimation(scaleProgressDown3);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });

        // Animates the three circles one after another, then starts over
        mCycleRunnable = new Runnable() {
            @Override
            public void run() {
                // One cycle runs like this: circle 1 grows at 0 ms, circle 2 at 300 ms and circle
                // 3 at 600 ms. The next cycle starts 800 ms after that, at 1400 ms.
                mImageCircle1.startAnimation(scaleProgressUp1);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mImageCircle2.startAnimation(scaleProgressUp2);
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mImageCircle3.startAnimation(scaleProgressUp3);
                                mHandler.postDelayed(mCycleRunnable, 800);
                            }
                        }, 300);
                    }
                }, 300);
            }
        };
        // The first cycle starts at once, after any cycle of an earlier show is dropped. The
        // handler binds to the Looper of the thread that built the dialog, such as the UI thread.
        mHandler.removeCallbacksAndMessages(null);
        mCycleRunnable.run();
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Cancelling dismisses too, so the cycle stops either way; the next show starts it again.
        mHandler.removeCallbacksAndMessages(null);
    }


}
