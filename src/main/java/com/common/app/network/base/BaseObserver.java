package com.common.app.network.base;

import android.content.Context;
import android.content.Intent;

import com.common.app.account.HttpErrorHelper;
import com.common.app.account2.UserStore;
import com.common.app.common.widget.MessageDialog;
import com.common.app.helper.ToastUtils;
import com.common.app.ui.App;
import com.common.app.ui.login.LoginActivity;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import retrofit2.HttpException;

/**
 * Observer of an ApiService answer. Status 0 hands data to onSuccess, LOGIN_LOSE to onLoginLose,
 * and any other status to onError(status, msg, data). A request that fails gives onError with the
 * HTTP code, or NETWORK_ERROR when no answer came. onFinish follows each answer or failure and
 * dismisses the dialog given to the constructor.
 */
public abstract class BaseObserver<T> implements Observer<BaseResponse<T>> {

    public static final int SUCCESS = 0;
    /**
     * The API token is missing or no longer valid.
     */
    public static final int LOGIN_LOSE = 401;
    public static final int NETWORK_ERROR = -1;

    private final Context context;
    private final MessageDialog dialog;

    public BaseObserver() {
        this(null, null);
    }

    public BaseObserver(Context context) {
        this(context, null);
    }

    public BaseObserver(Context context, MessageDialog dialog) {
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(BaseResponse<T> response) {
        if (response.status == SUCCESS) {
            onSuccess(response.data);
        } else if (response.status == LOGIN_LOSE) {
            ToastUtils.show(getContext(), response.msg);
            onLoginLose();
        } else {
            onError(response.status, response.msg, response.data);
        }
    }

    @Override
    public void onError(Throwable e) {
        if (e instanceof HttpException) {
            int code = ((HttpException) e).code();
            if (code == LOGIN_LOSE) {
                onLoginLose();
            } else {
                onError(code, e.getMessage(), null);
            }
        } else {
            onError(NETWORK_ERROR, e.getMessage(), null);
        }
        onFinish();
    }

    @Override
    public void onComplete() {
        onFinish();
    }

    public abstract void onSuccess(T data);

    /**
     * Shows the message; HTTP 404 and 405 get their own text.
     */
    public void onError(int code, String msg, T data) {
        if (code == 404 || code == 405) {
            HttpErrorHelper.showHttpError(getContext(), code);
        } else {
            ToastUtils.show(getContext(), msg);
        }
    }

    /**
     * Signs out and opens the login screen in a new task.
     */
    public void onLoginLose() {
        UserStore.getInstance().logout2();
        Intent intent = LoginActivity.getStartIntent(App.getInstance());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        App.getInstance().startActivity(intent);
    }

    public void onFinish() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    private Context getContext() {
        return context != null ? context : App.getInstance();
    }
}
