/*
 * Stand-in for rxbinding2's support RxSearchView (com.jakewharton.rxbinding2.support.v7.widget),
 * which is served only for android.support.v7.widget.SearchView while the code passes the androidx
 * one. queryTextChanges gives an Observable that emits the view's current query on subscription and
 * then each query text change, fed by the SearchView's OnQueryTextListener (which it sets, and
 * clears on dispose). Submits are left to the view's default handling.
 */
package com.jakewharton.rxbinding2.support.v7.widget;

import androidx.appcompat.widget.SearchView;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.MainThreadDisposable;

public final class RxSearchView {

    private RxSearchView() {
    }

    public static Observable<CharSequence> queryTextChanges(final SearchView view) {
        return new Observable<CharSequence>() {
            @Override
            protected void subscribeActual(Observer<? super CharSequence> observer) {
                // Subscribing off the main thread is not refused here, while rxbinding2 sends
                // onError when it is not on the main thread.
                Listener listener = new Listener(view, observer);
                observer.onSubscribe(listener);
                view.setOnQueryTextListener(listener);
                observer.onNext(view.getQuery());
            }
        };
    }

    private static final class Listener extends MainThreadDisposable implements SearchView.OnQueryTextListener {
        private final SearchView view;
        private final Observer<? super CharSequence> observer;

        Listener(SearchView view, Observer<? super CharSequence> observer) {
            this.view = view;
            this.observer = observer;
        }

        @Override
        public boolean onQueryTextChange(String newText) {
            if (!isDisposed()) {
                observer.onNext(newText);
                return true;
            }
            return false;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            return false;
        }

        @Override
        protected void onDispose() {
            view.setOnQueryTextListener(null);
        }
    }
}
