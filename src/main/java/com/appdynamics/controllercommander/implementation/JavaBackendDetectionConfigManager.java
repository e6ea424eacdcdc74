/*
 * Drives a controller's backend detection settings for Java app agents. Most public methods toggle
 * detection or correlation for one exit type: each passes a fixed exit type (an enum constant or a
 * type name string), the name of the matching default rule and an on/off flag into inherited
 * helpers, with the agent type fixed to AgentType.APP_AGENT. Custom rule, custom exit point and
 * information point methods delegate in the same way. configureBackend,
 * updateDefaultHTTPBackendConfig and updateDefaultKafkaBackendConfig do their own
 * read-modify-write: they build a hierarchical key from the application id and agent type, fetch
 * that application's discovery configs, pick one by name and send it back through
 * backendMatchPointConfigManager. deleteResolvedBackendConfig scans a tier's resolved backend
 * calls and deletes the first one that matches.
 */
package com.appdynamics.controllercommander.implementation;

import com.appdynamics.controllercommander.proxy.ControllerClient;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AgentSpecificInfoPointGathererConfig;
import com.fenvetra.ee.controller.api.dto.CustomExitPointDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.UnresolvedBackendCallInfo;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.util.enums.EnumHelper;

/**
 * Manager for application backend detection configuration in the controller with extended options supported for Java
 *
 */
@SuppressWarnings("unused")
public class JavaBackendDetectionConfigManager extends BackendDetectionConfigManager {

    /**
     * Constructs config manager with DEFAULT_CONTROLLER_CLIENT
     */
    public JavaBackendDetectionConfigManager() {
        // Chains to the one-argument constructor, so the two constructors differ only in which
        // client reaches the parent.
        this(ControllerClient.DEFAULT_CONTROLLER_CLIENT);
    }

    /**
     * Constructs config manager with specified client
     *
     * @param controllerClient ControllerClient to be used for communication with controller
     */
    public JavaBackendDetectionConfigManager(ControllerClient controllerClient) {
        // Declares no fields of its own; every controller call below goes through members
        // inherited from the parent.
        super(controllerClient);
    }

    /** Core configuration methods **/

    public BackendDiscoveryConfig enableBackendDetectionForType(String applicationName, TransactionExitPointType backendType, String customBackendName) throws ServerException {
        // The caller picks both the exit type and the rule name, so this works for any enum exit
        // type. Detection and correlation are separate settings and go through separate helpers.
        return setBackendMonitoring(applicationName, backendType, customBackendName, true);
    }

    /**
     * Same path as the enable variant, with the flag set to false.
     */
    public BackendDiscoveryConfig disableBackendDetectionForType(String applicationName, TransactionExitPointType backendType, String customBackendName) throws ServerException {
        return setBackendMonitoring(applicationName, backendType, customBackendName, false);
    }

    /**
     * Changes correlation instead of detection, through the enum-typed setBackendCorrelation
     * overload below.
     */
    public BackendDiscoveryConfig enableBackendCorrelationForType(String applicationName, TransactionExitPointType backendType, String customBackendName) throws ServerException {
        return setBackendCorrelation(applicationName, backendType, customBackendName, true);
    }

    /**
     * Same as the enable variant, with the flag set to false.
     */
    public BackendDiscoveryConfig disableBackendCorrelationForType(String applicationName, TransactionExitPointType backendType, String customBackendName) throws ServerException {
        return setBackendCorrelation(applicationName, backendType, customBackendName, false);
    }

    /** HTTP backends configuration methods **/

    public BackendDiscoveryConfig enableDefaultHttpBackendDetection(String applicationName) throws ServerException {
        // The rule name must match the controller's rule name exactly.
        // updateDefaultHTTPBackendConfig searches for the same literal.
        return setBackendMonitoring(applicationName, TransactionExitPointType.HTTP, "Default HTTP configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultHttpBackendDetection(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.HTTP, "Default HTTP configuration", false);
    }

    /**
     * Targets the same default HTTP rule as the detection toggles but changes only its correlation
     * setting.
     */
    public BackendDiscoveryConfig enableDefaultHttpBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.HTTP, "Default HTTP configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultHttpBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.HTTP, "Default HTTP configuration", false);
    }


    /** WebSocket backends configuration methods **/

    public BackendDiscoveryConfig enableDefaultWebSocketBackendDetection(String applicationName) throws ServerException {
        // WebSocket goes through modifyBackendDetection with the agent type given directly. The
        // fifth argument is false here, as in every modifyBackendDetection call in this class.
        return modifyBackendDetection(applicationName, TransactionExitPointType.WEBSOCKET, "Default WebSocket configuration", true, false, AgentType.APP_AGENT);
    }

    public BackendDiscoveryConfig disableDefaultWebSocketBackendDetection(String applicationName) throws ServerException {
        // Same call as the enable variant, with the detection flag set to false.
        return modifyBackendDetection(applicationName, TransactionExitPointType.WEBSOCKET, "Default WebSocket configuration", false, false, AgentType.APP_AGENT);
    }



    /** Binary Remoting backends configuration methods **/

    public BackendDiscoveryConfig enableDefaultBinaryRemotingBackendDetection(String applicationName) throws ServerException {
        // The binary-remoting methods all map to the THRIFT exit type and the Thrift default rule.
        return setBackendMonitoring(applicationName, TransactionExitPointType.THRIFT, "Default Thrift configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultBinaryRemotingBackendDetection(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.THRIFT, "Default Thrift configuration", false);
    }

    /**
     * Correlation toggle on the same Thrift default rule.
     */
    public BackendDiscoveryConfig enableBinaryRemotingCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.THRIFT, "Default Thrift configuration", true);
    }

    public BackendDiscoveryConfig disableBinaryRemotingCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.THRIFT, "Default Thrift configuration", false);
    }


    /** Cassandra CQL backend configuration methods **/

    public BackendDiscoveryConfig enableDefaultCassandraBackendDetection(String applicationName) throws ServerException{
        // The exit type is given as a name string, which selects the String overload of
        // setBackendMonitoring below instead of the enum one.
        return setBackendMonitoring(applicationName, "Cassandra CQL","Default Cassandra CQL configuration",true);
    }

    public BackendDiscoveryConfig disableDefaultCassandraBackendDetection(String applicationName) throws ServerException{
        return setBackendMonitoring(applicationName, "Cassandra CQL","Default Cassandra CQL configuration",false);
    }

    public BackendDiscoveryConfig enableCassandraCorrelation(String applicationName) throws ServerException{
        // Uses the String overload of setBackendCorrelation with the same Cassandra type name and
        // rule name as detection.
        return setBackendCorrelation(applicationName, "Cassandra CQL", "Default Cassandra CQL configuration", true);
    }

    public BackendDiscoveryConfig disableCassandraCorrelation(String applicationName) throws ServerException{
        return setBackendCorrelation(applicationName, "Cassandra CQL", "Default Cassandra CQL configuration", false);
    }


    /** JDBC Backends Configuration Methods **/

    public BackendDiscoveryConfig enableDefaultJDBCBackendDetection(String applicationName) throws ServerException {
        // JDBC uses modifyBackendDetection, like WebSocket, rather than setBackendMonitoring.
        return modifyBackendDetection(applicationName, TransactionExitPointType.JDBC, "Default JDBC configuration", true, false, AgentType.APP_AGENT);
    }

    public BackendDiscoveryConfig disableDefaultJDBCBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName, TransactionExitPointType.JDBC, "Default JDBC configuration", false, false, AgentType.APP_AGENT);
    }


    /** JMS Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultJMSBackendDetection(String applicationName) throws ServerException {
        // Only a disable method exists here for JMS. Re-enabling needs
        // enableBackendDetectionForType with the same type and rule name.
        return setBackendMonitoring(applicationName, TransactionExitPointType.JMS, "Default JMS configuration", false);
    }


    /** RabbitMQ Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultRabbitMQBackendDetection(String applicationName) throws ServerException {
        // Only disabling exists for RabbitMQ. createRabbitMQDiscoveryConfig builds a separate
        // custom rule for this exit type.
        return setBackendMonitoring(applicationName, TransactionExitPointType.RABBITMQ, "Default RabbitMQ configuration", false);
    }

    /** WebService backends configuration methods **/

    public BackendDiscoveryConfig enableDefaultWebServiceBackendDetection(String applicationName) throws ServerException{
        // The enable and disable pair for the WebService default rule. Correlation for the same
        // rule is handled by the methods after it.
        return setBackendMonitoring(applicationName, TransactionExitPointType.WEB_SERVICE, "Default WebService configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultWebServiceBackendDetection(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.WEB_SERVICE, "Default WebService configuration", false);
    }

    public BackendDiscoveryConfig enableDefaultWebServiceBackendCorrelation(String applicationName) throws ServerException{
        return setBackendCorrelation(applicationName, TransactionExitPointType.WEB_SERVICE, "Default WebService configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultWebServiceBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.WEB_SERVICE, "Default WebService configuration", false);
    }


    /** RMI backends configuration methods **/

    public BackendDiscoveryConfig enableDefaultRMIBackendDetection(String applicationName) throws ServerException{
        // RMI follows the same four-method pattern as HTTP and WebService.
        return setBackendMonitoring(applicationName, TransactionExitPointType.RMI, "Default RMI configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultRMIBackendDetection(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, TransactionExitPointType.RMI, "Default RMI configuration", false);
    }

    public BackendDiscoveryConfig enableDefaultRMIBackendCorrelation(String applicationName) throws ServerException{
        return setBackendCorrelation(applicationName, TransactionExitPointType.RMI, "Default RMI configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultRMIBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, TransactionExitPointType.RMI, "Default RMI configuration", false);
    }

    /** Amazon SQS Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultAmazonSQSBackendDetection(String applicationName) throws ServerException {
        // Amazon SQS has no enum constant used here, so its type travels as a name string.
        return setBackendMonitoring(applicationName, "Amazon SQS", "Default Amazon SQS configuration", false);
    }

    public BackendDiscoveryConfig enableDefaultAmazonSQSBackendDetection(String applicationName) throws ServerException {
        return setBackendMonitoring(applicationName, "Amazon SQS", "Default Amazon SQS configuration", true);
    }

    public BackendDiscoveryConfig enableDefaultAmazonSQSBackendCorrelation(String applicationName) throws ServerException {
        // Correlation for SQS goes through the String overload of setBackendCorrelation.
        return setBackendCorrelation(applicationName, "Amazon SQS", "Default Amazon SQS configuration", true);
    }

    public BackendDiscoveryConfig disableDefaultAmazonSQSBackendCorrelation(String applicationName) throws ServerException {
        return setBackendCorrelation(applicationName, "Amazon SQS", "Default Amazon SQS configuration", false);
    }

    /** Amazon S3 Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultAmazonS3BackendDetection(String applicationName) throws ServerException {
        // The Amazon services, MongoDB and Kafka all reach modifyBackendDetection with string type
        // names.
        return modifyBackendDetection(applicationName,"Amazon S3","Default Amazon S3 configuration",false,false,AgentType.APP_AGENT);
    }


    public BackendDiscoveryConfig enableDefaultAmazonS3BackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Amazon S3","Default Amazon S3 configuration",true,false,AgentType.APP_AGENT);
    }

    /** Amazon SNS Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultAmazonSNSBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Amazon SNS","Default Amazon SNS configuration",false,false,AgentType.APP_AGENT);
    }

    public BackendDiscoveryConfig enableDefaultAmazonSNSBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Amazon SNS","Default Amazon SNS configuration",true,false,AgentType.APP_AGENT);
    }

    /** AWS Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultAmazonWebServicesBackendDetection(String applicationName) throws ServerException {
        // The type name and the rule name differ in wording here ("Amazon Web Services" against
        // "Default AWS configuration"), so both literals must match the controller separately.
        return modifyBackendDetection(applicationName,"Amazon Web Services","Default AWS configuration",false,false,AgentType.APP_AGENT);
    }

    public BackendDiscoveryConfig enableDefaultAmazonWebServicesBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Amazon Web Services","Default AWS configuration",true,false,AgentType.APP_AGENT);
    }

    /** Mongo DB Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultMongoDBBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Mongo DB","Default MongoDB configuration",false,false,AgentType.APP_AGENT);
    }

    public BackendDiscoveryConfig enableDefaultMongoDBBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Mongo DB","Default MongoDB configuration",true,false,AgentType.APP_AGENT);
    }



    /** Apache Kafka Backends Configuration Methods **/

    public BackendDiscoveryConfig disableDefaultKafkaBackendDetection(String applicationName) throws ServerException {
        // The rule name "Default Kafka configuration" is the same literal that
        // updateDefaultKafkaBackendConfig looks up.
        return modifyBackendDetection(applicationName,"Kafka","Default Kafka configuration",false,false,AgentType.APP_AGENT);
    }

    public BackendDiscoveryConfig enableDefaultKafkaBackendDetection(String applicationName) throws ServerException {
        return modifyBackendDetection(applicationName,"Kafka","Default Kafka configuration",true,false,AgentType.APP_AGENT);
    }

    /** Custom backend rules API **/
    public synchronized BackendDiscoveryConfig createCustomHTTPBackendMatchRule(String applicationName, BackendDiscoveryConfig customBackendRule) throws ServerException{
        // Same delegation as createCustomBackendMatchRule further down, but synchronized on this
        // instance. It is serialised against the other synchronized methods here, not against the
        // unsynchronized rule methods.
        return super.createCustomBackendMatchRule(AgentType.APP_AGENT, applicationName, customBackendRule);
    }

    public BackendDiscoveryConfig createCustomWebServiceBackendRule(String applicationName, BackendDiscoveryConfig backendDiscoveryConfig) throws ServerException {
        // Identical call to the HTTP variant without synchronization. Only the method name tells
        // the rule kinds apart; the body adds nothing by type.
        return super.createCustomBackendMatchRule(AgentType.APP_AGENT, applicationName, backendDiscoveryConfig);
    }

    public void deleteBackendRule(String applicationName, String backendRuleName) throws ServerException {
        // The inherited delete takes the agent type last, unlike the create calls, which take it
        // first.
        super.deleteBackendWithName(applicationName, backendRuleName, AgentType.APP_AGENT);
    }

    /**
     * Creates a custom backend rule with the specified rule body
     *
     * @param applicationName Application for which rule should be created
     * @param customBackendRule Backend rule definition
     * @return BackendDiscoveryConfig instance returned by the controller
     * @throws ServerException If a problem happened on controller side
     */
    public BackendDiscoveryConfig createCustomBackendMatchRule(String applicationName, BackendDiscoveryConfig customBackendRule) throws ServerException {
        // Overloads the inherited three-argument method by dropping the agent type. The explicit
        // super call makes it plain that it reaches the parent version with APP_AGENT.
        return super.createCustomBackendMatchRule(AgentType.APP_AGENT, applicationName, customBackendRule);
    }


    /** Custom Exit Point Definition APIs **/

    public synchronized CustomExitPointDefinition createCustomExitPointDefinitionForJava(String applicationName, CustomExitPointDefinition definition) throws ServerException {
        // Fixes the agent type to APP_AGENT for the new custom exit point and returns what the
        // inherited create call returns.
        return createCustomExitPoint(AgentType.APP_AGENT, applicationName, definition);
    }

    /**
     * Deletes an existing CustomExitPointDefinition
     *
     * @param applicationName Name of application for which the exit point should be retrieved
     * @param customExitPointName Name of custom exit point which should be deleted
     * @throws ServerException If there was a server-side problem that prevented the custom exit point from being deleted
     */
    public synchronized void deleteCustomExitPointDefinition(String applicationName, String customExitPointName) throws ServerException{
        // The lookup comes first so that an unknown name ends in an exception instead of a delete
        // request. getCustomExitPointDefinition is also synchronized, and Java monitors are
        // reentrant, so this nested call does not block.
        CustomExitPointDefinition customExitPointDefinition = this.getCustomExitPointDefinition(applicationName, customExitPointName);

        if(customExitPointDefinition != null){
            this.deleteCustomExitPoint(customExitPointDefinition);
        } else {
            // Throws an unchecked RuntimeException, not ServerException. Callers that catch only
            // ServerException will not catch a missing name.
            throw new RuntimeException("CustomExitPoint with name: " + customExitPointName + " does not exist.");
        }
    }

    /**
     * Updates an existing CustomExitPointDefinition
     *
     * @param applicationName Name of application for which the exit point should be retrieved
     * @param updatedExitPointDefinition Updated definition
     * @return Updated CustomExitPointDefinition
     * @throws ServerException If there was a server-side problem that prevented the CustomExitPointDefinition from being updated
     */
    public synchronized CustomExitPointDefinition updateCustomExitPointDefinition(String applicationName, CustomExitPointDefinition updatedExitPointDefinition) throws ServerException {
        // The update is identified by the definition passed in. No name lookup happens here,
        // unlike the delete.
        return updateCustomExitPoint(AgentType.APP_AGENT, applicationName, updatedExitPointDefinition);
    }

    /**
     * Gets the CustomExitPointDefinition with the specified name
     * @param applicationName Name of application for which the exit point should be retrieved
     * @param customExitPointName Name of exit point definition that should be retrieved
     * @return CustomExitPointDefinition instance for the specified name
     * @throws ServerException If there was a server-side problem that prevented the CustomExitPointDefinition(s) from being retrieved.
     */
    public synchronized CustomExitPointDefinition getCustomExitPointDefinition(String applicationName, String customExitPointName) throws ServerException {
        // A null result is what deleteCustomExitPointDefinition treats as "does not exist".
        return getCustomExitPoint(AgentType.APP_AGENT, applicationName, customExitPointName);
    }


    /** AgentSpecificInfoPointGathererConfig APIs **/

    public synchronized AgentSpecificInfoPointGathererConfig createInformationPointDefinitionForJava(String applicationName, AgentSpecificInfoPointGathererConfig informationPoint) throws ServerException {
        // Creates the information point under APP_AGENT and returns the inherited call's result.
        return createInformationPointDefinition(AgentType.APP_AGENT, applicationName, informationPoint);
    }

    public synchronized void deleteInformationPointDefinitionForJava(String applicationName, String informationPointName) throws ServerException{
        // The inherited delete takes no agent type, so only the application and point name select
        // what is removed.
        deleteInformationPointDefinition(applicationName, informationPointName);
    }

    /**
     * Update application-level backend detection configuration
     *
     * @param applicationName Application to be configured
     * @param config Backend configuration to be applied.
     * @return Updated backend configuration from controller
     * @throws ServerException If there was a server-side problem that prevented the backend configuration being applied
     */
    public BackendDiscoveryConfig configureBackend(String applicationName, BackendDiscoveryConfig config) throws ServerException {
        // Resolves the application by name to its numeric id, which scopes all the config reads
        // and writes below.
        long applicationId = applicationManager.getApplicationByName(applicationName).getId();
        EntityDefinition applicationEntity = new EntityDefinition(EntityType.APPLICATION, applicationId);
        // The key scopes configs to this application and the Java app agent. Config sets kept
        // under other agent types are neither read nor changed.
        HierarchicalConfigKey backendConfigKey = new HierarchicalConfigKey(applicationEntity, AgentType.APP_AGENT);

        // Fetches the application's existing discovery configs so the incoming config can be
        // matched to one by name.
        BackendDiscoveryConfig[] existingConfigs = backendMatchPointConfigManager.getBackendDiscoveryConfigs(backendConfigKey,false);
        for (BackendDiscoveryConfig existingConfig: existingConfigs) {
            // Matches on exact, case-sensitive name. config.getName() is the receiver, so the
            // incoming config needs a name.
            if (config.getName().equals(existingConfig.getName())) {
                // Copies id and version from the stored rule so the update replaces that rule. For
                // example, if a stored "Orders DB" has id 42 and version 3, the incoming "Orders
                // DB" is sent with id 42 and version 3.
                config.setId(existingConfig.getId());
                config.setVersion(existingConfig.getVersion());
                // Stops at the first name match, so a later config with the same name is never
                // used.
                break;
            }
        }
        // The key is set whether or not a match was found. With no match, the config keeps
        // whatever id and version it came with.
        config.setHierarchicalConfigKey(backendConfigKey);

        // Returns the controller's copy of the config after the update, not the object passed in.
        return backendMatchPointConfigManager.updateBackendDiscoveryConfig(config);
    }

    public BackendDiscoveryConfig createRabbitMQDiscoveryConfig(String ruleName){
        // Both identity options share this single-element pairs array.
        NameValuePair useCompleteString = new NameValuePair("use-entire-string", "true");
        NameValuePair[] pairs = { useCompleteString };
        // Identity is built from the Host and Exchange properties, each with use-entire-string set
        // to true.
        BackendIdentityOption[] idOptions = {
                new BackendIdentityOption("Host", pairs, null),
                new BackendIdentityOption("Exchange", pairs, null) };
        // Derives the exit type name from the RABBITMQ constant and uses it as the subtype too.
        String exitTypeName = EnumHelper.getNameForEnumConstant(TransactionExitPointType.RABBITMQ, TransactionExitPointType.RABBITMQ);
        String exitSubtype = exitTypeName;
        // Builds the rule locally only; nothing is sent to the controller. Pass the result to a
        // create or configure method to apply it.
        BackendDiscoveryConfig backendConfig = new BackendDiscoveryConfig(ruleName, exitTypeName, exitSubtype, idOptions, true, true, true);
        // Priority 5 is set on every rule this method builds.
        backendConfig.setPriority(5);
        return backendConfig;
    }

    public boolean deleteResolvedBackendConfig(String applicationName, String tierName, TransactionExitPointType transactionExitPointType, String propertyName, String propertyValue) throws ServerException{

        // Looks up the tier by application and tier name, then uses the tier's id for the backend
        // queries.
        long appComponentId = applicationComponentManager.getApplicationComponentByTierName(applicationName, tierName).getId();
        // Fetches the backend calls already resolved for this tier. Their resolution info holds
        // the exit type and the identifying properties.
        UnresolvedBackendCallInfo[] resultBackendInfo = applicationComponentManager.getResolvedBackendCallInfosForApplicationComponent(appComponentId);

        for(UnresolvedBackendCallInfo backendInfo : resultBackendInfo){

            // Filters by exit point type first, so a property match on a backend of another type
            // is ignored.
            if(backendInfo.getResolutionInfo().getExitPointType().equals(transactionExitPointType)){

                NameValuePair[] propsArray = backendInfo.getResolutionInfo().getProperties();
                for(NameValuePair property : propsArray){

                    // The property name and value must both equal the arguments exactly. For
                    // example, name "host" with value "db1" matches only a property with that
                    // exact pair.
                    if(property.getName().equals(propertyName) && property.getValue().equals(propertyValue)){
                        // Deletes only the first matching backend call, then returns. Other
                        // matches stay until the method is called again.
                        applicationComponentManager.deleteBackendCallInfos(backendInfo.getId());
                        return true;
                    }
                }
            }
        }

        // Returns false when nothing matched, including when the tier has no resolved backend
        // calls.
        return false;
    }

    public BackendDiscoveryConfig updateDefaultHTTPBackendConfig(String applicationName, BackendIdentityOption[] identityOptionArray) throws ServerException{

        // Uses getApplicationId directly, where configureBackend goes through
        // getApplicationByName.
        long appId = applicationManager.getApplicationId(applicationName);

        EntityDefinition applicationEntity = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(applicationEntity, AgentType.APP_AGENT);

        // The same application and APP_AGENT key as in configureBackend, so only the Java agent's
        // rules are searched.
        BackendDiscoveryConfig[] backendConfigArray = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
        BackendDiscoveryConfig foundConfig = null;

        // No break: if several configs carry the name, each gets the new options and the last one
        // is the one sent.
        for(BackendDiscoveryConfig conf : backendConfigArray){

            if(conf.getName().equals("Default HTTP configuration")) {
                // Replaces the identity options wholesale rather than merging them. Options not in
                // the new array are dropped from the rule.
                conf.setIdentityOptions(identityOptionArray);
                foundConfig = conf;
            }
        }

        if(foundConfig != null) {
            // Sends the changed config with its stored id and version intact, so the controller
            // updates that existing rule.
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(foundConfig);

        } else {
            // A missing default rule raises an unchecked RuntimeException, not ServerException.
            throw new RuntimeException("Unable to find backend config with name Default HTTP configuration");
        }
    }

    public BackendDiscoveryConfig updateDefaultKafkaBackendConfig(String applicationName, BackendIdentityOption[] identityOptionArray) throws ServerException{

        // Same lookup pattern as the HTTP update, with the Kafka default rule name.
        long appId = applicationManager.getApplicationId(applicationName);

        EntityDefinition applicationEntity = new EntityDefinition(EntityType.APPLICATION, appId);
        HierarchicalConfigKey key = new HierarchicalConfigKey(applicationEntity, AgentType.APP_AGENT);

        BackendDiscoveryConfig[] backendConfigArray = backendMatchPointConfigManager.getBackendDiscoveryConfigs(key, false);
        BackendDiscoveryConfig foundConfig = null;

        // As in the HTTP case, every config with the matching name is changed, and the last match
        // is the one updated.
        for(BackendDiscoveryConfig conf : backendConfigArray){

            if(conf.getName().equals("Default Kafka configuration")) {
                conf.setIdentityOptions(identityOptionArray);
                foundConfig = conf;
            }
        }

        if(foundConfig != null) {
            // Returns the controller's response for the Kafka default rule.
            return backendMatchPointConfigManager.updateBackendDiscoveryConfig(foundConfig);

        } else {
            // Unchecked exception when the application has no Kafka default rule under APP_AGENT.
            throw new RuntimeException("Unable to find backend config with name Default Kafka configuration");
        }
    }

    /** Private Helper Methods **/

    private BackendDiscoveryConfig setBackendMonitoring(String applicationName, TransactionExitPointType backendType, String customBackendName,  boolean enabled) throws ServerException {
        // These private overloads add AgentType.APP_AGENT to the five-argument inherited helpers,
        // so the public toggles never pass an agent type.
        return setBackendMonitoring(applicationName, backendType, customBackendName, enabled, AgentType.APP_AGENT);
    }

    private BackendDiscoveryConfig setBackendMonitoring(String applicationName, String exitTypeName, String customBackendName,  boolean enabled) throws ServerException {
        // The String overload carries exit types that are given by name, such as Cassandra CQL and
        // Amazon SQS.
        return setBackendMonitoring(applicationName, exitTypeName, customBackendName, enabled, AgentType.APP_AGENT);
    }

    private BackendDiscoveryConfig setBackendCorrelation(String applicationName, TransactionExitPointType backendType, String customBackendName,  boolean enabled) throws ServerException {
        // Enum-typed correlation overload used by the HTTP, Thrift, WebService and RMI toggles.
        return setBackendCorrelation(applicationName, backendType, customBackendName, enabled, AgentType.APP_AGENT);
    }

    private BackendDiscoveryConfig setBackendCorrelation(String applicationName, String customExitType, String customBackendName,  boolean enabled) throws ServerException {
        // String-typed correlation overload used by the Cassandra and SQS toggles.
        return setBackendCorrelation(applicationName, customExitType, customBackendName, enabled, AgentType.APP_AGENT);
    }

    public void copyAppConfigToTier(String sourceApp, String destinationAppTier) throws ServerException {
        // Fixes the agent type to APP_AGENT and passes the source application and the destination
        // through unchanged to the inherited three-argument copy.
        copyAppConfigToTier(AgentType.APP_AGENT, sourceApp, destinationAppTier);

    }



}
