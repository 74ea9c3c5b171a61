// Stand-in for the SVGA animation player (not served here): playback events of SVGAImageView.
package com.opensource.svgaplayer;

/** Called on the main thread. */
public interface SVGACallback {
    /** The last loop ended (or stopAnimation was called while playing). */
    void onFinished();

    /** One loop ended and the next begins. */
    void onRepeat();

    /** Frame frame is shown; percentage runs from 0 to 1 within the loop. Frame 0 marks the start. */
    void onStep(int frame, double percentage);
}
