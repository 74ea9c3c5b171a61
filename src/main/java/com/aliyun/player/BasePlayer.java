/*
 * Wraps a native player object behind the Player interface and can also run an analytics
 * ReportController. The constructor sets up analytics, asks the subclass for the native player
 * through createNativePlayer, and then registers relays on it for most events. Each relay holds
 * the player weakly and passes callbacks on; InfoRelay, for example, calls onPlayerInfo, which
 * hands the event to the app's listener. Playback and configuration calls go straight to the
 * native player. release shuts down the native player, then analytics, then clears the stored
 * listeners, in that order.
 */
package com.aliyun.player;

import android.content.Context;
import android.view.Surface;
import android.view.SurfaceHolder;

import app.player.report.ReportController;
import com.aliyun.player.info.InfoCode;
import com.aliyun.player.info.InfoEvent;
import com.aliyun.player.nativeclass.NativePlayerBase;

import java.lang.ref.WeakReference;
import java.util.Map;

public abstract class BasePlayer implements Player{

    protected Context context = null;
    /**
     * Also controls analytics: the value "DisableAnalytics" turns it off, and onPlayerInfo updates
     * the trace id only while this is null.
     */
    protected String configKey = null;
    /**
     * Set once by initNativePlayer during construction; playback calls dereference it with no null
     * check.
     */
    private NativePlayerBase nativePlayer = null;
    /**
     * Stays null when analytics is disabled, so every use below checks for null first.
     */
    protected ReportController analytics = null;

    private PreparedListener preparedListener = null;
    /**
     * Each app listener field is paired with a relay created in a field initializer; these run
     * before the constructor body, so the relays exist when bindNativeListeners registers them.
     */
    private PreparedListener preparedRelay = new PreparedRelay(this);

    private InfoListener infoListener = null;
    private InfoListener infoRelay = new InfoRelay(this);

    private ErrorListener errorListener = null;
    private ErrorListener errorRelay = new ErrorRelay(this);

    private CompletionListener completionListener = null;
    private CompletionListener completionRelay = new CompletionRelay(this);

    private RenderingStartListener renderingStartListener = null;
    private RenderingStartListener renderingStartRelay = new RenderingStartRelay(this);

    private VideoSizeChangedListener videoSizeChangedListener = null;
    private VideoSizeChangedListener videoSizeRelay = new VideoSizeChangedRelay(this);

    private TrackReadyListener trackReadyListener = null;
    private TrackReadyListener trackReadyRelay = new TrackReadyRelay(this);

    private LoadingStatusListener loadingStatusListener = null;
    private LoadingStatusListener loadingStatusRelay = new LoadingStatusRelay(this);

    private SeekCompleteListener seekCompleteListener = null;
    private SeekCompleteListener seekCompleteRelay = new SeekCompleteRelay(this);

    private SubtitleDisplayListener subtitleDisplayListener = null;
    private SubtitleDisplayListener subtitleDisplayRelay = new SubtitleDisplayRelay(this);

    private SeiDataListener seiDataListener = null;
    private SeiDataListener seiDataRelay = new SeiDataRelay(this);

    private TrackChangedListener trackChangedListener = null;
    private TrackChangedListener trackChangedRelay = new TrackChangedRelay(this);

    private SnapShotListener snapShotListener = null;
    private SnapShotListener snapShotRelay = new SnapShotRelay(this);

    private StateChangedListener stateChangedListener = null;
    private StateChangedListener stateChangedRelay = new StateChangedRelay(this);

    private VideoRenderedListener videoRenderedListener = null;
    private VideoRenderedListener videoRenderedRelay = new VideoRenderedRelay(this);

    /**
     * Has no relay: report events arrive through the anonymous listener set in initAnalytics, so
     * this field is only used when analytics is enabled.
     */
    private ReportEventListener reportEventListener = null;

    /**
     * Order matters: analytics first, then the native player, then the relays, because binding
     * dereferences nativePlayer. createNativePlayer runs here, before any subclass field
     * initializers have run.
     */
    public BasePlayer(Context context, String configKey) {
        this.context = context;
        this.configKey = configKey;
        this.initAnalytics(this.context, this.configKey);
        this.initNativePlayer(context, configKey);
        this.bindNativeListeners();
    }

    /**
     * Registers the relays rather than the app listeners, so app listeners can be swapped later
     * without touching the native registrations; the video-rendered relay is not registered here
     * and is attached only by setOnVideoRenderedListener.
     */
    private void bindNativeListeners() {

        this.nativePlayer.setOnErrorListener(this.errorRelay);
        this.nativePlayer.setOnPreparedListener(this.preparedRelay);
        this.nativePlayer.setOnInfoListener(this.infoRelay);
        this.nativePlayer.setOnCompletionListener(this.completionRelay);
        this.nativePlayer.setOnRenderingStartListener(this.renderingStartRelay);
        this.nativePlayer.setOnLoadingStatusListener(this.loadingStatusRelay);
        this.nativePlayer.setOnSeekCompleteListener(this.seekCompleteRelay);
        this.nativePlayer.setOnStateChangedListener(this.stateChangedRelay);
        this.nativePlayer.setOnSubtitleDisplayListener(this.subtitleDisplayRelay);
        this.nativePlayer.setOnVideoSizeChangedListener(this.videoSizeRelay);
        this.nativePlayer.setOnTrackInfoGetListener(this.trackReadyRelay);
        this.nativePlayer.setOnTrackSelectRetListener(this.trackChangedRelay);
        this.nativePlayer.setOnSeiDataListener(this.seiDataRelay);
        this.nativePlayer.setOnSnapShotListener(this.snapShotRelay);
    }

    /**
     * Resets only the twelve fields below; the relays stay registered with the native player, and
     * the other listener fields keep their values.
     */
    private void clearListeners() {
        this.completionListener = null;
        this.errorListener = null;
        this.loadingStatusListener = null;
        this.infoListener = null;
        this.preparedListener = null;
        this.renderingStartListener = null;
        this.seekCompleteListener = null;
        this.stateChangedListener = null;
        this.subtitleDisplayListener = null;
        this.trackChangedListener = null;
        this.trackReadyListener = null;
        this.videoSizeChangedListener = null;
    }

    /**
     * Skipped entirely when configKey equals "DisableAnalytics", which leaves analytics null; a
     * null configKey still enables it. Uses the application context, so context must be non-null.
     */
    private void initAnalytics(Context context, String configKey) {
        if (!"DisableAnalytics".equals(configKey)) {
            this.analytics = new ReportController(context.getApplicationContext(), configKey);
            this.analytics.start();

            this.analytics.setSDKVersion(PlayerSdk.getSdkVersion());

            // Every report event passes through removeCdnViaInfo before the app sees it;
            // reportEventListener is read when each event fires, so a listener set after
            // construction still receives events.
            this.analytics.setReportEventListener(new ReportEventListener() {
                @Override
                public void onReportEvent(Map<String, String> event) {
                    removeCdnViaInfo(event);
                    if (reportEventListener != null) reportEventListener.onReportEvent(event);
                }
            });
        }
    }

    private void initNativePlayer(Context context, String configKey) {
        // The Callback handed to the subclass is an anonymous instance that overrides nothing.
        this.nativePlayer = this.createNativePlayer(context, configKey, new NativePlayerBase.Callback() {
        });
    }

    /**
     * Supplies the concrete native player; because it is called from the constructor,
     * implementations cannot rely on their own instance fields being initialized yet.
     */
    abstract protected NativePlayerBase createNativePlayer(Context context, String configKey, NativePlayerBase.Callback listener);

    /**
     * Relays keep only a WeakReference to the player, so a registration held by the native player
     * does not keep a BasePlayer reachable.
     */
    private static class PreparedRelay implements PreparedListener {
        private WeakReference<BasePlayer> owner;

        PreparedRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class InfoRelay implements InfoListener {
        private WeakReference<BasePlayer> owner;

        InfoRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }


        @Override
        public void onInfo(InfoEvent infoEvent) {
            // If the player has already been collected, the event is dropped without error.
            BasePlayer player = this.owner.get();
            if (player != null) player.onPlayerInfo(infoEvent);
        }

    }

    private static class ErrorRelay implements ErrorListener {
        private WeakReference<BasePlayer> owner;

        ErrorRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class CompletionRelay implements CompletionListener {
        private WeakReference<BasePlayer> owner;

        CompletionRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class RenderingStartRelay implements RenderingStartListener {
        private WeakReference<BasePlayer> owner;

        RenderingStartRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class VideoSizeChangedRelay implements VideoSizeChangedListener {
        private WeakReference<BasePlayer> owner;

        VideoSizeChangedRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class TrackReadyRelay implements TrackReadyListener {
        private WeakReference<BasePlayer> owner;

        TrackReadyRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }
    private static class LoadingStatusRelay implements LoadingStatusListener {
        private WeakReference<BasePlayer> owner;

        LoadingStatusRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }
    private static class SeekCompleteRelay implements SeekCompleteListener {
        private WeakReference<BasePlayer> owner;

        SeekCompleteRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class SubtitleDisplayRelay implements SubtitleDisplayListener {
        private WeakReference<BasePlayer> owner;

        SubtitleDisplayRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class SeiDataRelay implements SeiDataListener {
        private WeakReference<BasePlayer> owner;

        SeiDataRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class TrackChangedRelay implements TrackChangedListener {
        private WeakReference<BasePlayer> owner;

        TrackChangedRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class SnapShotRelay implements SnapShotListener {
        private WeakReference<BasePlayer> owner;

        SnapShotRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class StateChangedRelay implements StateChangedListener {
        private WeakReference<BasePlayer> owner;

        StateChangedRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    private static class VideoRenderedRelay implements VideoRenderedListener {
        private WeakReference<BasePlayer> owner;

        VideoRenderedRelay(BasePlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

    // Strips each "cdnVia" segment (up to the following "dnsCost") from the args of report event 1102.
    private void removeCdnViaInfo(Map<String, String> event) {
        // A null map is left alone; otherwise the map is edited in place.
        if (event == null)
            return;
        String eventType = event.get("e");
        // Only events whose "e" value is "1102" are changed; any other event type passes through
        // untouched.
        if ("1102".equals(eventType)) {
            String argsString = event.get("args");
            if (argsString != null && argsString.contains("cdnVia")) {

                StringBuilder sb = new StringBuilder();
                int cdnViaIndex = -1;
                // Each pass copies the text before "cdnVia" into sb and resumes at the next
                // "dnsCost", which is kept; if no "dnsCost" follows, the rest of the string is
                // dropped. Example: "a=1&cdnVia=x&dnsCost=5" becomes "a=1&dnsCost=5". The loop
                // always ends because the remaining string starts past the removed "cdnVia" each
                // time.
                while ((cdnViaIndex = argsString.indexOf("cdnVia")) >= 0) {

                    sb.append(argsString, 0, cdnViaIndex);
                    argsString = argsString.substring(cdnViaIndex);
                    int dnsCostIndex = argsString.indexOf("dnsCost");
                    if (dnsCostIndex >= 0) {
                        argsString = argsString.substring(dnsCostIndex);
                    } else {
                        argsString = "";
                    }
                }
                // Appends whatever is left after the last removed segment.
                sb.append(argsString);
                event.put("args", sb.toString());
            }
        }
    }

    /**
     * pause() and start() reach the native player only through these two private helpers.
     */
    private void pauseNative() {
        this.nativePlayer.pause();
    }

    private void startNative() {
        nativePlayer.start();
    }

    @Override
    public void setMuted(boolean muted){
        nativePlayer.setMute(muted);
    }

    @Override
    public void setLooping(boolean isLooping){
        nativePlayer.setLoop(isLooping);
    }

    @Override
    public void setDisplay(SurfaceHolder surfaceHolder) {
        // A null holder detaches output by passing null to setSurface.
        if (surfaceHolder == null){
            this.setSurface(null);
        }else {
            Surface surface = surfaceHolder.getSurface();
            this.setSurface(surface);
        }
    }

    @Override
    public void setDataSource(SourceConfig config) {
        this.nativePlayer.setDataSource(config);
    }

    @Override
    public void stop(){
        nativePlayer.stop();
    }

    /**
     * Lets subclasses reach the native player; SaasPlayer casts it to set a URL source.
     */
    protected NativePlayerBase getNativePlayer() {
        return nativePlayer;
    }

    @Override
    public void pause(){
        this.pauseNative();
    }

    @Override
    public void prepare(){

        // When analytics is enabled, sends its once-only event and sets its interval to 30000
        // before the native player prepares.
        if (analytics != null) {
            analytics.sendOnceEvent();
            analytics.setCyclistInterval(30000);
        }

        nativePlayer.prepare();

    }

    @Override
    public void release(){
        // The nativePlayer field is kept after release, so later calls still reach the released
        // native object.
        nativePlayer.release();
        if (analytics != null) {
            analytics.stop();
        }

        this.clearListeners();
    }

    public void setSurface(Surface surface){
        nativePlayer.setSurface(surface);
    }

    @Override
    public void setOnCompletionListener(CompletionListener onCompletionListener){
        this.completionListener = onCompletionListener;
    }

    @Override
    public void setOnErrorListener(ErrorListener onErrorListener){
        this.errorListener = onErrorListener;
    }

    @Override
    public void setOnInfoListener(InfoListener onInfoListener){
        this.infoListener = onInfoListener;
    }

    @Override
    public void setOnLoadingStatusListener(LoadingStatusListener loadingStatusListener) {
        this.loadingStatusListener = loadingStatusListener;
    }

    @Override
    public void setOnPreparedListener(PreparedListener onPreparedListener){
        this.preparedListener = onPreparedListener;
    }

    @Override
    public void setOnRenderingStartListener(RenderingStartListener onRenderingStartListener){
        this.renderingStartListener = onRenderingStartListener;
    }

    @Override
    public void setOnReportEventListener(ReportEventListener reportEventListener){
        this.reportEventListener = reportEventListener;
    }

    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener){
        this.seekCompleteListener = seekCompleteListener;
    }

    @Override
    public void setOnSeiDataListener(SeiDataListener seiDataListener){
        this.seiDataListener = seiDataListener;
    }
    @Override
    public void setOnSnapShotListener(SnapShotListener snapShotListener){
        this.snapShotListener = snapShotListener;
    }
    @Override
    public void setOnStateChangedListener(StateChangedListener stateChangedListener){
        this.stateChangedListener = stateChangedListener;
    }

    @Override
    public void setOnSubtitleDisplayListener(SubtitleDisplayListener subtitleDisplayListener){
        this.subtitleDisplayListener = subtitleDisplayListener;
    }

    @Override
    public void setOnTrackChangedListener(TrackChangedListener trackChangedListener){
        this.trackChangedListener = trackChangedListener;
    }

    @Override
    public void setOnTrackReadyListener(TrackReadyListener trackReadyListener){
        this.trackReadyListener = trackReadyListener;
    }

    @Override
    public void setOnVideoRenderedListener(VideoRenderedListener videoRenderedListener){
        this.videoRenderedListener = videoRenderedListener;
        // Unlike the other events, this relay is attached to the native player only while an app
        // listener is set; passing null detaches it.
        if (videoRenderedListener != null) {
            this.nativePlayer.setOnVideoRenderedListener(this.videoRenderedRelay);
        } else {
            this.nativePlayer.setOnVideoRenderedListener(null);
        }

    }

    @Override
    public void setOnVideoSizeChangedListener(VideoSizeChangedListener videoSizeChangedListener){
        this.videoSizeChangedListener = videoSizeChangedListener;
    }

    @Override
    public void start(){
        this.startNative();
    }

    /**
     * Called only from InfoRelay. The app listener sees every event first; a DemuxerTraceID event
     * then updates the analytics trace id from its extra message, but only when analytics is on
     * and configKey is null. infoEvent must be non-null, because getCode is called on it
     * unconditionally.
     */
    private void onPlayerInfo(InfoEvent infoEvent) {
        if (this.infoListener != null) {
            this.infoListener.onInfo(infoEvent);
        }

        if (InfoCode.DemuxerTraceID == (infoEvent.getCode())) {
            if (analytics != null && configKey == null) {
                analytics.updateTraceId(infoEvent.getExtraMessage());
            }
        }
    }
}
