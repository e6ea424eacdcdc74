/*
 * Holds only the latest servlet payload profile result for a profile operation, next to that
 * operation's config.
 */
package com.appdynamics.controller.mds.config;

import com.fenvetra.ee.controller.api.dto.transientoperations.ServletPayloadProfileOperationConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientOperationServletPayLoadProfileData;

public class TransientOperationURLIntrospectionProfileDataHolder {

    private static final int MAX_SAMPLES = 100;

    private final ServletPayloadProfileOperationConfig servletIntrospectionProfileOperationConfig;

    private volatile TransientOperationServletPayLoadProfileData newestResponse;

    public TransientOperationURLIntrospectionProfileDataHolder(ServletPayloadProfileOperationConfig servletIntrospectionProfileOperationConfig) {
        this.servletIntrospectionProfileOperationConfig = servletIntrospectionProfileOperationConfig;
    }

    public synchronized void processResponse(TransientOperationServletPayLoadProfileData response) {
        // Each call overwrites the previous result, and null is not filtered out, so passing null
        // clears the stored result.
        newestResponse = response;
    }

    public synchronized TransientOperationServletPayLoadProfileData getLatestProfileDataResponse() {
        // Returns null until the first processResponse call; the read runs under the same monitor
        // as the writes, so it sees the last completed write.
        TransientOperationServletPayLoadProfileData newestResponseCopy =  newestResponse;
        return newestResponseCopy;
    }

    public ServletPayloadProfileOperationConfig getServletIntrospectionProfileOperationConfig() {
        return servletIntrospectionProfileOperationConfig;
    }
}
