/*
 * Shows a live camera preview with face beautification and a panel of effect controls. onCreate
 * builds the view holder, then the FURenderer beauty processor, then the FaceRenderer that draws
 * into the GLSurfaceView. The FaceRenderer callbacks hand each frame and each surface or camera
 * change to the processor, and EffectPanel edits the same processor. The activity lifecycle
 * methods pause, resume and release the renderer.
 */
package com.common.app.ui.wo.beauty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.common.app.common.base.ActivityToolbarHelper;
import com.common.app.common.base.BaseActivity;
import com.common.app.camera.FaceRenderer;
import com.common.app.helper.StatusBarHelper;
import com.mobi.ensugar.R;

import io.agora.rtcwithfu.view.EffectPanel;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;
import com.faceunity.FURenderer;
import com.faceunity.gles.core.GlUtil;

public class BeautySettingActivity extends BaseActivity {

    private BeautyPanelHolder panelHolder;
    private FaceRenderer renderer;

    protected EffectPanel effectPanel;

    /**
     * Shared by the renderer callbacks, which run on the GL thread, and by EffectPanel. It must
     * exist before setupRenderer runs.
     */
    private FURenderer beautyProcessor;

    public static Intent createIntent(Context context) {
        return new Intent(context, BeautySettingActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.applyStatusBar(this);
        setContentView(R.layout.activity_beauty_setting);
        panelHolder = new BeautyPanelHolder(this);
        GlUtil.getSupportGLVersion(this);
        // Runs after panelHolder is built, because setupRenderer reads its GLSurfaceView and
        // effect container.
        setupBeauty();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lifecycle calls are forwarded only once setupRenderer has assigned the renderer.
        if (renderer != null) renderer.release();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (renderer != null) renderer.pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (renderer != null)
            renderer.resume();
    }

    private void setupBeauty() {
        // The processor is built first because the callbacks and EffectPanel created in
        // setupRenderer both use it.
        createBeautyProcessor();
        setupRenderer();
    }

    private void setupRenderer() {
        // GLSurfaceView requires the ES 2 client version to be set before setRenderer, or the
        // renderer gets a default context.
        panelHolder.glSurfaceView.setEGLContextClientVersion(2);
        renderer = new FaceRenderer(this, panelHolder.glSurfaceView, new FaceRenderer.RendererCallback() {

            @Override
            public void onSurfaceDestroy() {
                base.util.log.Logger2.a("room onSurfaceDestroy");
                // Lets the processor free what it built in onSurfaceCreated while the GL context
                // is still current.
                beautyProcessor.onSurfaceDestroyed();
            }

            @Override
            public int onDrawFrame(byte[] image, int cameraId, int width, int height, float[] mtx, long timeStamp) {
                // Buffer that receives the processed frame
                byte[] nv21 = new byte[image.length];
                // The same width and height are given as both input and output size. The
                // processor's int result is passed straight back to FaceRenderer.
                return beautyProcessor.onDrawFrame(image, cameraId, width, height, nv21, width, height);
            }

            @Override
            public void onCameraChange(int cameraId, int cameraHeight) {
                // Tells the processor which camera is now active so later frames are handled for
                // that camera.
                beautyProcessor.onCameraChange(cameraId, cameraHeight);
            }

            @Override
            public void onSurfaceChanged(GL10 gl, int width, int height) {
                base.util.log.Logger2.a("room onSurfaceChanged: " + gl + " " + width + " " + height);
            }

            @Override
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
                base.util.log.Logger2.a("room onSurfaceCreated: " + gl + " " + config);
                // The processor sets itself up on the GL thread, inside the surface's context.
                beautyProcessor.onSurfaceCreated();
            }
        });

        panelHolder.glSurfaceView.setRenderer(renderer);
        // The surface draws only when a render is requested, not in a continuous loop.
        panelHolder.glSurfaceView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
        renderer.resume();
        renderer.start();

        effectPanel = new EffectPanel(panelHolder.effectContainer, beautyProcessor);
        effectPanel.show();
    }

    private void createBeautyProcessor() {
        // createEGLContext(false) makes the processor work in the GLSurfaceView's own context,
        // which is why its setup and teardown run in the surface callbacks. At most 4 faces are
        // tracked.
        beautyProcessor = new FURenderer
                .Builder(this)
                .maxFaces(4)
                .createEGLContext(false)
                .needReadBackImage(false)
                .inputTextureType(1)
                .build();
    }

    /**
     * Sets up the toolbar with a back icon and a title, and looks up the GL surface and the
     * container that EffectPanel fills.
     */
    private class BeautyPanelHolder extends ActivityToolbarHelper {

        private GLSurfaceView glSurfaceView;
        private LinearLayout effectContainer;

        BeautyPanelHolder(Activity activity) {
            super(activity);
            setupActionBar((AppCompatActivity) activity, R.drawable.btn_start_white);
            addViewAtEnd(createTitleView(getString(R.string.empty)));
            glSurfaceView = (GLSurfaceView) findViewById(R.id.glSurfaceView);
            StatusBarHelper.fitToolbar(activity, toolbar);
            effectContainer = (LinearLayout) findViewById(R.id.effect_panel_container);
        }
    }

}
