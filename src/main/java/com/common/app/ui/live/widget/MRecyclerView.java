/*
 * Outer RecyclerView that shares vertical drags with a nested CRecyclerView. When a drag passes
 * the touch slop and is mostly vertical, it takes the drag in four cases: the drag began outside
 * the inner list, the inner list already sits at the edge it is being pulled toward, no inner list
 * is linked, or the inner list has no layout manager. Otherwise the inner list keeps the drag.
 * Drags that are not clearly vertical are left to children, and events inside the slop go to the
 * base RecyclerView. Exceptions are caught and treated as not handled.
 */
package com.common.app.ui.live.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import base.util.log.Logger2;

import java.lang.ref.WeakReference;

public class MRecyclerView extends RecyclerView {

    public MRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ViewConfiguration vc = ViewConfiguration.get(context);
        touchSlop = vc.getScaledTouchSlop();
    }

    private float downX, downY;
    private final int touchSlop;

    /**
     * 判断给定坐标是否在指定View内
     * @param view             指定View
     * @param x                屏幕坐标x
     * @param y                屏幕坐标y
     * @return                 true 给定坐标在指定View内，否则false
     */
    private boolean isTouchInsideView(View view, final float x, final float y) {
        // Converts the view's bounds to screen coordinates. Example: a 200 by 400 view at screen
        // position 100, 300 with no scroll gives the rect 100, 300, 300, 700, which contains 150,
        // 500 but not 350, 500.
        final Rect rect = new Rect();
        view.getDrawingRect(rect);
        // 获取view 在屏幕中的Rect
        final int[] location = new int[2];
        view.getLocationOnScreen(location);
        rect.left = location[0];
        rect.top = location[1];
        // Width and height come from the drawing rect, so right and bottom are shifted by the new
        // left and top.
        rect.right += rect.left;
        rect.bottom += rect.top;
        return rect.contains((int) x, (int) y);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        try {

            float x = event.getX();
            float y = event.getY();

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Local coordinates of the press; the touch-inside check converts them to
                    // screen coordinates later.
                    downY = y;
                    downX = x;
                    break;
                case MotionEvent.ACTION_MOVE:
                    float deltaX = x - downX;
                    float deltaY = y - downY;

                    int sizeX = (int) Math.abs(deltaX);
                    int sizeY = (int) Math.abs(deltaY);
                    Logger2.log("touch MRecyclerView 移动 size:" + deltaX + "|" + sizeX);
                    if (sizeX * sizeX + sizeY * sizeY > touchSlop * touchSlop) {
                        // Vertical only when dy exceeds four times dx, for example dy 45 and dx 11
                        // (45 > 44).
                        if (sizeY > sizeX * 4) {//上下滑动效果明显
                            Logger2.log("touch MRecyclerView 上下移动 222:"+deltaY);
                            if (cRecyclerRef != null && cRecyclerRef.get() != null){
                                // getRawX minus getX is this view's screen offset, added to the
                                // stored down point to find where the drag began on screen.
                                // Example: raw 420 and local 400 give an offset of 20, so downX
                                // 150 becomes 170.
                                if(!isTouchInsideView(cRecyclerRef.get(), downX + (event.getRawX() - x), downY + (event.getRawY() - y))) {
                                    Logger2.log("touch MRecyclerView 上下移动 事件不在CRecyclerView内 拦截");
                                    return true;
                                }

                                // Expects the inner list to use a LinearLayoutManager; any other
                                // type throws, and the catch below then reports no interception.
                                LinearLayoutManager layoutManager = (LinearLayoutManager) cRecyclerRef.get().getLayoutManager();
                                if (layoutManager != null){
                                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();

                                    Logger2.log("touch MRecyclerView 上下移动 222 firstCompletelyVisibleItemPosition："+firstVisibleItem);
                                    Logger2.log("touch MRecyclerView 上下移动 222 lastCompletelyVisibleItemPosition："+lastVisibleItem);

                                    // Positive deltaY is a downward drag; if the first item is
                                    // fully visible, the inner list is at its top, so the outer
                                    // list takes the drag.
                                    if (deltaY > 0){
                                        if (firstVisibleItem == 0){
                                            Logger2.log("touch MRecyclerView 上下移动 222 滑动到顶部 拦截");
                                            return true;
                                        }
                                    }else {
                                        // An upward drag with the last item fully visible means
                                        // the inner list is at its bottom. An empty inner list
                                        // gives -1 for the position and 0 items, so -1 equals -1
                                        // and the drag is taken.
                                        if (lastVisibleItem == layoutManager.getItemCount() - 1){
                                            Logger2.log("touch MRecyclerView 上下移动 222 滑动到底部 拦截");
                                            return true;
                                        }
                                    }
                                    Logger2.log("touch MRecyclerView 上下移动 222 不拦截");
                                    return false;
                                }
                                // Without a layout manager, the outer list takes the drag.
                                return true;
                            }
                            Logger2.log("touch MRecyclerView 上下移动 拦截 CRecyclerView is null:"+deltaY);
                            return true;

                        }else {
                            //滑动效果不明显，交给子RecyclerView处理
                            return false;
                        }
                    }
                    break;
            }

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
     * Weak reference set by setCRecyclerView; a cleared reference counts as no inner list.
     */
    private WeakReference<CRecyclerView> cRecyclerRef;

    public void setCRecyclerView(CRecyclerView mChildRecyclerView) {
        this.cRecyclerRef = new WeakReference<>(mChildRecyclerView);
    }


}
