// Stand-in for the FaceUnity beauty SDK (not served here). No face tracking or GPU effects: it keeps
// the beauty settings (saved across runs) and applies whitening, ruddiness and smoothing to the
// NV21 camera frames handed to onDrawFrame; the camera texture is passed through unchanged.
package com.faceunity;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Built with {@link Builder}; lives on the GL thread between onSurfaceCreated and
 * onSurfaceDestroyed. Settings are shared by every instance and kept in SharedPreferences.
 */
public class FURenderer {
    /** Nanoseconds in a millisecond, for turning SurfaceTexture timestamps into ms. */
    public static final long NANOS_PER_MILLI = 1_000_000L;

    private static final String PREFS = "faceunity_beauty";
    private static SharedPreferences prefs;
    private static float colorLevel = 0.3f;
    private static float redLevel = 0.3f;
    private static float blurLevel = 0.5f;

    private final int maxFaces;
    private final boolean createEGLContext;
    private final boolean needReadBackImage;
    private final int inputTextureType;
    private int cameraFacing;
    private int cameraOrientation;
    private boolean created;

    /** Loads the saved beauty settings; called once when the app starts. */
    public static void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        colorLevel = prefs.getFloat("color", colorLevel);
        redLevel = prefs.getFloat("red", redLevel);
        blurLevel = prefs.getFloat("blur", blurLevel);
    }

    private FURenderer(Builder builder) {
        if (prefs == null) {
            init(builder.context);
        }
        maxFaces = builder.maxFaces;
        createEGLContext = builder.createEGLContext;
        needReadBackImage = builder.needReadBackImage;
        inputTextureType = builder.inputTextureType;
    }

    public static class Builder {
        private final Context context;
        private int maxFaces = 1;
        private boolean createEGLContext;
        private boolean needReadBackImage;
        private int inputTextureType;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder maxFaces(int maxFaces) {
            this.maxFaces = maxFaces;
            return this;
        }

        public Builder createEGLContext(boolean createEGLContext) {
            this.createEGLContext = createEGLContext;
            return this;
        }

        public Builder needReadBackImage(boolean needReadBackImage) {
            this.needReadBackImage = needReadBackImage;
            return this;
        }

        /** 0: 2D texture, 1: external OES camera texture. */
        public Builder inputTextureType(int inputTextureType) {
            this.inputTextureType = inputTextureType;
            return this;
        }

        public FURenderer build() {
            return new FURenderer(this);
        }
    }

    public void onSurfaceCreated() {
        created = true;
    }

    public void onSurfaceDestroyed() {
        created = false;
    }

    public void onCameraChange(int cameraFacing, int cameraOrientation) {
        this.cameraFacing = cameraFacing;
        this.cameraOrientation = cameraOrientation;
    }

    /** Applies the beauty settings to the NV21 image in place; returns the texture to draw. */
    public int onDrawFrame(byte[] image, int textureId, int width, int height) {
        if (image != null && image.length >= width * height * 3 / 2) {
            applyBeauty(image, width, height);
        }
        return textureId;
    }

    /** Same, leaving the input alone and writing the processed image to readBack. */
    public int onDrawFrame(byte[] image, int textureId, int width, int height, byte[] readBack, int readBackWidth, int readBackHeight) {
        if (image == null || readBack == null || readBack.length < image.length) {
            return textureId;
        }
        System.arraycopy(image, 0, readBack, 0, image.length);
        return onDrawFrame(readBack, textureId, readBackWidth, readBackHeight);
    }

    public static float getColorLevel() {
        return colorLevel;
    }

    public static float getRedLevel() {
        return redLevel;
    }

    public static float getBlurLevel() {
        return blurLevel;
    }

    /** Whitening, 0..1. */
    public void setColorLevel(float level) {
        colorLevel = save("color", level);
    }

    /** Ruddiness, 0..1. */
    public void setRedLevel(float level) {
        redLevel = save("red", level);
    }

    /** Skin smoothing, 0..1. */
    public void setBlurLevel(float level) {
        blurLevel = save("blur", level);
    }

    private static float save(String key, float level) {
        float value = Math.max(0f, Math.min(1f, level));
        if (prefs != null) {
            prefs.edit().putFloat(key, value).apply();
        }
        return value;
    }

    private static void applyBeauty(byte[] nv21, int width, int height) {
        int ySize = width * height;
        float smooth = blurLevel * 0.5f;
        float lift = colorLevel * 0.35f;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int prev = nv21[row] & 0xff;
            for (int x = 0; x < width; x++) {
                int i = row + x;
                int v = nv21[i] & 0xff;
                int next = x + 1 < width ? nv21[i + 1] & 0xff : v;
                float s = v + smooth * ((prev + next) / 2f - v);
                prev = v;
                nv21[i] = (byte) Math.min(255, (int) (s + (255 - s) * lift));
            }
        }
        // NV21 chroma is V,U interleaved; raising V warms the skin tones.
        int red = (int) (redLevel * 12);
        for (int i = ySize; i + 1 < ySize + ySize / 2; i += 2) {
            nv21[i] = (byte) Math.min(255, (nv21[i] & 0xff) + red);
        }
    }
}
