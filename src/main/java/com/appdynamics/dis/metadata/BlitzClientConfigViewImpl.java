/*
 * Read-only Blitz client configuration view backed by the process-wide IBlitzConfigurationManager
 * instance; writes through setClientConfiguration are always rejected with IllegalStateException.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.blitz.shared.config.BlitzClientConfiguration;
import com.appdynamics.dis.metrics.metadata.BlitzClientConfigView;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;

@Singleton
class BlitzClientConfigViewImpl implements BlitzClientConfigView {

    /**
     * The manager instance is fetched once when this singleton is constructed.
     */
    private final IBlitzConfigurationManager blitzConfigurationManager = BlitzConfigurationManager.getInstance();

    @Inject
    BlitzClientConfigViewImpl() {

    }

    @Override
    public BlitzClientConfiguration getClientConfiguration(final String backendId) {
        // getConfig is called on every request, so each call returns the client configuration the
        // manager holds at that moment.
        return this.blitzConfigurationManager.getConfig().getBlitzClientConfiguration();
    }

    @Override
    public void setClientConfiguration(String backendId, BlitzClientConfiguration blitzClientConfiguration) {
        // Always throws, whatever the arguments.
        throw new IllegalStateException("No write operations are available on DIS adapters");
    }
}
