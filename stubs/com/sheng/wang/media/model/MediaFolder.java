// Stand-in for the media picker library's folder model (not served here).
package com.sheng.wang.media.model;

import java.util.ArrayList;
import java.util.List;

/** One folder of scanned media: its name, path and files. */
public class MediaFolder {
    public String name;
    public String path;
    public List<FileBean> files = new ArrayList<>();

    public MediaFolder(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
