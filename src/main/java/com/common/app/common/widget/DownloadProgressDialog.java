/*
 * Displays download progress as a bar and a current/total size line. Callers update it through two
 * methods that post their work to the views, so the view changes run on the thread that owns those
 * views even when the methods are called from elsewhere.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.common.app.helper.ImageOptions;
import com.mobi.ensugar.R;

public class DownloadProgressDialog extends BaseDialog {

    private ProgressBar progressBar;
    private TextView sizeText;


    public DownloadProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Call only after onCreate has run, since sizeText is assigned there. Both sizes are formatted
     * by ImageOptions.formatFileSize and joined with a slash.
     */
    public void updateSize(final long currentSize, final long totalSize){
        sizeText.post(new Runnable() {
            @Override
            public void run() {
                String currentSizeText = ImageOptions.formatFileSize(currentSize);
                String totalSizeText = ImageOptions.formatFileSize(totalSize);
                sizeText.setText(String.format("%s/%s", currentSizeText, totalSizeText));
            }
        });
    }

    /**
     * Also needs onCreate to have run. ProgressBar clamps the value to its 0..max range.
     */
    public void updateProgress(final int progress){
        progressBar.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(progress);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_down_progress_dialog);
        sizeText = this.findViewById(R.id.x_progress_tv_message);
        progressBar = this.findViewById(R.id.x_progress_bar);
    }
}
