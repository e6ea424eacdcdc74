/*
 * Registers this controller as a Blitz source and tracks whether Blitz is usable. One instance is
 * created through initialize and read through getInstance. register creates a source key, calls
 * BlitzClient.createSource with settings from the IBlitzConfigurationManager, then stores the key
 * and refreshes the configuration cache. Being registered means only that a non-empty source key
 * is stored, while the static currentState is what isBlitzInitialized reports.
 */
package com.fenvetra.ee.controller.beans.blitz;

import com.appdynamics.blitz.client.BlitzClient;
import com.appdynamics.blitz.client.BlitzClientException;
import com.appdynamics.blitz.shared.config.BlitzClientConfiguration;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;

public class BlitzRegistrationManager implements IBlitzRegistrationManagerInternal {

    private final static Logger LOGGER = Logger.getLogger("com.appdynamics.BLITZ.REGISTRATION");
    /**
     * Volatile so that getInstance, which takes no lock, sees what initialize or uninitialize last
     * wrote.
     */
    private volatile static BlitzRegistrationManager INSTANCE = null;
    private IBlitzConfigurationManager blitzConfigurationManager;
    private IConfigurationManagerInternal configMgr;
    private BlitzClient blitzClient;
    /**
     * Static, so the state outlives uninitialize and is shared by every instance; it starts as
     * STARTED.
     */
    private volatile static IBlitzRegistrationManagerInternal.STATE currentState = IBlitzRegistrationManagerInternal.STATE.STARTED;

    private BlitzRegistrationManager(IBlitzConfigurationManager iBlitzConfigurationManager, IConfigurationManagerInternal iConfigurationManagerInternal) {
        this.blitzConfigurationManager = iBlitzConfigurationManager;
        this.configMgr = iConfigurationManagerInternal;
        // Default client with a pooling connection manager; setBlitzClient can replace it, and
        // register uses whichever client is set when it runs.
        this.blitzClient = new BlitzClient(new DefaultHttpClient(new PoolingClientConnectionManager()));
    }

    public void setBlitzClient(BlitzClient blitzClient) {
        this.blitzClient = blitzClient;
    }

    public BlitzClient getBlitzClient() {
        return blitzClient;
    }

    public synchronized static BlitzRegistrationManager initialize(IBlitzConfigurationManager iBlitzConfigurationManager, IConfigurationManagerInternal iConfigurationManagerInternal) {
        if (INSTANCE != null) {
            // A second call fails until uninitialize clears INSTANCE.
            throw new IllegalStateException("Cannot call initialize more than once");
        }
        INSTANCE = new BlitzRegistrationManager(iBlitzConfigurationManager, iConfigurationManagerInternal);
        return INSTANCE;
    }

    public synchronized static void uninitialize() {
        INSTANCE = null;
    }

    public static BlitzRegistrationManager getInstance() {
        return INSTANCE;
    }

    public void start() {
        // Without a stored source key the state is left as it is, so start cannot mark Blitz
        // initialized before a registration.
        if (isRegisteredWithBlitz())
            currentState = IBlitzRegistrationManagerInternal.STATE.INITIALIZED;
    }

    public void stop() {
        if (isRegisteredWithBlitz())
            currentState = IBlitzRegistrationManagerInternal.STATE.STOPPED;
    }

    public boolean isBlitzInitialized() {
        return currentState == IBlitzRegistrationManagerInternal.STATE.INITIALIZED;
    }



    public void setConfiguration(IBlitzConfigurationManager configurationManager) {
        this.blitzConfigurationManager = configurationManager;
    }

    /**
     * The argument is ignored; the manager currently set is returned.
     */
    public IBlitzConfigurationManager getConfiguration(IBlitzConfigurationManager configurationManager) {
        return blitzConfigurationManager;
    }

    public void register() {
        // The cache is refreshed and listeners notified even when Blitz is disabled, because this
        // runs before the enabled check.
        blitzConfigurationManager.refreshCacheAndNotify();
        if (!configMgr.isBlitzEnabled())
            return;
        try {
            final BlitzClientConfiguration configuration = blitzConfigurationManager.getConfig().getBlitzClientConfiguration();
            // A stored non-empty key means already registered, so no further call to Blitz is
            // made.
            if (!isRegisteredWithBlitz()) {
                String blitzKey = createBlitzKey();
                try {
                    if (!StringUtils.isEmpty(blitzKey)) {
                        // A false result or an exception leaves the key unstored, so the next
                        // register call tries again, in practice with a new UUID.
                        boolean registration_success = registerSource(blitzKey, configuration);
                        if (registration_success) {
                            // The key is saved before the second refresh so that refresh runs with
                            // it in place, and the state is set last, only after both succeed.
                            blitzConfigurationManager.setSourceKey(blitzKey);
                            LOGGER.log(Level.INFO, "Successfully registered with blitz. Source key: " + blitzKey);
                            blitzConfigurationManager.refreshCacheAndNotify();
                            currentState = IBlitzRegistrationManagerInternal.STATE.INITIALIZED;
                        } else
                            LOGGER.log(Level.SEVERE, "Error registering blitz source");
                    }
                } catch (BlitzClientException bce) {
                    // Blitz client errors log only their message; any other failure, including one
                    // from setSourceKey, is logged with its stack trace.
                    LOGGER.log(Level.SEVERE, "Error while registering with blitz " + bce.getMessage());
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Error while registering with blitz " + blitzKey, e);
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error registering blitz source", e);
        }
    }

    private boolean registerSource(final String key, final BlitzClientConfiguration configuration) throws Exception {
        return blitzClient.createSource(key, configuration);
    }

    private String createBlitzKey() {
        String key = blitzConfigurationManager.getSourceKey();
        // Reuses a stored non-empty key, else generates a random UUID string, which is 36
        // characters and never empty.
        return key != null && key.length() > 0 ? key : UUID.randomUUID().toString();
    }

    private boolean isRegisteredWithBlitz() {
        String sourceKey = blitzConfigurationManager.getSourceKey();
        return !(sourceKey == null || sourceKey.length() == 0);
    }
}
