/*
 * Player for URL sources: supplies a JniSaasPlayer as BasePlayer's native player and forwards
 * setSource to it.
 */
package com.aliyun.player;

import android.content.Context;

import com.aliyun.player.nativeclass.JniSaasPlayer;
import com.aliyun.player.nativeclass.NativePlayerBase;
import com.aliyun.player.source.UrlSource;

import java.lang.ref.WeakReference;

class SaasPlayer extends BasePlayer implements UrlPlayer {

    private SaasListener saasListener = null;
    private SaasListener saasRelay = new SaasRelay(this);

    /**
     * super sets up analytics and the native player first; the sub-module name is set only if
     * analytics was enabled.
     */
    public SaasPlayer(Context context, String configKey) {
        super(context, configKey);
        if(analytics!=null){
            analytics.setSubModuleName("player");
        }
    }

    /**
     * Passes the source on only when the native player is a JniSaasPlayer; otherwise the call does
     * nothing.
     */
    @Override
    public void setSource(UrlSource source) {
        NativePlayerBase nativePlayerBase = this.getNativePlayer();
        if (nativePlayerBase instanceof JniSaasPlayer) {
            ((JniSaasPlayer) nativePlayerBase).setUrlSource(source);
        }
    }

    /**
     * Called from BasePlayer's constructor, before this class's field initializers have run.
     */
    @Override
    protected NativePlayerBase createNativePlayer(Context context, String configKey, NativePlayerBase.Callback listener) {
        NativePlayerBase jniSaasPlayer = new JniSaasPlayer(
                context,
                listener);
        jniSaasPlayer.setSaasListener(this.saasRelay);
        return jniSaasPlayer;
    }

    /**
     * Holds its SaasPlayer through a WeakReference, like BasePlayer's relays.
     */
    private static class SaasRelay implements SaasListener {
        private WeakReference<SaasPlayer> owner;

        SaasRelay(SaasPlayer owner) {
            this.owner = new WeakReference<>(owner);
        }
    }

}
