/*
 * Loads SVGA animations into an SVGAImageView from a URL or an app asset. When parsing succeeds,
 * it makes the view visible, sets the decoded item and starts playback. Parse errors are ignored
 * and leave the view as it was, and an empty URL or name returns before any parser is made.
 */
package com.common.app.svga;

import android.text.TextUtils;
import android.view.View;

import com.opensource.svgaplayer.SVGAImageView;
import com.opensource.svgaplayer.SVGAParser;
import com.opensource.svgaplayer.SVGAVideoEntity;

import java.net.MalformedURLException;
import java.net.URL;

public class SvgaLoader {

    /**
     * Asset file names that can be passed to loadFromAsset.
     */
    public static String eggPoundingAnimFile = "gold_egg_pounding_anim.svga";
    public static String eggResultAnimFile = "gold_egg_result_anim.svga";

    public static void loadFromUrl(final SVGAImageView imageView, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        // A new parser is made for each call, and the callback keeps a reference to the image view
        // until decoding finishes.
        SVGAParser parser = new SVGAParser(imageView.getContext());
        try {
            parser.decodeFromURL(new URL(url), new SVGAParser.ParseCompletion() {
                @Override
                public void onComplete(SVGAVideoEntity videoItem) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setVideoItem(videoItem);
                    imageView.startAnimation();
                }

                @Override
                public void onError() {
                }
            });
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public static void loadFromAsset(final SVGAImageView imageView, String name) {
        if (TextUtils.isEmpty(name)) {
            return;
        }
        SVGAParser parser = new SVGAParser(imageView.getContext());
        parser.decodeFromAssets(name, new SVGAParser.ParseCompletion() {
            @Override
            public void onComplete(SVGAVideoEntity videoItem) {
                imageView.setVisibility(View.VISIBLE);
                imageView.setVideoItem(videoItem);
                imageView.startAnimation();
            }

            @Override
            public void onError() {
            }
        });
    }
}
