/*
 * Drawer layout that decides whether to take a drag that passes the touch slop away from its
 * children, based on its direction and on which END drawers are open. Vertical-dominant drags are
 * never intercepted. A rightward horizontal drag is intercepted only while this layout's END
 * drawer is open. A leftward one is intercepted only while the linked CDrawerLayout's END drawer
 * is open, or always when no such layout is linked or its reference has been cleared. Exceptions
 * during touch handling are caught and treated as not handled.
 */
package com.common.app.ui.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import base.util.log.Logger2;

import com.common.app.common.widget.XDrawerLayout;

import java.lang.ref.WeakReference;

public class MDrawerLayout extends XDrawerLayout {
    //滑动距离及坐标
    private float downX, downY;
    /**
     * System touch slop in pixels, squared when compared.
     */
    private final int touchSlop;

    public MDrawerLayout(Context context) {
        this(context, null);
    }

    public MDrawerLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
        Logger2.log("touch mTouchSlop:"+touchSlop);
    }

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

                    Logger2.log("touch MDrawerLayout 移动 size:" + deltaX + "|" + sizeX);
                    // Same slop test as CDrawerLayout: the squared drag length must exceed the
                    // squared touchSlop.
                    if (sizeX * sizeX + sizeY * sizeY > touchSlop * touchSlop) {
                        // Horizontal only when dx exceeds four times dy, for example dx 50 and dy
                        // 12 (50 > 48).
                        if (sizeX > sizeY * 4) {
                            //左右滑动
                            if (deltaX > 0){
                                Logger2.log("touch MDrawerLayout 水平移动 111 向右 隐藏view");
                                if (isDrawerOpen(Gravity.END)){
                                    //隐藏view
                                    Logger2.log("touch MDrawerLayout 水平移动 向右 隐藏view 拦截");
                                    return true;
                                }else {
                                    Logger2.log("touch MDrawerLayout 水平移动 向右 隐藏view 不拦截");
                                    return false;
                                }
                            }else {
                                Logger2.log("touch MDrawerLayout 水平移动 111 向左 显示view");
                                // The linked layout is held weakly, so a cleared reference falls
                                // through to the intercepting branch below.
                                if (drawerRef != null && drawerRef.get() != null){

                                    if (drawerRef.get().isDrawerOpen(Gravity.END)){
                                        Logger2.log("touch MDrawerLayout 水平移动 向左 显示view 拦截");
                                        return true;
                                    }else {
                                        Logger2.log("touch MDrawerLayout 水平移动 向左 显示view 不拦截");
                                        return false;
                                    }
                                }
                                Logger2.log("touch MDrawerLayout 水平移动 向左 显示view 拦截 CDrawerLayout is null");
                                // With no linked layout, every leftward horizontal drag is taken.
                                return true;
                            }
                        }else {
                            //上下移动
                            return false;
                        }
                    }
                    break;
            }
            // Moves inside the slop and non-move events go to the base layout.
            return super.onInterceptTouchEvent(event);
        }catch (Exception e){
            e.printStackTrace();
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

    /**
     * Set through setCDrawerLayout; a weak reference, so this layout does not keep the other one
     * alive.
     */
    private WeakReference<CDrawerLayout> drawerRef;

    public void setCDrawerLayout(CDrawerLayout cDrawerLayout) {
        drawerRef = new WeakReference<>(cDrawerLayout);
    }
}
