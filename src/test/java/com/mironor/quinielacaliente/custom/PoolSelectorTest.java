/*
 * Checks the mark PoolSelector shows for a pick and when its chooser images are visible.
 * assertMark builds a new selector for each case, sets the pick and both scores, switches the
 * result display on and compares the drawable resource of image_prediction. The second part checks
 * that switching the result off hides that view, and that a draw pick shows again after the
 * chooser is disabled and then re-enabled.
 */
package com.mironor.quinielacaliente.custom;

import android.view.View;
import android.widget.ImageView;

import com.mironor.quinielacaliente.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PoolSelectorTest {

    /** Rule: a pick is graded correct only when it matches the result; no pick is wrong. */
    @Test
    public void picksGradedAgainstResults() {
        int correct = R.drawable.ic_prediction_correct;
        int wrong = R.drawable.ic_prediction_wrong;
        // Results by score: 1-1 is a draw, 2-1 a home win and 0-2 an away win. The 0-0 case with a
        // home pick shows that a goalless draw still needs the draw pick.
        assertMark(PoolSelector.NO_PREDICTION, 1, 1, wrong);
        assertMark(PoolSelector.LOCAL, 2, 1, correct);
        assertMark(PoolSelector.DRAW, 2, 1, wrong);
        assertMark(PoolSelector.DRAW, 1, 1, correct);
        assertMark(PoolSelector.LOCAL, 0, 0, wrong);
        assertMark(PoolSelector.AWAY, 0, 2, correct);
        assertMark(PoolSelector.LOCAL, 0, 2, wrong);

        // With setPredictionResult(false) the mark is GONE, not just invisible.
        PoolSelector selector = new PoolSelector(RuntimeEnvironment.getApplication());
        selector.setPredictionResult(false);
        assertEquals(View.GONE, selector.findViewById(R.id.image_prediction).getVisibility());

        // A pick hidden with the chooser shows again when the chooser shows it.
        selector.setPrediction(PoolSelector.DRAW);
        // The draw image is visible after setChooserEnabled(true, true) and after
        // setChooserEnabled(false, true), each following a (false, false) call.
        selector.setChooserEnabled(false, false);
        selector.setChooserEnabled(true, true);
        assertEquals(View.VISIBLE, selector.findViewById(R.id.image_selected_draw).getVisibility());
        selector.setChooserEnabled(false, false);
        selector.setChooserEnabled(false, true);
        assertEquals(View.VISIBLE, selector.findViewById(R.id.image_selected_draw).getVisibility());
    }

    private static void assertMark(int prediction, int home, int away, int drawable) {
        PoolSelector selector = new PoolSelector(RuntimeEnvironment.getApplication());
        selector.setPrediction(prediction);
        selector.setLocalScore(home);
        selector.setAwayScore(away);
        selector.setPredictionResult(true);
        ImageView mark = (ImageView) selector.findViewById(R.id.image_prediction);
        assertEquals(View.VISIBLE, mark.getVisibility());
        // getCreatedFromResId gives the resource id the drawable was loaded from; this tells a
        // correct mark from a wrong one.
        assertEquals(drawable, shadowOf(mark.getDrawable()).getCreatedFromResId());
    }
}
