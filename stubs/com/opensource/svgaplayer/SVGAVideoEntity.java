// Stand-in for the SVGA animation player (not served here): a parsed animation.
package com.opensource.svgaplayer;

/** An animation of frames frames played at fps frames per second. */
public class SVGAVideoEntity {
    public final int frames;
    public final int fps;

    public SVGAVideoEntity(int frames, int fps) {
        this.frames = frames;
        this.fps = fps;
    }
}
