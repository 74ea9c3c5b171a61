/*
 * SwipeRefreshLayout that stops intercepting a gesture once it turns horizontal, so a horizontally
 * scrolling child such as a ViewPager keeps receiving it. ACTION_DOWN records the start position
 * and each move is compared with it. Once a move is judged horizontal, the rest of the gesture is
 * passed on untouched until it ends.
 */
package com.common.app.common.scollviewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public class SuperSwipeRefreshLayout extends SwipeRefreshLayout {

    private float downY;//按下时的Y坐标
    private float downX;//按下时的X坐标
    private final int touchSlop;//判定为拖动的最小移动像素数
    private boolean dragging;//是否已经确定是拖动，
    // 因为可能有ViewPager横向滑动的事件传递进来，确定是拖动之后就不会再判断了


    public SuperSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                downX = event.getX();
                dragging = false;
                break;

            case MotionEvent.ACTION_MOVE:
                //如果已经判定为拖动事件就不再处理了
                if (dragging) {
                    return false;
                }
                float moveY = event.getY();
                float moveX = event.getX();
                //修复与横向滑动控件的事件冲突
                float distanceY = Math.abs(moveY - downY);
                float distanceX = Math.abs(moveX - downX);
                // X轴滑动距离超过触摸阈值,而且X轴滑动距离大于Y轴滑动距离
                if (distanceX > touchSlop && distanceX > distanceY) {
                    dragging = true;
                    return false;
                }
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                dragging = false;
                break;
            default:
                break;
        }
        // 事件传递
        return super.onInterceptTouchEvent(event);
    }
}
