// Stand-in for the dueeeke video player library (not served here): global player settings.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

public class VideoViewConfig {
    /**
     * This stub keeps only these two settings. The library's config also holds others, such as the
     * screen scale type and audio focus.
     */
    public final PlayerFactory playerFactory;
    public final boolean playOnMobileNetwork;

    private VideoViewConfig(Builder builder) {
        playerFactory = builder.playerFactory != null ? builder.playerFactory : new PlayerFactory() {
            @Override
            public MediaPlayer createPlayer(Context context) {
                return new MediaPlayer();
            }
        };
        playOnMobileNetwork = builder.playOnMobileNetwork;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private PlayerFactory playerFactory;
        private boolean playOnMobileNetwork;

        public Builder setPlayerFactory(PlayerFactory playerFactory) {
            this.playerFactory = playerFactory;
            return this;
        }

        public Builder setPlayOnMobileNetwork(boolean playOnMobileNetwork) {
            this.playOnMobileNetwork = playOnMobileNetwork;
            return this;
        }

        public VideoViewConfig build() {
            return new VideoViewConfig(this);
        }
    }
}
