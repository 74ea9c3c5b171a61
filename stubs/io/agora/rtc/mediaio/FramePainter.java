// Stand-in for the Agora RTC SDK (not served here): draws I420/NV21 frames on a Canvas for the views below.
package io.agora.rtc.mediaio;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.YuvImage;

import java.io.ByteArrayOutputStream;

class FramePainter {

    /** Decodes the frame and draws it centre-cropped over the whole canvas. */
    static void draw(Canvas canvas, byte[] data, int format, int width, int height, int rotation) {
        byte[] nv21 = format == MediaIO.PixelFormat.I420.intValue() ? i420ToNv21(data, width, height) : data;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new YuvImage(nv21, ImageFormat.NV21, width, height, null).compressToJpeg(new Rect(0, 0, width, height), 80, out);
        Bitmap frame = BitmapFactory.decodeByteArray(out.toByteArray(), 0, out.size());
        if (frame == null) {
            return;
        }
        boolean turned = rotation % 180 != 0;
        float fw = turned ? height : width;
        float fh = turned ? width : height;
        float scale = Math.max(canvas.getWidth() / fw, canvas.getHeight() / fh);
        Matrix m = new Matrix();
        m.postTranslate(-width / 2f, -height / 2f);
        m.postRotate(rotation);
        m.postScale(scale, scale);
        m.postTranslate(canvas.getWidth() / 2f, canvas.getHeight() / 2f);
        canvas.drawColor(Color.BLACK);
        canvas.drawBitmap(frame, m, null);
        frame.recycle();
    }

    private static byte[] i420ToNv21(byte[] i420, int width, int height) {
        int ySize = width * height;
        int quarter = ySize / 4;
        byte[] nv21 = new byte[ySize + 2 * quarter];
        System.arraycopy(i420, 0, nv21, 0, ySize);
        for (int i = 0; i < quarter; i++) {
            nv21[ySize + 2 * i] = i420[ySize + quarter + i];
            nv21[ySize + 2 * i + 1] = i420[ySize + i];
        }
        return nv21;
    }
}
