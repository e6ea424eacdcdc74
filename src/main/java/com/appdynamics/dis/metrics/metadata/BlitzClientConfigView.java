/*
 * Gets and replaces the Blitz client configuration of a backend, one object per backend id.
 */
package com.appdynamics.dis.metrics.metadata;

import com.appdynamics.blitz.shared.config.BlitzClientConfiguration;

public interface BlitzClientConfigView {

    BlitzClientConfiguration getClientConfiguration(String backendId);

    void setClientConfiguration(String backendId, BlitzClientConfiguration blitzClientConfiguration);
}
