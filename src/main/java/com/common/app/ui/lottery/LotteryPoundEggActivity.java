/*
 * Runs an egg-pounding lottery screen. On creation it fetches the lottery rules, stores their min
 * and max draw counts in the activity, and shows the starting count and the rule text through an
 * inner view holder. The holder wires the close, minus, plus and egg buttons. Minus and plus step
 * the count shown in a text view within the stored bounds, and tapping the egg sends that text as
 * the draw count. During a draw the egg is disabled and a looping pounding animation plays. On
 * success a one-shot result animation plays, the prizes appear two seconds later, and confirming
 * them re-enables the egg; a failed draw stops the animation and re-enables the egg at once.
 */
package com.common.app.ui.lottery;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.app.account.ApiClient;
import com.common.app.common.base.ActivityHolder;
import com.common.app.common.base.BaseActivity;
import com.common.app.common.widget.LoadingView;
import com.common.app.network.base.BaseObserver;
import com.common.app.network.response.Lottery;
import com.common.app.network.response.LotteryInfo;
import com.common.app.svga.SvgaLoader;
import com.common.app.ui.App;
import com.common.app.helper.StatusBarHelper;
import com.common.app.widget.lottery.LotteryResultView;
import com.mobi.ensugar.R;
import com.opensource.svgaplayer.SVGAImageView;

import java.util.ArrayList;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class LotteryPoundEggActivity extends BaseActivity {

    /**
     * Bounds for the draw count used by changeNum. They are replaced by the server's values once
     * the rules load; until then the count can step between 1 and 50.
     */
    private int minCount = 1;
    private int maxCount = 50;
    /**
     * Created in onCreate right after the layout is set, and read by every network callback and
     * click handler below.
     */
    private PoundEggHolder holder;

    /**
     * Requests the rules on an IO thread and handles the reply on the main thread. On failure the
     * loading view shows an error, and onFinish hides it. onSuccess copies the bounds before
     * filling the views, so later plus and minus taps use the server's limits.
     */
    private void loadLotteryInfo() {
        ApiClient.getInstance().getApiService().getLotteryRules()
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<LotteryInfo>() {
                    @Override
                    public void onError(int code, String msg, LotteryInfo info) {
                        super.onError(code, msg, info);
                        holder.loadingView.showError();
                    }

                    @Override
                    public void onSuccess(LotteryInfo o) {
                        maxCount = o.max;
                        minCount = o.min;
                        holder.showInfo(o);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        holder.loadingView.hideAll();
                    }
                });
    }

    public static Intent getStartIntent(Context context) {
        return new Intent(context, LotteryPoundEggActivity.class);
    }

    /**
     * Disabling the egg first blocks repeat taps while a draw is in progress. The pounding
     * animation starts before the request so there is feedback while waiting. The count is sent as
     * the raw text of the number view, exactly as the user sees it.
     */
    private void drawLottery() {
        holder.eggView.setEnabled(false);
        holder.showIdleAnim();
        ApiClient.getInstance().getApiService().drawLottery(holder.getNumText())
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Lottery>(this) {
                    @Override
                    public void onError(int code, String msg, Lottery exData) {
                        // The success path re-enables the egg only when the result is confirmed,
                        // so the failure path must stop the animation and re-enable the egg
                        // itself.
                        super.onError(code, msg, exData);
                        holder.svgaView.stopAnimation();
                        holder.eggView.setEnabled(true);
                    }

                    @Override
                    public void onSuccess(Lottery lottery) {
                        holder.showResult(lottery);
                    }
                });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StatusBarHelper.setTranslucent(this);
        setContentView(R.layout.activity_pound_egg_lottery);
        holder = new PoundEggHolder(this);
        loadLotteryInfo();
    }

    /**
     * Views are looked up in field initializers, which run after super(activity), so the holder
     * must be built after setContentView.
     */
    private class PoundEggHolder extends ActivityHolder {

        private View
                eggView = findViewById(R.id.iv_lottery_egg),
                closeView = findViewById(R.id.iv_close);
        private ImageView
                reduceView = findViewById(R.id.iv_reduce),
                addView = findViewById(R.id.iv_add);
        private TextView
                numView = findViewById(R.id.tv_num),
                onePriceView = findViewById(R.id.tv_one_price),
                ruleView = findViewById(R.id.tv_rule);
        private SVGAImageView svgaView = findViewById(R.id.pound_egg_imageView);
        private LoadingView loadingView = findViewById(R.id.loading_view);
        private LotteryResultView resultView = findViewById(R.id.lottery_result_view);

        PoundEggHolder(Activity activity) {
            super(activity);
            bindClicks();
        }

        String getNumText() {
            return numView.getText().toString();
        }

        void bindClicks() {
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    LotteryPoundEggActivity.this.finish();
                }
            });
            reduceView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeNum(false);
                }
            });
            addView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changeNum(true);
                }
            });
            eggView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    drawLottery();
                }
            });
        }

        void showInfo(LotteryInfo info) {
            // The starting count comes from the server's val field, which is set independently of
            // min and max.
            numView.setText(String.valueOf(info.val));
            ruleView.setText(info.rules);
        }

        void showIdleAnim() {
            SvgaLoader.loadFromAsset(svgaView, SvgaLoader.eggPoundingAnimFile);
            // A loop count of 0 makes the SVGA animation repeat until it is stopped or replaced by
            // the result animation.
            svgaView.setLoops(0);
        }

        void showResult(final Lottery lottery) {
            SvgaLoader.loadFromAsset(svgaView, SvgaLoader.eggResultAnimFile);
            svgaView.setLoops(1);
            // The 2000 ms delay lets the single-loop result animation play before the prize view
            // covers it. A null prize list is shown as an empty list, and the egg stays disabled
            // until the user confirms.
            App.getHelper().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (lottery.prizes != null) {
                        resultView.showGifts(lottery.prizes);
                    } else resultView.showGifts(new ArrayList<>());
                    resultView.setOnConfirmListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            eggView.setEnabled(true);
                        }
                    });
                }
            }, 2000);
        }

        /**
         * Parses the current text, so the number view must hold an integer string; showInfo and
         * this method write one, and any other text would throw NumberFormatException. The bounds
         * are checked by equality. For example, with min 1 and max 50, plus is ignored at 50 and
         * minus is ignored at 1; otherwise the value moves by one and is written back.
         */
        void changeNum(boolean add) {
            int newNum = Integer.parseInt(getNumText());
            if (add) {
                if (newNum == maxCount) return;
                newNum++;
                numView.setText(String.valueOf(newNum));
            } else {
                if (newNum == minCount) return;
                newNum--;
                numView.setText(String.valueOf(newNum));
            }
        }
    }

}
