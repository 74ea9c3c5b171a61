/*
 * Lets a RecyclerView hand horizontal swipes to its children. During each gesture it measures
 * travel from the press point on both axes. Once horizontal travel passes the touch slop and
 * exceeds vertical travel, it stops intercepting for the rest of that gesture. In every other case
 * the standard RecyclerView interception decides.
 */
package com.common.app.common.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.RecyclerView;

/**
 * 滑动决策策略
 * 横向滑动超过阈值且大于纵向位移时不拦截事件，交给子控件处理
 */
public class XRecyclerView extends RecyclerView {
    private final int touchSlop;
    //当前状态
    private boolean dragging;

    private float lastTouchY;

    private float lastTouchX;

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent e) {

        final int actionMasked = e.getAction();
        switch (actionMasked) {
            case MotionEvent.ACTION_DOWN: {
                //缓存按下的位置
                lastTouchY = e.getY();
                // The press point is not updated on later moves, so both diffs are always measured
                // from where the finger went down.
                lastTouchX = e.getX();
                //默认不拦截
                dragging = false;
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                // Once set, every later move in the gesture returns false, so the children keep
                // the swipe until up, cancel or the next down clears the flag.
                if(dragging){
                     return false;
                }
                final float x = e.getY();
                final float xDiff = Math.abs(e.getX() - lastTouchX);
                final float yDiff = Math.abs(x - lastTouchY);
                // Example with a slop of 8: dx 12 and dy 5 leaves the gesture to the children,
                // while dx 12 and dy 20, or dx 6, falls through to RecyclerView.
                if (xDiff >  touchSlop && xDiff  >  yDiff) {
                    dragging = true;
                    return false;
                }
                break;
            }

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP: {
                dragging = false;
                break;
            }

        }
        return super.onInterceptTouchEvent(e);
    }
}
