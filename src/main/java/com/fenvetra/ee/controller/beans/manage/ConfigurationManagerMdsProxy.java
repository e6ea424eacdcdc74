/*
 * Serves the platform ConfigurationManager interface from controller settings. Its getters fall
 * into two groups. One group forwards to the IConfigurationManagerInternal bean, which the
 * constructor looks up once. The other group reads ControllerFlags.getInstance() on every call.
 * The proxy keeps no state besides that one delegate reference.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.config.ConfigurationManager;
import com.appdynamics.platform.services.config.model.ProxyConfiguration;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import javax.interceptor.Interceptors;

/**
 * A proxy from the platform {@link ConfigurationManager} to the controller {@link IConfigurationManagerInternal}.
 * Also wraps some of the static settings and flags.
 */
@Singleton
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerMdsProxy implements ConfigurationManager
{
    /**
     * The controller configuration manager to proxy to.
     */
    private IConfigurationManagerInternal controllerConfigurationManager;

    public ConfigurationManagerMdsProxy()
    {
        // The lookup happens only here, so the global bean context must already hold an
        // IConfigurationManagerInternal when this singleton is built. If that bean is replaced
        // later, this proxy keeps using the old delegate.
        this.controllerConfigurationManager = ContextImpl.getInstance().getGlobalBeanInstance(IConfigurationManagerInternal.class);
    }

    public String getMetadataEventServiceUrl()
    {
        return controllerConfigurationManager.getMetadataEventServiceUrl();
    }

    public String getMetadataEventServiceKey()
    {
        return controllerConfigurationManager.getMetadataEventServiceKey();
    }

    public ProxyConfiguration getNonEumEventServiceProxySettings()
    {
        return controllerConfigurationManager.getNonEumEventServiceProxySettings();
    }

    public String getBlitzSourceKey()
    {
        return controllerConfigurationManager.getBlitzSourceKey();
    }

    public String getBlitzClientReadUrl()
    {
        return controllerConfigurationManager.getBlitzClientReadUrl();
    }

    public int getBlitzReadMetricBatchSize()
    {
        return controllerConfigurationManager.getBlitzReadMetricBatchSize();
    }

    public boolean isMdsCommonDSEnabled()
    {
        return controllerConfigurationManager.isMdsCommonDSEnabled();
    }

    public int getMdsCommonDSMaxConn()
    {
        // The word order differs between the two interfaces: getMdsCommonDSMaxConn reads the
        // delegate's getMdsCommonDSConnMax.
        return controllerConfigurationManager.getMdsCommonDSConnMax();
    }

    public int getMdsCommonDSMinConn()
    {
        // Same word-order mapping as above: the minimum reads getMdsCommonDSConnMin.
        return controllerConfigurationManager.getMdsCommonDSConnMin();
    }

    @Override
    public long getEntityJournalRetentionTimeInMs()
    {
        return controllerConfigurationManager.getEntityJournalRetentionTimeInMs();
    }

    @Override
    public int getEntityJournalPurgeBatchSize()
    {
        return controllerConfigurationManager.getEntityJournalPurgeBatchSize();
    }

    @Override
    public int getEntityJournalPurgeIntervalInHour()
    {
        return controllerConfigurationManager.getEntityJournalPurgeIntervalInHour();
    }

    @Override
    public int getMaxEntityJournalPurgeTaskTimeInMin()
    {
        return controllerConfigurationManager.getMaxEntityJournalPurgeTaskTimeInMin();
    }

    public int getMaxConditionsPerLicenseRule()
    {
        // This getter and the ones below do not use the delegate. Each call asks
        // ControllerFlags.getInstance() again, and nothing is cached in this class.
        return ControllerFlags.getInstance().getMaxConditionsPerLicenseRule();
    }

    public boolean isAIPAccountLicenseManagementEnabled()
    {
        return ControllerFlags.getInstance().isAIPAccountLicenseManagementEnabled();
    }

    public boolean isMultiLicenseSupportEnabled()
    {
        return ControllerFlags.getInstance().isMultiLicenseSupportEnabled();
    }

    public boolean isSignedSamlAuthRequestEnabled()
    {
        return ControllerFlags.getInstance().isSignedSamlAuthRequestEnabled();
    }

    public String getSamlSignedRequestKeystoreFilename()
    {
        return ControllerFlags.getInstance().getSamlSignedRequestKeystoreFilename();
    }

    /**
     * Like the key password below, this value is returned exactly as ControllerFlags supplies it,
     * with no transformation in this class.
     */
    public String getSamlSignedRequestKeystorePassword()
    {
        return ControllerFlags.getInstance().getSamlSignedRequestKeystorePassword();
    }

    public String getSamlSignedRequestKeyPassword()
    {
        return ControllerFlags.getInstance().getSamlSignedRequestKeyPassword();
    }

    public String getSamlSignedRequestKeyAlias()
    {
        return ControllerFlags.getInstance().getSamlSignedRequestKeyAlias();
    }
}
