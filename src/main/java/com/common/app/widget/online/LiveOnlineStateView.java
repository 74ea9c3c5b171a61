/*
 * A full-screen overlay for a live room that switches between a loading spinner, a pay panel and a
 * status panel. The pay panel shows either a ticket price or a bill with the user's balance, and
 * the status panel shows offline, closed, banned, kicked or a message with a recharge button. Each
 * show method makes the overlay visible and sets every sub-panel's visibility itself, so exactly
 * one panel appears, while hideAll hides the whole overlay. setData must run before anything that
 * reads the stored room, because the pay, recharge and rejoin buttons and checkRoomState all use
 * its room number or id. A successful payment posts a bus event, hides the overlay and then
 * notifies the optional pay listener.
 */
package com.common.app.widget.online;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.BaseViewHolder;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.DialogFactory;
import com.common.app.helper.ImageLoader;
import com.common.app.helper.ImageOptions;
import com.common.app.helper.RichTextBuilder;
import com.common.app.event.EventMessage;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Room;
import com.common.app.helper2.RechargeHelper;
import com.common.app.live.state.LiveRoomManager;
import com.mobi.ensugar.R;

import de.hdodenhof.circleimageview.CircleImageView;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class LiveOnlineStateView extends FrameLayout {

    private OnlineStateHolder holder;
    /**
     * Room last passed to setData; the click handlers and server calls read it only when they
     * fire, so it must be set before the user can tap them.
     */
    private Room room;
    /**
     * Optional; when null, a successful payment still posts the bus event and hides the overlay.
     */
    private OnPaySuccessListener onPaySuccessListener;

    public LiveOnlineStateView(Context context) {
        this(context, null);
    }

    public LiveOnlineStateView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Every constructor ends here, so however the view is created the layout is inflated, the
     * listeners are set and the overlay starts hidden.
     */
    public LiveOnlineStateView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews() {
        // Inflated with attachToRoot false and then added by hand, so the holder receives the
        // inflated root and can look up its children from it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.view_live_online_state, this, false);
        holder = new OnlineStateHolder(view);
        addView(view);
        // Starts hidden; nothing shows until one of the show methods picks a panel.
        setVisibility(GONE);
        holder.confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys the ticket for the stored room; on success the overlay hides itself.
                getPayTicket();
            }
        });
        holder.closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only finishes the host when the context is an Activity; in any other context the
                // close tap does nothing.
                if (getContext() instanceof Activity) {
                    ((Activity) getContext()).finish();
                }
            }
        });
        // Consumes clicks so they do not reach the views underneath.
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * Asks the server about the stored room's ticket on an IO thread and handles the answer on the
     * main thread: is_buy equal to 1 hides the overlay, and any other value shows the pay panel
     * chosen by showRoomState; no failure handling is added here.
     */
    private void checkRoomState() {
        ApiClient.getInstance()
                .getApiService()
                .checkRoomTicket(room.room_no)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>() {
                    @Override
                    public void onSuccess(Room room) {
                        if (room.is_buy == 1) {
                            hideAll();
                        } else {
                            showRoomState(room);
                        }
                    }
                });
    }

    /**
     * Shows a loading dialog, then requests the ticket for the stored room number with a second
     * argument of 0, handing the context and dialog to the observer.
     */
    private void getPayTicket() {
        MessageDialog dialog = DialogFactory.showLoadingDialog(getContext());
        ApiClient.getInstance()
                .getApiService()
                .getRoomTicket(room.room_no, 0)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Room>(getContext(), dialog) {
                    @Override
                    public void onSuccess(Room room) {
                        // The bus event goes out whether or not a pay listener is set, and it is
                        // posted before the overlay hides and the listener runs.
                        EventBus.getDefault().post(new EventMessage("live_buy_ticket"));
                        hideAll();
                        if (onPaySuccessListener != null) {
                            onPaySuccessListener.onPaySuccess(room);
                        }
                    }
                });
    }

    /**
     * Resets all four sub-panels as well as the overlay, so making the overlay visible again on
     * its own would show nothing until a show method picks a panel.
     */
    public void hideAll() {
        setVisibility(GONE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(GONE);
    }

    /**
     * Status panel with the button hidden; unlike banned and closed, it leaves the live session
     * running.
     */
    public void showAnchorOffline() {
        setVisibility(VISIBLE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(VISIBLE);
        holder.statusConfirm.setVisibility(GONE);
        holder.statusMsg.setText(R.string.anchor_offline);
    }

    public void showLoading() {
        setVisibility(VISIBLE);
        holder.progress.setVisibility(VISIBLE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(GONE);
    }

    public void showBanned() {
        setVisibility(VISIBLE);
        // Banned and closed both tear the live session down through LiveRoomManager before showing
        // their status text.
        LiveRoomManager.destroyLive("show live block");
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(VISIBLE);
        holder.statusConfirm.setVisibility(GONE);
        holder.statusMsg.setText(R.string.live_banned);
    }

    public void showClosed() {
        setVisibility(VISIBLE);
        LiveRoomManager.destroyLive("show live close");
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(VISIBLE);
        holder.statusConfirm.setVisibility(GONE);
        holder.statusMsg.setText(R.string.live_finish);
    }

    public void showMessage(String msg) {
        setVisibility(VISIBLE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(VISIBLE);
        // The status button is shared by several states, so each state that shows it also replaces
        // its text and click listener.
        holder.statusConfirm.setVisibility(VISIBLE);
        holder.statusMsg.setText(msg);
        holder.statusConfirm.setText(R.string.live_recharge_vip);
        holder.statusConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the recharge page with the stored room's ltid and the fixed arguments 1
                // and 10.
                RechargeHelper.openRechargePage(v, 1, room.ltid, 10);
            }
        });
    }

    /**
     * Hides everything first, then asks the server again; if the ticket is not bought, the pay
     * panel reappears once the answer arrives.
     */
    public void hideAndRefresh() {
        setVisibility(GONE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(GONE);

        checkRoomState();
    }

    public void showKicked() {
        setVisibility(VISIBLE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(GONE);
        holder.roomStatusView.setVisibility(VISIBLE);
        holder.statusConfirm.setVisibility(VISIBLE);
        holder.statusConfirm.setText(R.string.reset_join_live);
        holder.statusMsg.setText(R.string.you_kick_live_room);
        holder.statusConfirm.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Posts a rejoin event carrying the room number; LivePartyView answers it with
                // joinRoom(false).
                EventBus.getDefault().post(new EventMessage("live_reset_join_room", room.room_no));
            }
        });
    }

    /**
     * Mode 1 shows a fixed ticket price, mode 2 shows the bill, and any other mode, 0 included,
     * falls back to the anchor-offline status. For example, mode 2 with price 5 and free_minutes 3
     * shows the bill text built from 5 and a free-time line built from 3.
     */
    public void showRoomState(Room room) {
        switch (room.mode) {
            case 1:
                showTicketPrice(room.price, room.gold);
                break;
            case 2:
                showPayBill(room);
                break;
            default:
                showAnchorOffline();
                break;
        }
    }

    public void showPayBill(Room room) {
        setVisibility(VISIBLE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(VISIBLE);
        holder.roomStatusView.setVisibility(GONE);
        holder.priceText.setText(String.format
                (getContext().getString(R.string.live_pay_bill_s), String.valueOf(room.price)));
        // The free-time line appears only for a positive value; 0 or a negative value hides it.
        if (room.free_minutes > 0) {
            holder.freeText.setVisibility(VISIBLE);
            holder.freeText.setText(String.format
                    (getContext().getString(R.string.live_free_time), String.valueOf(room.free_minutes)));
        } else {
            holder.freeText.setVisibility(GONE);
        }
        // The balance line is built from two coloured segments: the label in white (#FFFFFF) and
        // the formatted gold amount in #FFE400.
        List<RichTextBuilder.TextSegment> segments = new ArrayList<>();
        segments.add(new RichTextBuilder.TextSegment(getContext().getString(R.string.you_have_rose_colon), "#FFFFFF"));
        segments.add(new RichTextBuilder.TextSegment(String.format(getContext().getString(R.string.rose_s),
                String.valueOf(room.gold)), "#FFE400"));
        holder.goldText.setText(RichTextBuilder.buildRichText(segments));
    }

    /**
     * Uses the same pay panel as showPayBill but fills it with the ticket-price string and always
     * hides the free-time line, since it receives only the price and the balance.
     */
    public void showTicketPrice(int price, int gold) {
        setVisibility(VISIBLE);
        holder.progress.setVisibility(GONE);
        holder.loadTollView.setVisibility(GONE);
        holder.tollPayView.setVisibility(VISIBLE);
        holder.roomStatusView.setVisibility(GONE);
        holder.priceText.setText(String.format
                (getContext().getString(R.string.ticket_price_rose_s), String.valueOf(price)));
        holder.freeText.setVisibility(GONE);
        List<RichTextBuilder.TextSegment> segments = new ArrayList<>();
        segments.add(new RichTextBuilder.TextSegment(getContext().getString(R.string.you_have_rose_colon), "#FFFFFF"));
        segments.add(new RichTextBuilder.TextSegment(String.format(getContext().getString(R.string.rose_s),
                String.valueOf(gold)), "#FFE400"));
        holder.goldText.setText(RichTextBuilder.buildRichText(segments));
    }

    /**
     * A type of -1 loads the room background over a placeholder into the backdrop, and any other
     * type loads a blurred copy of the anchor photo. The photo and nickname fill both the pay
     * panel and the status panel, so either panel can be shown later without loading them again.
     */
    public void setData(Room room) {
        this.room = room;
        if (room.type != -1) {
            ImageLoader.getInstance().loadImageWithContext(getContext(), room.photo,
                    holder.blurImage, ImageOptions.blurOptions(getContext()));
        } else {
            ImageLoader.getInstance().loadImageWithContext(getContext(), room.background,
                    holder.blurImage, ImageOptions.optionsWithPlaceholder(R.drawable.live_background));
        }
        ImageLoader.getInstance().loadImageWithContext(getContext(), room.photo,
                holder.faceImage, ImageOptions.avatarOptions());
        holder.nameText.setText(room.nickname);
        ImageLoader.getInstance().loadImageWithContext(getContext(), room.photo,
                holder.statusFace, ImageOptions.avatarOptions());
        holder.statusName.setText(room.nickname);
    }

    public void setOnPaySuccessListener(OnPaySuccessListener onPaySuccessListener) {
        this.onPaySuccessListener = onPaySuccessListener;
    }

    public interface OnPaySuccessListener {

        void onPaySuccess(Room room);
    }

    /**
     * Looks up every sub-view once, when the holder is built; the show methods then only switch
     * their visibility and text.
     */
    private class OnlineStateHolder extends BaseViewHolder {

        private ImageView blurImage;
        private View loadTollView;
        private View tollPayView;
        private CircleImageView faceImage;
        private TextView nameText;
        private TextView priceText;
        private TextView goldText;
        private TextView confirmButton;
        private ImageView closeView;

        private View roomStatusView;
        private CircleImageView statusFace;
        private TextView statusName;
        private TextView statusMsg;
        private TextView statusConfirm;
        private View progress;
        private TextView freeText;


        OnlineStateHolder(View itemView) {
            super(itemView);
            blurImage = (ImageView) findViewById(R.id.iv_blur_image);
            loadTollView = findViewById(R.id.ll_load_toll_view);
            tollPayView = findViewById(R.id.ll_toll_pay_view);
            faceImage = (CircleImageView) findViewById(R.id.iv_room_face);
            nameText = (TextView) findViewById(R.id.tv_name);
            priceText = (TextView) findViewById(R.id.tv_price);
            goldText = (TextView) findViewById(R.id.tv_gold);
            confirmButton = (TextView) findViewById(R.id.tv_confirm);
            closeView = (ImageView) findViewById(R.id.iv_close_view);

            roomStatusView = findViewById(R.id.ll_room_status_view);
            statusFace = (CircleImageView) findViewById(R.id.iv_status_face);
            statusName = (TextView) findViewById(R.id.tv_status_name);
            statusMsg = (TextView) findViewById(R.id.tv_status_msg);
            statusConfirm = (TextView) findViewById(R.id.tv_status_confirm);
            progress = findViewById(R.id.progressView);

            freeText = (TextView) findViewById(R.id.tv_free);
        }


    }
}
