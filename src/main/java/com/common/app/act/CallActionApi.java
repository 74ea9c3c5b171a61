/*
 * Reports a numeric action code to the server through the API service's machineAct request. The
 * request runs on the IO scheduler and its result is delivered on the main thread.
 */
package com.common.app.act;

import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;
import io.reactivex.schedulers.Schedulers;
import io.reactivex.android.schedulers.AndroidSchedulers;

public class CallActionApi {

    public static void sendAction(int action) {
        ApiClient.getInstance().getApiService().machineAct(action)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseObserver<Object>() {
                    // Only onSuccess is overridden here, and it discards the response.
                    @Override
                    public void onSuccess(Object o) {
                    }
                });
    }
}
