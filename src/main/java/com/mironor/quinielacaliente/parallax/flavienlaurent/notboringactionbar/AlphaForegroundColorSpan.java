package com.mironor.quinielacaliente.parallax.flavienlaurent.notboringactionbar;

import android.graphics.Color;
import android.text.TextPaint;
import android.text.style.ForegroundColorSpan;

/**
 * Text colour span whose opacity can change, used to fade the title in as the header collapses.
 * The alpha, from 0 to 1, scales the colour's own alpha.
 */
public class AlphaForegroundColorSpan extends ForegroundColorSpan {

    private float mAlpha = 1f;

    public AlphaForegroundColorSpan(int color) {
        super(color);
    }

    public void setAlpha(float alpha) {
        mAlpha = alpha;
    }

    @Override
    public int getForegroundColor() {
        int color = super.getForegroundColor();
        return Color.argb((int) (Color.alpha(color) * mAlpha), Color.red(color), Color.green(color), Color.blue(color));
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setColor(getForegroundColor());
    }
}
