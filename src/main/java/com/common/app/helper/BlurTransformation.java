/*
 * Glide transformation that blurs each loaded bitmap through BitmapBlurUtils with radius 4.
 */
package com.common.app.helper;

import android.content.Context;
import android.graphics.Bitmap;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;

public class BlurTransformation extends BitmapTransformation {

	/**
	 * Held weakly so a queued request does not keep a screen alive; once cleared, transform
	 * returns the bitmap unblurred.
	 */
	private WeakReference<Context> contextRef;

	public BlurTransformation(Context context) {
		contextRef = new WeakReference<>(context);
	}

	@Override
	public void updateDiskCacheKey(MessageDigest messageDigest) {

	}

	@Override
	protected Bitmap transform(BitmapPool pool, Bitmap bmp, int outWidth, int outHeight) {
		if (contextRef != null && contextRef.get() != null) {
			int bitmapRadius = 4;
			// The result is one eighth of the decoded size, not outWidth by outHeight.
			bmp = BitmapBlurUtils.blurBitmap(contextRef.get(), bmp, bitmapRadius);
			return bmp;
		}
		return bmp;
	}
}
