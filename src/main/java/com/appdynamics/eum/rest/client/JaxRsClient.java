/*
 * Groups settings used by the JAX-RS clients of the EUM service. TimingSettings holds three
 * millisecond timeouts and an optional connection lifetime in minutes. Three constructors accept
 * java.util or Guava Optional, and int or long timeouts, and all of them funnel into the first
 * constructor.
 */
package com.appdynamics.eum.rest.client;

/**
 * Settings shared by the JAX-RS based clients of the EUM service.
 */
public class JaxRsClient {

    /**
     * Connect and read timeouts and the connection pool wait, in milliseconds, and how many
     * minutes a pooled connection may live (absent: no limit).
     */
    public static class TimingSettings {

        private final int connectTimeoutMillis;
        private final int readTimeoutMillis;
        private final int connectionRequestTimeoutMillis;
        /**
         * Empty means connections have no time limit.
         */
        private final java.util.Optional<Integer> connectionTimeToLiveMins;

        public TimingSettings(int connectTimeoutMillis, int readTimeoutMillis, int connectionRequestTimeoutMillis,
                              java.util.Optional<Integer> connectionTimeToLiveMins) {
            this.connectTimeoutMillis = connectTimeoutMillis;
            this.readTimeoutMillis = readTimeoutMillis;
            this.connectionRequestTimeoutMillis = connectionRequestTimeoutMillis;
            this.connectionTimeToLiveMins = connectionTimeToLiveMins;
        }

        /**
         * Converts a Guava Optional to java.util by way of orNull, so Guava absent becomes
         * Optional.empty().
         */
        public TimingSettings(int connectTimeoutMillis, int readTimeoutMillis, int connectionRequestTimeoutMillis,
                              com.google.common.base.Optional<Integer> connectionTimeToLiveMins) {
            this(connectTimeoutMillis, readTimeoutMillis, connectionRequestTimeoutMillis,
                    java.util.Optional.ofNullable(connectionTimeToLiveMins.orNull()));
        }

        /**
         * Timeouts given as long are capped at Integer.MAX_VALUE milliseconds.
         */
        public TimingSettings(long connectTimeoutMillis, int readTimeoutMillis, long connectionRequestTimeoutMillis,
                              com.google.common.base.Optional<Integer> connectionTimeToLiveMins) {
            // Example: Long.MAX_VALUE becomes 2147483647 ms, while 5000L stays 5000.
            // readTimeoutMillis is already an int and is not capped.
            this((int) Math.min(Integer.MAX_VALUE, connectTimeoutMillis), readTimeoutMillis,
                    (int) Math.min(Integer.MAX_VALUE, connectionRequestTimeoutMillis), connectionTimeToLiveMins);
        }

        public int getConnectTimeoutMillis() {
            return connectTimeoutMillis;
        }

        public int getReadTimeoutMillis() {
            return readTimeoutMillis;
        }

        public int getConnectionRequestTimeoutMillis() {
            return connectionRequestTimeoutMillis;
        }

        public java.util.Optional<Integer> getConnectionTimeToLiveMins() {
            return connectionTimeToLiveMins;
        }
    }
}
