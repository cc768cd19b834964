/*
 * Builds the query string that is appended to the live reservations URL, choosing a route from
 * which of category, event and app id are present.
 */
package com.bridania.master.livereservations;

import androidx.lifecycle.ViewModel;

public class LiveReservationsViewModel extends ViewModel {

    public LiveReservationsViewModel() {}

    public String createUrlArgs(String category, String event, String appId) {

        StringBuilder builder = new StringBuilder();

        // The plain query is used when there is no category and either the event or the app id is
        // missing. For example, category "5", no event and app id "a1" give
        // ?isNative=true&deviceType=android&route=Events&params={"categoryId":"5","appId":"a1"}.
        // Any null value that reaches append is written as the text null.
        if (category == null && (event == null || appId == null)) {
          return "?isNative=true&deviceType=android";
        } else if (event == null) {
          builder.append("?isNative=true&deviceType=android");
          builder.append("&route=Events");
          builder.append("&params={\"categoryId\":\"");
          builder.append(category);
          builder.append("\",\"appId\":\"");
          builder.append(appId);
          builder.append("\"}");
        } else {
          builder.append("?isNative=true&deviceType=android");
          builder.append("&route=EventDetails");
          builder.append("&params={\"eventId\":\"");
          builder.append(event);
          builder.append("\",\"categoryId\":\"");
          builder.append(category);
          builder.append("\",\"appId\":\"");
          builder.append(appId);
          builder.append("\"}");
        }

        return builder.toString();
    }
}
