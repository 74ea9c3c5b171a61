/*
 * Plays incoming gift messages as sliding banners and, for full-screen gifts, as SVGA animations.
 * addGift sends each message down one of two pipelines. Normal gifts go to normalQueue and
 * normalUserView. Full-screen gifts go to animQueue and animUserView, then to animGiftQueue for
 * SVGA playback in animImage. Each pipeline advances when its banner reports onAnimationFinished
 * or the SVGA player reports onFinished. A null current message marks a pipeline as idle, so the
 * next enqueue starts it.
 */
package com.common.app.widget.gift;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import base.util.log.Logger2;

import com.common.app.network.response.RoomMessage;
import com.common.app.svga.SvgaLoader;
import com.mobi.ensugar.R;
import com.opensource.svgaplayer.SVGACallback;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayDeque;
import java.util.LinkedList;

/**
 * 礼物显示视图
 */
public class GiftShowView extends FrameLayout implements GiftUserView.OnAnimationFinishedListener, SVGACallback {

    /**
     * Waiting normal gifts; when a queued message equals a new one, its giftNum is raised instead
     * of adding a second entry.
     */
    private LinkedList<RoomMessage> normalQueue = new LinkedList<>();
    private GiftUserView normalUserView;
    private GiftUserView animUserView;
    /**
     * Null when the matching pipeline is idle; set by polling its queue, so an empty queue also
     * leaves it null.
     */
    private RoomMessage currentNormal;
    private RoomMessage currentAnim;
    private RoomMessage currentAnimGift;

    private ArrayDeque<RoomMessage> animQueue = new ArrayDeque<>();
    private ArrayDeque<RoomMessage> animGiftQueue = new ArrayDeque<>();


    private SVGAImageView animImage;

    public GiftShowView(Context context) {
        this(context, null);
    }

    public GiftShowView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public GiftShowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * Each full-screen gift is shown as a banner and also queued for SVGA playback. The two
     * advance separately, banner on onAnimationFinished(false) and SVGA through onFinished().
     */
    private void playNextAnim() {
        Logger2.a("task gift anim size:" + animQueue.size());
        currentAnim = animQueue.poll();
        if (currentAnim != null) {
            Logger2.a("task anim callback");
            // False here makes this banner's completion come back as onAnimationFinished(false),
            // which calls playNextAnim.
            animUserView.show(currentAnim, false);
            animGiftQueue.offer(currentAnim);
            if (currentAnimGift == null) {
                playNextAnimGift();
            }
        }
    }

    private void playNextAnimGift() {
        Logger2.a("task gift anim size:" + animGiftQueue.size());
        // Polling an empty queue sets currentAnimGift to null, which lets the next playNextAnim
        // start SVGA playback again.
        currentAnimGift = animGiftQueue.poll();
        if (currentAnimGift != null) {
            Logger2.a("task anim callback");
            SvgaLoader.loadFromUrl(animImage, currentAnimGift.gift.anim);
        }
    }

    private void playNextNormal() {
        Logger2.a("task gift size:" + normalQueue.size());
        currentNormal = normalQueue.poll();
        if (currentNormal != null) {
            Logger2.a("task callback");
            // True here is handed back through onAnimationFinished, which routes completion to
            // playNextNormal.
            normalUserView.show(currentNormal, true);
        }
    }

    private void enqueueGift(RoomMessage message) {
        if (message.gift.isShowAnim()) { // 飘屏礼物，放入动画队列
            Logger2.a("task add anim task:");
            animQueue.offer(message);
            if (currentAnim == null) {
                playNextAnim();
            }
        } else { // 普通礼物，放入普通队列
            Logger2.a("task add not anim task:");

            // A new message matching the banner on screen only raises that banner's count and
            // restarts its hide timer.
            if (normalUserView.isSameGift(message)) { // 动画展示view显示同样的礼物，就连击
                Logger2.a("task add not anim task continue:");
                normalUserView.onRepeatGift();
            } else {
                // Matching uses RoomMessage equality. Each match adds one to the queued message's
                // giftNum, so a queued giftNum of 1 followed by two equal messages becomes 3,
                // which the banner later counts through.
                if (normalQueue.contains(message)) {
                    int index = normalQueue.indexOf(message);
                    RoomMessage m = normalQueue.get(index);
                    if (m != null) {
                        m.giftNum++;
                    } else {
                        normalQueue.offer(message);
                    }
                } else {
                    normalQueue.offer(message);
                }
                if (currentNormal == null) {
                    playNextNormal();
                }
            }
        }
    }

    private void initViews() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_show_gift_anim, this, false);
        normalUserView = view.findViewById(R.id.gift_user_view_one);
        normalUserView.setCallBack(this);
        animUserView = view.findViewById(R.id.gift_user_view_two);
        animUserView.setCallBack(this);
        animImage = view.findViewById(R.id.gift_anim_imageView);
        animImage.setCallback(this);
        addView(view);
    }

    @Override
    public void onFinished() {
        // The SVGA player finished one animation; start the next queued one, if any.
        playNextAnimGift();
    }

    @Override
    public void onAnimationFinished(boolean isNormal) {
        if (isNormal) { // 播放普通礼物的第一个view播放完了
            playNextNormal();
        } else { // 播放动画礼物的第一个view播放完了
            playNextAnim();
        }
    }

    @Override
    public void onRepeat() {
    }

    @Override
    public void onStep(int i, double v) {
    }

    public void addGift(RoomMessage message) {
        Logger2.a("task add task:");

        enqueueGift(message);
    }

    /**
     * Drops waiting banner messages and marks both banner pipelines idle, so the next addGift
     * starts them afresh.
     */
    public void clearAll() {
        normalQueue.clear();
        currentNormal = null;
        animQueue.clear();
        currentAnim = null;
    }
}
