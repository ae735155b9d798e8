package com.calneno.common.tool.net.response;

import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.tool.net.listener.IRxObserveDisposer;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * Observes one API reply. The subscription is handed to the disposer, so it ends with its owner.
 * A successful envelope goes to onSuccess with its payload, any other to showErrorToast. The
 * progress dialog, when set, shows from subscription until the reply or the error; onFinish runs
 * last in both cases.
 */
public abstract class BaseResponseObserver<Response extends IHttpResponse<Data>, Data> implements Observer<Response> {

    public final IRxObserveDisposer observeDisposer;
    public IProgressDialog progressDialog;
    public String progressMessage;

    public BaseResponseObserver(IRxObserveDisposer observeDisposer) {
        this.observeDisposer = observeDisposer;
    }

    public void setProgressDialog(IProgressDialog progressDialog) {
        this.progressDialog = progressDialog;
    }

    public void setProgressDialogWithMessage(IProgressDialog progressDialog, String message) {
        this.progressDialog = progressDialog;
        this.progressMessage = message;
    }

    public boolean isToastEnabled() {
        return false;
    }

    public void onStart() {
    }

    public abstract void onSuccess(Data data);

    public void showErrorToast(Response response) {
    }

    public void onFinish() {
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (observeDisposer != null) {
            observeDisposer.addDisposable(d);
        }
        if (progressDialog != null) {
            progressDialog.showProgress(progressMessage);
        }
        onStart();
    }

    @Override
    public void onNext(Response response) {
        if (response != null && response.isSuccess()) {
            onSuccess(response.getData());
        } else {
            showErrorToast(response);
        }
    }

    @Override
    public void onError(Throwable e) {
        dismissProgress();
        onFinish();
    }

    @Override
    public void onComplete() {
        dismissProgress();
        onFinish();
    }

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismissProgress();
        }
    }
}
