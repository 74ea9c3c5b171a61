/*
 * Shows two like rows, one for the anchor and one for the user, each with a heart and Lottie
 * animations, and slides the rows together on request. Tapping an unchecked anchor heart checks
 * it, notifies the LikeListener and plays the like animation. setUserLikeView plays the user's
 * like animation, and the end of that animation reveals the user heart and notifies the listener.
 * isAnchorLiked and isUserLiked read state straight from the views: the anchor heart's checked
 * flag and the user heart's visibility. resetState and restoreInitialState both clear the likes;
 * the latter also undoes the row shift and plays the unlike animation.
 */
package com.common.app.ui.match.widget;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckedTextView;

import com.airbnb.lottie.LottieAnimationView;
import android.animation.AnimatorListenerAdapter;
import com.mobi.ensugar.R;

public class HeartLikeView extends FrameLayout {
    private LottieAnimationView anchorLikeAnim;
    private View userLikeRow;
    private AppCompatCheckedTextView userHeart;
    private LottieAnimationView userLikeAnim;
    private View anchorLikeRow;
    private AppCompatCheckedTextView anchorHeart;
    private LottieAnimationView unlikeAnim;
    private LikeListener listener;

    public HeartLikeView(@NonNull Context context) {
        this(context, null);
    }

    public HeartLikeView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Called before the anchor like animation plays, so the like and unlike animations never show
     * together.
     */
    private void resetUnlikeAnim() {
        unlikeAnim.setVisibility(GONE);
        unlikeAnim.cancelAnimation();
    }

    public HeartLikeView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_match_heart_like, this, false);
        addView(view);
        anchorLikeRow = view.findViewById(R.id.rl_anchor_like);
        anchorHeart = view.findViewById(R.id.tv_anchor_heart);
        anchorLikeAnim = view.findViewById(R.id.lottieAnimationView_anchor_like);
        unlikeAnim = view.findViewById(R.id.lottieAnimationView_anchor_unlike);

        userLikeRow = view.findViewById(R.id.rl_user_like);
        userHeart = view.findViewById(R.id.tv_user_heart);
        userLikeAnim = view.findViewById(R.id.lottieAnimationView_user_like);

        anchorHeart.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only an unchecked heart reacts, so repeated taps do not fire onAnchorLike again;
                // no tap unchecks it.
                if (!anchorHeart.isChecked()) {
                    setAnchorHeartStatus(true);
                }
            }
        });

        // The user heart becomes visible only when this animation finishes, and that visibility is
        // what isUserLiked reports.
        userLikeAnim.addAnimatorListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                userHeart.setVisibility(VISIBLE);
                if (listener != null) {
                    listener.onUserLikeEnd();
                }
            }
        });
    }

    private void playAnchorLike() {
        resetUnlikeAnim();
        // A repeat count of 0 plays the animation once.
        anchorLikeAnim.setRepeatCount(0);
        anchorLikeAnim.setAnimation("like.json");
        anchorLikeAnim.playAnimation();
    }

    private void playUnlike() {
        unlikeAnim.setVisibility(VISIBLE);
        // un_heart.json loads its images from the images assets folder; the like animation sets no
        // folder.
        unlikeAnim.setImageAssetsFolder("images");
        unlikeAnim.setAnimation("un_heart.json");
        unlikeAnim.playAnimation();
    }

    private void playUserLike() {
        userLikeAnim.setRepeatCount(0);
        userLikeAnim.setAnimation("like.json");
        userLikeAnim.playAnimation();
    }

    /**
     * Unchecking is silent: only checking notifies the listener and plays the animation, so
     * resetState and restoreInitialState clear the like without a callback.
     */
    private void setAnchorHeartStatus(boolean checked) {
        anchorHeart.setChecked(checked);
        if (checked) {
            if (listener != null) {
                listener.onAnchorLike();
            }
            playAnchorLike();
        }
    }

    public void resetState() {
        // The anchor heart is hidden here and shown again only by restoreInitialState.
        anchorHeart.setVisibility(INVISIBLE);
        setAnchorHeartStatus(false);
        userHeart.setVisibility(INVISIBLE);
        resetUnlikeAnim();
    }

    public boolean isAnchorLiked() {
        return anchorHeart.isChecked();
    }

    public boolean isUserLiked() {
        return userHeart.getVisibility() == VISIBLE;
    }

    public void restoreInitialState() {
        anchorHeart.setVisibility(VISIBLE);
        // The translation left in place by startMatchAnim is removed, so the rows return to their
        // laid-out positions.
        anchorLikeRow.setTranslationX(0);
        userLikeRow.setTranslationX(0);
        setAnchorHeartStatus(false);
        // The unlike animation stays visible after it plays until resetUnlikeAnim hides it.
        playUnlike();
        userHeart.setVisibility(INVISIBLE);
    }

    public void setOnHeartLikeListener(LikeListener listener) {
        this.listener = listener;
    }

    /**
     * true animates instead of showing the heart at once, so isUserLiked stays false until the
     * animation ends.
     */
    public void setUserLikeView(boolean show) {
        if (show) {
            playUserLike();
        } else {
            userHeart.setVisibility(INVISIBLE);
        }
    }

    public void startMatchAnim(final MatchAnimListener listener) {
        // The view is disabled for the 1.5 s animation and enabled again in onAnimationEnd.
        // setEnabled on this layout does not change its children.
        setEnabled(false);
        int anchorLikeRowLocation[] = new int[2];
        // Window positions are read when the method is called, so both rows must already be laid
        // out.
        anchorLikeRow.getLocationInWindow(anchorLikeRowLocation);
        int userLikeRowLocation[] = new int[2];
        userLikeRow.getLocationInWindow(userLikeRowLocation);
        // both rows move halfway towards each other
        float anchorDistance = (userLikeRowLocation[0] - anchorLikeRowLocation[0]) / 2.0F;
        float userDistance = (anchorLikeRowLocation[0] - userLikeRowLocation[0]) / 2.0F;
        // Example: anchor row at x 40 and user row at x 400 give distances +180 and -180, so both
        // left edges end at x 220.
        ObjectAnimator anchorLikeAnim = ObjectAnimator.ofFloat(anchorLikeRow, "translationX", 0, anchorDistance).setDuration(1500);
        ObjectAnimator userLikeAnim = ObjectAnimator.ofFloat(userLikeRow, "translationX", 0, userDistance).setDuration(1500);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(anchorLikeAnim).with(userLikeAnim);
        animatorSet.start();
        // The listener is added after start() but still gets the end event, because the 1500 ms
        // set finishes on a later frame.
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                setEnabled(true);
                if (listener != null) {
                    listener.onEnd();
                }
            }
        });
    }

    public interface LikeListener {
        void onAnchorLike();

        void onUserLikeEnd();
    }

    public interface MatchAnimListener {
        void onEnd();
    }
}
