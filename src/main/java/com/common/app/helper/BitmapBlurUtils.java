/*
 * Blurs a bitmap with RenderScript's intrinsic Gaussian blur after shrinking it to an eighth of
 * its size, so the same radius spreads over a larger share of the image. Returns the small blurred
 * bitmap, not one at the input size.
 */
package com.common.app.helper;

import android.content.Context;
import android.graphics.Bitmap;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;

import base.util.log.Logger2;

public class BitmapBlurUtils {

    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        Logger2.debug("blur origin size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        //Scale down to 1/8 before blurring
        bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * 0.125f), Math.round(bitmap.getHeight() * 0.125f), false);
        RenderScript renderScript = RenderScript.create(context);
        Logger2.debug("blur scale size:" + bitmap.getWidth() + "*" + bitmap.getHeight());
        Allocation blurInput = Allocation.createFromBitmap(renderScript, bitmap);
        Allocation blurOutput = Allocation.createTyped(renderScript, blurInput.getType());
        // U8_4 matches four 8-bit channels per pixel; ScriptIntrinsicBlur accepts radii above 0 up
        // to 25.
        ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
        blurScript.setInput(blurInput);
        //Set the blur radius
        blurScript.setRadius(radius);
        //Start the ScriptIntrinisicBlur
        blurScript.forEach(blurOutput);
        //Copy the output to the blurred bitmap
        blurOutput.copyTo(bitmap);
        // Frees the RenderScript context once the blurred pixels are copied back into the bitmap.
        renderScript.destroy();
        return bitmap;
    }
}
