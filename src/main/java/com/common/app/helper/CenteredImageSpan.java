/*
 * Image span that draws its drawable centred vertically on the text line rather than on the
 * baseline.
 */
package com.common.app.helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class CenteredImageSpan extends ImageSpan {

    public CenteredImageSpan(Context context, int resourceId) {
        super(context, resourceId);
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getDrawable();
        Paint.FontMetricsInt fontMetricsInt = paint.getFontMetricsInt();
        // The line middle is y plus half of ascent plus descent, minus half the drawable height; y
        // 40, ascent -30, descent 8 give 29, so a 20-pixel drawable starts at 19.
        int translationY = ((int) ((y + fontMetricsInt.descent + y + fontMetricsInt.ascent) / 2)) - (b.getBounds().bottom / 2);
        canvas.save();
        canvas.translate(x, translationY);
        b.draw(canvas);
        canvas.restore();
    }
}
