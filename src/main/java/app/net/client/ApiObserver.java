package app.net.client;

import io.reactivex.disposables.Disposable;

/**
 * Mirrors the RxJava observer callbacks and adds onStart at request start.
 */
public interface ApiObserver<T> {
    /**
     * 请求开始时
     */
    void onStart();
    void onComplete();
    void onError(Throwable throwable);
    void onNext(T t);
    void onSubscribe(Disposable disposable);
    /** Stops the request (the host's lifecycle ended). */
    void dispose();
}
