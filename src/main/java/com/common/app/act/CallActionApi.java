package com.common.app.act;

import com.common.app.account.ApiClient;
import com.common.app.network.base.BaseObserver;

public class CallActionApi {

    /**
     * Reports a call action code and ignores the reply. VideoFalseActivity sends 1 on refuse, 2 on
     * confirming recharge and 3 on cancelling it.
     */
    public static void sendAction(int action) {
        ApiClient.getInstance().getApiService().reportCallAction(action)
                .subscribeOn(c.a.f0.a_2.b())
                .observeOn(c.a.x.b.a_2.a())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    public void onSuccess(Object o) {
                    }
                });
    }
}
