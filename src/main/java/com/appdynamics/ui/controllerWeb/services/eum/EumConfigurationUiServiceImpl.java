/*
 * Reads and updates the EUM settings of an application for the UI. Most methods load the
 * EUMConfiguration through getEumConfiguration and return false, an empty value or a default when
 * the application has no configuration. The setters change that fetched object and then write it
 * back with updateEUMConfiguration. The rest of the file validates a regex, checks the account's
 * cloud license key, serves the injected JS as a download, queries the event store for the latest
 * page view time, and reads the mobile percentiles and the resource timing flag.
 */
package com.appdynamics.ui.controllerWeb.services.eum;

import com.appdynamics.eumanalytics.search.query.AggregationQuery;
import com.appdynamics.eumanalytics.search.query.AggregationQueryResponse;
import com.appdynamics.eumanalytics.search.query.MaxAggregator;
import com.appdynamics.ui.api.eum.EUMAppKeyInfo;
import com.appdynamics.ui.api.eum.EUMLicenseKeyInfo;
import com.appdynamics.ui.api.eum.EumConfigurationUiService;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.eum.impl.EumServiceLocator;
import com.appdynamics.ui.eum.impl.util.EUMUIAnalyticsUtil;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.ui.EUMPercentileInformation;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

import java.util.ArrayList;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;

public class EumConfigurationUiServiceImpl extends AUiService implements EumConfigurationUiService{

    private static final Logger logger = Logger.getLogger(EumConfigurationUiService.class.getName());

    /**
     * Returns null when the application manager has no ApplicationConfiguration for the id.
     * Callers treat null as "not configured": they return a default or skip the write.
     */
    private EUMConfiguration getEumConfiguration(long applicationId) throws ServerException {
        ApplicationConfiguration applicationConfiguration = getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId);
        if(applicationConfiguration != null) {
            return applicationConfiguration.getEumConfiguration();
        }
        else return null;
    }

    @Override
    public boolean isValidRegex(String regexExpression) throws ServerException {
        // Starts as true, so any pattern that compiles passes. Null and empty input fall to the
        // else branch and are never compiled. For example, "a(b" throws PatternSyntaxException and
        // gives false, "" gives false, and "a+b" gives true.
        boolean validExpression = true;
        if(regexExpression != null && !regexExpression.isEmpty()) {
            try {
                // The compiled Pattern is thrown away; compiling only serves to raise
                // PatternSyntaxException on bad syntax.
                Pattern.compile(regexExpression);
            }
            catch(PatternSyntaxException e) {
                validExpression = false;
            }
        }
        else {
            validExpression = false;
        }

        return validExpression;
    }

    @Override
    public boolean[] getEumEnabledFlags(long applicationId) throws ServerException {
        // Index 0 holds the general enabled flag and index 1 the mobile flag. Both stay false, the
        // array default, when the application has no configuration.
        boolean enabledFlags[] = new boolean[2];
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            enabledFlags[0] = eumConfiguration.isEnabled();
            enabledFlags[1] = eumConfiguration.isMobileEnabled();
        }

        return enabledFlags;
    }

    @Override
    /*
        This verifies the EUM cloud License Key is valid
        Returns the EUMLicenseKeyInfo telling whether the license key is valid
     */
    public EUMLicenseKeyInfo checkForValidLicenseKey() throws ServerException {
        EUMLicenseKeyInfo eumLicenseKeyInfo = new EUMLicenseKeyInfo();
        // False by default, so a missing account or a missing key both report an invalid license.
        eumLicenseKeyInfo.setValidLicenseKey(false);
        Account account = getUIServiceLocator().getAccountManager().getCurrentAccount();
        if(account != null) {
            String eumLicenseKey = getUIServiceLocator().getAccountManagerInternal().getCurrentAccountKeysInfo().getEumCloudLicenseKey();
            // A null or zero-length key counts as absent, so the remote validation call is skipped
            // and the result stays false.
            boolean isThere = (eumLicenseKey != null && eumLicenseKey.length() > 0);
            if(isThere) {
                // Validate it if it seems to be there.
                boolean isValid = getUIServiceLocator().getEUMCloudManager().validateEUMLicenseKey(account.getEumAccountName(),
                        eumLicenseKey);
                eumLicenseKeyInfo.setValidLicenseKey(isValid);
            }
        }
        return eumLicenseKeyInfo;
    }

    @Override
    /*
    This method enables EUM for the application if it is not enabled yet
     */
    public void enableEUM(long applicationId) throws ServerException {
        ApplicationConfiguration applicationConfiguration = getUIServiceLocator().getApplicationManager().getApplicationConfiguration(applicationId);
        // Writes back only when the flag goes from false to true, so a call on an application that
        // is already enabled makes no update call.
        if (!applicationConfiguration.getEumConfiguration().isEnabled()) {
            applicationConfiguration.getEumConfiguration().setEnabled(true);
            getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, applicationConfiguration.getEumConfiguration());
        }
    }

    @Override
    public boolean isEUMWebEnabled(long applicationId) throws ServerException {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            return eumConfiguration.isWebEnabled();
        }
        else {
            return false;
        }
    }

    @Override
    public void setEUMWebEnabled(long applicationId, boolean value) throws ServerException {
         EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            // Changing the fetched object alone is not kept; updateEUMConfiguration is what stores
            // the new flag.
            eumConfiguration.setWebEnabled(value);
            getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, eumConfiguration);
        }
    }

    @Override
    public boolean isEUMMobileEnabled(long applicationId) throws ServerException {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            return eumConfiguration.isMobileEnabled();
        }
        else {
            return false;
        }
    }

    @Override
    public void setEUMMobileEnabled(long applicationId, boolean value) throws ServerException {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            eumConfiguration.setMobileEnabled(value);
            getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, eumConfiguration);
        }
    }

    @Override
    public boolean isEUMIotEnabled(long applicationId) throws ServerException{
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if (eumConfiguration != null){
            return eumConfiguration.isIotEnabled();
        }
        else{
            return false;
        }
    }

    @Override
    public void setEUMIotEnabled(long applicationId, boolean isIotEnabled) throws ServerException{
        // Unlike the web and mobile setters, a missing configuration here is logged and raises
        // UiServiceException rather than being ignored.
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            eumConfiguration.setIotEnabled(isIotEnabled);
            Application app = getApplicationById(applicationId);
            NameValuePair[] envProps = app.getEnvironmentProperties();
            boolean appContainsIoTProperty = false;
            // Existing properties are copied into a list because the property array has a fixed
            // length and one entry may need to be appended.
            ArrayList<NameValuePair> properties = new ArrayList<NameValuePair>();
            if (envProps != null){
                for (NameValuePair property : envProps){
                    properties.add(property);
                    // Only the property name is checked. An existing "IotApplication" entry is
                    // kept with whatever value it has, and this check runs whatever value
                    // isIotEnabled holds.
                    if (property.getName().equals("IotApplication")){
                        appContainsIoTProperty = true;
                    }
                }
            }
            // The application is updated only when the property was appended. The EUM
            // configuration below is written in every case, after the application update.
            if (!appContainsIoTProperty){
                NameValuePair iotAppProperty = new NameValuePair("IotApplication", "true");
                properties.add(iotAppProperty);
                app.setEnvironmentProperties(properties.toArray(new NameValuePair[properties.size()]));
                getUIServiceLocator().getApplicationManager().updateApplication(app);
            }
            getUIServiceLocator().getApplicationManager().updateEUMConfiguration(applicationId, eumConfiguration);
        }
        else{
            logger.severe("In setEUMIotEnabled method, unable to find EUMConfiguration for App Id : " + applicationId);
            throw new UiServiceException("Unable to switch monitoring. App configuration not found.", true);
        }
    }

    @Override
    /*
    This method is used to fetch the EUM cloud App Key ID, given an Application ID
     */
    public EUMAppKeyInfo getAppKey(long applicationId) throws ServerException {
        EUMAppKeyInfo eumAppKeyInfo = new EUMAppKeyInfo();
        EUMConfiguration eumConfig = getEumConfiguration(applicationId);
        if(eumConfig != null) {
            if(eumConfig.getEumCloudApplicationKey() != null){
                eumAppKeyInfo.setAppKey(eumConfig.getEumCloudApplicationKey());
            }
            else{
                // A null cloud key is sent as a single space. When there is no configuration at
                // all, setAppKey is never called.
                eumAppKeyInfo.setAppKey(" ");
            }
        }
        return eumAppKeyInfo;
    }

    @Override
    /**
     * Return the default JavaScript Agent CDN host.
     *
     * @param https pass true for the https CDN host
     * @return return the CDN host.
     */
    public String defaultJsAgentCdnHost(boolean https) throws ServerException {
        IConfigurationManager configMgr = getUIServiceLocator().getConfigurationManager();
        // The https flag alone picks which of the two configured CDN hosts is returned.
        return https ? configMgr.getEumJsAgentCdnHostHttps() : configMgr.getEumJsAgentCdnHostHttp();
    }

    @Override
    /*
    This function retrieves the EUM Injected JS for the agent
    */
    public Response getAdrum(long applicationId) throws ServerException {
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId);
        if(eumConfiguration != null) {
            // Passes the key, the beacon URLs, the JS URLs and the external fetch URLs in
            // http/https pairs, plus the cross-domain session flag and the custom config, in the
            // order the application manager's getEUMInjectedJS takes them.
            String adrumString = getUIServiceLocator().getApplicationManager().getEUMInjectedJS(eumConfiguration.getEumCloudApplicationKey(),
                    eumConfiguration.getEumBeaconUrl(),
                    eumConfiguration.getEumBeaconHttpsUrl(),
                    eumConfiguration.getEumJSUrl(),
                    eumConfiguration.getEumJSUrlHttps(),
                    eumConfiguration.getExternalJSFetchURL(),
                    eumConfiguration.getExternalJSFetchURLHttps(),
                    eumConfiguration.isEnableCrossDomainSessionCorrelation(),
                    eumConfiguration.getEumCustomConfig());

            final Response.ResponseBuilder rb = Response.ok(adrumString);
            // The attachment disposition makes the response a file download named adrum.js rather
            // than content shown inline.
            rb.header("Content-Disposition", "attachment; filename=\"adrum.js\"");
            return rb.build();
        }

        // Without a configuration, the caller gets a 400 with a text/html type and no body.
        return Response
                .status(Response.Status.BAD_REQUEST)
                .type(MediaType.TEXT_HTML_TYPE)
                .build();
    }

    @Override
    public long getLatestPageView(long applicationId) throws ServerException {
        final String pageViewAggName = "pageViewAgg";
        final EUMUIAnalyticsUtil queryUtil = new EUMUIAnalyticsUtil("timestamp");
        // Builds a query over "BrowserRecord" events for this application. The util was created
        // with "timestamp" as its time field, and the max aggregation reads that same field.
        final AggregationQuery aggregationQuery = queryUtil.convertToAggregationQuery(applicationId, "BrowserRecord");
        // The aggregation is registered under pageViewAggName, and the response is later looked up
        // by that same name, so both uses must match.
        aggregationQuery.addAggregation(new MaxAggregator(pageViewAggName, "timestamp"));
        final AggregationQueryResponse queryResponse = queryUtil.doEventStoreSearch(aggregationQuery);

        // Returns -1 when the search gives no response or no aggregation result.
        if((queryResponse != null) && (queryResponse.get(pageViewAggName) != null))
            return queryResponse.get(pageViewAggName).get("max");
        else
            return -1;
    }

    @Override
    public double[] getMobilePercentiles(long applicationId) throws ServerException {
        EUMPercentileInformation eumPercentileInformation = getUIServiceLocator().getEUMManager().getMobilePercentileInformation(applicationId);
        // A null percentile array becomes an empty one, so callers can always iterate the result.
        double[] ret = eumPercentileInformation.getPercentiles();
        if (ret != null) {
            return ret;
        }
        return new double[0];
    }

    @Override
    public boolean isRTAEnabledForApplication(long applicationId) throws ServerException {
        // Uses the static EumServiceLocator instead of the instance's UI service locator.
        return EumServiceLocator.getEUMCloudManager().fetchResourceTimingEnabled(applicationId);
    }
}
