/*
 * Formats chart values as whole numbers with thousands grouping in the default locale, so 1234.6f
 * shows as "1,235" in English locales.
 */
package com.mironor.quinielacaliente.custom;

import com.github.mikephil.charting.utils.ValueFormatter;

import java.text.DecimalFormat;

public class CorrectValueFormatter implements ValueFormatter {

    private DecimalFormat mFormat;

    public CorrectValueFormatter() {

        mFormat = new DecimalFormat("###,###,###,##0");
    }

    @Override
    public String getFormattedValue(float value) {

        return mFormat.format(value);
    }
}
