/*
 * Sends fire-and-forget reports to the API. Each call runs on an IO thread and is observed on the
 * main thread; onSuccess is empty and onError is not overridden, so callers get no result and
 * failures go to BaseObserver's default handling. The activity sends action code 1 for a like and
 * 2 for a call, and status 1 on resume.
 */
package com.common.app.ui.match;

import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class MatchApi {

    public static void sendMatchAction(String anchorId, int code) {
        ApiClient.getInstance().getApiService().reportDestiny(anchorId, code)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                });
    }

    public static void sendMatchStatus(int status) {
        ApiClient.getInstance().getApiService().setDestinyState(status)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {

                    }
                });
    }
}
