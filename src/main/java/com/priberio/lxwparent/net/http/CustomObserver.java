/*
 * Bridges an RxJava Observer to an optional ApiObserver delegate and ties that delegate's disposal
 * to a Lifecycle's ON_DESTROY event. Each stream callback goes on to the delegate when one is set.
 * onError also raises a throttled toast for UnknownHostException. An exception thrown by the
 * delegate's onNext is logged through LogCook and does not go back into the stream. The payload is
 * only stored and handed back by getPayload.
 */
package com.priberio.lxwparent.net.http;

import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.priberio.lxwparent.utils.LogCook;

import app.net.client.ApiObserver;
import app.net.client.ExceptionMessages;
import app.util2.ToastUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.net.UnknownHostException;

public class CustomObserver<T> implements LifecycleObserver, Observer<T> {
    /**
     * Shared by every instance, so several failing requests raise one toast per window. Starting
     * at 0 lets the first failure show it.
     */
    public static long lastNetworkErrorTime = 0;

    /**
     * Null when built with the one-argument constructor; every callback then does nothing except
     * the toast check.
     */
    public ApiObserver delegate;

    public Object payload;

    public CustomObserver(@NonNull Object payload) {
        this.payload = payload;
    }

    public CustomObserver(@NonNull Object payload, ApiObserver delegate) {
        this.payload = payload;
        this.delegate = delegate;
    }

    public Object getPayload() {
        return this.payload;
    }

    @Override
    public void onComplete() {
        if (delegate != null) {
            delegate.onComplete();
        }
    }

    @Override
    public void onError(Throwable e) {
        if (delegate != null) {
            delegate.onError(e);
        }
        // Show the "network unavailable" hint at most once every 3 seconds
        if (e instanceof UnknownHostException) {
            if (System.currentTimeMillis() - lastNetworkErrorTime > 3000) {
                lastNetworkErrorTime = System.currentTimeMillis();
                ToastUtils.show("当前网络不可用");
            }
        }
    }

    @Override
    public void onNext(T t) {
        try {
            if (delegate != null) {
                delegate.onNext(t);
            }
        } catch (Exception e) {
            LogCook.error("HttpException--->" + ExceptionMessages.errorMessage(e));
        }
    }

    @Override
    public void onSubscribe(Disposable d) {
        if (delegate != null) {
            delegate.onSubscribe(d);
        }
    }

    /**
     * Runs only once this object has been added as an observer of a Lifecycle.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void unSubscribeOn() {
        if (delegate != null) {
            delegate.dispose();
        }
    }
}
