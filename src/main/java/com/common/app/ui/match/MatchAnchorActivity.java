/*
 * Drives a matching screen that shows the user's camera preview alongside anchor cards. After the
 * start button is pressed, pages of anchors are fetched, shuffled and queued. Two MatchAnchorView
 * cards alternate: one is visible while the other is bound to the next queued anchor and slides in
 * when the user skips. Which card is visible is the state that getNextView and getVisibleView
 * read. A shared HeartLikeView tracks likes from both sides; when both are set, the card pauses, a
 * match animation runs, and either a call card or a wait card appears depending on the anchor's
 * call flag. Calling reports an action and opens a rose payment view, and its billing callbacks
 * restart matching on success.
 */
package com.common.app.ui.match;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.common.app.account.ApiClient;
import com.common.app.account2.UserStore;
import com.common.app.analytics.AdjustEventTracker;
import com.common.app.call.CallUtils;
import com.common.app.camera.BeautyCamera;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.MessageDialog;
import com.common.app.im.ImHelper;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.body.ListBody;
import com.common.app.network.response.ListInfo;
import com.common.app.network.response.MAnchor;
import com.common.app.network.response.Rose;
import com.common.app.pay.BillingManager;
import com.common.app.ui.App;
import com.common.app.ui.match.widget.HeartCallView;
import com.common.app.ui.match.widget.HeartLikeView;
import com.common.app.ui.match.widget.HeartWaitView;
import com.common.app.ui.match.widget.MatchAnchorView;
import com.common.app.ui.match.widget.MatchGuideView;
import com.common.app.ui.match.widget.MatchStartView;
import com.common.app.ui.match.widget.UserVideoView;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.StatusBarHelper;
import com.common.app.widget.pay.PayRoseView;
import com.mobi.ensugar.R;
import base.util.log.Logger2;

import java.util.Collections;
import java.util.LinkedList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

public class MatchAnchorActivity extends BaseActivity implements MatchAnchorView.MatchAnchorListener, HeartLikeView.LikeListener, BillingManager.PayCallback {
    /**
     * Next page index to request. It is reset to 0 when start is pressed, on restart, and whenever
     * a page comes back empty, so loading wraps back to the first page.
     */
    private int page;

    private BeautyCamera beautyCamera;
    private BillingManager payManager;
    private MessageDialog loadingDialog;
    private MatchViews views;
    /**
     * Anchors that have been fetched but not yet bound to a card; showTopAnchor takes them from
     * the head.
     */
    private LinkedList<MAnchor> anchorQueue = new LinkedList<>();
    /**
     * Collects the subscriptions of anchor loads so onDestroy can dispose them and no reply
     * reaches the views after teardown.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Set by sendCall; its ltid goes with a rose purchase, and an empty string is sent when it is
     * null.
     */
    private MAnchor selectedAnchor;
    /**
     * True from the moment start is pressed until showStartView runs; onResume restarts matching
     * only while it is true.
     */
    private boolean matchStarted;

    /**
     * Always refreshes the card's result text from both like flags, but goes further only when
     * both flags are set. Pausing the card and disabling skip keeps the countdown or a skip from
     * moving on during the match animation. The anchor is captured before the animation so the
     * card shown afterwards belongs to the matched anchor.
     */
    private void checkMatch(MatchAnchorView view) {
        view.updateResultText(views.likeView.isAnchorLiked(), views.likeView.isUserLiked());
        //匹配成功
        if (views.likeView.isUserLiked() && views.likeView.isAnchorLiked()) {
            view.pause();
            final MAnchor anchor = view.getAnchor();
            view.setSkipCanClick(false);
            views.likeView.startMatchAnim(new HeartLikeView.MatchAnimListener() {
                @Override
                public void onEnd() {
                    showAnchorCard(anchor);
                }
            });
        }
    }

    /**
     * With an empty queue this only starts a load, whose success calls back here. With anchors
     * queued and addIfEmpty true, it resets to a fresh card: it pauses the current card, shows the
     * guide if its flag is still set, clears the hearts, hides every panel, and shows the camera
     * and the other card bound to the next anchor. With addIfEmpty false and a non-empty queue,
     * nothing happens.
     */
    final void refreshCards(boolean addIfEmpty) {
        if (anchorQueue.isEmpty()) { //无推荐时重新拉取
            loadAnchors(false);
        } else if (addIfEmpty) { //有推荐只做初始化操作
            if (getVisibleView() != null) getVisibleView().pause();
            views.guideView.setVisibility(UserStore.getInstance().isMatchHeartGuide()
                    ? View.VISIBLE : View.GONE);
            views.likeView.restoreInitialState();
            MatchAnchorView nextView = getNextView();
            hideAll();
            views.videoView.setVisibility(View.VISIBLE);
            nextView.setVisibility(View.VISIBLE);
            showTopAnchor(nextView);
            nextView.startCountdown();
        }
    }

    /**
     * Returns whichever card is not visible. A is returned when neither card is visible, and B
     * when both are, because A is checked first.
     */
    private MatchAnchorView getNextView() {
        if (views.anchorViewA.getVisibility() == View.VISIBLE) {
            return views.anchorViewB;
        } else if (views.anchorViewB.getVisibility() == View.VISIBLE) {
            return views.anchorViewA;
        }
        return views.anchorViewA;
    }

    /**
     * Returns null while the start view or a result card is up, since both cards are hidden then;
     * every caller checks for null.
     */
    private MatchAnchorView getVisibleView() {
        if (views.anchorViewA.getVisibility() == View.VISIBLE) {
            return views.anchorViewA;
        } else if (views.anchorViewB.getVisibility() == View.VISIBLE) {
            return views.anchorViewB;
        }
        return null;
    }

    private void hideAll() {
        views.anchorViewA.setVisibility(View.GONE);
        views.anchorViewB.setVisibility(View.GONE);
        views.startView.setVisibility(View.GONE);
        views.callView.hide();
        views.roseView.hide();
        views.waitView.setVisibility(View.GONE);
    }

    private void bindStartListener() {
        // The start animation plays for one second before page 0 is requested with addIfEmpty set,
        // so the first card appears when that page arrives.
        views.startView.setOnStartListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                views.startView.showAnim();
                App.getHelper().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        page = 0;
                        matchStarted = true;
                        loadAnchors(true);
                    }
                }, 1000);
            }
        });
    }

    private void loadAnchors(final boolean addIfEmpty) {
        // Captures the page at call time so overlapping loads can be told apart. For example, if
        // two loads are sent for page 2, the first reply moves page to 3, and the second sees 2 !=
        // 3 and is dropped.
        final int requestPage = page;
        ApiClient.getInstance().getApiService().getDestinyAnchors(new ListBody(page).getForm())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .doOnSubscribe(new Consumer<Disposable>() {
                    @Override
                    public void accept(Disposable d) throws Exception {
                        disposables.add(d);
                    }
                })
                .subscribe(new BaseObserver<ListInfo<MAnchor>>() {
                    @Override
                    public void onError(int code, String msg, ListInfo<MAnchor> exData) {
                        super.onError(code, msg, exData);
                        // Any failure empties the queue and returns to the start view, which also
                        // clears matchStarted.
                        anchorQueue.clear();
                        showStartView();
                    }

                    @Override
                    public void onSuccess(ListInfo<MAnchor> o) {
                        // A page already consumed by another load is dropped.
                        if (requestPage != page) return;
                        //首页加载成功时重置推荐列表
                        if (page == 0) anchorQueue.clear();
                        // Shuffling happens within one page only, so the pages still arrive in
                        // sequence.
                        Collections.shuffle(o.rows);
                        // An empty page wraps the next request back to page 0 instead of asking
                        // past the end.
                        if (o.rows.isEmpty()) page = 0;
                        else page++;
                        anchorQueue.addAll(o.rows);
                        // When called from start or restart, an empty queue after merging falls
                        // back to the start view; otherwise the start animation stops and the
                        // first card is shown.
                        if (addIfEmpty) {
                            if (anchorQueue.isEmpty()) {
                                showStartView();
                            } else {
                                views.startView.stopAnim();
                                MatchAnchorActivity.this.refreshCards(true);
                            }
                        } else if (!o.rows.isEmpty()) {
                            MatchAnchorActivity.this.refreshCards(false);
                        }
                    }
                });
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, MatchAnchorActivity.class);
    }

    /**
     * refreshCards(true) first shows a card from whatever is still queued. If the queue is empty,
     * it has already requested the old page; once page is reset to 0, that reply fails the
     * requestPage check and is dropped, unless the old page was also 0. The page-0 reply then
     * clears the queue and shows a fresh card.
     */
    private void restart() {
        refreshCards(true);
        page = 0;
        loadAnchors(true);
    }

    /**
     * Binds the head anchor and removes it from the queue, then prefetches when one or no anchor
     * remains. For example, with two queued, one is bound, one is left, and the next page is
     * requested.
     */
    private void showTopAnchor(MatchAnchorView view) {
        if (!anchorQueue.isEmpty()) {
            view.bindAnchor(anchorQueue.getFirst(), true);
            anchorQueue.removeFirst();
        }
        if (anchorQueue.size() <= 1) loadAnchors(false);
    }

    private void animateIn(View view) {
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.view_in_from_bottom);
        view.startAnimation(animation);
    }


    /**
     * A call value of 1 shows the call card: continue and hang-up return to a fresh card, and
     * receive starts a call. Any other value shows the wait card. In both cases the camera video
     * is hidden and the hearts are reset.
     */
    private void showAnchorCard(final MAnchor anchor) {
        if (anchor.call == 1) {
            views.callView.setData(anchor);
            views.callView.show();
            views.waitView.setVisibility(View.GONE);
            animateIn(views.callView);
            views.callView.setOnHeartCallListener(new HeartCallView.CallListener() {
                @Override
                public void onContinue() {
                    refreshCards(true);
                }

                @Override
                public void onHangUp() {
                    refreshCards(true);
                }

                @Override
                public void onReceive() {
                    sendCall(anchor);
                }
            });

        } else {
            views.waitView.setData(anchor);
            views.waitView.setVisibility(View.VISIBLE);
            views.callView.hide();
            animateIn(views.waitView);
            views.waitView.setOnHeartWaitListener(new WaitCardListener(anchor));
        }
        views.videoView.setVisibility(View.GONE);
        views.likeView.resetState();
    }

    /**
     * Holds the anchor of the matched card so chat and call act on that anchor even after later
     * cards are bound.
     */
    private class WaitCardListener implements HeartWaitView.WaitListener {

        final MAnchor anchor;
        final MatchAnchorActivity activity;

        WaitCardListener(MAnchor anchor) {
            this.anchor = anchor;
            this.activity = MatchAnchorActivity.this;
        }

        @Override
        public void onContinue() {
            refreshCards(true);
        }

        @Override
        public void onChat(View v) {
            ImHelper.startChat(v, anchor.ltid, anchor.nickname, anchor.photo);
        }

        @Override
        public void onCall(View v) {
            // CallUtils receives a callback whose onNoRose opens the rose payment through sendCall
            // for this anchor.
            CallUtils.sendMessage(activity.getSelf(), anchor.ltid, new CallConfirmListener());
        }

        class CallConfirmListener implements CallUtils.CallCallback {
            @Override
            public void onNoRose() {
                activity.sendCall(anchor);
            }
        }
    }

    private void showStartView() {
        // Both cards are paused and hidden so getVisibleView returns null afterwards. Clearing
        // matchStarted keeps onResume from restarting.
        matchStarted = false;
        views.startView.showStart();
        views.startView.setVisibility(View.VISIBLE);
        views.anchorViewA.pause();
        views.anchorViewA.setVisibility(View.GONE);
        views.anchorViewB.setVisibility(View.GONE);
        views.anchorViewB.pause();
        views.videoView.setVisibility(View.GONE);
        views.callView.hide();
        views.roseView.hide();
        views.waitView.setVisibility(View.GONE);
    }

    /**
     * hide view to left while loading and showing the next view.
     *
     * @param view will be hided.
     */
    private void hideViewAnimated(final MatchAnchorView view) {
        // The next card is bound and made visible before the old one slides away, so it is already
        // there beneath the old card. Only at the end of the animation is it brought forward and
        // its countdown started. The old card is hidden at that point, which keeps getNextView
        // choosing the right card next time.
        views.likeView.resetState();
        final MatchAnchorView nextView = getNextView();
        nextView.setVisibility(View.VISIBLE);
        showTopAnchor(nextView);
        Logger2.log("match start load anim");
        Animation animation = AnimationUtils.loadAnimation(this, R.anim.anim_match_anchor_hide_to_left);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                Logger2.log("match hide anim start");
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Logger2.log("match hide anim end");
                nextView.bringToFront();
                nextView.startCountdown();
                view.setVisibility(View.GONE);
                views.likeView.restoreInitialState();
                // Triggers a load only if the queue has run empty.
                refreshCards(false);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
                Logger2.log("match hide anim Repeat");
            }
        });

        Logger2.log("match start anim");
        view.startAnimation(animation);
    }

    @Override
    public void onSkip() {
        Logger2.log("match next:" + anchorQueue.size());
        // With a visible card, that card is paused and animated away; with none, for example after
        // a result card, a fresh card is set up.
        if (getVisibleView() != null) {
            Logger2.log("match next hide view:" + anchorQueue.size());
            getVisibleView().pause();
            hideViewAnimated(getVisibleView());
        } else {
            Logger2.log("match next show view:" + anchorQueue.size());
            refreshCards(true);
        }
    }

    /**
     * Reports action code 2 for the anchor and opens the rose view, keeping the anchor so a later
     * purchase carries its ltid.
     */
    public void sendCall(MAnchor anchor) {
        this.selectedAnchor = anchor;
        MatchApi.sendMatchAction(selectedAnchor.id, 2);
        views.roseView.show();
    }

    @Override
    public void onAnchorLike() {
        Logger2.log("match onAnchorLike:" + anchorQueue.size());
        if (getVisibleView() != null) {
            // Reports action code 1 for the visible card's anchor before checking whether both
            // sides now like each other.
            MatchApi.sendMatchAction(getVisibleView().getAnchor().id, 1);
            checkMatch(getVisibleView());
        }
    }

    @Override
    public void onUserLikeEnd() {
        Logger2.log("match onUserLikeFinish:" + anchorQueue.size());
        if (getVisibleView() != null) checkMatch(getVisibleView());
    }

    @Override
    public void onWaitTimeout() {
        Logger2.log("match onLikeUser:" + anchorQueue.size());
        // Sets the user-side heart on the shared like view; no match check happens here.
        if (getVisibleView() != null) {
            views.likeView.setUserLikeView(true);
        }
    }

    @Override
    public void onBackPressed() {
        // The rose view handles back first. Closing a shown call card restarts matching instead of
        // leaving the screen.
        if (views.roseView.onBackPressed()) return;
        //收起主播信息卡片时重新开始匹配，不退出页面
        if (views.callView.hideIfShown()) {
            restart();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucent(this);
        setContentView(R.layout.activity_match_anchor);
        views = new MatchViews(this);
        beautyCamera = new BeautyCamera(this);
        beautyCamera.init();
        views.videoView.addLocalVideo(beautyCamera.getPreviewView());
        views.anchorViewA.setOnMatchListener(this);
        views.anchorViewB.setOnMatchListener(this);
        views.likeView.setOnHeartLikeListener(this);
        views.guideView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UserStore.getInstance().setMatchHeartGuide(false);
                views.guideView.setVisibility(View.GONE);
            }
        });
        views.roseView.setOnPayListener(new PayRoseView.PayListener() {
            @Override
            public void onPay(Rose rose) {
                new AdjustEventTracker("vmy799")
                        .setOrderType(AdjustEventTracker.roseType)
                        .track();
                loadingDialog = DialogFactory.showLoadingDialog(getSelf());
                // selectedAnchor is null until a call has been started, in which case an empty
                // string is passed.
                payManager.pay(rose.id, BillingManager.rosePrefix, selectedAnchor != null
                        ? selectedAnchor.ltid : "", 5);
            }
        });
        // Creating this after the rose listener is set is fine, because the listener reads
        // payManager only on a tap, after onCreate has returned.
        payManager = new BillingManager(this);
        payManager.setCallback(this);
        bindStartListener();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposing first stops pending anchor loads; then the visible card's video and the camera
        // are released.
        disposables.dispose();
        if (getVisibleView() != null) getVisibleView().releaseVideo();
        beautyCamera.release();
    }


    @Override
    public void onFail() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onCancel() {
        if (loadingDialog != null) loadingDialog.dismiss();
    }

    @Override
    public void onSuccess() {
        if (loadingDialog != null) loadingDialog.dismiss();
        // A completed purchase dismisses the loading dialog and starts matching over from page 0.
        restart();
    }

    @Override
    protected void onPause() {
        super.onPause();
        beautyCamera.pause();
        if (getVisibleView() != null) getVisibleView().pause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        beautyCamera.resume();
        if (getVisibleView() != null) getVisibleView().resume();
        // Restarts only while matching was under way, and reports status 1 on every resume.
        if (matchStarted) restart();
        MatchApi.sendMatchStatus(1);
    }

    /**
     * Looks up the screen's views in field initializers, which run after super(activity), so this
     * holder is built after setContentView.
     */
    private static class MatchViews extends ActivityHolder {

        private MatchAnchorView anchorViewA = findViewById(R.id.matchAnchorView);
        private MatchAnchorView anchorViewB = findViewById(R.id.matchAnchorViewTwo);
        private MatchStartView startView = findViewById(R.id.matchStartView);
        private UserVideoView videoView = findViewById(R.id.userVideoView);
        private HeartCallView callView = findViewById(R.id.heartCallView);
        private HeartWaitView waitView = findViewById(R.id.heartWaitView);
        private HeartLikeView likeView = findViewById(R.id.heartLikeView);
        private MatchGuideView guideView = findViewById(R.id.matchGuideView);
        private PayRoseView roseView = findViewById(R.id.payRoseView);

        MatchViews(Activity activity) {
            super(activity);
        }
    }
}
