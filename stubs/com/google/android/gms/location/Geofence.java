/*
 * Stand-in for Google Play services' Geofence (com.google.android.gms.location), which needs Play
 * services on a device. A circular region with a request id, transition types and expiry; the
 * Builder makes one and refuses a geofence without an id or region.
 */
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    final class Builder {
        private String requestId;
        private int transitionTypes;
        private double latitude;
        private double longitude;
        private float radius = Float.NaN;
        /**
         * This defaults to NEVER_EXPIRE, so build() accepts a geofence whose expiry was never set,
         * while Play services' Builder throws IllegalArgumentException for that.
         */
        private long expirationDuration = NEVER_EXPIRE;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        public Builder setExpirationDuration(long durationMillis) {
            this.expirationDuration = durationMillis;
            return this;
        }

        public Geofence build() {
            if (requestId == null) {
                throw new IllegalArgumentException("Request ID not set.");
            }
            if (transitionTypes == 0) {
                throw new IllegalArgumentException("Transitions types not set.");
            }
            // Only a missing region is refused here, with no range check on latitude, longitude or
            // radius, while Play services rejects those with IllegalArgumentException.
            if (Float.isNaN(radius)) {
                throw new IllegalArgumentException("Geofence region not set.");
            }
            return new Circle(requestId, transitionTypes, latitude, longitude, radius, expirationDuration);
        }

        private static final class Circle implements Geofence {
            private final String requestId;
            private final int transitionTypes;
            private final double latitude;
            private final double longitude;
            private final float radius;
            private final long expirationDuration;

            private Circle(String requestId, int transitionTypes, double latitude, double longitude, float radius, long expirationDuration) {
                this.requestId = requestId;
                this.transitionTypes = transitionTypes;
                this.latitude = latitude;
                this.longitude = longitude;
                this.radius = radius;
                this.expirationDuration = expirationDuration;
            }

            @Override
            public String getRequestId() {
                return requestId;
            }

            @Override
            public String toString() {
                return "Geofence[" + requestId + " transitions:" + transitionTypes + " " + latitude + ", " + longitude
                        + " " + radius + "m expires:" + expirationDuration + "]";
            }
        }
    }
}
