/*
 * Opens the Rules section of the main screen and checks the HTML its WebView was last loaded with:
 * the rules string resource, which must include the one-point-per-hit sentence.
 */
package com.mironor.quinielacaliente.rules;

import android.webkit.WebView;

import com.mironor.quinielacaliente.JobTest;
import com.mironor.quinielacaliente.MainActivity;
import com.mironor.quinielacaliente.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowWebView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RulesJobTest extends JobTest {

    /** Job 16: the Rules section shows the rules text. */
    @Test
    public void rulesSectionShowsRules() throws Exception {
        signIn("Ana#Lopez#Diaz", "ana@example.com");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        openSection(activity, MainActivity.RULES);

        // The last data loaded into the WebView, with its MIME type, taken from its shadow and not
        // from a rendered page.
        ShadowWebView.LoadData page = shadowOf((WebView) activity.findViewById(R.id.web_rules)).getLastLoadData();
        assertEquals(activity.getString(R.string.rules_text), page.data);
        assertTrue(page.data.contains("Cada acierto vale un punto."));
        assertEquals("text/html", page.mimeType);
    }
}
