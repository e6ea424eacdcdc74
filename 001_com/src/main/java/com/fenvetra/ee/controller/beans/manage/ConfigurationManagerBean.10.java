package com.fenvetra.ee.controller.beans.manage;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.config.model.ProxyConfiguration;
import com.fenvetra.ee.controller.api.dto.ConfigurationItem;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;

import org.apache.commons.lang.StringUtils;
import org.reflections.util.Utils;

/**
 * Manages controller configuration: accessors that read typed settings, event service
 * endpoints and proxy options, and host and usage-tracking values from configuration properties.
 */
@Stateless
@Local(
{ IConfigurationManager.class,
        IConfigurationManagerInternal.class })
@Interceptors(GuiceInterceptor.class)
public class ConfigurationManagerBean extends AControllerSessionBean
        implements IConfigurationManagerInternal
{
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getEventDataMaxQueryAttempts()
    {
        String value = (String) getSafeConfigurationPropertyValue("eventdata.max.query.attempts");
        // Only null falls back to 6. A non-numeric value throws NumberFormatException.
        return value != null ? Integer.parseInt(value) : 6;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getEventDataQueryTimeBucketSize()
    {
        String value = (String) getSafeConfigurationPropertyValue("eventdata.timebucket.size");
        // The default is 60 * 60 * 1000 = 3600000 ms. A value that is present but not numeric
        // throws NumberFormatException instead of falling back.
        return value != null ? Long.parseLong(value) : 60 * 60 * 1000; // millisec in 1 hour
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public long getRequestDataQueryTimeBucketSizeInMillis()
    {
        String value = (String) getSafeConfigurationPropertyValue("requestdata.timebucket.size.minutes");
        // The setting is in minutes and the result is in milliseconds. For example, "5" gives 5 *
        // 60 * 1000 = 300000. A null or blank value gives 0 rather than a default size.
        return StringUtils.isNotBlank(value) ? Long.parseLong(value) * 60 * 1000 : 0; // millisec in 1 minute
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getJmxEntityRegistrationFailureRetryCount()
    {
        // The value is cast, not parsed, so this property must resolve to an Integer object. A
        // String value throws ClassCastException. The same holds for the other Integer-cast
        // getters below.
        return (Integer) this.getSafeConfigurationPropertyValue("metric.registration.failure.retry.count");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getJmxEntityRegistrationFailureRetryInterval()
    {
        return (Integer) this.getSafeConfigurationPropertyValue("metric.registration.failure.retry.interval");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getWarRoomInactivityTimeout()
    {
        return (Integer) this.getSafeConfigurationPropertyValue("war.room.inactivity.timeout");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSnapshotsWriteBatchSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("dbmon.data.snapshots.write.batch.size");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isDBmonSnapshotsCaptureEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("dbmon.data.capture.snapshots");
        // Boolean.parseBoolean is true only for a case-insensitive "true". Null or any other text
        // gives false, and the same applies to every flag getter here.
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSnapshotsQueueSizeLimit()
    {
        return (Integer) getSafeConfigurationPropertyValue("dbmon.data.snapshots.queue.size.limit");
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getSnapshotsReadBatchSize()
    {
        return (Integer) getSafeConfigurationPropertyValue("dbmon.data.snapshots.queue.read.batch.size");
    }

    private String getOnPremiseEventSvcUrl()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.url");
    }

    private String getOnPremiseEventSvcKey()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.key");
    }

    private String getSaasEventSvcUrl()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.saas.event.service.url");
    }

    private String getSaasEventSvcKey()
    {
        return (String) this.getSafeConfigurationPropertyValue("appdynamics.saas.event.service.key");
    }

    // An absent value or anything other than a case-insensitive "true" selects the SaaS event
    // service.
    @Override
    public boolean nonEumEventsUseOnPremiseEventSvc()
    {
        String value = (String) this
                .getSafeConfigurationPropertyValue("appdynamics.non.eum.events.use.on.premise.event.service");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApmEventsEventServiceUrl()
    {
        // Every APM, DbMon, analytics and metadata event service getter routes on this one flag,
        // so flipping it moves all of them between the on-premise and SaaS endpoints together.
        // Each call re-reads the flag, so a URL and a key fetched in separate calls are resolved
        // independently.
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getApmEventsEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getDbMonEventServiceUrl()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getDbMonEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getAnalyticsEventServiceUrl()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getAnalyticsEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getMetadataEventServiceUrl()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcUrl() : getSaasEventSvcUrl();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getMetadataEventServiceKey()
    {
        return nonEumEventsUseOnPremiseEventSvc() ? getOnPremiseEventSvcKey() : getSaasEventSvcKey();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public ProxyConfiguration getNonEumEventServiceProxySettings()
    {
        // All four proxy values come from the same side as the event service URL and key. The port
        // is passed on as a string, unparsed. Whether the proxy uses SSL is not decided here:
        // callers pick onPremiseEventServiceProxyUsesSsl or saasEventServiceProxyUsesSsl
        // themselves.
        if (nonEumEventsUseOnPremiseEventSvc())
        {
            return new ProxyConfiguration(
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.host"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.port"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.user"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.password.file"));
        }
        else
        {
            return new ProxyConfiguration((String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.host"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.port"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.user"),
                    (String) getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.password.file"));
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Boolean onPremiseEventServiceProxyUsesSsl()
    {
        String value = (String) this.getSafeConfigurationPropertyValue("appdynamics.on.premise.event.service.proxy.use.ssl");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public Boolean saasEventServiceProxyUsesSsl()
    {
        String value = (String) this.getSafeConfigurationPropertyValue("appdynamics.saas.event.service.proxy.use.ssl");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public int getAnalyticsScheduledQueriesBatchSize()
    {
        // Unlike the Integer-cast getters, this property is read as a String and parsed, so it
        // must be numeric text.
        return Integer.parseInt((String) getSafeConfigurationPropertyValue("analytics.scheduledqueries.batch.size"));
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsRelevantFieldsEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.relevant.fields.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsADQLQueryChunkingEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.adql.query.chunking.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsBusinessOutcomesFlowmapEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.business.outcomes.flowmap.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsDecisionTreeAnalysisEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.decision.tree.analysis.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsTypeConversionEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.type.conversion.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsLandingPageEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.landing.page.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsAutoDataCollectionEnabled() {
        String value = (String) getSafeConfigurationPropertyValue("analytics.auto.data.collection.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsMetricsDISPublishEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.metrics.dis.publish.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isAnalyticsMetricsEmbeddedDISPublishEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("analytics.metrics.dis.embedded.publish.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isCloudWatchIntegrationEnabled()
    {

        String value = (String) getSafeConfigurationPropertyValue("cloud.aws.cloudwatch.integration.enabled");

        return Boolean.parseBoolean(value);
     }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isMetricQueryServiceEnabledWithGranularity() {
        String value = (String) getSafeConfigurationPropertyValue("ui.metric.query.service.enabled");
        return Boolean.parseBoolean(value);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean loadEndToEndDataEnabled()
    {
        String value = (String) getSafeConfigurationPropertyValue("load.e2e.data.enabled");
        return Boolean.parseBoolean(value);
    }
    
	@Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getControllerId()
    {
    	String value = (String) getSafeConfigurationPropertyValue("controller.id");
		// An empty string passes this check. Only a null id is rejected.
		if (value == null) {
			throw new RuntimeException("Controller must always have an id value");
		}
		return value;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEumCloudHostName()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.cloud.host");
	    String hostName = cItem != null ? cItem.getValue() : "api.eum-appdynamics.com";
		return addProtocolIfNeeded(hostName);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumSyntheticShepherdHostName() 
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.synthetic.shepherd.host");
	    // The fallback already carries a scheme, so addProtocolIfNeeded leaves it unchanged.
	    String hostName = cItem != null ? cItem.getValue() : getEumCloudHostName();
		return addProtocolIfNeeded(hostName);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumSyntheticSchedulerHostName() 
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.synthetic.scheduler.host");
	    String hostName = cItem != null ? cItem.getValue() : getEumCloudHostName();
		return addProtocolIfNeeded(hostName);
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isEumSyntheticOnpremInstallation()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.synthetic.onprem.installation");
		// A missing item counts as false.
		String flag = cItem != null ? cItem.getValue() : "false";
		return Boolean.parseBoolean(flag);
	}

	private String addProtocolIfNeeded(String hostName) 
	{
	    if (!hostName.toLowerCase().startsWith("http://") && !hostName.toLowerCase().startsWith("https://")){
	        return  "https://" + hostName;
	    } else {
	        return hostName;
	    }
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumAnalyticsServiceHostName()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.es.host");
		// Unlike the other EUM hosts, this value is returned as stored: no scheme is added or
		// removed.
		return cItem != null ? cItem.getValue() : "analytics.api.appdynamics.com";
	}
	
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumBeaconHostName() 
	{	  
	    ConfigurationItem cItem = this.getConfigurationItem("eum.beacon.host");
	    String eumBeaconHostName = cItem != null ? cItem.getValue() : "col.eum-appdynamics.com";
	    return removePrefixProtocol(eumBeaconHostName);
    }
	
	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumBeaconHostNameHttps() 
	{	  
	    ConfigurationItem cItem = this.getConfigurationItem("eum.beacon.https.host");
	    // The fallback is already stripped, so stripping it again changes nothing.
	    String eumBeaconHostNameHttps = cItem != null ? cItem.getValue() : getEumBeaconHostName();
	    return removePrefixProtocol(eumBeaconHostNameHttps);
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getEumScreenshotHost()
	{
		ConfigurationItem cItem = this.getConfigurationItem("eum.mobile.screenshot.host");
	    // This applies the same scheme rule as addProtocolIfNeeded, written inline.
	    String hostName = cItem != null ? cItem.getValue() : getEumCloudHostName();
	    if (!hostName.toLowerCase().startsWith("http://") && !hostName.toLowerCase().startsWith("https://")){
	        hostName = "https://" + hostName;
	    }
		return hostName;
	}

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageTrackingUrl()
    {
        String hostName = (String) getSafeConfigurationPropertyValue("ui.usage.tracking.url");
        return hostName;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageIdentifyUrl()
    {
        String hostName = (String) getSafeConfigurationPropertyValue("ui.usage.identify.url");
        return hostName;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageTrackingApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("ui.usage.tracking.api.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean getUiUsageEnabled()
    {
        String enabled = (String) getSafeConfigurationPropertyValue("ui.kit.usage.tracking.enabled");
        return Boolean.parseBoolean(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getNewUiUsageTrackingApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("ui.kit.usage.tracking.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getUiUsageTrackingAmplitudeApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("ui.kit.usage.tracking.amplitude.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getBackendUsageTrackingApiKey()
    {
        String apiKey = (String) getSafeConfigurationPropertyValue("backend.usage.tracking.key");
        return apiKey;
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isBackendUsageTrackingEnabled()
    {
        String enabled = (String) getSafeConfigurationPropertyValue("backend.usage.tracking.enabled");
        return Boolean.parseBoolean(enabled);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isSendEumAppInstrumentedTrackEventEnabled()
    {
        String enabled = (String) getSafeConfigurationPropertyValue("send.eum.app.instrumented.track.event.enabled");
        return Boolean.parseBoolean(enabled);
    }

    private String removePrefixProtocol(String url) {
        if (isEmpty(url)) {
            return "";
        } else if (url.startsWith("http://")) {
            // replaceFirst takes a regex, but these prefixes have no special characters, and
            // startsWith guarantees that the first match is the leading scheme.
            return url.replaceFirst("http://", "");
        } else if (url.startsWith("https://")) {
            return url.replaceFirst("https://", "");
        } else {
            return url;
        }
    }

    private boolean isEmpty(String str)
    {
        return (str == null) || (str.length() == 0);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEumJsAgentCdnHostHttp() 
    {
    	ConfigurationItem cItem = this.getConfigurationItem("eum.jsagent.cdn.host.http"); 
        // Here an empty value also falls back to the default, not only a missing item.
        String eumJsAgentCdnHostHttp = cItem != null && !isEmpty(cItem.getValue()) ? cItem.getValue() : "cdn.appdynamics.com";
        return removePrefixProtocol(eumJsAgentCdnHostHttp);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public String getEumJsAgentCdnHostHttps()
    {
    	ConfigurationItem cItem = this.getConfigurationItem("eum.jsagent.cdn.host.https");         
        // When no https host is set, the http CDN host is used, so both can resolve to the same
        // host.
        String eumJsAgentCdnHostHttps = cItem != null && !isEmpty(cItem.getValue()) ? cItem.getValue() : getEumJsAgentCdnHostHttp();
        return removePrefixProtocol(eumJsAgentCdnHostHttps);
    }
    
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public boolean isEumJsAgentCdnHostHttpsDefined()
    {
    	// This reports only whether the https item itself holds a value. It ignores the http
    	// fallback that getEumJsAgentCdnHostHttps would use.
    	ConfigurationItem cItem = this.getConfigurationItem("eum.jsagent.cdn.host.https");         
        return cItem != null && !Utils.isEmpty(cItem.getValue());
    }

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAasMultitenantCustomActionLocalExecutionEnabled() {
		return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("aas.multitenant.custom.action.local.execution.enabled"));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public boolean isAasRemoteExecutionEnabled() {
		return Boolean.parseBoolean((String) getSafeConfigurationPropertyValue("aas.remote.execution.enabled"));
	}

	@Override
	@TransactionAttribute(TransactionAttributeType.SUPPORTS)
	public String getAasServiceDiscoveryHostName() {
		return getConfigurationItem("aas.service.discovery.host").getValue();
	}
}
