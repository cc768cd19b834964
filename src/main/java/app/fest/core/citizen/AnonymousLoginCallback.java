/*
 * Adapts the citizen library's completion callback to the app's CitizenManager listener, so the
 * anonymous sign-up reports back through the app's own callback type.
 */
package app.fest.core.citizen;

import com.bridania.citizen.Citizen;
import com.bridania.master.citizen.CitizenManager;

/**
 * Hands the result of the anonymous sign-up on to the app's listener; the error message is dropped.
 */
public class AnonymousLoginCallback implements Citizen.OnCompleteListener {
    /**
     * Receives each outcome one for one: onComplete for success and the no-argument onError for
     * failure.
     */
    public final CitizenManager.OnCompleteListener listener;

    public AnonymousLoginCallback(CitizenManager.OnCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void onComplete() {
        listener.onComplete();
    }

    @Override
    public void onError(String errorMessage) {
        listener.onError();
    }
}
