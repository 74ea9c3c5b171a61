// Stand-in for the video scanning library (not served here): finds the videos on the device's
// storage through MediaStore, or by walking external storage when MediaStore lists none. With no
// videos it answers one empty folder of all videos.
package lib.media.scan.video;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import com.sheng.wang.media.model.FileBean;
import com.sheng.wang.media.model.MediaFolder;

import lib.media.scan.video.callback.ScanCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/** Scans on a background thread; videos are grouped by their folder. */
public class VideoScanner {
    private static final String[] EXTENSIONS = {".mp4", ".3gp", ".mkv", ".webm", ".mov"};

    private final Context context;
    private final ScanCallback callback;

    public VideoScanner(Context context, ScanCallback callback) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.callback = callback;
    }

    public void start() {
        new Thread(() -> {
            List<MediaFolder> folders = null;
            try {
                Map<String, MediaFolder> byFolder = new LinkedHashMap<>();
                queryMediaStore(byFolder);
                if (byFolder.isEmpty()) {
                    walk(Environment.getExternalStorageDirectory(), byFolder, 0);
                }
                folders = new ArrayList<>(byFolder.values());
                if (folders.isEmpty()) {
                    folders.add(new MediaFolder("All videos", ""));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final List<MediaFolder> result = folders;
            new Handler(Looper.getMainLooper()).post(() -> {
                if (result == null) {
                    callback.onError();
                } else {
                    callback.onSuccess(result);
                }
            });
        }, "video-scan").start();
    }

    private void queryMediaStore(Map<String, MediaFolder> byFolder) {
        String[] columns = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.DURATION, MediaStore.Video.Media.MIME_TYPE};
        try (Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Video.Media.DATE_MODIFIED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(0);
                if (path != null && new File(path).isFile()) {
                    add(byFolder, new File(path), cursor.getLong(1));
                }
            }
        }
    }

    private void walk(File dir, Map<String, MediaFolder> byFolder, int depth) {
        File[] files = dir == null || depth > 6 ? null : dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory() && !file.getName().startsWith(".")) {
                walk(file, byFolder, depth + 1);
            } else if (isVideo(file.getName())) {
                add(byFolder, file, readDuration(file));
            }
        }
    }

    private static void add(Map<String, MediaFolder> byFolder, File file, long duration) {
        File parent = file.getParentFile();
        String key = parent == null ? "" : parent.getAbsolutePath();
        MediaFolder folder = byFolder.get(key);
        if (folder == null) {
            folder = new MediaFolder(parent == null ? "" : parent.getName(), key);
            byFolder.put(key, folder);
        }
        FileBean bean = new FileBean(file.getAbsolutePath(), "video", "");
        bean.duration = duration;
        folder.files.add(bean);
    }

    private static boolean isVideo(String name) {
        String lower = name.toLowerCase(Locale.ROOT);
        for (String ext : EXTENSIONS) {
            if (lower.endsWith(ext)) {
                return true;
            }
        }
        return false;
    }

    private static long readDuration(File file) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(file.getAbsolutePath());
            String value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return value == null ? 0 : Long.parseLong(value);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
