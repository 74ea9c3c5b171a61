// Stand-in for the app's OSS upload library (not served here). Instead of the cloud bucket it sends
// each file to the backend stand-in: HTTP PUT of the raw bytes to <base>oss/<objectName>, where
// <base> is the JVM system property "app.base_url" (e.g. "http://127.0.0.1:PORT/"); the server
// answers 200 with {"url":"..."} and that URL is reported. Without the property the task fails.
package com.xfht.aliyunoss;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.UUID;

/**
 * Uploads one or more local files (paths or content:// URIs) one after another on a background
 * thread and reports to the listener on the main thread.
 */
public class OssUploadTask {
    public static final String BASE_URL_PROPERTY = "app.base_url";

    private final Context context;
    private final List<String> paths;
    private final Handler main = new Handler(Looper.getMainLooper());
    private String uuid = "";
    private boolean overwrite;
    private boolean multiple;
    private OssUploadListener listener;

    public OssUploadTask(Context context, String path) {
        this(context, Collections.singletonList(path));
    }

    public OssUploadTask(Context context, List<String> paths) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.paths = new ArrayList<>(paths);
    }

    /** The user the objects are named after. */
    public void setUuid(String uuid) {
        this.uuid = uuid == null ? "" : uuid;
    }

    /** With overwrite the object is named after the user and the file, so a repeat replaces it. */
    public void setOverwrite(boolean overwrite) {
        this.overwrite = overwrite;
    }

    /** Marks a batch of several files; every given file is uploaded either way. */
    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public void setListener(OssUploadListener listener) {
        this.listener = listener;
    }

    public void start() {
        new Thread(this::upload, "oss-upload").start();
    }

    private void upload() {
        String base = System.getProperty(BASE_URL_PROPERTY);
        LinkedList<String> urls = new LinkedList<>();
        try {
            if (base == null || base.isEmpty() || paths.isEmpty()) {
                throw new IOException("no upload server or no file");
            }
            if (!base.endsWith("/")) {
                base += "/";
            }
            List<byte[]> contents = new ArrayList<>();
            long total = 0;
            for (String path : paths) {
                byte[] data = read(path);
                contents.add(data);
                total += data.length;
            }
            long sent = 0;
            for (int i = 0; i < paths.size(); i++) {
                String url = base + "oss/" + URLEncoder.encode(objectName(paths.get(i)), "UTF-8");
                urls.add(put(url, contents.get(i), sent, total));
                sent += contents.get(i).length;
            }
        } catch (Exception e) {
            e.printStackTrace();
            main.post(() -> {
                if (listener != null) listener.onFailure();
            });
            return;
        }
        main.post(() -> {
            if (listener != null) listener.onSuccess(urls);
        });
    }

    private String put(String target, byte[] data, long sentBefore, long total) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(target).openConnection();
        try {
            connection.setRequestMethod("PUT");
            connection.setDoOutput(true);
            connection.setFixedLengthStreamingMode(data.length);
            connection.setRequestProperty("Content-Type", "application/octet-stream");
            try (OutputStream out = connection.getOutputStream()) {
                int chunk = 64 * 1024;
                for (int off = 0; off < data.length; off += chunk) {
                    int n = Math.min(chunk, data.length - off);
                    out.write(data, off, n);
                    final long done = sentBefore + off + n;
                    main.post(() -> {
                        if (listener != null) listener.onProgress(done, total);
                    });
                }
            }
            if (connection.getResponseCode() != 200) {
                throw new IOException("upload answered " + connection.getResponseCode());
            }
            try (InputStream in = connection.getInputStream()) {
                return new JSONObject(new String(readAll(in), "UTF-8")).getString("url");
            }
        } finally {
            connection.disconnect();
        }
    }

    private String objectName(String path) {
        String name = Uri.parse(path).getLastPathSegment();
        if (name == null) {
            name = "file";
        }
        int dot = name.lastIndexOf('.');
        String ext = dot >= 0 ? name.substring(dot) : "";
        String user = uuid.isEmpty() ? "anonymous" : uuid;
        return overwrite ? user + "_" + name : user + "_" + UUID.randomUUID() + ext;
    }

    private byte[] read(String path) throws IOException {
        InputStream in = path.startsWith("content:") || path.startsWith("file:")
                ? context.getContentResolver().openInputStream(Uri.parse(path))
                : new FileInputStream(new File(path));
        if (in == null) {
            throw new IOException("cannot open " + path);
        }
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
