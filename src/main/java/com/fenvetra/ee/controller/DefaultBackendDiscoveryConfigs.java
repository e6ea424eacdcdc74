/*
 * Builds the default backend discovery rules for each agent family as arrays of
 * BackendDiscoveryConfig. Every rule comes from one private factory that turns a name, an exit
 * point type, an optional subtype, a correlation flag and a list of identity property names into a
 * config with discovery on. Each getter returns a new array of new configs; httpConfig alone is a
 * single instance built at class load and shared by every reader. getSupportedAgentVersion looks
 * up a minimum version in a private map that nothing in this class adds to, so it returns null for
 * every input.
 */
package com.fenvetra.ee.controller;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.TransactionExitPointType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendDiscoveryConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;

import java.util.HashMap;
import java.util.Map;

/**
 * The backend discovery rules an application starts with, per agent family. Each getter builds new
 * config objects, so callers may set the agent type and attached entity on them. A rule names its
 * backends by the identity properties listed for it, each used as a whole string. Rules for exit
 * calls without an exit point type of their own are CUSTOM rules told apart by their subtype.
 */
public final class DefaultBackendDiscoveryConfigs {

    /**
     * Taken from the enum's name(), so it matches the strings the other rules get from
     * TransactionExitPointType constants through name().
     */
    private static final String CUSTOM = TransactionExitPointType.CUSTOM.name();

    /**
     * Minimum agent versions by exit point type or subtype. No default rule currently needs one.
     */
    private static final Map<String, String> MINIMUM_AGENT_VERSIONS = new HashMap<String, String>();

    /**
     * The default HTTP rule of Java agents. Its identity options also serve as the legacy HTTP
     * naming sent to older .NET agents.
     */
    public static final BackendDiscoveryConfig httpConfig = javaHttpConfig();

    private DefaultBackendDiscoveryConfigs() {
    }

    /**
     * Nineteen rules for Java agents. HTTP names backends by host, port, URL and query string.
     * Correlation is off for JDBC and WebSocket, and for every CUSTOM rule except Kafka, Amazon
     * SQS, Jolt and Vertx Message. Two JMS-type rules coexist: the plain one gets subtype "JMS"
     * and the MQ one subtype "MQ".
     */
    public static BackendDiscoveryConfig[] getJavaDefaultConfigs() {
        // The RabbitMQ rule passes its type name as subtype, which gives the same result as
        // passing null. Cassandra CQL here identifies by six properties, adding data center and
        // rack to the four the .NET rule uses.
        return toArray(
                javaHttpConfig(),
                config(BackendIdentityOption.DEFAULT_JDBC_CONFIGURATION, TransactionExitPointType.JDBC.name(), null, false,
                        BackendIdentityOption.URL, BackendIdentityOption.HOST, BackendIdentityOption.PORT,
                        BackendIdentityOption.DATABASE, BackendIdentityOption.VENDOR, BackendIdentityOption.VERSION),
                config(BackendIdentityOption.DEFAULT_JMS_CONFIGURATION, TransactionExitPointType.JMS.name(), null, true,
                        BackendIdentityOption.DESTINATION, BackendIdentityOption.DESTINATION_TYPE, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_WEBSERVICE_CONFIGURATION, TransactionExitPointType.WEB_SERVICE.name(), null, true,
                        BackendIdentityOption.SERVICE, BackendIdentityOption.URL, BackendIdentityOption.OPERATION,
                        BackendIdentityOption.SOAP_ACTION, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_RMI_CONFIGURATION, TransactionExitPointType.RMI.name(), null, true,
                        BackendIdentityOption.URL),
                config(BackendIdentityOption.DEFAULT_THRIFT_CONFIGURATION, TransactionExitPointType.THRIFT.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.TRANSPORT),
                config(BackendIdentityOption.DEFAULT_RABBITMQ_CONFIGURATION, TransactionExitPointType.RABBITMQ.name(),
                        TransactionExitPointType.RABBITMQ.name(), true,
                        BackendIdentityOption.HOST, BackendIdentityOption.EXCHANGE),
                config(BackendIdentityOption.DEFAULT_WEBSOCKET_CONFIGURATION, TransactionExitPointType.WEBSOCKET.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.URL),
                config(BackendIdentityOption.DEFAULT_CASSANDRA_CQL_CONFIGURATION, CUSTOM, "Cassandra CQL", false,
                        BackendIdentityOption.CLUSTER_NAME, BackendIdentityOption.KEYSPACE, BackendIdentityOption.HOST,
                        BackendIdentityOption.PORT, BackendIdentityOption.DATA_CENTER, BackendIdentityOption.RACK),
                config(BackendIdentityOption.DEFAULT_MONGO_DB_CONFIGURATION, CUSTOM, "Mongo DB", false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE),
                config(BackendIdentityOption.DEFAULT_KAFKA_CONFIGURATION, CUSTOM, "Kafka", true,
                        BackendIdentityOption.TOPIC_NAME),
                config(BackendIdentityOption.DEFAULT_AMAZON_SQS_CONFIGURATION, CUSTOM, "Amazon SQS", true,
                        BackendIdentityOption.ENDPOINT),
                config(BackendIdentityOption.DEFAULT_AMAZON_S3_CONFIGURATION, CUSTOM, "Amazon S3", false,
                        BackendIdentityOption.BUCKET_NAME, BackendIdentityOption.OBJECT_KEY),
                config(BackendIdentityOption.DEFAULT_AMAZON_SNS_CONFIGURATION, CUSTOM, "Amazon SNS", false,
                        BackendIdentityOption.TOPIC_ARN),
                config(BackendIdentityOption.DEFAULT_AWS_CONFIGURATION, CUSTOM, "Amazon Web Services", false,
                        BackendIdentityOption.SERVICE, BackendIdentityOption.ENDPOINT),
                config(BackendIdentityOption.DEFAULT_COUCHBASE_CONFIGURATION, CUSTOM, "Couchbase", false,
                        BackendIdentityOption.CLUSTER_NAME, BackendIdentityOption.BUCKET_NAME),
                config(BackendIdentityOption.DEFAULT_JOLT_CONFIGURATION, CUSTOM, "Jolt", true,
                        BackendIdentityOption.SERVER_POOL, BackendIdentityOption.SERVICE),
                config(BackendIdentityOption.DEFAULT_VERTX_MESSAGE_CONFIGURATION, CUSTOM, "Vertx Message", true,
                        BackendIdentityOption.ADDRESS, BackendIdentityOption.ADDRESS_TYPE),
                config(BackendIdentityOption.DEFAULT_MQ_CONFIGURATION, TransactionExitPointType.JMS.name(), "MQ", true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DESTINATION,
                        BackendIdentityOption.DESTINATION_TYPE));
    }

    /**
     * Nine rules for .NET agents. HTTP identifies by host and port only, unlike the Java rule's
     * four properties, and WCF names backends by remote address, URL, operation and both contract
     * names. Mongo DB and Cassandra CQL reuse the Java rule names and subtypes, with Cassandra
     * limited to cluster, keyspace, host and port. Only those two rules and ADO have correlation
     * off.
     */
    public static BackendDiscoveryConfig[] getDOTNetDefaultConfigs() {
        // Azure Service Fabric is the only CUSTOM rule in this list with correlation on.
        return toArray(
                config(BackendIdentityOption.DEFAULT_DOT_NET_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_ADO_CONFIGURATION, TransactionExitPointType.ADODOTNET.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.DATABASE, BackendIdentityOption.VENDOR,
                        BackendIdentityOption.VERSION),
                config(BackendIdentityOption.DEFAULT_DOT_NET_WEBSERVICE_CONFIGURATION, TransactionExitPointType.WEB_SERVICE.name(), null, true,
                        BackendIdentityOption.SERVICE, BackendIdentityOption.URL, BackendIdentityOption.OPERATION,
                        BackendIdentityOption.SOAP_ACTION),
                config(BackendIdentityOption.DEFAULT_DOT_NET_WCF_CONFIGURATION, TransactionExitPointType.WCF.name(), null, true,
                        BackendIdentityOption.REMOTE_ADDRESS, BackendIdentityOption.URL, BackendIdentityOption.OPERATION,
                        BackendIdentityOption.WCF_SERVICE_CONTRACT, BackendIdentityOption.WCF_OPERATION_CONTRACT),
                config(BackendIdentityOption.DEFAULT_DOT_NET_JMS_CONFIGURATION, TransactionExitPointType.JMS.name(), null, true,
                        BackendIdentityOption.DESTINATION, BackendIdentityOption.DESTINATION_TYPE, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_DOT_NET_REMOTING_CONFIGURATION, TransactionExitPointType.DOTNETRemoting.name(), null, true,
                        BackendIdentityOption.URL),
                config(BackendIdentityOption.DEFAULT_DOT_NET_SERVICE_FABRIC_CONFIGURATION, CUSTOM, "Azure Service Fabric", true,
                        BackendIdentityOption.URL),
                config(BackendIdentityOption.DEFAULT_MONGO_DB_CONFIGURATION, CUSTOM, "Mongo DB", false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE),
                config(BackendIdentityOption.DEFAULT_CASSANDRA_CQL_CONFIGURATION, CUSTOM, "Cassandra CQL", false,
                        BackendIdentityOption.CLUSTER_NAME, BackendIdentityOption.KEYSPACE, BackendIdentityOption.HOST,
                        BackendIdentityOption.PORT));
    }

    /**
     * Five PHP rules: HTTP, DB, cache, RabbitMQ and web service, with DB and cache the only ones
     * with correlation off. RabbitMQ's subtype defaults to its type, and it adds port and routing
     * key to the host and exchange the Java rule uses.
     */
    public static BackendDiscoveryConfig[] getPHPDefaultConfigs() {
        return toArray(
                config(BackendIdentityOption.DEFAULT_PHP_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_PHP_DB_CONFIGURATION, TransactionExitPointType.DB.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE,
                        BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_PHP_CACHE_CONFIGURATION, TransactionExitPointType.CACHE.name(), null, false,
                        BackendIdentityOption.SERVER_POOL, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_PHP_RABBITMQ_CONFIGURATION, TransactionExitPointType.RABBITMQ.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.EXCHANGE,
                        BackendIdentityOption.ROUTING_KEY),
                config(BackendIdentityOption.DEFAULT_PHP_WEBSERVICE_CONFIGURATION, TransactionExitPointType.WEB_SERVICE.name(), null, true,
                        BackendIdentityOption.SERVICE, BackendIdentityOption.URL, BackendIdentityOption.OPERATION,
                        BackendIdentityOption.SOAP_ACTION));
    }

    /**
     * Four Node.js rules: HTTP, DB and cache under their own names, plus a CUSTOM "Mongo DB" rule
     * under a Node.js-specific name but with the same subtype and identity properties as the Java
     * and .NET Mongo rules.
     */
    public static BackendDiscoveryConfig[] getNodeJSDefaultConfigs() {
        return toArray(
                config(BackendIdentityOption.DEFAULT_NODEJS_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_NODEJS_DB_CONFIGURATION, TransactionExitPointType.DB.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE,
                        BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_NODEJS_CACHE_CONFIGURATION, TransactionExitPointType.CACHE.name(), null, false,
                        BackendIdentityOption.SERVER_POOL, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_NODEJS_MONGO_CONFIGURATION, CUSTOM, "Mongo DB", false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE));
    }

    /**
     * Mirrors the Node.js list rule for rule, with the same four kinds, correlation flags and
     * identity properties, under Python-specific names.
     */
    public static BackendDiscoveryConfig[] getPythonDefaultConfigs() {
        return toArray(
                config(BackendIdentityOption.DEFAULT_PYTHON_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_PYTHON_DB_CONFIGURATION, TransactionExitPointType.DB.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE,
                        BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_PYTHON_CACHE_CONFIGURATION, TransactionExitPointType.CACHE.name(), null, false,
                        BackendIdentityOption.SERVER_POOL, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_PYTHON_MONGO_CONFIGURATION, CUSTOM, "Mongo DB", false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE));
    }

    /**
     * The same HTTP, DB and cache rules as Python, under Ruby-specific names, with no Mongo DB
     * rule.
     */
    public static BackendDiscoveryConfig[] getRubyDefaultConfigs() {
        return toArray(
                config(BackendIdentityOption.DEFAULT_RUBY_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_RUBY_DB_CONFIGURATION, TransactionExitPointType.DB.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE,
                        BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_RUBY_CACHE_CONFIGURATION, TransactionExitPointType.CACHE.name(), null, false,
                        BackendIdentityOption.SERVER_POOL, BackendIdentityOption.VENDOR));
    }

    /**
     * Rules of the SDK-based agents (native, Go, message broker).
     */
    public static BackendDiscoveryConfig[] getDefaultConfigs() {
        // Four rules. HTTP and JMS share the names of the Java rules, but HTTP identifies only by
        // host and port. The web service rule drops the SOAP action and vendor that the Java rule
        // has.
        return toArray(
                config(BackendIdentityOption.DEFAULT_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_DB_CONFIGURATION, TransactionExitPointType.DB.name(), null, false,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.DATABASE,
                        BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_JMS_CONFIGURATION, TransactionExitPointType.JMS.name(), null, true,
                        BackendIdentityOption.DESTINATION, BackendIdentityOption.DESTINATION_TYPE, BackendIdentityOption.VENDOR),
                config(BackendIdentityOption.DEFAULT_WEBSERVICE_CONFIGURATION, TransactionExitPointType.WEB_SERVICE.name(), null, true,
                        BackendIdentityOption.SERVICE, BackendIdentityOption.URL, BackendIdentityOption.OPERATION));
    }

    /**
     * Two rules for native web servers: the host-and-port HTTP rule also returned by
     * getDefaultConfigs, and a CUSTOM "Module" rule that names backends by module name with
     * correlation off.
     */
    public static BackendDiscoveryConfig[] getNativeWebServerDefaultConfigs() {
        return toArray(
                config(BackendIdentityOption.DEFAULT_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                        BackendIdentityOption.HOST, BackendIdentityOption.PORT),
                config(BackendIdentityOption.DEFAULT_MODULE_CONFIGURATION, CUSTOM, "Module", false,
                        BackendIdentityOption.MOD_NAME));
    }

    /**
     * The minimum agent version, as "major.minor.point.agentPoint", that understands discovery
     * rules of the given exit point type or subtype, or null when any agent does. Rules without a
     * registered minimum are sent to every agent.
     */
    public static String getSupportedAgentVersion(String exitPointTypeOrSubtype) {
        // A null argument returns null before the map is consulted.
        if (exitPointTypeOrSubtype == null) {
            return null;
        }
        // Returns null when the type or subtype has no registered minimum. The lookup is exact and
        // case-sensitive, so "jms" would not find an entry under "JMS".
        return MINIMUM_AGENT_VERSIONS.get(exitPointTypeOrSubtype);
    }

    /**
     * Used both for httpConfig and for the first element of getJavaDefaultConfigs. Each call
     * returns a new instance, so that array element is not the shared httpConfig object.
     */
    private static BackendDiscoveryConfig javaHttpConfig() {
        return config(BackendIdentityOption.DEFAULT_HTTP_CONFIGURATION, TransactionExitPointType.HTTP.name(), null, true,
                BackendIdentityOption.HOST, BackendIdentityOption.PORT, BackendIdentityOption.URL,
                BackendIdentityOption.QUERY_STRING);
    }

    /**
     * A rule with discovery enabled, correlation enabled when supported, and one identity option
     * per property name, each naming by the entire property value.
     */
    private static BackendDiscoveryConfig config(String name, String exitPointType, String exitPointSubType,
                                                 boolean supportsCorrelation, String... identityNames) {
        // Trace: config(name, "JDBC", null, false, URL, HOST) gives subtype "JDBC", discovery on,
        // correlation both unsupported and disabled, and two identity options, URL then HOST.
        BackendDiscoveryConfig config = new BackendDiscoveryConfig();
        // Stored as given; nothing here requires names to be unique, and the Mongo DB and
        // Cassandra CQL rule names recur across agent families.
        config.setName(name);
        // Arrives as an enum constant name string, e.g. "HTTP", or as CUSTOM.
        config.setExitPointType(exitPointType);
        // a rule without a subtype of its own has its type as subtype (as BackendMatchPointConfigReader reads one)
        config.setExitPointSubType(exitPointSubType == null ? exitPointType : exitPointSubType);
        // Every default rule has discovery on; only correlation varies between rules.
        config.setDiscoveryEnabled(true);
        config.setSupportsCorrelation(supportsCorrelation);
        // Correlation starts enabled exactly when it is supported, so no rule is built enabled but
        // unsupported.
        config.setCorrelationEnabled(supportsCorrelation);
        // One option per name, in argument order; no names gives an empty array, not null.
        BackendIdentityOption[] options = new BackendIdentityOption[identityNames.length];
        for (int i = 0; i < identityNames.length; i++) {
            // A new pair per option, so options share no NameValuePair instance, and changing one
            // option's naming leaves the others alone.
            NameValuePair useEntireString = new NameValuePair();
            useEntireString.setName(BackendIdentityOption.NAMING_OPTION_COMPLETE_STRING);
            useEntireString.setValue(BackendIdentityOption.NAMING_OPTION_VALUE_TRUE);
            options[i] = new BackendIdentityOption(identityNames[i], new NameValuePair[] {useEntireString}, null);
        }
        config.setIdentityOptions(options);
        return config;
    }

    /**
     * Returns the varargs array itself. Java builds that array fresh at each call site, so every
     * getter call gets its own array.
     */
    private static BackendDiscoveryConfig[] toArray(BackendDiscoveryConfig... configs) {
        return configs;
    }
}
