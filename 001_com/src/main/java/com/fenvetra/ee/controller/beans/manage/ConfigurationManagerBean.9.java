package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.licensing.model.LicenseModules;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.license.dto.AccountLicenseModule;
import com.appdynamics.platform.services.license.dto.LicenseEdition;
import com.google.common.base.Optional;
import com.google.inject.Inject;
import com.google.inject.name.Named;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.blitz.BlitzConfigurationManager;
import com.fenvetra.ee.util.system.SystemUtils;
import java.util.logging.Logger;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.StringUtils;

/**
 * Stateless EJB that reads controller settings by key. Getters marked SUPPORTS join a caller's
 * transaction if there is one and do not start their own. Keys in the string literals must match
 * the stored setting names exactly.
 */
@Stateless
@Local({IConfigurationManager.class,IConfigurationManagerInternal.class})
@Interceptors({GuiceInterceptor.class})
public class ConfigurationManagerBean extends AControllerSessionBean implements IConfigurationManagerInternal
{
    private static final Logger logger = Logger.getLogger( ConfigurationManagerBean.class.getName() );

    // Injected by Guice through GuiceInterceptor, not by the EJB container.
    @Inject
    @Named(value="licenseModules")
    private LicenseModules licenseModules;

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getTopSummaryStatsDetailStringRetentionSize ()
    {
        // The cast and unboxing assume an Integer is stored. A null value would throw
        // NullPointerException here, and the other int getters behave the same way.
        return (Integer) getSafeConfigurationPropertyValue("tss.detailstring.retention.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAgentBatchRestartIntervalMins ()
    {
        return (Integer) getSafeConfigurationPropertyValue("agent.restart.interval");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAgentBatchRestartSize ()
    {
        return (Integer) getSafeConfigurationPropertyValue("concurrent.agent.restarts");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("events.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getRSDsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("rsds.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getPSDsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("psds.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMSDsUploadLimitPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("msds.upload.limit.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getControllerMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("controller.metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAccountMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getApplicationMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("application.metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getApplicationCustomMetricRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("application.custom.metric.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBackendRegistrationLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("backend.registration.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public AppServerMode getAppServerMode()
    {
        String appServerModeStr;

        // A null HA type takes the legacy single-controller path. Any value not listed below is
        // rejected with IllegalStateException.
        ControllerFlags.DTO.ControllerHaType controllerHaTypeEnum = ControllerFlags.getInstance().getControllerHaTypeEnum();

        if (controllerHaTypeEnum == null)
        {
            // In this case, we are dealing with a single Controller install. Use the old configuration key 'appserver.mode'.
            // Any HA-specific appserver modes have no effect if this controller is not in an HA configuration.
            appServerModeStr = (String) getSafeConfigurationPropertyValue("appserver.mode");

            if (appServerModeStr == null)
            {
                // A missing setting means ACTIVE.
                return AppServerMode.ACTIVE;
            }
            else
            {
                // Values are stored lower case by setAppServerMode, so they are upper-cased here
                // to match the enum names, e.g. "passive" becomes PASSIVE. A string that names no
                // constant throws IllegalArgumentException.
                return AppServerMode.valueOf(appServerModeStr.toUpperCase());
            }
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.NOTAPPLICABLE || controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.PRIMARY)
        {
            // In the HA context, we are dealing with a primary. So use the new 'appserver.mode.primary' configuration key.
            appServerModeStr = (String) getSafeConfigurationPropertyValue("appserver.mode.primary");
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.SECONDARY)
        {
            // We are dealing with a secondary. So use the 'appserver.mode.secondary' configuration key. 
            appServerModeStr = (String) getSafeConfigurationPropertyValue("appserver.mode.secondary");
        }
        else
        {
            // Totally unexpected! 
            throw new IllegalStateException();
        }

        // An unset primary or secondary key also falls back to ACTIVE, the same as the legacy key.
        if (appServerModeStr == null)
        {
            return AppServerMode.ACTIVE;
        }
        else
        {
            return AppServerMode.valueOf(appServerModeStr.toUpperCase());
        }
    }

    @Override
    public void setAppServerMode(AppServerMode appServerMode) throws ServerException
    {
        // Must pick the same key as getAppServerMode for the same HA type, or a written mode will
        // not be read back.
        ControllerFlags.DTO.ControllerHaType controllerHaTypeEnum = ControllerFlags.getInstance().getControllerHaTypeEnum();
        if (controllerHaTypeEnum == null)
        {
            // The enum name is stored lower case, and the getter upper-cases it again. This method
            // has no SUPPORTS attribute, unlike the read methods.
            setConfigurationValueInternal("appserver.mode", appServerMode.name().toLowerCase(), false);
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.NOTAPPLICABLE || controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.PRIMARY)
        {
            // In the HA context, we are dealing with a controller that is a primary or standalone controller.
            // Store the info using the new 'appserver.mode.primary' configuration key.
            setConfigurationValueInternal("appserver.mode.primary", appServerMode.name().toLowerCase(), false);
        }
        else if (controllerHaTypeEnum == ControllerFlags.DTO.ControllerHaType.SECONDARY)
        {
            // We are dealing with a secondary. So store the result in the 'appserver.mode.secondary' configuration key. 
            setConfigurationValueInternal("appserver.mode.secondary", appServerMode.name().toLowerCase(), false);
        }
        else
        {
            // Totally unexpected! 
            throw new IllegalStateException();
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isControllerSAAS()
    {
    	// Read from a system property, not from the configuration store. A missing value or
    	// anything but "true" (ignoring case) gives false.
    	String property = SystemUtils.getProperty("saas.controller");
        return Boolean.parseBoolean(property);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBackendConfigResolutionInterval()
    {
        return (Integer) getSafeConfigurationPropertyValue("backend.config.resolution.interval");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBackendConfigResolutionBatchSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("backend.config.resolution.batch.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getHealthRuleThreadPoolSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("health.rule.thread.pool.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getPolicyThreadPoolSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("policy.thread.pool.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getDigestThreadPoolSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("digest.thread.pool.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventProcessingQueueMaxAllowedBacklog()
    {
        return (Integer) getSafeConfigurationPropertyValue("event.processing.queue.max.allowed.backlog");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getCustomActionMaxNewActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("custom.action.max.new.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxEmailActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("max.email.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxSMSActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("max.sms.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMaxHttpActionsPerMin() 
    {
        return (Integer) getSafeConfigurationPropertyValue("max.http.actions.per.min");
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAllowedJiraActionsPerMinPerAccount()
    {
        return (Integer) getSafeConfigurationPropertyValue("appdynamics.max.jira.actions.per.min.per.account");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAllowedJiraActionsPerMinPerHealthrule()
    {
        return (Integer) getSafeConfigurationPropertyValue("appdynamics.max.jira.actions.per.min.per.healthrule");
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAllowedJiraRequestsPerSecPerAccount()
    {
        return (Integer) getSafeConfigurationPropertyValue("appdynamics.max.jira.requests.per.sec.per.account");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAppAgentMaxNewActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("app.agent.max.new.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMachineAgentMaxNewActionsPerMin()
    {
        return (Integer) getSafeConfigurationPropertyValue("machine.agent.max.new.actions.per.min");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAppAgentPendingActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("app.agent.pending.actions.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMachineAgentPendingActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("machine.agent.pending.actions.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAppAgentInProgressActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("app.agent.in-progress.actions.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMachineAgentInProgressActionsTimeout()
    {
        return (Integer) getSafeConfigurationPropertyValue("machine.agent.in-progress.actions.timeout");
    }
    
    // Flag to enable/disable blitz
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzEnabled()
    {
        // Only "true", ignoring case, turns blitz on. A missing or other value leaves it off.
        String value = (String) getSafeConfigurationPropertyValue("blitz_enabled");
        return Boolean.parseBoolean(value);
    }
    
    // Flag for enabling and disabling reading from Blitz Cache
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzReadCacheBaselineEnabled()
    {
        // In case the flag is not present default to true
        String value = (String) getSafeConfigurationPropertyValue("blitz.read.cache.baseline.enabled");
        // Only an explicit value other than "true" turns the baseline read off.
        return (value == null || Boolean.parseBoolean(value));
    }    
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzReadEnabled()
    {
        // When blitz itself is off, this read flag is overridden to false, with a warning logged
        // on every call.
        boolean isBlitzReadEnabled = BlitzConfigurationManager.getInstance().isBlitzReadEnabled();

        // To be safe, check if blitz - is it disabled and yet emit a warning if blitz.read.enabled is true
        if ( ( !isBlitzEnabled() ) && (isBlitzReadEnabled))
        {
            logger.warning("ID000306: Blitz is disabled however blitz.read.enabled is set true");
            return false;
        }

        return isBlitzReadEnabled;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMySqlWriteEnabled()
    {
        // The flag is returned unchanged. The severe log only reports the case where neither blitz
        // nor MySQL is written, and it repeats on every call.
        boolean isMySqlWriteEnabled = BlitzConfigurationManager.getInstance().isMysqlWriteEnabled();

        // To be safe, check if both blitz and mysql write are disabled and if yes emit a severe log
        if ( (!isBlitzEnabled()) && ( !isMySqlWriteEnabled ) )
        {
            logger.severe("ID000308: Blitz is disabled and mysql.write.enabled is also set to false");
        }

        return isMySqlWriteEnabled;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBlitzStalenessCheckEnabled()
    {
        // The staleness check is always on when MySql writes are disabled
        if ( !isMySqlWriteEnabled() )
        {
            return true;
        }

        // Otherwise both blitz and the staleness key must be "true". A missing key counts as
        // false.
        return (isBlitzEnabled() &&
                Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("blitz.staleness.check.enabled")));
    }       

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBlitzMetricsTenMinRetentionPeriod()
    {
        // The blitz numeric getters delegate to BlitzConfigurationManager. These values do not
        // come from this bean's own keys.
        return BlitzConfigurationManager.getInstance().getMetricsTenMinRetentionPeriod();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBlitzMetricsMinRetentionPeriod() 
    {
        return BlitzConfigurationManager.getInstance().getMetricsMinRetentionPeriod();
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBlitzSourceKey()
    {
        return BlitzConfigurationManager.getInstance().getSourceKey();
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBlitzClientReadUrl()
    {
        return BlitzConfigurationManager.getInstance().getConfig().getBlitzClientConfiguration().getReaderUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getBlitzReadMetricBatchSize()
    {
        return BlitzConfigurationManager.getInstance().getBlitzReadMetricBatchSize();
    }
    
    
    // End of blitz properties
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isLicenseUsagePersistingEnabled()
    {
        // A missing value or anything but "true" disables persisting.
        return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("license.usage.persist"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageAccountName()
    {
        // May return null if the key is unset, and the other license-usage name getters behave the
        // same way.
        return (String) getSafeConfigurationPropertyValue("license.usage.account.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageApplicationName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.application.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageComponentName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.tier.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getLicenseUsageNodeName()
    {
        return (String) getSafeConfigurationPropertyValue("license.usage.node.name");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumWebAnalyzeEnabled()
    {
        // Taken from ControllerFlags rather than from the configuration store used by most getters
        // here.
        return ControllerFlags.getInstance().isEumWebAnalyzeEnabled();
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumWebPrimaryMetricEnabled()
    {
    	String value = (String) getSafeConfigurationPropertyValue("ui.eum.primary.metric.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean getApmEventServiceGlobalControlEventsFlag()
    {
        String isEnabled = (String) getSafeConfigurationPropertyValue("apm.eventservice.global.control.events.flag");
        // A missing value means false, the opposite default to the MySQL write flag below.
        return (isEnabled != null) && Boolean.parseBoolean(isEnabled);
    }

    @Override
    public boolean getApmEventServiceEventMysqlWriteFlag()
    {
        String isEnabled = (String) getSafeConfigurationPropertyValue("apm.eventservice.events.mysql.write.flag");
        // A missing value means true, so events keep being written to MySQL unless the flag is
        // explicitly set to something other than "true". Unlike its neighbours, this getter has no
        // SUPPORTS attribute.
        return (isEnabled == null) || Boolean.parseBoolean(isEnabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEventServiceVerificationURL()
    {
        // trimToEmpty turns null into "" and strips whitespace. Only a value that then starts with
        // "http" (which also covers "https", case-sensitive) is returned. Anything else, including
        // an empty value, yields null.
        String tmp = StringUtils.trimToEmpty((String)getSafeConfigurationPropertyValue("eventsvc.verification.url"));
        return tmp.startsWith("http") ? tmp : null;    
    }

    @Override
    public String getCappsServiceProxyTo(String cappsName)
    {
        // The key is the fixed prefix with cappsName appended as is. A missing item yields null
        // rather than an exception.
        ConfigurationItem cItem = getConfigurationItem("appdynamics.capps.proxyto." + cappsName);
        return cItem != null ? cItem.getValue() : null;
    }


    @Override
    public String getCappsServicePrefix(String cappsName)
    {
        // Same lookup pattern as the proxy-to key, with a different prefix.
        ConfigurationItem cItem = getConfigurationItem("appdynamics.capps.prefix." + cappsName);
        return cItem != null ? cItem.getValue() : null;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventServiceEventsRetrievalSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("eventsvc.events.retrieval.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventServiceSnapshotsRetrievalSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("eventsvc.snapshots.retrieval.size");
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventsMaxQuerySize()
    {
        // Unlike the Integer getters, this value is stored as a string and parsed here. A missing
        // or non-numeric value throws NumberFormatException.
        String value = (String) getSafeConfigurationPropertyValue("events.query.max.result.size");
        return Integer.parseInt(value);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumWebLiteEnabled() throws ServerException
    {
    	// Looks up the license module of the caller's current account. True only when a
    	// BROWSER_RUM module exists and its edition is LITE; no module means false.
    	Optional<AccountLicenseModule> licenseModule = licenseModules.get(_getCurrentAccount().getId(), "BROWSER_RUM");
		if(licenseModule.isPresent()){
			return licenseModule.get().getEdition().equals(LicenseEdition.LITE);
		}
		return false;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumMobileLiteEnabled() throws ServerException
    {
		// Same rule as the browser check, but for the MOBILE_RUM module.
		Optional<AccountLicenseModule> licenseModule = licenseModules.get(_getCurrentAccount().getId(), "MOBILE_RUM");
		if(licenseModule.isPresent()){
			return licenseModule.get().getEdition().equals(LicenseEdition.LITE);
		}
		return false;
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getLicenseUsageDataRetentionPeriod() 
    {
        return (Integer) getSafeConfigurationPropertyValue("license.usage.data.retention.period");
    } 

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getLicenseValidatorAccountsBatchNumber() 
    {
        return (Integer) getSafeConfigurationPropertyValue("license.validator.accounts.batch.number");
    } 
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getMinimumLoadForRuleProcessing()
    {
        return (Integer) getSafeConfigurationPropertyValue("minimum.load.for.rule.processing");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getPushNotificationServiceURI() {
        // Returned as stored. It may be null when unset.
        return (String) getSafeConfigurationPropertyValue("push.notification.service.uri");
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isPushNotificationServiceEnabled() {
        String isEnabled = (String) getSafeConfigurationPropertyValue("push.notification.service.enabled");
        // A missing value means the service is off.
        return (isEnabled != null) && Boolean.parseBoolean(isEnabled);

	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventDataMinimalResultSetSize() {
        String value = (String) getSafeConfigurationPropertyValue("eventdata.query.min.rows");
        // A missing value defaults to 200 rows, e.g. an unset key gives 200 and "50" gives 50. A
        // non-numeric string throws NumberFormatException.
        return (value == null) ? 200 : Integer.parseInt(value);
    }

}
