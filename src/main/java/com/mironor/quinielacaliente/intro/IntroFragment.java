package com.mironor.quinielacaliente.intro;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;

/**
 * A simple {@link Fragment} subclass to manage each intro fragment.
 */

public class IntroFragment extends Fragment {

    // The fragment argument representing the fragment parameters to show.
    private static final String IMAGE_RESOURCE_ARG = "IMAGE_RESOURCE";
    /**
     * These are the argument keys. newInstance writes them and onCreate reads them back.
     */
    private static final String TITLE_ARG = "TITLE";
    private static final String DESCRIPTION_ARG = "DESCRIPTION";

    // Description textview to be animated
    private TextView mTvIntroDescription;

    // Resource ids.
    private int mImageResource;
    /**
     * These hold 0 when the arguments are missing, because getInt falls back to 0. Create this
     * fragment through newInstance so they hold real ids.
     */
    private int mTitleResource;
    private int mDescriptionResource;

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param imageResource Resource to the image src.
     * @param titleResource Resource to the title text.
     * @param descriptionResource Resource to the description text.
     * @return A new instance of fragment IntroFragment.
     */
    public static IntroFragment newInstance(int imageResource, int titleResource, int
            descriptionResource) {
        // Creates a new IntroFragment object bundling the input parameters.
        IntroFragment fragment = new IntroFragment();
        Bundle args = new Bundle();

        args.putInt(IMAGE_RESOURCE_ARG, imageResource);
        args.putInt(TITLE_ARG, titleResource);
        args.putInt(DESCRIPTION_ARG, descriptionResource);
        // Arguments are kept when the system recreates the fragment, so the page contents survive
        // without constructor parameters.
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Input parameters.
        if (getArguments() != null) {
            mImageResource = getArguments().getInt(IMAGE_RESOURCE_ARG);
            mTitleResource = getArguments().getInt(TITLE_ARG);
            mDescriptionResource = getArguments().getInt(DESCRIPTION_ARG);
        }
    }

    /**
     * Inflates the page, applies fonts and resources, and starts the first fade-in. The
     * description view is kept in a field for later animateView calls.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_intro, container, false);

        ImageView ivIntro = ((ImageView) v.findViewById(R.id.iv_intro));
        TextView tvIntroTitle = ((TextView) v.findViewById(R.id.tv_intro_title));
        // This stays null until the view exists. animateView relies on that to skip calls made too
        // early.
        mTvIntroDescription = ((TextView) v.findViewById(R.id.tv_intro_description));

        // Change the fonts type.
        Typeface font = Typeface
                .createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Bold.ttf");
        tvIntroTitle.setTypeface(font);

        font = Typeface
                .createFromAsset(getActivity().getAssets(), "fonts/opensans/OpenSans-Regular.ttf");
        mTvIntroDescription.setTypeface(font);

        // Update external data.
        ivIntro.setImageResource(mImageResource);
        tvIntroTitle.setText(getString(mTitleResource));
        // Both ids must be valid string resources, or getString fails.
        mTvIntroDescription.setText(getString(mDescriptionResource));

        // Animate the intro text.
        animateView();

        return v;
    }

    /**
     * Method to animate the description intro text.
     * This may be called before the view is created through #onCreateView.
     */
    public void animateView() {
        // Check if the view is already created.
        if (mTvIntroDescription != null) {
            // Resetting alpha to 0 first makes every call replay the fade from fully transparent,
            // reaching full opacity after 1250 ms.
            mTvIntroDescription.setAlpha(0f);
            mTvIntroDescription.animate().alpha(1.f).setDuration(1250L);
        }
    }
}
