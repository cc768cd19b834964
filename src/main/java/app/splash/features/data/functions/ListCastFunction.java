/*
 * Stateless RxJava mapping function that returns its input cast to a raw List.
 */
package app.splash.features.data.functions;

import io.reactivex.functions.Function;

import java.util.List;

public final class ListCastFunction implements Function {
    public static final ListCastFunction INSTANCE = new ListCastFunction();

    private ListCastFunction() {
    }

    @Override
    public final Object apply(Object value) {
        // A non-List input throws ClassCastException.
        return (List) value;
    }
}
