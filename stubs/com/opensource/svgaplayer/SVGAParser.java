// Stand-in for the SVGA animation player (not served here). The .svga files of this app are a
// small JSON form, not the vendor's binary format:
//
//     {"frames": N, "fps": F}
//
// N frames (N >= 1) played at F frames per second (F >= 1; 20 when absent). Assets are read from
// the app's assets folder by name; URLs are fetched over HTTP(S).
package com.opensource.svgaplayer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/** Parses on a background thread and reports to the ParseCompletion on the main thread. */
public class SVGAParser {

    public interface ParseCompletion {
        void onComplete(SVGAVideoEntity videoItem);

        void onError();
    }

    private interface Source {
        InputStream open() throws IOException;
    }

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());

    public SVGAParser(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void decodeFromAssets(final String name, ParseCompletion completion) {
        decode(() -> context.getAssets().open(name), completion);
    }

    public void decodeFromURL(final URL url, ParseCompletion completion) {
        decode(url::openStream, completion);
    }

    private void decode(final Source source, final ParseCompletion completion) {
        new Thread(() -> {
            SVGAVideoEntity entity = null;
            try (InputStream in = source.open()) {
                entity = parse(in);
            } catch (Exception e) {
                e.printStackTrace();
            }
            final SVGAVideoEntity result = entity;
            main.post(() -> {
                if (result != null) {
                    completion.onComplete(result);
                } else {
                    completion.onError();
                }
            });
        }, "svga-parse").start();
    }

    static SVGAVideoEntity parse(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        JSONObject json = new JSONObject(out.toString("UTF-8"));
        int frames = json.getInt("frames");
        int fps = json.optInt("fps", 20);
        if (frames < 1 || fps < 1) {
            throw new IllegalArgumentException("frames and fps must be positive");
        }
        return new SVGAVideoEntity(frames, fps);
    }
}
