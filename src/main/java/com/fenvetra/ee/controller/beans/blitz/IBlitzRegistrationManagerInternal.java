/*
 * Contract for the Blitz source registration manager, covering the client it registers through and
 * its lifecycle state.
 */
package com.fenvetra.ee.controller.beans.blitz;

import com.appdynamics.blitz.client.BlitzClient;

public interface IBlitzRegistrationManagerInternal {
    public void register();
    public void setConfiguration(IBlitzConfigurationManager configurationManager);
    public IBlitzConfigurationManager getConfiguration(IBlitzConfigurationManager configurationManager);
    public boolean isBlitzInitialized();
    public void setBlitzClient(BlitzClient blitzClient);
    public BlitzClient getBlitzClient();
    /**
     * In BlitzRegistrationManager, STARTED is the initial value, and start or stop change it only
     * once a source key exists.
     */
    public enum STATE {
        STARTED,
        INITIALIZED,
        STOPPED
    }
    public void start();
    public void stop();
}
