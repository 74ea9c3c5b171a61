// Stand-in for the media picker library's file model (not served here).
package com.sheng.wang.media.model;

import android.content.Context;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A picked or recorded file: its path (a file path or a content:// URI), its kind ("image",
 * "video", "voice", or a tile kind such as "add") and where it came from. isCamera marks the grid
 * tile that opens the recorder.
 */
public class FileBean implements Parcelable {
    public String path;
    public String type;
    public String tag;
    public boolean isCamera;
    /** Milliseconds, for videos. */
    public long duration;
    public boolean selected;

    public FileBean(boolean isCamera) {
        this.isCamera = isCamera;
    }

    public FileBean(String path, String type) {
        this(path, type, "");
    }

    public FileBean(String path, String type, String tag) {
        this.path = path;
        this.type = type;
        this.tag = tag;
    }

    protected FileBean(Parcel in) {
        path = in.readString();
        type = in.readString();
        tag = in.readString();
        isCamera = in.readByte() != 0;
        duration = in.readLong();
        selected = in.readByte() != 0;
    }

    public String getPath() {
        return path;
    }

    /**
     * A local file path to read or upload: the path itself, or for a content:// URI a copy in the
     * cache folder (null when it can't be read).
     */
    public String getFilePath(Context context) {
        if (path == null || !path.startsWith("content:")) {
            return path;
        }
        Uri uri = Uri.parse(path);
        String name = uri.getLastPathSegment() == null ? "picked" : uri.getLastPathSegment().replace('/', '_');
        File copy = new File(context.getCacheDir(), System.currentTimeMillis() + "_" + name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            byte[] buffer = new byte[8192];
            int n;
            while (in != null && (n = in.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return copy.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeString(type);
        dest.writeString(tag);
        dest.writeByte((byte) (isCamera ? 1 : 0));
        dest.writeLong(duration);
        dest.writeByte((byte) (selected ? 1 : 0));
    }

    public static final Creator<FileBean> CREATOR = new Creator<FileBean>() {
        @Override
        public FileBean createFromParcel(Parcel in) {
            return new FileBean(in);
        }

        @Override
        public FileBean[] newArray(int size) {
            return new FileBean[size];
        }
    };
}
