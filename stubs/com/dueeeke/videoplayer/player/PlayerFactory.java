// Stand-in for the dueeeke video player library (not served here): makes the media player of a VideoView.
package com.dueeeke.videoplayer.player;

import android.content.Context;
import android.media.MediaPlayer;

public abstract class PlayerFactory {
    public abstract MediaPlayer createPlayer(Context context);
}
