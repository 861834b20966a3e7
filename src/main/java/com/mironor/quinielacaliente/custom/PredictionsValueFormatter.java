/*
 * Formats chart values as grouped whole-number percentages, rounding half-even, so 42.6f gives
 * "43%" and 42.5f gives "42%".
 */
package com.mironor.quinielacaliente.custom;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class PredictionsValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public PredictionsValueFormatter() {

        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {

        return mFormat.format(value) + "%";
    }
}
