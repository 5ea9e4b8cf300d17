package ru.torletor.lentochka.api.network;

import ru.torletor.tools.ToolsModule;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

import timber.log.Timber;

public class NetworkRequest {

    private static final String TAG = "NetworkRequest";

    /**
     * The default handler only logs. Callers of the two-argument overload get no error callback.
     */
    private static Action1<Throwable> mOnError = e -> Timber.e(e);

    /**
     * Выполнить сетевой запрос с заранее заданной обработкой ошибок
     *
     * @param observable Observable, полученная от Retrofit
     * @param onNext     действие, которое нужно сделать в методе Subscription.onNext
     * @return Подписка на запрос
     */
    public static <T extends UtkonosAnswer> Subscription performAsyncRequest(Observable<T> observable, Action1<? super T> onNext) {
        return performAsyncRequest(observable, onNext, mOnError);
    }

    /**
     * Выполнить сетевой запрос без повторных попыток
     *
     * @param observable     Observable, полученная от Retrofit
     * @param onNext         действие, которое нужно сделать в методе Subscription.onNext
     * @param onError        действие, которое нужно сделать, когда происходит ошибка
     * @return Подписка на запрос
     */
    public static <T extends UtkonosAnswer> Subscription performAsyncSingleRequest(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError) {
        // No retry: a failed call is sent once. Work runs on the io scheduler, and both callbacks
        // arrive on the Android main thread.
        return observable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> {
                            // Success is recorded for every delivered answer, even one whose Head
                            // status is failure. Status checks are left to onNext.
                            ToolsModule.INSTANCE.provideMonitoring().responseResult(success.getMethod(), "success");
                            onNext.call(success);
                        },
                        onError
                );
    }

    /**
     * Выполнить сетевой запрос
     *
     * @param observable     Observable, полученная от Retrofit
     * @param onNext         действие, которое нужно сделать в методе Subscription.onNext
     * @param onError        действие, которое нужно сделать, когда происходит ошибка
     * @return Подписка на запрос
     */
    public static <T extends UtkonosAnswer> Subscription performAsyncRequest(Observable<T> observable, Action1<? super T> onNext, Action1<Throwable> onError) {
        // retry(3) resubscribes up to three more times, so one call may reach the server up to
        // four times. onError sees only the last failure.
        return observable
                .retry(3)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        success -> {
                            ToolsModule.INSTANCE.provideMonitoring().responseResult(success.getMethod(), "success");
                            onNext.call(success);
                        },
                        onError
                );
    }
}
