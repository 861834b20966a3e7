/*
 * Shows the rules from the rules_text string resource in a WebView, inflating a new view each time
 * the fragment's view is created.
 */
package com.mironor.quinielacaliente.rules;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.mironor.quinielacaliente.R;

/**
 * Shows the game rules, the same HTML text the sign-up screen shows in its rules dialog.
 */
public class RulesFragment extends Fragment {

    public static RulesFragment newInstance() {
        return new RulesFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_rules, container, false);
        WebView webRules = (WebView) v.findViewById(R.id.web_rules);
        webRules.setVerticalScrollBarEnabled(false);
        // loadData takes the HTML markup inline rather than a URL, with UTF-8 as its declared
        // encoding.
        webRules.loadData(getString(R.string.rules_text), "text/html", "utf-8");
        return v;
    }
}
