/*
 * Lets the user pick a video or image from device storage and opens a crop screen for it, passing
 * on encoding settings received in the launching intent. onCreate reads those settings into fields
 * before initViews builds the gallery, so the selection callback and the adapter see them.
 * MediaStorage loads media and reports directory changes and selections through listeners. A
 * directory change retitles the screen and refreshes the adapter. A selection starts the image or
 * video crop screen under request 3001, or the video recorder when the selection is null, and
 * onActivityResult hands the returned result to this screen's caller.
 */
package com.common.app.svideo;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.aliyun.demo.crop.AliyunImageCropActivity;
import com.aliyun.demo.crop.media.GalleryDirChooser;
import com.aliyun.demo.crop.media.GalleryMediaChooser;
import com.aliyun.demo.crop.media.MediaDir;
import com.aliyun.demo.crop.media.MediaInfo;
import com.aliyun.demo.crop.media.MediaStorage;
import com.aliyun.demo.crop.media.ThumbnailGenerator;
import com.aliyun.jasonparse.JSONSupportImpl;
import com.aliyun.svideo.sdk.external.struct.common.VideoDisplayMode;
import com.aliyun.svideo.sdk.external.struct.common.VideoQuality;
import com.aliyun.svideo.sdk.external.struct.recorder.CameraType;
import com.aliyun.svideo.sdk.external.struct.recorder.FlashType;
import com.common.app.common.base.BaseActivity;
import com.sheng.wang.media.model.FileBean;
import com.common.app.helper.ActivityNavigator;
import com.mobi.ensugar.R;

/**
 * 视频媒体选择页面
 */
public class MediaActivity extends BaseActivity implements View.OnClickListener {

    /**媒体文件管理器*/
    private MediaStorage mediaManager;
    /**媒体文件列表*/
    private RecyclerView mediaList;
    /**
     * Created in initViews and shared by the directory chooser and the media adapter; onDestroy
     * cancels all of its pending tasks.
     */
    private ThumbnailGenerator mediaGallery;
    /**
     * Built over the action bar view with the thumbnail generator and media storage, then handed
     * to the media adapter.
     */
    private GalleryDirChooser actionBarView;
    /**媒体文件列表适配器*/
    private GalleryMediaChooser mediaAdapter;
    /**裁剪后生成视频的分辨率*/
    private int videoResolution;
    /**裁剪的模式*/
    private VideoDisplayMode cropMode = VideoDisplayMode.FILL;
    /**视频的质量*/
    private VideoQuality videoQuality = VideoQuality.SSD;
    /**相机类型*/
    private CameraType cameraType = CameraType.FRONT;
    /**闪光灯状态*/
    private FlashType flashType = FlashType.ON;

    /**视频时长最大值*/
    private int maxVideoDuration;
    /**视频时长最小值*/
    private int minVideoDuration;
    /**视频帧率*/
    private int videoFramerate;
    /**视频的GOP大小*/
    private int videoGop;
    /**视频码率*/
    private int videoBitrate;
    /**视频宽高比*/
    private int videoRatio;
    /**最小裁剪时长*/
    private int minCropDuration;
    /**排序模式*/
    private int sortMode = 2;
    /**媒体名字*/
    private TextView titleView;
    /**返回键*/
    private ImageButton closeButton;
    /**是否需要录制页面*/
    private boolean needRecord;
    /**媒体文件选中的预览路径*/
    private EditText editPath;

    /**
     * Copies launch settings from the intent into fields, so it must run before initViews, whose
     * adapter and callbacks read needRecord, sortMode, the duration range and the encoding values.
     * Absent int extras fall back to their defaults; for example, a missing max_video_duration
     * gives 10 * 60 * 1000 = 600000 ms. The crop_mode and video_quality extras have no fallback,
     * so when absent they become null and replace the field initializers.
     */
    private void readIntentExtras(){
        videoResolution = getIntent().getIntExtra("video_resolution", 2);
        cropMode = (VideoDisplayMode)getIntent().getSerializableExtra("crop_mode");
        videoFramerate = getIntent().getIntExtra("video_framerate", 25);
        videoGop = getIntent().getIntExtra("video_gop", 125);
        videoBitrate = getIntent().getIntExtra("video_bitrate", 0);
        videoQuality = (VideoQuality)getIntent().getSerializableExtra("video_quality");
        videoRatio = getIntent().getIntExtra("video_ratio", 0);
        needRecord = getIntent().getBooleanExtra("need_record", true);


        minVideoDuration = getIntent().getIntExtra("min_video_duration", 2 * 1000);
        maxVideoDuration = getIntent().getIntExtra("max_video_duration", 10 * 60 * 1000);
        minCropDuration = getIntent().getIntExtra("min_crop_duration", 2 * 1000);

        getIntent().getIntExtra("record_mode", 2);
        getIntent().getStringArrayExtra("filter_list");
        getIntent().getIntExtra("beauty_level", 80);
        getIntent().getBooleanExtra("beauty_status", true);
        // Unlike crop_mode and video_quality, the camera and flash extras fall back to FRONT and
        // ON when absent. The flash extra is read under the key falsh_type exactly as spelled, so
        // a caller must use that key.
        cameraType = (CameraType)getIntent().getSerializableExtra("camera_type");
        if (cameraType == null) {
            cameraType = CameraType.FRONT;
        }
        flashType = (FlashType)getIntent().getSerializableExtra("falsh_type");
        if (flashType == null) {
            flashType = FlashType.ON;
        }

        getIntent().getIntExtra("min_duration", 2 * 1000);
        getIntent().getIntExtra("max_duration", 30 * 1000);
        getIntent().getBooleanExtra("need_clip", true);
        // Keeps 2 when the extra is absent; initViews hands the value to MediaStorage before
        // fetching starts.
        sortMode = getIntent().getIntExtra("sort_mode", 2);

    }

    /**
     * Finds the views, then wires MediaStorage, ThumbnailGenerator, the directory chooser and the
     * adapter together. The adapter receives needRecord, so readIntentExtras must already have
     * run.
     */
    private void initViews(){

        mediaList = (RecyclerView) findViewById(R.id.aliyun_gallery_media);
        titleView = (TextView) findViewById(R.id.aliyun_gallery_title);
        titleView.setText(R.string.aliyun_gallery_all_media);
        closeButton = (ImageButton) findViewById(R.id.aliyun_gallery_closeBtn);
        editPath = (EditText) findViewById(R.id.et_video_path);
        closeButton.setOnClickListener(this);

        mediaManager = new MediaStorage(this, new JSONSupportImpl());
        mediaGallery = new ThumbnailGenerator(this);
        actionBarView = new GalleryDirChooser(this, findViewById(R.id.aliyun_gallery_actionBar), mediaGallery, mediaManager);
        mediaAdapter = new GalleryMediaChooser(mediaList, actionBarView, mediaManager, mediaGallery,needRecord);

        // Sort mode and duration range are applied before startFetchmedias is called. With the
        // defaults, the range passed is 2000 to 600000 ms.
        mediaManager.setSortMode(sortMode);
        mediaManager.setVideoDurationRange(minVideoDuration, maxVideoDuration);

        // 加载媒体文件夹
        mediaManager.startFetchmedias();
        // Listeners are registered after startFetchmedias is called. When a directory is chosen,
        // its name (or the all-media string) becomes the title and the adapter switches to that
        // directory.
        mediaManager.setOnMediaDirChangeListener(new MediaStorage.OnMediaDirChange() {
            @Override
            public void onMediaDirChanged() {
                MediaDir f = mediaManager.getCurrentDir();
                // id 为 -1 时显示全部媒体
                if(f.id == -1) {
                    titleView.setText(getString(R.string.aliyun_gallery_all_media));
                }else {
                    titleView.setText(f.dirName);
                }
                mediaAdapter.changeMediaDir(f);
            }
        });

        // 监听媒体文件(视频，图片)选择回调
        mediaManager.setOnCurrentMediaInfoChangeListener(new MediaStorage.OnCurrentMediaInfoChange() {

            @Override
            public void onCurrentMediaInfoChanged(MediaInfo media) {
                // A null media starts the video recorder and returns, so everything below handles
                // a real selection only.
                String videoPath = null;

                if (null == media) {
                    getActivity();
                    ActivityNavigator.startVideoRecord(MediaActivity.this);
                    return;
                }

                // When the path box is visible, its text wins over the picked file; an empty box
                // falls back to media.filePath.
                if (editPath.getVisibility() == View.VISIBLE) {
                    //输入框可见时优先使用输入的路径
                    videoPath = editPath.getText().toString();
                    if (TextUtils.isEmpty(videoPath)) {
                        videoPath = media.filePath;
                    }
                } else {
                    videoPath = media.filePath;
                }

                // The gif check reads media.filePath, not videoPath, so a typed path never changes
                // which branch runs. It comes first so a gif reaches neither crop screen.
                if (media.filePath.endsWith("gif")) {
                    // 暂时不支持裁剪gif文件
                    Toast.makeText(MediaActivity.this, R.string.alivc_tip_crop_gif, Toast.LENGTH_SHORT).show();
                } else if (media.mimeType.startsWith("image")) {
                    //裁剪图片活动
                    Intent intent = new Intent(MediaActivity.this, AliyunImageCropActivity.class);
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("video_resolution", videoResolution);
                    intent.putExtra("crop_mode", cropMode);
                    intent.putExtra("video_quality", videoQuality);
                    intent.putExtra("video_gop", videoGop);
                    intent.putExtra("video_bitrate", videoBitrate);
                    intent.putExtra("video_framerate", videoFramerate);
                    intent.putExtra("video_ratio", videoRatio);
                    intent.putExtra("min_crop_duration",minCropDuration);



                    // Both crop screens use request 3001, which onActivityResult treats as a crop
                    // result.
                    startActivityForResult(intent,3001);
                } else {
                    //裁剪视频
                    Intent intent = new Intent(MediaActivity.this, AliyunVideoCropActivity.class);
                    intent.putExtra("video_path", videoPath);
                    intent.putExtra("video_resolution", videoResolution);
                    intent.putExtra("crop_mode", cropMode);
                    intent.putExtra("video_quality", videoQuality);
                    intent.putExtra("video_gop", videoGop);
                    intent.putExtra("video_bitrate", videoBitrate);
                    intent.putExtra("video_framerate", videoFramerate);
                    intent.putExtra("video_ratio", videoRatio);
                    intent.putExtra("min_crop_duration",minCropDuration);
                    // Only the video crop intent carries action 0 and crop_use_gpu; the latter is
                    // forwarded from this screen's own intent, with false as the default.
                    intent.putExtra("action", 0);
                    intent.putExtra("crop_use_gpu", getIntent().getBooleanExtra("crop_use_gpu", false));

                    startActivityForResult(intent,3001);
                }
            }
        });
    }


    /**
     * Hands crop and recording results back to whoever started this screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 3001：裁剪结果，258：录制结果
        if (requestCode == 3001) {
            // On success, the crop data is tagged with result_type 4001 when present and returned
            // as-is, even when null, then the screen finishes. A cancelled crop sets
            // RESULT_CANCELED but leaves the gallery open for another pick.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    data.putExtra("result_type", 4001);
                }
                setResult(RESULT_OK, data);
                finish();
            } else if (resultCode == RESULT_CANCELED) {
                setResult(RESULT_CANCELED);
            }
        }else if (requestCode == 258){
            // A null intent for request 258 is ignored. Otherwise the string under
            // result_intent_data is wrapped in a FileBean labelled video and user_shooting and
            // returned under the same key.
            if (data == null){
                return;
            }
            String result=data.getStringExtra("result_intent_data");
            FileBean msgImageData = new FileBean(result ,"video","user_shooting");
            setResult(RESULT_OK,new Intent().putExtra("result_intent_data",msgImageData));
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        // Only the close button registers this listener, in initViews.
        if(v == closeButton){
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 无标题栏、全屏并保持屏幕常亮
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // The layout is set after requestWindowFeature, which Android rejects once content has
        // been added, and before initViews, which looks up views in this layout.
        setContentView(R.layout.aliyun_svideo_activity_media);
        readIntentExtras();
        initViews();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Saves the current directory to the cache, then cancels pending media loading and
        // thumbnail tasks.
        mediaManager.saveCurrentDirToCache();
        mediaManager.cancelTask();
        mediaGallery.cancelAllTask();
    }
}
