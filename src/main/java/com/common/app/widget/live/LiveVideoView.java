/*
 * Arranges three LiveView seats in a FrameLayout: the owner's seat 1 centred on the top row, and
 * seats 2 and 3 side by side below it. The seats array holds seat n at index n-1. A tap on an
 * occupied guest seat opens the anchor info dialog, and a tap on an empty one may ask the
 * SeatApplyListener for that seat number. Other methods pick a free guest seat, collect the seated
 * anchors and refresh the guest seats' apply text.
 */
package com.common.app.widget.live;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.common.app.helper.DisplayUtils;
import com.common.app.live.state.LiveRoomManager;
import com.common.app.network.response.Anchor;

import java.util.ArrayList;
import java.util.List;

import base.util.log.Logger2;

public class LiveVideoView extends FrameLayout {
    public interface SeatApplyListener {
        void onSeatApply(int seatNumber);
    }

    private LiveView ownerSeat;
    private LiveView seatTwo;
    private LiveView seatThree;
    /**
     * Filled in initSeats: index 0 is seat 1 (owner), index 1 seat 2, index 2 seat 3.
     */
    private LiveView[] seats = new LiveView[3];

    public LiveVideoView(Context context) {
        super(context);
        initSeats();
    }

    public LiveVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSeats();
    }

    public LiveVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initSeats();
    }

    /**
     * These listeners replace the one LiveView.initView sets on seats 2 and 3; seat 1 keeps
     * LiveView's own listener, which only opens the info dialog.
     */
    private void setSeatClickListeners() {
        seatTwo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // An apply request needs all of these: no active link, not hasSingleAudience, no
                // anchor already on a seat, and a listener set.
                if (seatTwo.hasAnchor()) {
                    LiveRoomManager.showAnchorInfoDialog(getContext(), seatTwo.getAnchor());
                } else if (!LiveRoomManager.linkActive && !LiveRoomManager.hasSingleAudience()
                        && !LiveRoomManager.anchorOnSeat && seatApplyListener != null) {
                    seatApplyListener.onSeatApply(seatTwo.getSeatNumber());
                }

            }
        });
        seatThree.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (seatThree.hasAnchor()) {
                    LiveRoomManager.showAnchorInfoDialog(getContext(), seatThree.getAnchor());
                } else if (!LiveRoomManager.linkActive && !LiveRoomManager.hasSingleAudience()
                        && !LiveRoomManager.anchorOnSeat && seatApplyListener != null) {
                    seatApplyListener.onSeatApply(seatThree.getSeatNumber());
                }
            }
        });
    }

    public LiveView getSeat(int seatSn) {
        // seatSn must be 1 to 3; any other value throws ArrayIndexOutOfBoundsException.
        return seats[seatSn - 1];
    }

    public LiveView getAvailableSeat(int totalSeatsNum) {
        // totalSeatsNum sets which guest seat is tried first: 2 tries seat two, then three; 3
        // tries seat three, then two. The result is null when both are taken or for any other
        // value, for example 2 with both seats occupied.
        switch (totalSeatsNum) {
            case 2:
                if (seatTwo.hasAnchor()) {
                    return seatThree.hasAnchor() ? null : seatThree;
                } else {
                    return seatTwo;
                }
            case 3:
                if (seatThree.hasAnchor()) {
                    return seatTwo.hasAnchor() ? null : seatTwo;
                } else {
                    return seatThree;
                }
            default:
                return null;
        }
    }

    void initSeats() {
        // Every seat is a square itemWidth wide.
        int itemWidth = DisplayUtils.getItemWidth(getContext(), 15, 2);
        int space = (int) DisplayUtils.dpToPx(getContext(), 5);
        int wSpace = (int) DisplayUtils.dpToPx(getContext(), 5);
        Logger2.log("live video base with:" + itemWidth);
        LayoutParams layoutParams;
        int top;
        layoutParams = new LayoutParams(itemWidth, itemWidth);
        // Centres the owner seat horizontally. Example: screen width 1080 and itemWidth 500 give a
        // margin of (1080-500)/2 = 290. The start margin is set to match the left margin.
        layoutParams.leftMargin = (DisplayUtils.getScreenWidth(getContext()) - itemWidth) / 2;
        layoutParams.setMarginStart((DisplayUtils.getScreenWidth(getContext()) - itemWidth) / 2);
        ownerSeat = new LiveView(getContext());
        ownerSeat.setIsOwner(true);
        ownerSeat.setSeatNumber(1);
        addView(seats[0] = ownerSeat, layoutParams);

        layoutParams = new LayoutParams(itemWidth, itemWidth);
        layoutParams.leftMargin = space;
        // The second row starts one seat height plus wSpace below the top; the owner seat has no
        // top margin.
        top = wSpace + itemWidth;
        layoutParams.topMargin = top;
        layoutParams.setMarginStart(space);
        seatTwo = new LiveView(getContext());
        seatTwo.setIsOwner(false);
        seatTwo.setSeatNumber(2);
        addView(seats[1] = seatTwo, layoutParams);

        layoutParams = new LayoutParams(itemWidth, itemWidth);
        // Seat three sits right of seat two, separated by wSpace: space + itemWidth + wSpace from
        // the left.
        layoutParams.leftMargin = space + itemWidth + wSpace;
        layoutParams.setMarginStart(layoutParams.leftMargin);
        layoutParams.topMargin = top;
        seatThree = new LiveView(getContext());
        seatThree.setIsOwner(false);
        seatThree.setSeatNumber(3);
        addView(seats[2] = seatThree, layoutParams);


        // Must run after the seats exist, since the listeners are attached to seatTwo and
        // seatThree.
        setSeatClickListeners();
    }

    public List<Anchor> getLiveAnchor() {
        // Collects only seats whose anchor has is_anchor 1. isSelected is cleared on the same
        // Anchor objects the seats hold, so the seats see the change too.
        List<Anchor> list = new ArrayList<>();
        for (LiveView s : seats) {
            if (s.hasAnchor()) {
                Anchor anchor = s.getAnchor();
                Logger2.log("anchor:" + anchor.toString());
                if (anchor.is_anchor == 1) {
                    anchor.isSelected = false;
                    list.add(anchor);
                }
            }
        }
        return list;
    }

    /**
     * Only the guest seats are refreshed; the owner seat's placeholder text is left unchanged.
     */
    public void refreshSeats() {
        seatTwo.updateApplyText();
        seatThree.updateApplyText();
    }

    private SeatApplyListener seatApplyListener;

    public void setOnSeatApplyListener(SeatApplyListener seatApplyListener) {
        this.seatApplyListener = seatApplyListener;
    }
}
