/*
 * Builds the application configuration served to agents, merging in EUM settings from a separate
 * target application when the app points at one. getApplicationConfigurationWithEUMData reads
 * entities through the DAO, while the node- and account-based methods read cached configurations
 * through getCachedApplicationConfiguration and get null when nothing changed after the caller's
 * timestamp. Both paths call getSourceEumConfiguration, then hasTargetedEumConfiguration to decide
 * on merging, getTargetedEumConfiguration to copy the target's key, and copyOverEumConfiguration
 * to fill beacon and script URLs from controller settings and build the injected script template.
 * These helpers change the returned configuration's EUM object in place.
 */
package com.appdynamics.platform.apm.service;

import com.appdynamics.metadata.cache.IMetadataCache;
import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.metadata.protobuf.generated.NodeProto;
import com.appdynamics.platform.apm.LegacyApplicationConfigurationService;
import com.appdynamics.platform.apm.db.ApplicationDao;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.EUMJSGenerator;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IApplicationManagerInternal;
import com.fenvetra.ee.controller.beans.model.INodeManager;
import com.fenvetra.ee.controller.entity.ApplicationEntity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.annotation.security.PermitAll;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.apache.commons.lang.StringUtils;

public class LegacyApplicationConfigurationServiceImpl implements LegacyApplicationConfigurationService {

    /** Standard Java logger.   */
    private static final Logger logger = Logger.getLogger(LegacyApplicationConfigurationServiceImpl.class.getName());

    private final IMetadataCache metadataCache;
    private final ApplicationDao applicationDao;
    private final IConfigurationManagerInternal configurationManager;
    private final INodeManager nodeManager;
    private final IAccountManagerInternal accountManager;
    private final IApplicationManagerInternal applicationManager;

    @Inject
    public LegacyApplicationConfigurationServiceImpl(IMetadataCache metadataCache,
                                                     ApplicationDao applicationDao,
                                                     IConfigurationManagerInternal configurationManager,
                                                     INodeManager nodeManager,
                                                     IAccountManagerInternal accountManager,
                                                     IApplicationManagerInternal applicationManager) {
        this.metadataCache = metadataCache;
        this.applicationDao = applicationDao;
        this.configurationManager = configurationManager;
        this.nodeManager = nodeManager;
        this.accountManager = accountManager;
        this.applicationManager = applicationManager;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationConfiguration getApplicationConfigurationWithEUMData(long appId) throws ServerException {
        ApplicationEntity application = applicationDao.findById(appId);
        // An unknown app id fails at once, while a missing target app is only logged below.
        if (application == null) {
            throw new ObjectNotFoundException("Invalid application id=" + appId + " specified");
        }
        // Stays null unless the target application is found; it decides below whether the merge
        // steps run at all.
        ApplicationEntity targetEUMApp = null;
        ApplicationConfiguration applicationConfiguration = application.getApplicationConfiguration().toDTO();
        // Called first because it may switch EUM on for the app itself when BT header injection is
        // enabled, before the merge check reads the object.
        EUMConfiguration sourceEumConfiguration = getSourceEumConfiguration(applicationConfiguration);
        // Starts as the app's own EUM object, the same object as the source, and is replaced by
        // the target app's object only when the target's configuration is loaded.
        EUMConfiguration targetedEumConfiguration = applicationConfiguration.getEumConfiguration();
        if (hasTargetedEumConfiguration(sourceEumConfiguration, application.getId())) {
            try {
                targetEUMApp = applicationDao.findById(sourceEumConfiguration.getTargetedEUMAppId());
                if (targetEUMApp == null) {
                    throw new ObjectNotFoundException("Invalid EUM application id=" + appId + " specified for APM app name=" + application.getName());
                }
                ApplicationConfiguration targetEumAppConfiguration = targetEUMApp.getApplicationConfiguration().toDTO();
                targetedEumConfiguration = getTargetedEumConfiguration(applicationConfiguration, targetEumAppConfiguration, targetedEumConfiguration);
            } catch (Exception ex) {
                logger.info("Error in fetching EUM application id=" + sourceEumConfiguration.getTargetedEUMAppId() + " for APM app name=" + application.getName());
            }
        }

        if (targetEUMApp == null) {
            return applicationConfiguration;
        }
        // Taking the later of the two change stamps makes an edit to either app count as a change;
        // e.g. app changed at 100 and target at 250 gives 250.
        applicationConfiguration.setLastModificationTimestamp(Math.max(application.getConfigChangeTimestamp(), targetEUMApp.getConfigChangeTimestamp()));
        copyOverEumConfiguration(targetedEumConfiguration, sourceEumConfiguration);

        // The global account name goes on the app's own EUM object, not on the target's.
        sourceEumConfiguration.setGlobalAccountName(application.getAccount().getGlobalAccountName());

        return applicationConfiguration;
    }

    /**
     * Mutates the app's EUM object: when BT header injection is on, EUM is marked enabled; it
     * never sets enabled to false.
     */
    private EUMConfiguration getSourceEumConfiguration(ApplicationConfiguration applicationConfiguration) {
        EUMConfiguration sourceEumConfiguration = applicationConfiguration.getEumConfiguration();
        if (sourceEumConfiguration.isBtHeaderInjectionEnabled()) {
            sourceEumConfiguration.setEnabled(true);
        }
        return sourceEumConfiguration;
    }

    /**
     * Returns the target app's EUM object when its configuration is given, else the app's own;
     * either way the passed eumConfiguration is enabled and takes the returned object's cloud
     * application key, so with a null target the key is copied onto itself.
     */
    private EUMConfiguration getTargetedEumConfiguration(ApplicationConfiguration applicationConfiguration, ApplicationConfiguration targetEumAppConfiguration, EUMConfiguration eumConfiguration) {
        EUMConfiguration targetedEumConfiguration = applicationConfiguration.getEumConfiguration();
        if (targetEumAppConfiguration != null) {
            targetedEumConfiguration = targetEumAppConfiguration.getEumConfiguration();
        }
        eumConfiguration.setEnabled(true);
        eumConfiguration.setEumCloudApplicationKey(targetedEumConfiguration.getEumCloudApplicationKey());
        return targetedEumConfiguration;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ApplicationConfiguration getApplicationConfiguration(long machineId, long componentNodeId, long latestConfigTimestamp) throws ServerException {
        NodeProto.Node node = nodeManager.getNodeByNodeIdAndMachineId(machineId, componentNodeId);
        // A node with no application has no configuration to serve, so this is an error rather
        // than a null result.
        if (!node.hasApplication()) {
            throw new IllegalOperationException("Node with id: " + componentNodeId + " is not associated with an application");
        }
        ApplicationConfiguration applicationConfiguration = getCachedApplicationConfiguration(node.getApplication(), latestConfigTimestamp);
        // Null means neither the app nor its EUM target changed after latestConfigTimestamp, so
        // there is nothing new to send.
        if (applicationConfiguration == null) {
            return null;
        }
        long accountId = node.getAccount();
        AccountProto.Account account = metadataCache.getAccountById(accountId);
        // A missing account also yields null rather than a configuration without a global account
        // name.
        if (account == null) {
            return null;
        }
        applicationConfiguration.getEumConfiguration().setGlobalAccountName(account.getGlobalAccountName());

        return applicationConfiguration;
    }

    @Override
    @PermitAll
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Map<Long, ApplicationConfiguration> getApplicationConfigurations(String accountKey, long lastUpdatedTimestamp) throws ServerException {
        long accountId = accountManager.getAccountIdByKey(accountKey);

        Set<Long> appIds = metadataCache.getAppIdsByAccount(accountId);
        Map<Long, ApplicationConfiguration> appConfigs = new HashMap<>();
        // Apps unchanged since lastUpdatedTimestamp are still put in the map with a null value, so
        // callers see every app id of the account and must read null as "no change".
        for (Long appId : appIds) {
            ApplicationConfiguration appConfig = getCachedApplicationConfiguration(appId, lastUpdatedTimestamp);
            appConfigs.put(appId, appConfig);
        }
        return appConfigs;
    }

    /**
     * Reads from the application manager's cache and applies the same merge steps as the DAO path,
     * but returns the configuration only when it is newer than latestConfigTimestamp.
     */
    private ApplicationConfiguration getCachedApplicationConfiguration(long appId, long latestConfigTimestamp) {
        ApplicationConfiguration applicationConfiguration = applicationManager.getAppConfigFromCache(appId);
        ApplicationConfiguration targetEumAppConfiguration = null;
        EUMConfiguration sourceEumConfiguration = getSourceEumConfiguration(applicationConfiguration);
        EUMConfiguration targetedEumConfiguration = applicationConfiguration.getEumConfiguration();
        if (hasTargetedEumConfiguration(sourceEumConfiguration, appId)) {
            try {
                // Unlike the DAO path, a null target here is not treated as an error:
                // getTargetedEumConfiguration then falls back to the app's own EUM object.
                targetEumAppConfiguration = applicationManager.getAppConfigFromCache(sourceEumConfiguration.getTargetedEUMAppId());
                targetedEumConfiguration = getTargetedEumConfiguration(applicationConfiguration, targetEumAppConfiguration, targetedEumConfiguration);
            } catch (Exception ex) {
                logger.info("Error in fetching EUM application id=" + sourceEumConfiguration.getTargetedEUMAppId() + " for APM app id=" + appId);
            }
        }
        // Either side being newer counts; e.g. with latestConfigTimestamp 200, app at 100 and
        // target at 250 returns the configuration, while app 100 and target 150 gives null. URLs
        // and the script template are filled only on the returning path.
        if (applicationConfiguration.getLastModificationTimestamp() > latestConfigTimestamp ||
                (targetEumAppConfiguration != null && targetEumAppConfiguration.getLastModificationTimestamp() > latestConfigTimestamp)) {
            copyOverEumConfiguration(targetedEumConfiguration, sourceEumConfiguration);
            return applicationConfiguration;
        }
        return null;
    }

    /**
     * Merging happens only when a different app is targeted and EUM injection is active; a null id
     * or a self-target leaves the app's own EUM settings in use. applicationId is boxed, so equals
     * compares values.
     */
    private boolean hasTargetedEumConfiguration(EUMConfiguration eumConfiguration, Long applicationId) {
        return (eumConfiguration.getTargetedEUMAppId() != null && !eumConfiguration.getTargetedEUMAppId().equals(applicationId) &&
                isEumFunctionOn(eumConfiguration));
    }

    private void copyOverEumConfiguration(EUMConfiguration targetedEumConfiguration, EUMConfiguration eumConfiguration) {
        if (targetedEumConfiguration == null || eumConfiguration == null) {
            return;
        }
        // Beacon URLs always come from controller settings and overwrite both objects, while the
        // script URLs below are filled only where blank, so an app-specific script URL is kept.
        targetedEumConfiguration.setEumBeaconHttpsUrl(configurationManager.getEumBeaconHostNameHttps());
        eumConfiguration.setEumBeaconHttpsUrl(configurationManager.getEumBeaconHostNameHttps());

        targetedEumConfiguration.setEumBeaconUrl(configurationManager.getEumBeaconHostName());
        eumConfiguration.setEumBeaconUrl(configurationManager.getEumBeaconHostName());

        if (StringUtils.isBlank(targetedEumConfiguration.getEumJSUrl())) {
            targetedEumConfiguration.setEumJSUrl(configurationManager.getEumJsAgentCdnHostHttp());
        }
        if (StringUtils.isBlank(eumConfiguration.getEumJSUrl())) {
            eumConfiguration.setEumJSUrl(configurationManager.getEumJsAgentCdnHostHttp());
        }
        if (StringUtils.isBlank(targetedEumConfiguration.getEumJSUrlHttps())) {
            targetedEumConfiguration.setEumJSUrlHttps(configurationManager.getEumJsAgentCdnHostHttps());
        }
        if (StringUtils.isBlank(eumConfiguration.getEumJSUrlHttps())) {
            eumConfiguration.setEumJSUrlHttps(configurationManager.getEumJsAgentCdnHostHttps());
        }

        // The template is built from the target's settings after its URLs were filled above, and
        // is stored on the app's own EUM object.
        eumConfiguration.setInjectedJSTemplate(
                convertEumConfigurationToJSTemplate(applicationManager.getInjectedJSTemplate(), targetedEumConfiguration));
        // If the target has web EUM off, automatic injection is switched off for the app as well.
        if (!targetedEumConfiguration.isWebEnabled()) {
            eumConfiguration.setAutomatic(false);
        }
    }

    private boolean isEumFunctionOn(EUMConfiguration eumConfiguration) {
        // EUM counts as active if automatic injection is on, the framework list for attribute
        // injection is non-empty, or at least one injection rule exists.
        return eumConfiguration.isAutomatic() ||
                !StringUtils.isEmpty(eumConfiguration.getFrameworksToEnableAttributeInjection()) ||
                (eumConfiguration.getInjectionRules() != null && eumConfiguration.getInjectionRules().length > 0);
    }

    private String convertEumConfigurationToJSTemplate(String injectedJSTemplate, EUMConfiguration config) {
        String appKey = config.getEumCloudApplicationKey();
        // Without an application key there is nothing to fill in, so the raw template is returned.
        if (appKey == null) return injectedJSTemplate;
        String beaconHostName = config.getEumBeaconUrl();
        String beaconHostNameHttps = config.getEumBeaconHttpsUrl();
        String adrumExtensionUrlTemplate = config.getEumJSUrl();
        String adrumExtensionHttpsUrlTemplate = config.getEumJSUrlHttps();
        String geoResolverHostName = config.getExternalJSFetchURL();
        String geoResolverHostNameHttps = config.getExternalJSFetchURLHttps();
        // This value is read from the global ControllerFlags instance, not from the config object.
        String sendImageBeacon = ControllerFlags.getInstance().getEumSendImageBeacon();
        boolean enableCDSC = config.isEnableCrossDomainSessionCorrelation();
        String customConfig = config.getEumCustomConfig();
        try {
            return EUMJSGenerator.generateInjectedJSControllerSide(injectedJSTemplate, appKey, beaconHostName, beaconHostNameHttps,
                    adrumExtensionUrlTemplate, adrumExtensionHttpsUrlTemplate, geoResolverHostName, geoResolverHostNameHttps,
                    enableCDSC, customConfig, sendImageBeacon);
        } catch (Exception ex) {
            // On any generation error the inputs are logged at SEVERE and the unfilled template is
            // returned, so a bad setting yields the raw template instead of an exception.
            logger.log(Level.SEVERE, "Failed to generate injected JS agent for appKey " + appKey +
                    ", beaconHostName " + beaconHostName + ", beaconHostNameHttps " + beaconHostNameHttps +
                    ", adrumExtensionUrlTemplate " + adrumExtensionUrlTemplate +
                    ", adrumExtensionHttpsUrlTemplate " + adrumExtensionHttpsUrlTemplate +
                    ", geoResolverHostName " + geoResolverHostName + ", geoResolverHostNameHttps " + geoResolverHostNameHttps +
                    ", sendImageBeacon " + sendImageBeacon, ex);
            return injectedJSTemplate;
        }
    }
}
