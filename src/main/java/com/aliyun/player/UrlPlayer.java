/*
 * Player contract for URL sources: adds setSource and a SaasListener type, and redeclares Player's
 * listener setters with the same signatures.
 */
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;

public interface UrlPlayer extends Player {
    /**
     * SaasPlayer implements this by forwarding the source to its native player when that player is
     * a JniSaasPlayer.
     */
    void setSource(UrlSource source);

    /**
     * Declares no methods; SaasRelay in SaasPlayer implements it.
     */
    interface SaasListener{}

    @Override
    public void setOnCompletionListener(CompletionListener onCompletionListener);
    @Override
    public void setOnErrorListener(ErrorListener onErrorListener);
    @Override
    public void setOnInfoListener(InfoListener onInfoListener);
    @Override
    public void setOnLoadingStatusListener(LoadingStatusListener loadingStatusListener);
    @Override
    public void setOnPreparedListener(PreparedListener onPreparedListener);
    @Override
    public void setOnRenderingStartListener(RenderingStartListener onRenderingStartListener);
    @Override
    public void setOnReportEventListener(ReportEventListener reportEventListener);
    @Override
    public void setOnSeekCompleteListener(SeekCompleteListener seekCompleteListener);
    @Override
    public void setOnSeiDataListener(SeiDataListener seiDataListener);
    @Override
    public void setOnSnapShotListener(SnapShotListener snapShotListener);
    @Override
    public void setOnStateChangedListener(StateChangedListener stateChangedListener);
    @Override
    public void setOnSubtitleDisplayListener(SubtitleDisplayListener subtitleDisplayListener);
    @Override
    public void setOnTrackChangedListener(TrackChangedListener trackChangedListener);
    @Override
    public void setOnTrackReadyListener(TrackReadyListener trackReadyListener);
    @Override
    public void setOnVideoRenderedListener(VideoRenderedListener videoRenderedListener);
    @Override
    public void setOnVideoSizeChangedListener(VideoSizeChangedListener videoSizeChangedListener);
}
