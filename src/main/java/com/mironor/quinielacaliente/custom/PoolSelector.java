/*
 * Match row where the user picks a home win, a draw or an away win. Six click targets, a selector
 * and a jersey for each outcome, call setPrediction while the chooser is enabled. setPrediction
 * notifies the listener, animates the chosen mark, hides the others and stores the pick. The
 * scores stored by setLocalScore and setAwayScore are later compared with that pick in
 * setPredictionResult, so scores should be set before the result is shown. setChooserEnabled
 * switches between picking and a read-only view that either shows or hides the stored pick.
 */
package com.mironor.quinielacaliente.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.mironor.quinielacaliente.R;

public class PoolSelector extends LinearLayout {

    /**
     * Outcome codes shared by setPrediction, getPrediction and the listener. NO_PREDICTION means
     * nothing has been picked and is the starting state.
     */
    public static final int NO_PREDICTION = 0;
    public static final int LOCAL = 1;
    public static final int DRAW = 2;
    public static final int AWAY = 3;

    /**
     * Kept only so setPredictionResult can compare them. They change only through setLocalScore
     * and setAwayScore.
     */
    private int mLocalScore = 0;
    private int mAwayScore = 0;

    /**
     * The last outcome applied by setPrediction. setChooserEnabled and setPredictionResult also
     * read it.
     */
    private int mCurrentPrediction = NO_PREDICTION;
    /**
     * May stay null, because setPrediction checks it before notifying.
     */
    private OnPredictionListener mOnPredictionListener;

    /**
     * Checked by every click handler. While it is false, taps are ignored, but code can still call
     * setPrediction directly.
     */
    private boolean mIsChooserEnabled = true;

    /**
     * Inflates the row into this view and wires every click target at once, so each later lookup
     * by ID finds its child.
     */
    public PoolSelector(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.pool_selector, this);
        setDefaultListeners();
    }

    public PoolSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.pool_selector, this);
        setDefaultListeners();
    }

    /**
     * The jersey image is fetched by team ID and falls back to the draw jersey drawable if loading
     * fails. A null name leaves whatever text the label already holds.
     */
    public void setLocalTeam(int teamJerseyID, String teamName) {
        ImageView imageJerseyLocal = (ImageView) findViewById(R.id.image_jersey_local);
        TextView txtTeamLocal = (TextView) findViewById(R.id.txt_team_local);

        String jerseyUrl = "https://s3.amazonaws.com/quinielac/teams/" + String.valueOf(teamJerseyID) + ".png";
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_jersey_draw).build();
        ImageLoader.getInstance().displayImage(jerseyUrl, imageJerseyLocal, imageOptions);

        if (teamName != null) {
            txtTeamLocal.setText(teamName);
        }
    }

    /**
     * Mirrors setLocalTeam for the away side, with the same fallback image and the same null rule.
     */
    public void setAwayTeam(int teamJerseyID, String teamName) {
        ImageView imageJerseyAway = (ImageView) findViewById(R.id.image_jersey_away);
        TextView txtTeamAway = (TextView) findViewById(R.id.txt_team_away);

        String jerseyUrl = "https://s3.amazonaws.com/quinielac/teams/" + String.valueOf(teamJerseyID) + ".png";
        DisplayImageOptions imageOptions = new DisplayImageOptions.Builder().showImageOnFail(R.drawable.ic_jersey_draw).build();
        ImageLoader.getInstance().displayImage(jerseyUrl, imageJerseyAway, imageOptions);

        if (teamName != null) {
            txtTeamAway.setText(teamName);
        }
    }

    /**
     * INVISIBLE keeps the label's space, so the row keeps its layout when the match stops being
     * live.
     */
    public void setLive(boolean isLive) {
        TextView txtLive = (TextView) findViewById(R.id.txt_live);
        if (isLive) {
            txtLive.setVisibility(VISIBLE);
        } else {
            txtLive.setVisibility(INVISIBLE);
        }
    }

    /**
     * Each outcome has two targets, its selector and its jersey, and the middle jersey counts as
     * the draw. Tapping either target picks the same outcome.
     */
    private void setDefaultListeners() {
        ImageView imageSelectorLocal = (ImageView) findViewById(R.id.image_selector_local);
        ImageView imageSelectorDraw = (ImageView) findViewById(R.id.image_selector_draw);
        ImageView imageSelectorAway = (ImageView) findViewById(R.id.image_selector_away);

        ImageView imageJerseyLocal = (ImageView) findViewById(R.id.image_jersey_local);
        ImageView imageJerseyDraw = (ImageView) findViewById(R.id.image_jersey_draw);
        ImageView imageJerseyAway = (ImageView) findViewById(R.id.image_jersey_away);

        // The enabled flag is read at tap time, not when the listener is set, so later calls to
        // setChooserEnabled take effect without rewiring.
        imageSelectorLocal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooserEnabled) {
                    setPrediction(LOCAL);
                }
            }
        });

        imageSelectorDraw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooserEnabled) {
                    setPrediction(DRAW);
                }
            }
        });

        imageSelectorAway.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooserEnabled) {
                    setPrediction(AWAY);
                }
            }
        });

        imageJerseyLocal.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooserEnabled) {
                    setPrediction(LOCAL);
                }
            }
        });

        imageJerseyDraw.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooserEnabled) {
                    setPrediction(DRAW);
                }
            }
        });

        imageJerseyAway.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mIsChooserEnabled) {
                    setPrediction(AWAY);
                }
            }
        });
    }

    /**
     * Stores the score as well as showing it, because setPredictionResult compares the stored
     * values, not the label text.
     */
    public void setLocalScore(int localScore) {
        TextView txtScoreLocal = (TextView) findViewById(R.id.txt_score_local);
        mLocalScore = localScore;
        txtScoreLocal.setText(String.valueOf(localScore));
    }

    public void setAwayScore(int awayScore) {
        TextView txtScoreAway = (TextView) findViewById(R.id.txt_score_away);
        mAwayScore = awayScore;
        txtScoreAway.setText(String.valueOf(awayScore));
    }

    /**
     * Reuses the label found as txt_vs to show the minute, replacing whatever it held before.
     */
    public void setMinuteText(String minuteText) {
        TextView txtVs = (TextView) findViewById(R.id.txt_vs);
        txtVs.setText(minuteText);
    }

    public void setScoreVisibility(int scoreVisibility) {
        TextView txtScoreLocal = (TextView) findViewById(R.id.txt_score_local);
        TextView txtScoreAway = (TextView) findViewById(R.id.txt_score_away);
        // Only the three View visibility constants are applied. Any other int is ignored, and both
        // scores keep their current visibility.
        if (scoreVisibility == View.VISIBLE || scoreVisibility == View.INVISIBLE || scoreVisibility == View.GONE) {
            txtScoreLocal.setVisibility(scoreVisibility);
            txtScoreAway.setVisibility(scoreVisibility);
        }
    }

    /**
     * The stored pick is never changed here; only what is shown changes. Enabled: selectors, the
     * draw label and the mark of the stored pick are visible. Disabled with isShowingPrediction
     * true: selectors are hidden, while the pick's mark and the draw label stay visible. Disabled
     * with it false: selectors, all marks and the draw label are hidden.
     */
    public void setChooserEnabled(boolean isChooserEnabled, boolean isShowingPrediction) {
        mIsChooserEnabled = isChooserEnabled;

        ImageView imageSelectorLocal = (ImageView) findViewById(R.id.image_selector_local);
        ImageView imageSelectorDraw = (ImageView) findViewById(R.id.image_selector_draw);
        ImageView imageSelectorAway = (ImageView) findViewById(R.id.image_selector_away);

        ImageView imageSelectedLocal = (ImageView) findViewById(R.id.image_selected_local);
        ImageView imageSelectedDraw = (ImageView) findViewById(R.id.image_selected_draw);
        ImageView imageSelectedAway = (ImageView) findViewById(R.id.image_selected_away);

        TextView txtDraw = (TextView) findViewById(R.id.txt_draw);

        // setPrediction does nothing for the unchanged pick, so the marks hidden by an earlier
        // call are restored here; the branch below hides them again when asked.
        imageSelectedLocal.setVisibility(mCurrentPrediction == LOCAL ? View.VISIBLE : View.GONE);
        imageSelectedDraw.setVisibility(mCurrentPrediction == DRAW ? View.VISIBLE : View.GONE);
        imageSelectedAway.setVisibility(mCurrentPrediction == AWAY ? View.VISIBLE : View.GONE);

        // Selectors go INVISIBLE rather than GONE, so the row keeps its widths when switching
        // between picking and read-only.
        if (isChooserEnabled == false) {
            imageSelectorLocal.setVisibility(View.INVISIBLE);
            imageSelectorDraw.setVisibility(View.INVISIBLE);
            imageSelectorAway.setVisibility(View.INVISIBLE);

            // Also hides the draw label, which every other branch shows.
            if (isShowingPrediction == false) {
                imageSelectedLocal.setVisibility(View.GONE);
                imageSelectedDraw.setVisibility(View.GONE);
                imageSelectedAway.setVisibility(View.GONE);
                txtDraw.setVisibility(View.INVISIBLE);
            } else {
                setPrediction(mCurrentPrediction);
                txtDraw.setVisibility(View.VISIBLE);
            }
        } else {
            imageSelectorLocal.setVisibility(View.VISIBLE);
            imageSelectorDraw.setVisibility(View.VISIBLE);
            imageSelectorAway.setVisibility(View.VISIBLE);

            txtDraw.setVisibility(View.VISIBLE);

            setPrediction(mCurrentPrediction);
        }
    }

    public void setOnPredictionListener(OnPredictionListener listener) {
        mOnPredictionListener = listener;
    }

    /**
     * Acts only when the selection differs from the stored one, so repeating the current pick
     * neither replays the animation nor notifies again. The listener runs before the marks and the
     * stored value change, so getPrediction still returns the old pick inside the callback.
     */
    public void setPrediction(int selection) {
        if (selection != mCurrentPrediction) {
            // A fresh animation is loaded for each change and started on the single mark made
            // visible.
            Animation scaleUpAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.scale_up);

            ImageView imageSelectedLocal = (ImageView) findViewById(R.id.image_selected_local);
            ImageView imageSelectedDraw = (ImageView) findViewById(R.id.image_selected_draw);
            ImageView imageSelectedAway = (ImageView) findViewById(R.id.image_selected_away);

            if (mOnPredictionListener != null) {
                mOnPredictionListener.onPredictionChanged(selection);
            }

            // There is no default branch. A value outside the four codes still reaches the
            // listener but leaves both the marks and the stored pick unchanged.
            switch (selection) {
                case LOCAL:
                    imageSelectedLocal.setVisibility(View.VISIBLE);
                    imageSelectedLocal.startAnimation(scaleUpAnimation);
                    imageSelectedDraw.setVisibility(View.GONE);
                    imageSelectedAway.setVisibility(View.GONE);

                    mCurrentPrediction = selection;
                    break;
                case DRAW:
                    imageSelectedLocal.setVisibility(View.GONE);
                    imageSelectedDraw.setVisibility(View.VISIBLE);
                    imageSelectedDraw.startAnimation(scaleUpAnimation);
                    imageSelectedAway.setVisibility(View.GONE);

                    mCurrentPrediction = selection;
                    break;
                case AWAY:
                    imageSelectedLocal.setVisibility(View.GONE);
                    imageSelectedDraw.setVisibility(View.GONE);
                    imageSelectedAway.setVisibility(View.VISIBLE);
                    imageSelectedAway.startAnimation(scaleUpAnimation);

                    mCurrentPrediction = selection;
                    break;
                // Clears every mark without animation, returning the row to its unpicked look.
                case NO_PREDICTION:
                    imageSelectedLocal.setVisibility(View.GONE);
                    imageSelectedDraw.setVisibility(View.GONE);
                    imageSelectedAway.setVisibility(View.GONE);

                    mCurrentPrediction = selection;
                    break;
            }
        }
    }

    /**
     * Example: with a 2-1 score, LOCAL gets the correct icon and DRAW or AWAY the wrong one. At
     * 1-1 only DRAW is correct. NO_PREDICTION is marked wrong whatever the score. Hiding uses
     * GONE, so the icon frees its space.
     */
    public void setPredictionResult(boolean isVisible) {
        ImageView imagePrediction = (ImageView) findViewById(R.id.image_prediction);
        if (isVisible) {
            imagePrediction.setVisibility(View.VISIBLE);
            if (mCurrentPrediction == NO_PREDICTION) {
                imagePrediction.setImageResource(R.drawable.ic_prediction_wrong);
            } else {
                // The three comparisons cover every pair of ints, so one of the two icons is
                // always set once a pick exists.
                if (mLocalScore > mAwayScore) {
                    if (mCurrentPrediction == LOCAL) {
                        imagePrediction.setImageResource(R.drawable.ic_prediction_correct);
                    } else {
                        imagePrediction.setImageResource(R.drawable.ic_prediction_wrong);
                    }
                } else if (mLocalScore == mAwayScore) {
                    if (mCurrentPrediction == DRAW) {
                        imagePrediction.setImageResource(R.drawable.ic_prediction_correct);
                    } else {
                        imagePrediction.setImageResource(R.drawable.ic_prediction_wrong);
                    }
                } else if (mLocalScore < mAwayScore) {
                    if (mCurrentPrediction == AWAY) {
                        imagePrediction.setImageResource(R.drawable.ic_prediction_correct);
                    } else {
                        imagePrediction.setImageResource(R.drawable.ic_prediction_wrong);
                    }
                }
            }
        } else {
            imagePrediction.setVisibility(View.GONE);
        }
    }

    /**
     * Applies the font to the seven labels looked up here, including the team names, the scores
     * and the live label.
     */
    public void setTypeface(Typeface font) {
        TextView txtScoreLocal = (TextView) findViewById(R.id.txt_score_local);
        TextView txtScoreAway = (TextView) findViewById(R.id.txt_score_away);

        TextView txtTeamLocal = (TextView) findViewById(R.id.txt_team_local);
        TextView txtTeamAway = (TextView) findViewById(R.id.txt_team_away);

        TextView txtDraw = (TextView) findViewById(R.id.txt_draw);
        TextView txtVs = (TextView) findViewById(R.id.txt_vs);
        TextView txtLive = (TextView) findViewById(R.id.txt_live);

        txtScoreLocal.setTypeface(font);
        txtScoreAway.setTypeface(font);

        txtTeamLocal.setTypeface(font);
        txtTeamAway.setTypeface(font);

        txtDraw.setTypeface(font);
        txtLive.setTypeface(font);
        txtVs.setTypeface(font);
    }

    public int getPrediction() {
        return mCurrentPrediction;
    }

    /**
     * Multiplies each view's current layout width and height, so calls compound: two calls at 0.5
     * give a quarter of the size. The int cast truncates, so 45 px at 0.9 becomes 40. Sizes are
     * meant to be fixed pixel values from the layout, and the new sizes apply on the next layout
     * pass.
     */
    public void setScale(float scale) {
        ImageView imageJerseyLocal = (ImageView) findViewById(R.id.image_jersey_local);
        ImageView imageJerseyAway = (ImageView) findViewById(R.id.image_jersey_away);

        ImageView imageSelectorLocal = (ImageView) findViewById(R.id.image_selector_local);
        ImageView imageSelectorDraw = (ImageView) findViewById(R.id.image_selector_draw);
        ImageView imageSelectorAway = (ImageView) findViewById(R.id.image_selector_away);

        ImageView imageSelectedLocal = (ImageView) findViewById(R.id.image_selected_local);
        ImageView imageSelectedDraw = (ImageView) findViewById(R.id.image_selected_draw);
        ImageView imageSelectedAway = (ImageView) findViewById(R.id.image_selected_away);

        // Example: a 60x60 jersey at scale 1.5 becomes 90x90.
        imageJerseyLocal.getLayoutParams().width = (int) (imageJerseyLocal.getLayoutParams().width * scale);
        imageJerseyLocal.getLayoutParams().height = (int) (imageJerseyLocal.getLayoutParams().height * scale);

        imageJerseyAway.getLayoutParams().width = (int) (imageJerseyAway.getLayoutParams().width * scale);
        imageJerseyAway.getLayoutParams().height = (int) (imageJerseyAway.getLayoutParams().height * scale);

        imageSelectorDraw.getLayoutParams().width = (int) (imageSelectorDraw.getLayoutParams().width * scale);
        imageSelectorDraw.getLayoutParams().height = (int) (imageSelectorDraw.getLayoutParams().height * scale);

        imageSelectorLocal.getLayoutParams().width = (int) (imageSelectorLocal.getLayoutParams().width * scale);
        imageSelectorLocal.getLayoutParams().height = (int) (imageSelectorLocal.getLayoutParams().height * scale);

        imageSelectorAway.getLayoutParams().width = (int) (imageSelectorAway.getLayoutParams().width * scale);
        imageSelectorAway.getLayoutParams().height = (int) (imageSelectorAway.getLayoutParams().height * scale);

        imageSelectedLocal.getLayoutParams().width = (int) (imageSelectedLocal.getLayoutParams().width * scale);
        imageSelectedLocal.getLayoutParams().height = (int) (imageSelectedLocal.getLayoutParams().height * scale);

        imageSelectedDraw.getLayoutParams().width = (int) (imageSelectedDraw.getLayoutParams().width * scale);
        imageSelectedDraw.getLayoutParams().height = (int) (imageSelectedDraw.getLayoutParams().height * scale);

        imageSelectedAway.getLayoutParams().width = (int) (imageSelectedAway.getLayoutParams().width * scale);
        imageSelectedAway.getLayoutParams().height = (int) (imageSelectedAway.getLayoutParams().height * scale);
    }

    /**
     * Called from setPrediction with the new code before the selector stores it, whether the
     * change came from a tap or from code.
     */
    public interface OnPredictionListener {
        public void onPredictionChanged(int newSelection);
    }
}
