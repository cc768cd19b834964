/*
 * Adapts an RxJava Consumer to a FestApiCallback: it ignores whatever value arrives and reports
 * completion by calling onComplete with null.
 */
package app.api;

import com.bridania.master.api.FestApiClient;

import io.reactivex.functions.Consumer;

public final class FestApiCompleteConsumer implements Consumer {
    private final FestApiClient.FestApiCallback callback;

    @Override
    public final void accept(Object t) {
        this.callback.onComplete(null);
    }

    public FestApiCompleteConsumer(FestApiClient.FestApiCallback callback) {
        this.callback = callback;
    }
}
