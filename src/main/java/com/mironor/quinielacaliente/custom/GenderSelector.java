/*
 * Two-choice gender picker built from an inflated layout. Tapping either image goes through
 * setGender, which shows that side's selection mark, hides the other's and records the choice. The
 * recorded value starts as NONE and can be read either as an int constant or as a one-letter code.
 * Both constructors inflate the layout and wire the listeners before returning, so the child views
 * exist before any setter runs.
 */
package com.mironor.quinielacaliente.custom;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mironor.quinielacaliente.R;

public class GenderSelector extends LinearLayout {

    public static final int NONE = 0;
    public static final int MALE = 1;
    public static final int FEMALE = 2;

    /**
     * Only setMale and setFemale change this, and setGender has no path back to NONE.
     */
    private int mCurrentGender = NONE;

    public GenderSelector(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.gender_selector, this);
        setDefaultListeners();
    }

    public GenderSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.gender_selector, this);
        setDefaultListeners();
    }

    /**
     * Looks the mark views up on every call instead of caching them. Each call leaves exactly one
     * mark visible, and INVISIBLE keeps the other mark's space in the layout.
     */
    public void setMale() {
        ImageView imageSelectorMale = (ImageView) findViewById(R.id.image_selector_male);
        ImageView imageSelectorFemale = (ImageView) findViewById(R.id.image_selector_female);

        mCurrentGender = MALE;
        imageSelectorMale.setVisibility(View.VISIBLE);
        imageSelectorFemale.setVisibility(View.INVISIBLE);
    }

    public void setFemale() {
        ImageView imageSelectorMale = (ImageView) findViewById(R.id.image_selector_male);
        ImageView imageSelectorFemale = (ImageView) findViewById(R.id.image_selector_female);

        mCurrentGender = FEMALE;
        imageSelectorMale.setVisibility(View.INVISIBLE);
        imageSelectorFemale.setVisibility(View.VISIBLE);
    }

    private void setDefaultListeners() {
        ImageView imageMale = (ImageView) findViewById(R.id.image_male);
        ImageView imageFemale = (ImageView) findViewById(R.id.image_female);

        imageMale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(MALE);
            }
        });

        imageFemale.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setGender(FEMALE);
            }
        });
    }

    /**
     * Values other than MALE and FEMALE, NONE included, are ignored and leave both the marks and
     * the stored choice as they were.
     */
    public void setGender(int gender) {
        if (gender == MALE) {
            setMale();
        } else if (gender == FEMALE) {
            setFemale();
        }
    }

    public void setTypeface(Typeface font) {
        TextView txtMale = (TextView) findViewById(R.id.txt_male);
        TextView txtFemale = (TextView) findViewById(R.id.txt_female);

        txtMale.setTypeface(font);
        txtFemale.setTypeface(font);
    }

    public int getGender() {
        return mCurrentGender;
    }

    /**
     * Returns "m" or "f" for the two choices, and an empty string while nothing has been picked.
     */
    public String getGenderCode() {
        String genderCode = "";
        if (mCurrentGender == MALE) {
            genderCode = "m";
        } else if (mCurrentGender == FEMALE) {
            genderCode = "f";
        }
        return genderCode;
    }

}
