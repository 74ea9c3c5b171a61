// Stand-in for the video scanning library (not served here): result of VideoScanner.
package lib.media.scan.video.callback;

import com.sheng.wang.media.model.MediaFolder;

import java.util.List;

/** Called on the main thread. */
public interface ScanCallback {
    /** Never empty. */
    void onSuccess(List<MediaFolder> folders);

    /** The scan failed or found no video. */
    void onError();
}
