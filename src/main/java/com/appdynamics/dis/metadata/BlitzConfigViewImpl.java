/*
 * Exposes the Blitz-related settings to the metrics pipeline by delegating to two configuration
 * sources. Most answers come from the process-wide Blitz configuration manager, obtained through
 * its static getInstance. Only isBlitzEnabled reads the injected global configuration manager. The
 * backendId argument each method receives is not consulted, so every call returns the same value
 * whichever backend is named. The Singleton scope makes Guice keep one instance per injector.
 */
package com.appdynamics.dis.metadata;

import com.appdynamics.blitz.shared.constants.ApiVersion;
import com.appdynamics.dis.metrics.metadata.BlitzConfigView;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.blitz.IBlitzConfigurationManager;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Singleton
class BlitzConfigViewImpl implements BlitzConfigView {

    private final IBlitzConfigurationManager blitzConfiguration;
    private final IConfigurationManagerInternal globalConfiguration;

    private static final Logger logger = LoggerFactory.getLogger(BlitzConfigViewImpl.class);

    @Inject
    BlitzConfigViewImpl(IConfigurationManagerInternal iConfigurationManagerInternal) {
        // The Blitz manager comes from its static accessor rather than from the injector, so only
        // the global configuration arrives through Guice.
        this.blitzConfiguration = BlitzConfigurationManager.getInstance();
        this.globalConfiguration = iConfigurationManagerInternal;
    }

    @Override
    public boolean isMysqlWriteEnabled(String backendId) {
        return blitzConfiguration.isMysqlWriteEnabled();
    }

    @Override
    public boolean isBlitzReadEnabled(String backendId) {
        return blitzConfiguration.isBlitzReadEnabled();
    }

    @Override
    public boolean isBlitzReadDualModeEnabled(String backendId) {
        // FIXME does this exist for ex-dis?
        return false;
    }

    @Override
    public String getSourceKey(String backendId) {
        return blitzConfiguration.getSourceKey();
    }

    @Override
    public int getBlitzMetricsWriteQueueSize(String backendId) {
        return blitzConfiguration.getBlitzMetricsWriteQueueSize();
    }

    @Override
    public int getBlitzMetricsWriteThreadPoolSize(String backendId) {
        return blitzConfiguration.getBlitzMetricsWriteThreadPoolSize();
    }

    @Override
    public void setSourceKey(String backendId, String sourceKey) {
        // A ServerException from the manager is logged at error level and swallowed, so the caller
        // gets no signal that the key was not stored.
        try {
            blitzConfiguration.setSourceKey(sourceKey);
        } catch (ServerException e) {
            logger.error("Setting Blitz source key failed", e);
        }
    }

    @Override
    public boolean isBlitzEnabled(String backendId) {
        return globalConfiguration.isBlitzEnabled();
    }

    @Override
    public Optional<ApiVersion> getWriteApiVersion(String backendId) {
        // fromNullable turns a null API version from the manager into Optional.absent instead of
        // failing, so callers must handle the absent case.
        return Optional.fromNullable(blitzConfiguration.getBlitzApiVersion());
    }

    @Override
    public Optional<String> getClusterName(String backendId) {
        throw new UnsupportedOperationException("This method is not supported in embedded mode");
    }

}
