/*
 * Holds one named backend naming configuration: an enabled flag plus two arrays of name/value
 * pairs, naming options and naming actions, along with the string constants used as pair keys and
 * values, as default configuration names and as identity property names. It can be persisted and
 * audited. deepCopy fills another instance with fresh copies of each pair. equals and hashCode use
 * the same four fields. hashCode stores its result in two transient volatile fields and reuses it
 * until hashValueDetermined is cleared through its setter. toAuditMap lists the non-null fields in
 * a sorted map.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.Auditing;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.util.collections.CollectionHelper;
import com.fenvetra.ee.util.collections.EqualsUtil;
import com.fenvetra.ee.util.collections.HashCodeUtil;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * This class defines which naming options which result from the resolution of a Backend Identity (using the Naming Options) could be processed through a series of
 * naming rules (Naming actions).
 */
@GenProto(protoFile = "TransactionMonitor.proto")
@UiCodeGen
@TSCodeGen(exclude=true)
public class BackendIdentityOption extends APersistentObject implements Auditing
{

    /**
     * Every constant and both hash-cache fields carry IgnoreProtoGen, while the four state fields
     * below carry FieldPosition numbers instead.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * The four values a naming option can name: use the whole string, its segments, a getter chain
     * or a regular expression.
     */
    @IgnoreProtoGen
    public static final String NAMING_OPTION_COMPLETE_STRING = "use-entire-string";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_SEGMENTS = "use-segments";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_GETTER_CHAIN = "use-getter-chain";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_REGEXP = "use-regexp";

    /**
     * Text forms of the two boolean values, for use as pair values.
     */
    @IgnoreProtoGen
    public static final String NAMING_OPTION_VALUE_TRUE = "true";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_VALUE_FALSE = "false";

    /**
     * Key of the naming action that carries a getter chain, used with the getter-chain naming
     * option.
     */
    @IgnoreProtoGen
    public static final String NAMING_ACTION_GETTER_CHAIN = "getter-chain";

    /**
     * Keys of the actions that carry a regular expression and the groups to take from it.
     */
    @IgnoreProtoGen
    public static final String NAMING_ACTION_REGEXP = "regexp";
    @IgnoreProtoGen
    public static final String NAMING_ACTION_REGEXP_GROUPS = "regexp-groups";

    /**
     * Key whose value picks which segments are used; the three constants after it are its allowed
     * values.
     */
    @IgnoreProtoGen
    public static final String NAMING_ACTION_SEGMENT_TYPE = "segment-type";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_SEGMENT_FIRST_N = "first-n";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_SEGMENT_LAST_N = "last-n";
    @IgnoreProtoGen
    public static final String NAMING_OPTION_SEGMENT_CUSTOM = "custom";

    /**
     * Keys for how many segments to take and which segment numbers to take.
     */
    @IgnoreProtoGen
    public static final String NAMING_ACTION_SEGMENT_COUNT = "segment-count";
    @IgnoreProtoGen
    public static final String NAMING_ACTION_SEGMENT_NUMBERS = "segment-numbers";

    /**
     * Keys for the delimiter used to split the string into segments and the one used to join the
     * chosen segments.
     */
    @IgnoreProtoGen
    public static final String SPLIT_DELIMITER = "split-delimiter";
    @IgnoreProtoGen
    public static final String MERGE_DELIMITER = "merge-delimiter";

    /**
     * Display names of the default configuration for each backend type; each value is the exact
     * text, so any code matching on these strings must change together with them.
     */
    @IgnoreProtoGen
    public static final String DEFAULT_JDBC_CONFIGURATION = "Default JDBC configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_HTTP_CONFIGURATION = "Default HTTP configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_MODULE_CONFIGURATION = "Default Module configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_WEBSERVICE_CONFIGURATION = "Default WebService configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_RMI_CONFIGURATION = "Default RMI configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_JMS_CONFIGURATION = "Default JMS configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_KAFKA_CONFIGURATION = "Default Kafka configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_AXON_CONFIGURATION = "Default Axon configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_AMAZON_SQS_CONFIGURATION = "Default Amazon SQS configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_AMAZON_S3_CONFIGURATION = "Default Amazon S3 configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_AMAZON_SNS_CONFIGURATION = "Default Amazon SNS configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_MONGO_DB_CONFIGURATION = "Default MongoDB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_THRIFT_CONFIGURATION = "Default Thrift configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_COUCHBASE_CONFIGURATION = "Default Couchbase configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_CASSANDRA_CQL_CONFIGURATION = "Default Cassandra CQL configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_JOLT_CONFIGURATION = "Default Jolt configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_VERTX_MESSAGE_CONFIGURATION = "Default Vertx Message configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_MQ_CONFIGURATION = "Default MQ configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_ADO_CONFIGURATION = "Default ADO.NET configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DOT_NET_WEBSERVICE_CONFIGURATION = "Default .NET WebService configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DOT_NET_JMS_CONFIGURATION = "Default .NET JMS configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DOT_NET_WCF_CONFIGURATION = "Default .NET WCF configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DOT_NET_HTTP_CONFIGURATION = "Default .NET HTTP configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DOT_NET_REMOTING_CONFIGURATION = "Default .NET Remoting configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DOT_NET_SERVICE_FABRIC_CONFIGURATION = "Default .NET Azure Service Fabric configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PHP_HTTP_CONFIGURATION = "Default PHP HTTP configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PHP_DB_CONFIGURATION = "Default PHP DB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PHP_CACHE_CONFIGURATION = "Default PHP Cache configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PHP_RABBITMQ_CONFIGURATION = "Default PHP RabbitMQ configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PHP_WEBSERVICE_CONFIGURATION = "Default PHP WebService configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_NODEJS_HTTP_CONFIGURATION = "Default NodeJS HTTP configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_NODEJS_DB_CONFIGURATION = "Default NodeJS DB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_NODEJS_CACHE_CONFIGURATION = "Default NodeJS Cache configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_NODEJS_MONGO_CONFIGURATION = "Default Nodejs MongoDB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PYTHON_HTTP_CONFIGURATION = "Default Python HTTP configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PYTHON_DB_CONFIGURATION = "Default Python DB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PYTHON_CACHE_CONFIGURATION = "Default Python Cache configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_PYTHON_MONGO_CONFIGURATION = "Default Python MongoDB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_RUBY_HTTP_CONFIGURATION = "Default Ruby HTTP configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_RUBY_DB_CONFIGURATION = "Default Ruby DB configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_RUBY_CACHE_CONFIGURATION = "Default Ruby Cache configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_RABBITMQ_CONFIGURATION = "Default RabbitMQ configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_WEBSOCKET_CONFIGURATION = "Default WebSocket configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_DB_CONFIGURATION = "Default Database configuration";
    @IgnoreProtoGen
    public static final String DEFAULT_AWS_CONFIGURATION ="Default AWS configuration";

    /**
     * Identity property names; casing and spacing vary by entry (for example "transport" and
     * "keyspace" are lower case and "DestinationType" has no space), so each is used exactly as
     * written.
     */
    @IgnoreProtoGen
    public static final String HOST = "Host";
    @IgnoreProtoGen
    public static final String PORT = "Port";
    @IgnoreProtoGen
    public static final String URL = "URL";
    @IgnoreProtoGen
    public static final String ConnectionString = "ConnectionString";
    @IgnoreProtoGen
    public static final String DATABASE = "Database";
    @IgnoreProtoGen
    public static final String VENDOR = "Vendor";
    @IgnoreProtoGen
    public static final String VERSION = "Version";
    @IgnoreProtoGen
    public static final String SERVICE = "Service";
    @IgnoreProtoGen
    public static final String OPERATION = "Operation";
    @IgnoreProtoGen
    public static final String SOAP_ACTION = "Soap Action";
    @IgnoreProtoGen
    public static final String WCF_CLASS_NAME = "WCF Class Name";
    @IgnoreProtoGen
    public static final String WCF_SERVICE_CONTRACT = "ServiceContract";
    @IgnoreProtoGen
    public static final String WCF_OPERATION_CONTRACT = "OperationContract";
    @IgnoreProtoGen
    public static final String REMOTE_ADDRESS = "Remote Address";
    @IgnoreProtoGen
    public static final String DESTINATION = "Destination";
    @IgnoreProtoGen
    public static final String DESTINATION_TYPE = "DestinationType";
    @IgnoreProtoGen
    public static final String BROKER_URL = "Broker URL";
    @IgnoreProtoGen
    public static final String TOPIC_NAME = "Topic Name";
    @IgnoreProtoGen
    public static final String BUS_CLUSTER_NAME = "Bus Cluster Name";
    @IgnoreProtoGen
    public static final String BUS_CONNECTOR_TYPE = "Bus Connector Type";
    @IgnoreProtoGen
    public static final String ADDRESS = "Address";
    @IgnoreProtoGen
    public static final String ADDRESS_TYPE = "Address Type";
    @IgnoreProtoGen
    public static final String QUERY_STRING = "Query String";
    @IgnoreProtoGen
    public static final String MAJOR_VERSION = "Major Version";
    @IgnoreProtoGen
    public static final String TRANSPORT = "transport";
    @IgnoreProtoGen
    public static final String KEYSPACE = "keyspace";
    @IgnoreProtoGen
    public static final String SERVER_POOL = "Server Pool";
    @IgnoreProtoGen
    public static final String BUCKET_NAME = "Bucket Name";
    @IgnoreProtoGen
    public static final String OBJECT_KEY = "Object Key";
    @IgnoreProtoGen
    public static final String TOPIC_ARN = "Topic ARN";
    @IgnoreProtoGen
    public static final String CLUSTER_NAME = "Cluster Name";
    @IgnoreProtoGen
    public static final String CONFIG_NAME = "Configuration Name";
    @IgnoreProtoGen
    public static final String ROUTING_KEY = "Routing Key";
    @IgnoreProtoGen
    public static final String EXCHANGE = "Exchange";
    @IgnoreProtoGen
    public static final String ENDPOINT = "Endpoint";
    @IgnoreProtoGen
    public static final String MOD_NAME = "Mod Name";
    @IgnoreProtoGen
    public static final String DATA_CENTER = "Data Center";
    @IgnoreProtoGen
    public static final String RACK = "Rack";

    /**
     * The four state fields are package-private, so code in this package can reach them without
     * the setters and without clearing the cached hash.
     */
    @FieldPosition(2)
    String name;

    /**
     * May be null, as may namingActions; toAuditMap leaves a null array out, and deepCopy then
     * leaves the target's array as it was.
     */
    @FieldPosition(3)
    NameValuePair[] namingOptions;

    @FieldPosition(4)
    NameValuePair[] namingActions;

    /**
     * A primitive, so it defaults to false under the no-arg constructor but to true under the
     * three-argument one.
     */
    @FieldPosition(5)
    boolean enabled;

    /**
     * Cached result of hashCode. Both cache fields are transient, so a deserialized copy starts at
     * 0 and false and recomputes on first use.
     */
    @IgnoreProtoGen
    private transient volatile int hashValue;
    /**
     * Kept apart from hashValue so that a computed hash of 0 still counts as cached.
     */
    @IgnoreProtoGen
    private transient volatile boolean hashValueDetermined;

    /**
     * Defaults enabled to true; naming becomes namingOptions and subOptions becomes namingActions.
     */
    public BackendIdentityOption(String name, NameValuePair[] naming, NameValuePair[] subOptions) {
        this(name, naming, subOptions, true);
    }

    /**
     * Stores the given arrays themselves, not copies, so later changes to their elements show
     * through this object.
     */
    public BackendIdentityOption(String name, NameValuePair[] naming, NameValuePair[] subOptions, boolean enabled) {
        this.name = name;
        this.namingOptions = naming;
        this.namingActions = subOptions;
        this.enabled = enabled;
    }

    /**
     * Leaves name and both arrays null and enabled false.
     */
    public BackendIdentityOption() {
    }

    @Override
    public String toString() {
        // Has a leading space, so a name of "Default JDBC configuration" gives " Backend Identity
        // Default JDBC configuration"; a null name prints as "null".
        return " Backend Identity " + this.name;
    }

    /**
     * Writes this object's state into dto, so dto must not be null. Name and enabled are always
     * overwritten, but each array only when this one is non-null. A null element in either array
     * throws when its deepCopy is called.
     */
    public void deepCopy(BackendIdentityOption dto)
    {
        dto.setName(this.name);

        // One list is reused for options and then for actions.
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();

        if (this.namingOptions != null)
        {
            for (NameValuePair option : this.namingOptions)
            {
                NameValuePair copy = new NameValuePair();
                // Each pair is copied into a new NameValuePair, so the target shares no pair
                // objects with this one.
                option.deepCopy(copy);

                pairs.add(copy);
            }

            // The new array is sized to the list, so the result has exactly as many entries as the
            // source.
            dto.setNamingOptions(CollectionHelper.collectionToArray(pairs,
                    new NameValuePair[pairs.size()]));

            // Needed before the actions loop: with 2 options and 3 actions, leaving it out would
            // give the target 5 actions, the 2 options first.
            pairs.clear();
        }

        if (this.namingActions != null)
        {
            for (NameValuePair action : this.namingActions)
            {
                NameValuePair copy = new NameValuePair();
                action.deepCopy(copy);
                pairs.add(copy);
            }

            // No clear follows, since the list is not used after this.
            dto.setNamingActions(CollectionHelper.collectionToArray(pairs,
                    new NameValuePair[pairs.size()]));

        }
        dto.setEnabled(this.enabled);
    }

    /**
     * @return Returns the name.
     */
    public String getName() {
        return this.name;
    }

    /**
     * @param name
     *            The name to set.
     */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the namingOptions.
     */
    public NameValuePair[] getNamingOptions() {
        // Returns the stored array itself; changing its elements alters this object, and a hash
        // already cached will not follow the change.
        return this.namingOptions;
    }

    /**
     * @param namingOptions
     *            The namingOptions to set.
     */
    public void setNamingOptions(NameValuePair[] namingOptions) {
        // Replaces the reference only; a hash already cached stays the same until
        // hashValueDetermined is set to false.
        this.namingOptions = namingOptions;
    }

    /**
     * @return Returns the namingActions.
     */
    public NameValuePair[] getNamingActions() {
        return this.namingActions;
    }

    /**
     * @param namingActions
     *            The namingActions to set.
     */
    public void setNamingActions(NameValuePair[] namingActions) {
        this.namingActions = namingActions;
    }


    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Reads the cached hash directly, which is 0 until hashCode has run once or a value has been
     * set.
     */
    public int getHashValue()
    {
        return hashValue;
    }

    public void setHashValue(int hashValue)
    {
        this.hashValue = hashValue;
    }

    public boolean isHashValueDetermined()
    {
        return hashValueDetermined;
    }

    /**
     * Setting this to false makes the next hashCode call recompute from the current fields;
     * setting it true with setHashValue fixes the value that hashCode will return.
     */
    public void setHashValueDetermined(boolean hashValueDetermined)
    {
        this.hashValueDetermined = hashValueDetermined;
    }

    @Override
    public int hashCode() {
        // Computes only on the first call, or after the flag is cleared; every later call returns
        // the stored value.
        if (!hashValueDetermined)
        {
            // Starts from enabled and name, then folds in each array's hash by XOR.
            int newHashValue = HashCodeUtil.calculateHashCode2(enabled, name);
            newHashValue ^= HashCodeUtil.calculateHashCodeForArray(namingOptions);
            // Since XOR does not depend on order, swapping the options and actions arrays gives
            // the same hash even though equals then returns false; the hash contract allows this.
            newHashValue ^= HashCodeUtil.calculateHashCodeForArray(namingActions);

            // The value is written before the volatile flag, so a thread that reads the flag as
            // true also sees this value.
            hashValue = newHashValue;
            hashValueDetermined = true;
        }
        return hashValue;
    }

    @Override
    public boolean equals(Object o) {
        // The same instance returns true at once, without comparing fields.
        boolean bReturn = (this == o);
        if (!bReturn) {
            // instanceof is false for null, so null returns false; subclass instances can be equal
            // to this one.
            if (o instanceof BackendIdentityOption) {
                BackendIdentityOption other = (BackendIdentityOption) o;
                // Compares enabled first, then name and both arrays; the cached hash is not used.
                bReturn = (this.enabled == other.enabled
                && EqualsUtil.safeCompareObjects(this.name, other.name)
                        && EqualsUtil.safeCompareArrays(this.namingOptions, other.namingOptions)
                        && EqualsUtil.safeCompareArrays(this.namingActions, other.namingActions));
            }
        }
        return bReturn;
    }


    @Override
    public Map<String, Object> toAuditMap() {
        // TreeMap keeps keys sorted, so entries come out as enabled, name, namingActions,
        // namingOptions.
        Map<String, Object> auditMap = new TreeMap<String, Object>();

        if(namingActions!=null){
            // The arrays go in by reference, not copied.
            auditMap.put("namingActions", namingActions);
        }
        if(namingOptions!=null){
            auditMap.put("namingOptions", namingOptions);
        }
        if(name!=null){
            auditMap.put("name",name);
        }
        // Always present, autoboxed to Boolean, unlike the other three entries which appear only
        // when non-null.
        auditMap.put("enabled",enabled);
        return auditMap;
    }
}
