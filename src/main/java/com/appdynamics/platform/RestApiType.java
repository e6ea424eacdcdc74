/*
 * Tags each thread with the kind of REST API it is serving. A thread starts as UNDEFINED, setAs
 * tags it, and unSet restores UNDEFINED so a reused thread does not carry the tag forward.
 */
package com.appdynamics.platform;

public enum RestApiType {
    // Agent Rest Api Unique
    AGENT,
    // Default value for each thread
    UNDEFINED,
    ;

    private static ThreadLocal<RestApiType> marker = new ThreadLocal<RestApiType>() {
        @Override
        protected RestApiType initialValue() {
            return UNDEFINED;
        }
    };

    public static void setAs(RestApiType origin) {
        marker.set(origin);
    }

    public static RestApiType get(){
        return marker.get();
    }

    public static void unSet(){
        marker.set(UNDEFINED);
    }

    public static boolean isAgentApiType() {
        return marker.get() == AGENT;
    }

}
