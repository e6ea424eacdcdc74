package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.entities.MethodInvocationDataGathererConfigBuilder;
import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.appdynamics.controllercommander.proxy.ControllerManager;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ABusinessTransactionObject;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ADataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJODataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.SQLDataGathererConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IDataGathererConfigManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * This class looks up data gatherer configs by application and config name through the controller
 * API. Synchronized methods lock this instance. Unsynchronized edit methods hold that lock only
 * during their lookup and their final update, not across the whole edit.
 */
public class DataGathererConfigurationManager extends ControllerManager {

    private final ApplicationManager applicationManager;

    /**
     * Field initializers run after super() returns and before the constructor body. This manager
     * is therefore fetched once per instance, before applicationManager and
     * businessTransactionManager are assigned.
     */
    private final IDataGathererConfigManager dataGathererConfigManager = getDataGathererConfigManager();

    private final BusinessTransactionManager businessTransactionManager;

    public DataGathererConfigurationManager() {
        // ControllerClient.DEFAULT_CONTROLLER_CLIENT is used when no client is given.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * Both helper managers share the given client, so every lookup goes to the same controller.
     */
    public DataGathererConfigurationManager(ControllerClient controllerClient) {
        super(controllerClient);
        this.applicationManager = new ApplicationManager(controllerClient);
        this.businessTransactionManager = new BusinessTransactionManager(controllerClient);
    }

    /**
     * Sets data collector configuration to an application.
     *
     * @param appName Application to whom the new configuration needs to be set.
     * @param config  Configuration to be set to the application.
     * @throws ServerException If the request is not found.
     */
    public synchronized ADataGathererConfig setDataCollector(String appName,  ADataGathererConfig config, long ... btIds) throws ServerException {
        // The caller's config object is changed: its application id is overwritten before
        // creation. btIds may be empty.
        long appId = applicationManager.getApplicationId(appName);
        config.setApplicationId(appId);

        return dataGathererConfigManager.createDataGathererConfig(config, btIds);
    }

    /**
     * Deletes the data collector configuration from the application.
     *
     * @param applicationName      application to whom this configuration has been set.
     * @param dataGathererConfName Name of the configuration.
     * @throws ServerException If the request is not found.
     */
    public synchronized boolean deleteDataCollector(String applicationName, String dataGathererConfName)
            throws ServerException {

        long appId = applicationManager.getApplicationId(applicationName);
        ADataGathererConfig[] dataGathererConfigs = dataGathererConfigManager.getAllDataGathererConfigs(appId);
        for (ADataGathererConfig dataGathererConfig : dataGathererConfigs) {
            // Only the first config with this name is deleted. The early return stops any later
            // config with the same name from being touched.
            if (dataGathererConfig.getName().equals(dataGathererConfName)) {
                dataGathererConfigManager.deleteDataGathererConfig(dataGathererConfig.getId());

                return true;
            }
        }

        // This method never returns false. A missing name surfaces as an unchecked
        // RuntimeException rather than a ServerException.
        throw new RuntimeException("Data Gatherer config with name " + dataGathererConfName + " not found for application " + applicationName);
    }

    /**
     * Deletes the data collector configuration from the application.
     *
     * @param dataGathererConfigId configuration id to be deleted.
     * @throws ServerException If the request is not found.
     */
    public synchronized void deleteDataCollector(long dataGathererConfigId) throws ServerException {
        // The id is passed straight through, with no check that it belongs to any application.
        dataGathererConfigManager.deleteDataGathererConfig(dataGathererConfigId);
    }

    /**
     * Updates a given data gatherer configuration with the provided object.
     *
     * @param applicationName      Application name to whom the config needs to be set.
     * @param config               config object which is set to the application.
     * @return new object that is set.
     * @throws ServerException If the request is not found.
     */
    public synchronized ADataGathererConfig updateDataGathererConfig(String applicationName,
                                                                     ADataGathererConfig config) throws ServerException {

        long appId = applicationManager.getApplicationId(applicationName);
        ADataGathererConfig[] dataGathererConfigs = dataGathererConfigManager.getAllDataGathererConfigs(appId);

        ADataGathererConfig result = null;

        // Every config with a matching name triggers an update, and only the last result is kept.
        // The result stays null when no stored config has config.getName(), and in that case
        // nothing is sent.
        for (ADataGathererConfig dataGathererConfig : dataGathererConfigs) {
            if (dataGathererConfig.getName().equals(config.getName())) {
                result = dataGathererConfigManager.updateDataGathererConfig(config);
            }
        }

        return result;
    }

    /**
     * Returns a data collector configuration for a given application.
     *
     * @param appName        Application Name.
     * @param dataCollector Name of the configuration to be returned.
     * @return an Object of POJODataGathererConfig.
     * @throws ServerException If the request is not found.
     */
    public synchronized POJODataGathererConfig getPOJODataGathererConfig(String appName, String dataCollector) throws ServerException {
        // The application name is resolved to an id on every call, and there is no caching.
        POJODataGathererConfig[] dataGathererConfigs = dataGathererConfigManager
                .getAllPOJODataGathererConfigs(applicationManager.getApplicationId(appName));

        POJODataGathererConfig result = null;

        // There is no break, so if two collectors share the name, the last one in the server's
        // array is returned. The result is null when no name matches.
        for (POJODataGathererConfig dataGathererConfig : dataGathererConfigs) {
            if (dataGathererConfig.getName().equals(dataCollector)) {
                result = dataGathererConfig;
            }
        }
        return result;
    }

    /**
     * Removes a given method parameter from POJO data collector
     *
     * @param applicationName      Application Name.
     * @param parameterToDelete    Parameter name that needs to be deleted.
     * @param dataGathererConfName Name of the data collector configuration.
     * @throws ServerException If the request is not found.
     */
    public void removeMethodParameter(String applicationName, String parameterToDelete, String dataGathererConfName)
            throws ServerException {

        // The named collector must exist. The result is dereferenced without a null check.
        POJODataGathererConfig pojoDataGathererConfig =
                getPOJODataGathererConfig(applicationName, dataGathererConfName);
        ArrayList<String> methodParameterTypes = new ArrayList<String>();
        // Every type equal to parameterToDelete is removed, and the order of the rest is kept. For
        // example, ["int","String","int"] without "int" becomes ["String"].
        for (String parameter : pojoDataGathererConfig.getDefinition()
                .getMethodParameterTypes()) {
            if (!parameter.equals(parameterToDelete)) {
                methodParameterTypes.add(parameter);
            }
        }
        pojoDataGathererConfig.getDefinition().setMethodParameterTypes(
                methodParameterTypes.toArray(new String[methodParameterTypes.size()]));

        updateDataGathererConfig(applicationName, pojoDataGathererConfig);
    }

    /**
     * Edits a given method match pattern from POJO data collector
     *
     * @param applicationName      Application name
     * @param dataGathererConfName POJODataGathererConfig name
     * @param matchPattern         MatchPattern that needs to be edited
     * @param matchCondition       MatchConditions object.
     * @throws ServerException If the request is not found.
     */
    public void editMatchCondition(String applicationName, String dataGathererConfName, String matchPattern,
                                   MethodInvocationDataMatchCondition matchCondition) throws ServerException {

        POJODataGathererConfig pojoDataGathererConfig =
                getPOJODataGathererConfig(applicationName, dataGathererConfName);
        // Arrays.asList is only read here, and the results are collected into a new list.
        List<MethodInvocationDataMatchCondition> methodDataMatchConditions =
                Arrays.asList(pojoDataGathererConfig.getDefinition().getMatchConditions());
        ArrayList<MethodInvocationDataMatchCondition> newMethodDataMatchConditions =
                new ArrayList<MethodInvocationDataMatchCondition>();
        for (MethodInvocationDataMatchCondition condition : methodDataMatchConditions) {
            // This is a substring test, so every condition whose pattern contains matchPattern is
            // replaced by the same matchCondition object. For example, "getUser" replaces both
            // "getUser" and "getUserId". Replacements keep their original position in the array.
            if (condition.getMatch().getMatchPattern().contains(matchPattern)) {

                newMethodDataMatchConditions.add(matchCondition);
            } else {
                newMethodDataMatchConditions.add(condition);
            }
        }
        pojoDataGathererConfig.getDefinition().setMatchConditions(newMethodDataMatchConditions
                .toArray(new
                        MethodInvocationDataMatchCondition[newMethodDataMatchConditions
                        .size()]));

        updateDataGathererConfig(applicationName, pojoDataGathererConfig);
    }

    /**
     * Deletes a match condition from POJO data collector.
     *
     * @param applicationName      Application name.
     * @param dataGathererConfName Data collector configuration name.
     * @param matchPattern         Match pattern parameter to be deleted.
     * @throws ServerException If the request is not found.
     */
    public void deleteMatchCondition(String applicationName, String dataGathererConfName, String matchPattern)
            throws ServerException {

        POJODataGathererConfig pojoDataGathererConfig =
                getPOJODataGathererConfig(applicationName, dataGathererConfName);
        ArrayList<MethodInvocationDataMatchCondition> methodDataMatchConditions =
                new ArrayList<MethodInvocationDataMatchCondition>(
                        Arrays.asList(pojoDataGathererConfig.getDefinition()
                                .getMatchConditions()));
        // The clone is a shallow copy, so removals go to the clone while the loop walks the
        // original list, which avoids a ConcurrentModificationException. remove(Object) drops the
        // first element equal to the condition.
        ArrayList<MethodInvocationDataMatchCondition> methodDataMatchConditionsUpdated =
                (ArrayList<MethodInvocationDataMatchCondition>) methodDataMatchConditions.clone();
        for (MethodInvocationDataMatchCondition condition : methodDataMatchConditions) {
            // This is a substring test, not equality, so every condition whose pattern contains
            // matchPattern is removed. For example, "get" removes both "getUser" and "getOrder".
            // An empty matchPattern removes all conditions.
            if (condition.getMatch().getMatchPattern().contains(matchPattern)) {

                methodDataMatchConditionsUpdated.remove(condition);
            }
        }
        pojoDataGathererConfig.getDefinition().setMatchConditions(methodDataMatchConditionsUpdated
                .toArray(new
                        MethodInvocationDataMatchCondition[methodDataMatchConditionsUpdated
                        .size()]));

        updateDataGathererConfig(applicationName, pojoDataGathererConfig);
    }

    /**
     * Deletes a data gatherer config from POJO data collector.
     *
     * @param applicationName             Application name.
     * @param dataGathererConfigName      Data collector configuration name.
     * @param dataGathererConfigDataName  Data display name that needs to be deleted.
     * @throws ServerException If the request is not found.
     */
    public void deleteDataToBeCollected(String applicationName, String dataGathererConfigName,
                                        String dataGathererConfigDataName) throws ServerException {

        POJODataGathererConfig pojoDataGathererConfig =
                getPOJODataGathererConfig(applicationName, dataGathererConfigName);
        MethodInvocationDataGathererConfig[] methodDataGathererConfigs =
                pojoDataGathererConfig.getMethodDataGathererConfigs();
        // A LinkedList copy is used so that remove(Object) takes out only the first equal entry
        // for each match.
        List<MethodInvocationDataGathererConfig> methodInvocationDataGathererConfigList =
                new LinkedList<MethodInvocationDataGathererConfig>(
                        Arrays.asList(methodDataGathererConfigs));
        // Iterate the original array so removals from the list do not disturb the loop
        for (MethodInvocationDataGathererConfig config : methodDataGathererConfigs) {

            if (config.getName().equals(dataGathererConfigDataName)) {

                methodInvocationDataGathererConfigList.remove(config);
            }
        }
        pojoDataGathererConfig.setMethodDataGathererConfigs(methodInvocationDataGathererConfigList
                .toArray(new
                        MethodInvocationDataGathererConfig[methodInvocationDataGathererConfigList
                        .size()]));

        updateDataGathererConfig(applicationName, pojoDataGathererConfig);
    }

    /**
     * Edits a given data gatherer config for POJO data collector.
     *
     * @param applicationName            Application name.
     * @param dataGathererConfigName     Data collector configuration name.
     * @param dataGathererConfigDataName Data display name that needs to be edited.
     * @param config                     MethodInvocationDataGathererConfig object.
     * @throws ServerException If the request is not found.
     */
    public void editDataToBeCollected(String applicationName,
                                      String dataGathererConfigName, String dataGathererConfigDataName,
                                      MethodInvocationDataGathererConfig config) throws ServerException {

        POJODataGathererConfig pojoDataGathererConfig =
                getPOJODataGathererConfig(applicationName, dataGathererConfigName);
        MethodInvocationDataGathererConfig[] methodDataGathererConfigs =
                pojoDataGathererConfig.getMethodDataGathererConfigs();
        List<MethodInvocationDataGathererConfig> methodInvocationDataGathererConfigs =
                new LinkedList<MethodInvocationDataGathererConfig>(
                        Arrays.asList(methodDataGathererConfigs));
        ArrayList<MethodInvocationDataGathererConfig> methodInvocationDataGathererConfigsUpdated =
                new ArrayList<MethodInvocationDataGathererConfig>();
        // Matching entries are replaced in place by the same config object, so positions are kept.
        // Several entries with the same name all become that one object.
        for (MethodInvocationDataGathererConfig methodInvocationDataGathererConfig : methodInvocationDataGathererConfigs) {

            if (methodInvocationDataGathererConfig.getName()
                    .equals(dataGathererConfigDataName)) {
                methodInvocationDataGathererConfigsUpdated.add(config);
            } else {
                methodInvocationDataGathererConfigsUpdated
                        .add(methodInvocationDataGathererConfig);
            }

        }
        pojoDataGathererConfig.setMethodDataGathererConfigs(methodInvocationDataGathererConfigsUpdated
                .toArray(new
                        MethodInvocationDataGathererConfig[methodInvocationDataGathererConfigsUpdated
                        .size()]));

        updateDataGathererConfig(applicationName, pojoDataGathererConfig);
    }

    /**
     * Returns HTTPRequestDataGathererConfig from the list of all the configs from the application.
     *
     * @param applicationName           Application name.
     * @param dataGathererConfigName    Name of the HTTP Request data collector for a given application.
     * @return objects of HTTPRequestDataGathererConfig
     * @throws ServerException If the request is not found.
     */
    public synchronized HTTPRequestDataGathererConfig getHTTPRequestDataGathererConfig(
            String applicationName, String dataGathererConfigName) throws ServerException {
        long applicationId = applicationManager.getApplicationId(applicationName);

        HTTPRequestDataGathererConfig[] httpRequestDataGathererConfigs = dataGathererConfigManager.getAllHTTPRequestDataGathererConfigs(applicationId);
        // The first config with a matching name is returned here, unlike
        // getPOJODataGathererConfig, which returns the last. The result is null when none matches.
        for (HTTPRequestDataGathererConfig config : httpRequestDataGathererConfigs) {
            if (config.getName().equals(dataGathererConfigName)) {
                return config;
            }
        }
        return null;
    }

    /**
     * Deletes a given cookie name.
     *
     * @param applicationName           Application name.
     * @param dataGathererConfigName    Name of the HTTP request data collector.
     * @param cookieNameToDelete        Name of the cookie to be deleted.
     * @return HTTPRequestDataGathererConfig object with the remaining cookies.
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig deleteCookie(String applicationName,
                                                      String dataGathererConfigName, String cookieNameToDelete)
            throws ServerException {

        // Only the returned object is changed. Nothing is sent to the controller here, so the
        // caller must persist it, for example with updateDataGathererConfig. Every cookie equal to
        // cookieNameToDelete is removed.
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig = getHTTPRequestDataGathererConfig(applicationName,
                dataGathererConfigName);
        ArrayList<String> cookies = new ArrayList<String>(
                Arrays.asList(httpRequestDataGathererConfig.getCookieNames()));
        ArrayList<String> finalCookies = (ArrayList<String>) cookies.clone();
        for (String cookie : cookies) {
            if (cookie.equals(cookieNameToDelete)) {
                finalCookies.remove(cookie);
            }
        }
        httpRequestDataGathererConfig
                .setCookieNames(finalCookies.toArray(new String[finalCookies.size()]));

        return httpRequestDataGathererConfig;
    }

    /**
     * Deletes a given http request parameter.
     *
     * @param applicationName           Application name.
     * @param dataGathererConfigName    Name of the HTTP request data collector.
     * @param httpParamDisplayName      Display name of the http request parameter.
     * @return HTTPRequestDataGathererConfig object with the remaining http request parameters.
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig deleteHttpParameter(
            String applicationName, String dataGathererConfigName,
            String httpParamDisplayName) throws ServerException {

        // Only the returned object is changed, and it is not persisted here. Parameters are
        // matched on display name, and all parameters with that display name are removed.
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig =
                getHTTPRequestDataGathererConfig(applicationName, dataGathererConfigName);
        ArrayList<HTTPRequestParameter> params =
                new ArrayList<HTTPRequestParameter>(Arrays.asList(
                        httpRequestDataGathererConfig.getRequestParameters()));
        ArrayList<HTTPRequestParameter> finalparams =
                (ArrayList<HTTPRequestParameter>) params.clone();
        for (HTTPRequestParameter param : params) {

            if (param.getDisplayName().equals(httpParamDisplayName)) {
                finalparams.remove(param);
            }
        }
        httpRequestDataGathererConfig.setRequestParameters(finalparams
                .toArray(new
                        HTTPRequestParameter[finalparams.size()]));

        return httpRequestDataGathererConfig;
    }

    /**
     * Deletes a given http request header.
     *
     * @param applicationName           Application name.
     * @param dataGathererConfigName    Name of the HTTP request data collector.
     * @param headerNameToDelete        Name of the http request header.
     * @return HTTPRequestDataGathererConfig object with the remaining http request headers.
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig deleteHttpHeader(String applicationName,
                                                          String dataGathererConfigName, String headerNameToDelete)
            throws ServerException {

        // Only the returned object is changed, and it is not persisted here. All headers equal to
        // headerNameToDelete are removed, and the remaining order is kept.
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig =
                getHTTPRequestDataGathererConfig(applicationName, dataGathererConfigName);
        ArrayList<String> headers = new ArrayList<String>(
                Arrays.asList(httpRequestDataGathererConfig.getHeaders()));
        ArrayList<String> finalheaders = (ArrayList<String>) headers.clone();
        for (String header : headers) {

            if (header.equals(headerNameToDelete)) {

                finalheaders.remove(header);
            }
        }
        httpRequestDataGathererConfig.setHeaders(finalheaders
                .toArray(new String[finalheaders.size()]));

        return httpRequestDataGathererConfig;
    }

    /**
     * Deletes the given HTTP session key from HTTPRequestDataGathererConfig object.
     *
     * @param applicationName           Application name.
     * @param dataGathererConfigName    Name of the HTTP request data collector.
     * @param sessionKeyNameToDelete    Name of the http request session key.
     * @return HTTPRequestDataGathererConfig object with the remaining http request session keys.
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig deleteSessionKey(
            String applicationName, String dataGathererConfigName,
            String sessionKeyNameToDelete) throws ServerException {

        // Only the returned object is changed, and it is not persisted here. All session keys
        // equal to sessionKeyNameToDelete are removed.
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig =
                getHTTPRequestDataGathererConfig(applicationName, dataGathererConfigName);
        ArrayList<String> sessionKeys = new ArrayList<String>(
                Arrays.asList(httpRequestDataGathererConfig.getSessionKeys()));
        ArrayList<String> finalsessionKeys = (ArrayList<String>) sessionKeys.clone();
        for (String sessionKey : sessionKeys) {

            if (sessionKey.equals(sessionKeyNameToDelete)) {

                finalsessionKeys.remove(sessionKey);
            }
        }
        httpRequestDataGathererConfig.setSessionKeys(finalsessionKeys
                .toArray(new String[finalsessionKeys.size()]));
        return httpRequestDataGathererConfig;
    }

    /**
     * Disables HTTP URL and Session ID.
     *
     * @param applicationName           Application name.
     * @param dataGathererConfigName    Name of the http session data gatherer config.
     * @return HTTPRequestDataGathererConfig object with URL and session ID gathering disabled.
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig disableHttpUrlAndSessionID(
            String applicationName, String dataGathererConfigName)
            throws ServerException {

        // Both flags are cleared on the local object only. The controller keeps its old settings
        // until the object is saved.
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig =
                getHTTPRequestDataGathererConfig(applicationName, dataGathererConfigName);
        httpRequestDataGathererConfig.setGatherURL(false);
        httpRequestDataGathererConfig.setGatherSessionId(false);
        return httpRequestDataGathererConfig;
    }

    /**
     * Applies POJO data gatherer configuration to all BT's.
     *
     * @param applicationName        Application name.
     * @param dataGathererConfigName Name of the data gatherer configuration.
     * @throws ServerException If the request is not found.
     */
    public void applyDataGathererConfigToAllBTs(String applicationName,
                                                String dataGathererConfigName) throws ServerException {
        POJODataGathererConfig dataGathererConfig =
                getPOJODataGathererConfig(applicationName, dataGathererConfigName);

        ABusinessTransactionObject[] businessTransactionObjects =
                businessTransactionManager.getAllBusinessTransactionsByApplicationName(applicationName);
        // One server call is made per business transaction. A failure partway leaves the earlier
        // transactions already applied. Only POJO collectors can be found by this name lookup.
        for (ABusinessTransactionObject businessTransactionObject : businessTransactionObjects) {
            dataGathererConfigManager.applyDataGathererConfigToBusinessTransactions(dataGathererConfig.getId(), businessTransactionObject.getId());
        }

    }

    /**
     * Applies HTTP data gatherer configuration to all BT's.
     *
     * @param applicationName        Application name.
     * @param dataGathererConfigName Name of the data gatherer configuration.
     * @throws ServerException If the request is not found.
     */
    public void applyHTTPDataGathererConfigToAllBTs(String applicationName,
                                                    String dataGathererConfigName) throws ServerException {
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig =
                getHTTPRequestDataGathererConfig(applicationName, dataGathererConfigName);
        ABusinessTransactionObject[] businessTransactionObjects =
                businessTransactionManager.getAllBusinessTransactionsByApplicationName(applicationName);
        // One server call is made per business transaction, so a failure partway leaves earlier
        // ones applied. The lookup finds only HTTP request collectors.
        for (ABusinessTransactionObject businessTransactionObject : businessTransactionObjects) {
            dataGathererConfigManager.applyDataGathererConfigToBusinessTransactions(httpRequestDataGathererConfig.getId(), businessTransactionObject.getId());
        }
    }

    /**
     * Sets HTTPRequestDataGatherer configuration for a given application.
     *
     * @param appName           Application name.
     * @param httpDataGathererConfig HTTPRequestDataGatherer configuration object.
     * @throws ServerException If the request is not found.
     */
    public ADataGathererConfig setHTTPRequestDataCollector(String appName,
                                                           HTTPRequestDataGathererConfig httpDataGathererConfig) throws ServerException {

        Application application = applicationManager.getApplicationByName(appName);
        // The missing application is checked here. getAllHTTPRequestDataGathererConfigs below
        // dereferences the lookup result without this check.
        if (application == null) {
            throw new RuntimeException("No application Found!");
        }
        // The caller's object is changed: any application id it held is overwritten.
        httpDataGathererConfig.setApplicationId(application.getId());
        return dataGathererConfigManager.createHTTPRequestDataGathererConfig(httpDataGathererConfig);
    }

    /**
     * Returns all the HTTP Data gatherer configurations for a given application.
     *
     * @param appName Application name.
     * @return HTTPRequestDataGatherer configurations
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig[] getAllHTTPRequestDataGathererConfigs(String appName) throws ServerException {

        Application application = applicationManager.getApplicationByName(appName);
        return dataGathererConfigManager.getAllHTTPRequestDataGathererConfigs(application.getId());
    }

    /**
     * Applies data gatherer config to a set of BT's for a given application.
     *
     * @param appName        Application name.
     * @param dgcName        Data gatherer configuration name.
     * @param businessTxNames Array of BT names.
     * @throws ServerException If the request is not found.
     */
    public void applyDataGathererConfigToBusinessTransactions(String appName, String dgcName, String ... businessTxNames) throws ServerException {
        POJODataGathererConfig dataGathererConfig = getPOJODataGathererConfig(appName, dgcName);

        long appId = applicationManager.getApplicationId(appName);

        // Each name is resolved and applied in turn, one call each. A failure on a later name
        // leaves the earlier ones applied.
        for (String businessTxName : businessTxNames) {
            long btId = businessTransactionManager.getBTID(appId, businessTxName);
            dataGathererConfigManager.applyDataGathererConfigToBusinessTransactions(dataGathererConfig.getId(), btId);
        }
    }

    /**
     * Updates HTTPRequestDataGatherConfig with provided expression for a given application.
     *
     * @param appName        Application name.
     * @param dgcName        Name of the configuration to be set.
     * @param expression Expression to be set to the configuration.
     * @return new HTTPRequestDataGathererConfig object with the provided expression.
     * @throws ServerException If the request is not found.
     */
    public HTTPRequestDataGathererConfig editUserPrincipalEvalExpression(String appName, String dgcName, String expression) throws ServerException {
        // The expression is set on the local object only and is not persisted here. The named
        // config must exist, or this line throws a NullPointerException.
        HTTPRequestDataGathererConfig httpRequestDataGathererConfig =
                getHTTPRequestDataGathererConfig(appName, dgcName);
        httpRequestDataGathererConfig.setUserPrincipalEvalExpression(expression);

        return httpRequestDataGathererConfig;
    }

    /**
     * Returns all the Data Gatherer Configurations from the application.
     *
     * @param appName Application name.
     * @return Data gatherer configurations
     * @throws ServerException If the request is not found.
     */
    public ADataGathererConfig[] getAllDataGathererConfigs(String appName) throws ServerException {
        // The application name is resolved to an id first, and the server's array is returned as
        // is.
        long appId = applicationManager.getApplicationId(appName);

        ADataGathererConfig[] dataGathererConfigs = dataGathererConfigManager
                .getAllDataGathererConfigs(appId);

        return dataGathererConfigs;
    }

    /**
     * Creates a data gatherer configuration for the provided application name.
     *
     * @param appName Application name.
     * @param config Data gatherer configuration object.
     * @return get newly created ADataGathererConfig object.
     * @throws ServerException If the request is not found.
     */
    public ADataGathererConfig createDataGathererConfig(String appName, ADataGathererConfig config, long ... businessTxIds) throws ServerException {
        // This does the same as setDataCollector but without holding the instance lock.
        long appId = applicationManager.getApplicationId(appName);
        config.setApplicationId(appId);

        return dataGathererConfigManager.createDataGathererConfig(config, businessTxIds);
    }

    /**
     * Returns SQL Data Gatherer configuration for a given data collector and application name.
     *
     * @param appName        Application name.
     * @param dataCollector Name of the data collector.
     * @return SQLDataGathererConfig object.
     * @throws ServerException If the request is not found.
     */
    public SQLDataGathererConfig getSQLDataGathererConfig(String appName, String dataCollector) throws ServerException {
        SQLDataGathererConfig[] sqlDataGathererConfigs = dataGathererConfigManager
                .getAllSQLDataGathererConfigs(applicationManager.getApplicationId(appName));

        SQLDataGathererConfig result = null;

        for (SQLDataGathererConfig sqlDataGathererConfig : sqlDataGathererConfigs) {
            // The break makes the first config with this name win. The result is null when none
            // matches.
            if (sqlDataGathererConfig.getName().equals(dataCollector)) {
                result = sqlDataGathererConfig;
                break;
            }
        }
        return result;
    }

    /**
     * Applies SQL data gatherer config to BTs.
     *
     * @param appName        Application name.
     * @param dgcName        Data gatherer config name.
     * @param btNames Array of all the BTs.
     * @throws ServerException If the request is not found.
     */
    public void applySQLDataGathererConfigToBusinessTransactions(String appName, String dgcName, String ... btNames) throws ServerException {

        SQLDataGathererConfig sqlDataGathererConfig = getSQLDataGathererConfig(appName, dgcName);
        long appId = applicationManager.getApplicationId(appName);

        // All ids are resolved before the single batched apply call, so a lookup that throws
        // leaves no transaction changed. With no names, an empty array is sent.
        long[] btIds = new long[btNames.length];
        for (int i=0;i<btNames.length;i++) {
            long btId = businessTransactionManager.getBTID(appId, btNames[i]);
            btIds[i] = btId;
        }

        dataGathererConfigManager.applyDataGathererConfigToBusinessTransactions(sqlDataGathererConfig.getId(),btIds);

    }

    /**
     * Removes SQL data gatherer config from BTs.
     *
     * @param appName        Application name.
     * @param dgcName        Data gatherer config name.
     * @param btNames Array of all the BTs.
     * @throws ServerException If the request is not found.
     */
    public void removeSqlDataGathererConfigFromBusinessTransactions(String appName, String dgcName, String ... btNames) throws ServerException {

        SQLDataGathererConfig sqlDataGathererConfig = getSQLDataGathererConfig(appName, dgcName);
        long appId = applicationManager.getApplicationId(appName);

        // All ids are resolved before the single batched remove call. With no names, an empty
        // array is sent.
        long[] btIds = new long[btNames.length];
        for (int i=0;i<btNames.length;i++) {
            long btId = businessTransactionManager.getBTID(appId, btNames[i]);
            btIds[i] = btId;
        }

        dataGathererConfigManager.removeDataGathererConfigFromBusinessTransactions(sqlDataGathererConfig.getId(),btIds);

    }

    /**
     * Deletes a given SQL data collection from SQL data gatherer configuration for a given application.
     *
     * @param applicationName      Application name.
     * @param sqlDataGathererConfName Name of the SQL data gatherer configuration.
     * @param sqlDataToBeCollected Name of the SQL data to be collected.
     * @throws ServerException If the request is not found.
     */
    public void deleteSQLDataCollection(String applicationName, String sqlDataGathererConfName,
                                        String sqlDataToBeCollected) throws ServerException {

        SQLDataGathererConfig sqlDataGathererConfig =
                getSQLDataGathererConfig(applicationName, sqlDataGathererConfName);

        // The clone is a shallow copy, so entries are removed from the clone while the original is
        // iterated. All entries named sqlDataToBeCollected are removed.
        ArrayList<MethodInvocationDataGathererConfig> sqlDataCollectionList =
                new ArrayList<MethodInvocationDataGathererConfig>(
                        Arrays.asList(sqlDataGathererConfig
                                .getMethodDataGathererConfigs()));
        ArrayList<MethodInvocationDataGathererConfig> sqlDataCollectionListUpdated =
                (ArrayList<MethodInvocationDataGathererConfig>) sqlDataCollectionList.clone();
        for (MethodInvocationDataGathererConfig config : sqlDataCollectionList) {
            if (config.getName().equals(sqlDataToBeCollected)) {

                sqlDataCollectionListUpdated.remove(config);
            }
        }
        sqlDataGathererConfig.setMethodDataGathererConfigs(sqlDataCollectionListUpdated
                .toArray(new
                        MethodInvocationDataGathererConfig[sqlDataCollectionListUpdated
                        .size()]));

        updateDataGathererConfig(applicationName, sqlDataGathererConfig);

    }

    /**
     * Updates a given SQL data collection from SQL data gatherer configuration for a given application.
     *
     * @param applicationName      Application name.
     * @param sqlDataGathererConfName Name of the SQL data gatherer configuration.
     * @param oldDisplayName Name of the SQL data to be be edited.
     * @throws ServerException If the request is not found.
     */
    public void updateSQLDataCollection(String applicationName, String sqlDataGathererConfName,
                                        String oldDisplayName, String newDisplayName, MethodInvocationDataGathererConfigBuilder.GathererType gathererType, int newPosition) throws ServerException {

        SQLDataGathererConfig sqlDataGathererConfig =
                getSQLDataGathererConfig(applicationName, sqlDataGathererConfName);

        ArrayList<MethodInvocationDataGathererConfig> sqlDataCollectionList =
                new ArrayList<MethodInvocationDataGathererConfig>(
                        Arrays.asList(sqlDataGathererConfig
                                .getMethodDataGathererConfigs()));
        ArrayList<MethodInvocationDataGathererConfig> sqlDataCollectionListUpdated = new ArrayList <MethodInvocationDataGathererConfig>();
        // The config objects are edited in place, so each entry named oldDisplayName gets the same
        // new name, type and position. Other entries keep their positions and are not shifted. For
        // example, renaming "a" to "b" at position 2 leaves an existing entry at position 2
        // unchanged.
        for (MethodInvocationDataGathererConfig config : sqlDataCollectionList) {
            if (config.getName().equals(oldDisplayName)) {
                config.setName(newDisplayName);
                // The enum constant's name() is what is stored. Renaming a GathererType constant
                // therefore changes the stored value.
                config.setGathererType(gathererType.name());
                config.setPosition(newPosition);
            }

            sqlDataCollectionListUpdated.add(config);
        }

        sqlDataGathererConfig.setMethodDataGathererConfigs(sqlDataCollectionListUpdated
                .toArray(new
                        MethodInvocationDataGathererConfig[sqlDataCollectionListUpdated
                        .size()]));

        updateDataGathererConfig(applicationName, sqlDataGathererConfig);

    }

    /**
     * Deletes a SQL data collector.
     *
     * @param applicationName      Application name.
     * @param sqlDataGathererConfName Name of the SQL data gatherer configuration to be deleted.
     * @throws ServerException If the request is not found.
     */
    public void deleteSQLDataCollector(String applicationName, String sqlDataGathererConfName) throws ServerException {
        // The named SQL collector must exist, because its id is read without a null check.
        SQLDataGathererConfig sqlDataGathererConfig =
                getSQLDataGathererConfig(applicationName, sqlDataGathererConfName);

        // The SQL-specific delete call is used here instead of deleteDataGathererConfig.
        dataGathererConfigManager.deleteSQLDataGathererConfig(sqlDataGathererConfig.getId());

    }
}
