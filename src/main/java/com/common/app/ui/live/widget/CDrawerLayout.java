/*
 * Drawer layout that takes over clearly horizontal drags from its children and leaves clearly
 * vertical ones to them once a move passes the system touch slop. All other events follow the base
 * drawer behaviour. Exceptions thrown while handling touches are caught and reported as not
 * handled.
 */
package com.common.app.ui.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import base.util.log.Logger2;

import com.common.app.common.widget.XDrawerLayout;

import java.lang.ref.WeakReference;

public class CDrawerLayout extends XDrawerLayout {
    /**
     * Scaled touch slop from ViewConfiguration, compared squared against the drag length.
     */
    private final int touchSlop;

    public CDrawerLayout(Context context) {
        this(context, null);
    }

    public CDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }


    /**
     * Position of the last ACTION_DOWN, used as the origin of each later move.
     */
    private float downX, downY;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN:
                    downY = y;
                    downX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - downX;
                    float deltaY = y - downY;

                    int sizeX = (int) Math.abs(deltaX);
                    int sizeY = (int) Math.abs(deltaY);

                    Logger2.log("touch CDrawerLayout 移动 size:" + deltaX + "|" + sizeX);
                    // Distance test without a square root: dx 6 and dy 8 give 100, which beats a
                    // slop of 8 (64).
                    if (sizeX * sizeX + sizeY * sizeY > touchSlop * touchSlop) {
                        // Counts as horizontal only when dx is more than four times dy: dx 40 and
                        // dy 9 intercept (40 > 36), but dx 40 and dy 10 do not.
                        if (sizeX > sizeY * 4) {
                            Logger2.log("touch CDrawerLayout 左右移动 111");
                            //左右滑动时拦截
                            return true;
                        }else {
                            Logger2.log("touch CDrawerLayout 上下移动 222");
                            return false;
                        }
                    }
                    break;
            }
            // Down events, moves still inside the slop, and any other action value fall through to
            // the base layout.
            return super.onInterceptTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
            // Any exception leaves the event unintercepted.
            return false;
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            return super.onTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
    }

    private WeakReference<CRecyclerView> recyclerRef;

    public void setCRecyclerView(CRecyclerView cRecyclerView) {
        recyclerRef = new WeakReference<>(cRecyclerView);
    }
}
