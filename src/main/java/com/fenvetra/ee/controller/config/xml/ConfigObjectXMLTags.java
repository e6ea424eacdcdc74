/*
 * Gathers lowercase, hyphenated tag and attribute names as public static final String constants,
 * grouped loosely by area: data gatherers, match criteria, business transactions and their
 * thresholds, machines and images, health rules, JMX collection, error detection, end-user
 * monitoring and MDS data roots. The class has no methods and no mutable state. Every value is a
 * compile-time constant, so callers compile the literal into their own code instead of reading
 * this class at run time. Several identifiers share one string value, so code that matches on text
 * cannot tell those identifiers apart.
 */
package com.fenvetra.ee.controller.config.xml;

/**
 * Final and holding only static members, so it can never be subclassed. No constructor is written,
 * so Java still supplies a public no-argument one, but an instance would carry no data of its own.
 */
public final class ConfigObjectXMLTags {

    /**
     * Each constant in this class is a constant variable, so javac copies its text into every
     * class that reads it. After a literal here is edited, callers compiled earlier keep the old
     * text until they are rebuilt too.
     */
    public static final String VALUE_TAG = "value";
    public static final String NAME_TAG = "name";
    /**
     * Only the _ATTR suffix marks a name as meant for an attribute rather than an element. The
     * type is plain String either way, so the compiler will not catch one used in the other role.
     */
    public static final String VERSION_ATTR = "controller-version";
    public static final String MDS_CONFIG_ENABLED_ATTR = "mds-config-enabled";


    /**
     * Singular and plural names like this pair differ only by the trailing s. Picking the wrong
     * one of the two still compiles and quietly yields the other name.
     */
    public static final String NAME_VALUE_TAG = "name-value";
    public static final String NAME_VALUES_TAG = "name-values";
    public static final String EXIT_POINT_TYPE_TAG = "exit-point-type";
    public static final String EXIT_POINT_SUBTYPE_TAG = "exit-point-subtype";

    public static final String NODE_RESOLUTION_INFO_TAG = "node-resolution-info";
    public static final String NODE_RESOLUTION_INFOS_TAG = "node-resolution-infos";


    /**
     * The description text is also held by JMX_COLLECTIONDESCRIPTION_TAG, and NAME_TAG's text by
     * JMX_COLLECTIONNAME_TAG. These generic names therefore stand for more than one area, and only
     * the identifier used tells them apart.
     */
    public static final String DESCRIPTION_TAG = "description";
    public static final String PROPERTY_DEFINITION_TAG = "property-definition";
    public static final String PROPERTY_DEFINITIONS_TAG = "property-definitions";
    public static final String PROPERTIES_TAG = "properties";
    /**
     * These numeric bound names are distinct strings from UPPER_BOUND_TAG and LOWER_BOUND_TAG
     * further down, which read upper-bound and lower-bound. The two pairs are not interchangeable.
     */
    public static final String UPPER_NUMERIC_BOUND_TAG = "upper-numeric-bound";
    public static final String LOWER_NUMERIC_BOUND_TAG = "lower-numeric-bound";
    /**
     * default-string-value ends with the text of STRING_VALUE_PROPERTY_TAG, string-value. An
     * endsWith test on string-value would accept both, while equals keeps them apart.
     */
    public static final String DEFAULT_STRING_VALUE_TAG = "default-string-value";
    public static final String TYPE_TAG = "type";
    public static final String REQUIRED_TAG = "required";

    /**
     * The sql, http, pojo and method-invocation gatherer names all end in -data-gatherer-config.
     * DATA_GATHERER_CONFIG_TAG is that same ending with no leading area, so a suffix test on it
     * matches all five.
     */
    public static final String SQL_DATA_GATHERER_CONFIG_TAG = "sql-data-gatherer-config";

    public static final String EXCLUDE_TYPE_TAG= "exclude-type";
    public static final String INVERSE_TAG= "inverse";
    public static final String MATCH_PATTERN_TAG= "match-pattern";

    public static final String SQL_QUERY_TAG = "sql-query";


    public static final String UNRESOLVED_BACKEND_ID_TAG = "unresolved-backend-id";
    public static final String COOKIE_TAG = "cookie";
    /**
     * The value is the plural, unhyphenated sessionkeys even though the identifier is singular.
     * Text matching must use the value exactly as written.
     */
    public static final String SESSION_KEY_TAG = "sessionkeys";
    public static final String HEADERS_TAG = "headers";
    public static final String GATHER_USER_PRINCIPAL_TAG = "gather-user-principal";
    public static final String GATHER_SESSION_ID_TAG = "gather-session-id";
    public static final String GATHER_URL_TAG = "gather-url";

    public static final String PARAMETER_TAG = "parameter";
    public static final String DISPLAY_NAME_TAG = "display-name";
    public static final String PARAMETERS_TAG = "parameters";

    public static final String HTTP_DATA_GATHERER_CONFIG_TAG = "http-data-gatherer-config";

    /**
     * Its value says bts in the plural, like APPLY_TO_ALL_BTS_TAG and TARGETS_ALL_BTS_TAG further
     * down. BT_EXCLUDED_ATTR carries no bt in its value at all, just excluded.
     */
    public static final String ATTACH_TO_NEW_BTS_ATTR = "attach-to-new-bts";

    /**
     * The two attribute names differ only in the word after enabled-for-, so a check on that
     * shared prefix alone would accept both.
     */
    public static final String ENABLED_FOR_APM_ATTR = "enabled-for-apm";
    public static final String ENABLED_FOR_ANALYTICS_ATTR = "enabled-for-analytics";

    public static final String POJO_DATA_GATHERER_CONFIG_TAG = "pojo-data-gatherer-config";
    public static final String METHOD_INVOCATION_DATA_GATHERER_CONFIG_TAG = "method-invocation-data-gatherer-config";
    public static final String POJO_METHOD_DEFINITION_TAG = "pojo-method-definition";
    public static final String METHOD_PARAMETER_TYPES_TAG = "method-parameter-types";


    /**
     * Every name in this run is affected-, then an area, then -match-criteria.
     * JMX_METRIC_PATH_PREFIX at the end follows none of that pattern despite sitting among them.
     */
    public static final String AFFECTED_ENTITIES_MATCH_CRITERIA = "affected-entities-match-criteria";
    public static final String AFFECTED_BT_MATCH_CRITERIA = "affected-bt-match-criteria";
    public static final String AFFECTED_ERRORS_MATCH_CRITERIA = "affected-errors-match-criteria";
    public static final String AFFECTED_INFRA_MATCH_CRITERIA = "affected-infra-match-criteria";
    public static final String AFFECTED_JMX_MATCH_CRITERIA = "affected-jmx-match-criteria";
    public static final String AFFECTED_ADD_MATCH_CRITERIA = "affected-add-match-criteria";
    public static final String AFFECTED_INFO_POINT_MATCH_CRITERIA = "affected-info-point-match-criteria";
    public static final String AFFECTED_MOBILE_APPLICATION_MATCH_CRITERIA = "affected-mobile-application-match-criteria";
    public static final String AFFECTED_BACKEND_MATCH_CRITERIA = "affected-backend-match-criteria";
    /**
     * metric-path-prefix is a separate string from JMX_METRICPATH_TAG's metric-path. The shorter
     * one is a prefix of this one, so only exact equality tells them apart.
     */
    public static final String JMX_METRIC_PATH_PREFIX = "metric-path-prefix";

    /**
     * The other- and overall- names are affected-entities-match-criteria with one word in front.
     * An endsWith test on AFFECTED_ENTITIES_MATCH_CRITERIA's text therefore matches all three,
     * while equals matches only one.
     */
    public static final String OTHER_AFFECTED_ENTITIES_MATCH_CRITERIA = "other-affected-entities-match-criteria";
    public static final String OVERALL_AFFECTED_ENTITIES_MATCH_CRITERIA = "overall-affected-entities-match-criteria";
    /**
     * Custom backend types, transaction exit point types and add types each pair a plural list
     * name with an item name made by dropping the final s, as in custom-backend-types and
     * custom-backend-type.
     */
    public static final String CUSTOM_BACKEND_TYPES = "custom-backend-types";
    public static final String CUSTOM_BACKEND_TYPE = "custom-backend-type";

    public static final String TRANS_EXIT_POINT_TYPES = "transaction-exit-point-types";
    public static final String TRANS_EXIT_POINT_TYPE = "transaction-exit-point-type";

    /**
     * Here the collection name adds -list instead of a trailing s, unlike most singular and plural
     * pairs above. The list pairs near APP_DIAG_DATA_LIST follow this same form.
     */
    public static final String NAME_VALUE_MATCH_CRITERIA = "name-value-match-criteria";
    public static final String NAME_VALUE_MATCH_CRITERIA_LIST = "name-value-match-criteria-list";

    public static final String ADD_TYPES = "add-types";
    public static final String ADD_TYPE = "add-type";

    public static final String MATCH_TYPE_TAG = "match-type";
    public static final String METHOD_NAME_TAG = "method-name";
    /**
     * class-name is also the ending of INVOKE_CLASS_NAME, ACTION_IMPL_CLASS_ATTR and both
     * connector constants. A suffix test on it would accept all of them, while equality accepts
     * only this one.
     */
    public static final String CLASS_NAME_TAG = "class-name";


    public static final String DATA_GATHERER_CONFIG_TAG = "data-gatherer-config";
    public static final String DATA_GATHERER_CONFIGS_TAG = "data-gatherer-configs";
    /**
     * The value is excluded, one word, and differs from JMX_EXCLUDE_TAG's exclude by two letters.
     * The two cannot be swapped.
     */
    public static final String BT_EXCLUDED_ATTR = "excluded";

    public static final String POLICY_ENGINE_ENABLED_TAG = "policy-engine-enabled";
    public static final String APPLICATION_INSTRUMENTATION_LEVEL_TAG = "application-instrumentation-level";
    public static final String SNAPSHOT_QUIET_TIME_POST_SLA_FAILURE_TAG = "snapshot-quiet-time-post-sla-failure";
    public static final String SNAPSHOT_EVALUATION_INTERVAL_TAG = "snapshot-evaluation-interval";
    /**
     * The identifier carries CALL_GRAPH_, but the value is only raw-sql. The package and
     * sampling-rate names below likewise hold no call-graph text.
     * APPLICATION_CONFIG_CALL_GRAPH_TAG holds call-graph itself.
     */
    public static final String CALL_GRAPH_RAW_SQL_TAG = "raw-sql";

    public static final String INCLUDE_PACKAGES_TAG = "include-packages";
    public static final String EXCLUDE_PACKAGES_TAG = "exclude-packages";
    public static final String CALL_GRAPH_SAMPLING_RATE_TAG = "sampling-rate";


    public static final String APPLICATION_CONFIG_CALL_GRAPH_TAG = "call-graph";

    /**
     * TRANSACTION_CONFIGURATION_TAG holds this same configuration text, so the two strings are
     * equal under equals.
     */
    public static final String CONFIGURATION_TAG = "configuration";
    public static final String AGENT_TYPE_ATTR = "agent-type";
    /**
     * Defined from AGENT_TYPE_ATTR rather than by its own literal, it is still a constant
     * expression with the text agent-type. Editing that one literal changes both names at once.
     */
    public static final String AGENT_TYPE_TAG = AGENT_TYPE_ATTR;
    /**
     * The value is the bare word duration, separate from DURATION_MIN_TAG's duration-min.
     */
    public static final String SLA_VIOLATION_DURATION_ATTR = "duration";
    public static final String SLA_IS_WARNING_VIOLATION_ATTR = "warning-violation";
    /**
     * None of the three trigger names repeats snapshot- in its value, unlike
     * SNAPSHOT_COLLECTION_POLICY_TAG. They are just sla-violation, nth-occurance and
     * minute-frequency.
     */
    public static final String SNAPSHOT_POLICY_SLA_VIOLATION_TAG = "sla-violation";
    public static final String SNAPSHOT_POLICY_NTH_OCCURANCE_TAG = "nth-occurance";
    public static final String SNAPSHOT_POLICY_MINUTE_FREQUENCY_TAG = "minute-frequency";
    public static final String SNAPSHOT_COLLECTION_POLICY_TAG = "snapshot-collection-policy";
    /**
     * ENABLED_TAG and JMX_ENABLED_TAG hold this same enabled text, so three identifiers name one
     * string.
     */
    public static final String ENABLED_ATTR = "enabled";
    public static final String ALWAYS_ENABLED_ATTR = "always-enabled";
    public static final String IS_DEFAULT_TAG = "is-default";
    public static final String GROUP_MEMBERS_TAG = "members";
    /**
     * Event names come in five forms: the list event-types, the item event-type,
     * event-type-wrapper, and a separate list and item for subtypes.
     */
    public static final String EVENT_TYPES_TAG = "event-types";
    public static final String EVENT_TYPE_WRAPPER_TAG = "event-type-wrapper";
    public static final String EVENT_SUBTYPES_TAG = "event-subtypes";
    public static final String EVENT_SUBTYPE_TAG = "event-subtype";
    public static final String EVENT_TYPE_TAG = "event-type";
    public static final String ACTION_IMPL_CLASS_ATTR = "impl-class-name";
    public static final String ACTION_PRIORITY_ATTR = "priority";
    public static final String EMAIL_ACTION_TO_ADDRESS_TAG = "to-address";
    public static final String EMAIL_ACTION_SUBJECT_TAG = "subject";

    public static final String SMS_ACTION_TO_NUMBER_TAG = "to-number";
    /**
     * This holds the same subject text as EMAIL_ACTION_SUBJECT_TAG. The two are equal under == as
     * well as equals, because Java interns string constants. Only the identifier tells the email
     * and SMS uses apart.
     */
    public static final String SMS_ACTION_SUBJECT_TAG = "subject";
    public static final String CUSTOM_ACTION_CUSTOM_TYPE_TAG = "custom-type";
    public static final String CUSTOM_ACTION_TAG_TAG = "tag";
    public static final String BUSINESS_TRANSACTION_GROUP_TAG = "business-transaction-group";
    public static final String BUSINESS_TRANSACTION_GROUPS_TAG = "business-transaction-groups";

    /**
     * The values are bare short words with no sla- or threshold- prefix: epm, art, warning,
     * critical. They match only by exact equality.
     */
    public static final String EPM_SLA_THRESHOLD_TAG = "epm";
    public static final String ART_SLA_THRESHOLD_TAG = "art";
    public static final String WARNING_THRESHOLD_TAG = "warning";
    public static final String CRITICAL_THRESHOLD_TAG = "critical";

    public static final String BUSINESS_TRANSACTION_TAG = "business-transaction";
    public static final String SLA_TAG = "sla";
    public static final String BUSINESS_TRANSACTION_NAME_TAG = "business-transaction-name";
    public static final String BUSINESS_TRANSACTIONS_TAG = "business-transactions";

    public static final String DISCOVERY_CONFIG_ENABLED_TAG = "discovery-config-enabled";
    /**
     * Its value equals CONFIGURATION_TAG, so a switch on a name string cannot list both as case
     * labels. The compiler rejects duplicate case constants.
     */
    public static final String TRANSACTION_CONFIGURATION_TAG = "configuration";
    public static final String TRANSACTION_CONFIGURATIONS_TAG = "transaction-configurations";
    public static final String CUSTOM_BUSINESS_TRANSACTION_NAME_TAG = "custom-business-transaction-name";
    public static final String MATCH_RULE_TAG = "match-rule";
    /**
     * custom-match-point-definition begins with CMP_TAG's text, custom-match-point. Only exact
     * equality distinguishes the two.
     */
    public static final String CUSTOM_MATCH_POINT_DEFINITION_TAG = "custom-match-point-definition";
    public static final String CUSTOM_MATCH_POINT_DEFINITIONS_TAG = "custom-match-point-definitions";
    /**
     * The entry and backend match point names each come as an item and a list, the list adding a
     * final s.
     */
    public static final String ENTRY_MATCH_POINT_CONFIGURATION_TAG = "entry-match-point-configuration";
    public static final String ENTRY_MATCH_POINT_CONFIGURATIONS_TAG = "entry-match-point-configurations";
    public static final String BACKEND_MATCH_POINT_CONFIGURATION_TAG = "backend-match-point-configuration";
    public static final String BACKEND_MATCH_POINT_CONFIGURATIONS_TAG = "backend-match-point-configurations";
    public static final String ENTITY_TAG = "entity";
    public static final String ENTITY_TYPE_TAG = "entity-type";
    public static final String OVERRIDE_TAG = "override";
    public static final String AGENT_CONFIGURATIONS_TAG = "agent-configurations";
    public static final String AGENT_CONFIGURATION_TAG = "agent_configuration";
    /**
     * The value is only scheme, without the naming or type words found in the identifier.
     */
    public static final String NAMING_SCHEME_TYPE_ATTR = "scheme";
    public static final String NAMING_CONFIG_TAG = "naming-config";
    public static final String EXCLUDE_RULES_TAG = "excludes";
    public static final String DISCOVERY_RESOLUTION_ATTR = "discovery-resolution";
    public static final String DISCOVERY_CONFIG_TAG = "discovery-config";
    /**
     * The value enable differs from ENABLED_TAG's enabled by a single letter, so the two are not
     * interchangeable.
     */
    public static final String TRANSACTION_CONFIG_ENABLE_TAG = "enable";
    public static final String TRANSACTION_ENTRY_POINT_TYPE_ATTR = "transaction-entry-point-type";
    public static final String Y_COORDINATE_TAG = "y-coordinate";
    public static final String X_COORDINATE_TAG = "x-coordinate";
    public static final String COMPONENT_VISUALIZATION_TAG = "visualization";
    public static final String APPLICATION_COMPONENTS_TAG = "application-components";
    public static final String ENV_PROPERTIES_TAG = "env-properties";
    public static final String APPLICATION_TAG = "application";
    public static final String APPLICATION_COMPONENT_TAG = "application-component";
    /**
     * This identifier lacks a _TAG suffix, as do many constants further down. Identifiers without
     * _TAG or _ATTR still hold names of the same kind.
     */
    public static final String APPLICATION_COMPONENT_NODES = "application-component-nodes";
    public static final String APPLICATION_COMPONENT_NODE_TAG = "application-component-node";
    public static final String NODES_TAG = "nodes";
    /**
     * jmx-instance-name is a separate string from JMX_INSTANCENAME_TAG's instance-name further
     * down.
     */
    public static final String JMX_INSTANCE_NAMES_TAG = "jmx-instance-names";
    public static final String JMX_INSTANCE_NAME_TAG = "jmx-instance-name";
    public static final String COMPONENTS_TAG = "components";
    public static final String MACHINE_DESCRIPTOR_PROPERTIES_TAG = "machine-descriptor-properties";
    public static final String TEMPLATE_TAG = "template";
    public static final String DYNAMIC_SCALING_ENABLED_TAG = "dynamic-scaling-enabled";
    public static final String TASK_TAG = "task";
    public static final String NO_OF_MACHINES_TAG = "no-of-machines";
    public static final String IS_ALL_TAG = "is-all";
    public static final String MACHINE_NAME_TAG = "machine-name";
    public static final String TIMEOUT_TAG = "timeout";

    public static final String NODE_UNIQUE_LOCAL_ID_TAG = "node-unique-local-id";
    public static final String COMPUTE_CENTER_TYPE_TAG = "compute-center-type";
    /**
     * CONNECTOR_IMPL_CLASSNAME_TAG holds this same connector-impl-class-name text, so either
     * identifier yields the same string.
     */
    public static final String CONNECTOR_IMPL_CLASS_NAME_TAG = "connector-impl-class-name";
    public static final String MACHINE_DESCRIPTOR_DEFINITIONS_TAG = "machine-descriptor-definitions";
    /**
     * The four machine flags share the form machine-, an action, then -disabled.
     */
    public static final String MACHINE_CREATE_DISABLED_TAG = "machine-create-disabled";
    public static final String MACHINE_TERMINATE_DISABLED_TAG = "machine-terminate-disabled";
    public static final String MACHINE_RESTART_DISABLED_TAG = "machine-restart-disabled";
    public static final String MACHINE_IMAGE_SAVE_DISABLED_TAG = "machine-image-save-disabled";
    public static final String IMAGE_TAG = "image";

    public static final String OS_TYPE_TAG = "os-type";
    public static final String COMPONENT_TYPE_TAG = "component-type";
    public static final String NODE_TYPES_TAG = "node-types";
    public static final String NODE_TYPE_TAG = "node-type";
    public static final String IMAGE_REPOSITORY_TAG = "image-repository";
    public static final String IMAGE_REPOSITORY_TYPE_TAG = "image-repository-type";

    public static final String CONNECTOR_IMPL_CLASSNAME_TAG = "connector-impl-class-name";
    /**
     * The value adds property to the identifier's words: image-creation-property-definitions.
     */
    public static final String IMAGE_CREATION_DEFINITIONS_TAG = "image-creation-property-definitions";

    public static final String IMAGE_TYPE_TAG = "image-type";
    /**
     * The value spells out supported-compute-center-types in full. COMPUTE_CENTER_TYPE_TAG's
     * compute-center-type is a different, singular string.
     */
    public static final String SUPPORTED_CC_TYPES_TAG = "supported-compute-center-types";
    public static final String COMPUTE_CENTER_TAG = "compute-center";

    public static final String METRIC_BASELINE_TAG = "metric-baseline";
    public static final String HEALTH_RULES_TAG = "health-rules";
    public static final String HEALTH_RULE_TAG = "health-rule";
    /**
     * DURATION_MIN_TAG and WAIT_TIME_MIN_TAG carry -min in their values, unlike
     * SLA_VIOLATION_DURATION_ATTR's duration.
     */
    public static final String DURATION_MIN_TAG = "duration-min";
    public static final String SCHEDULE_TAG = "schedule";
    public static final String WAIT_TIME_MIN_TAG = "wait-time-min";
    public static final String CONDITION_OPERATOR = "operator";
    public static final String REGEX_GROUPS_TAG = "regex-groups";
    public static final String BUSINESS_TRANSACTION_CONFIG_TAG = "business-transaction-config";
    public static final String BACKGROUND_BUSINESS_TRANSACTION_CONFIG_TAG = "background-business-transaction-config";
    public static final String AUTOMATIC_COLLECTION_ENABLED_TAG = "automatic-collection-enabled";
    /**
     * Both percentage threshold names begin with automatic-, as does
     * AUTOMATIC_COLLECTION_ENABLED_TAG. AUTOMATIC further down is that bare word.
     */
    public static final String AUTOMATIC_SLOW_VOLUME_PERCENTAGE_THRESHOLD_TAG = "automatic-slow-volume-percentage-threshold";
    public static final String AUTOMATIC_ERROR_VOLUME_PERCENTAGE_THRESHOLD_TAG = "automatic-error-volume-percentage-threshold";
    public static final String STATIC_THRESHOLD_IN_MILLIS_TAG = "static-threshold-in-millis";
    public static final String STANDARD_DEVIATION_THRESHOLD_TAG = "standard-deviation-threshold";
    public static final String EVALUATION_MINS_TAG = "evaluation-mins";
    public static final String PERCENTAGE_THRESHOLD_TAG = "percentage-threshold";
    public static final String EVALUATION_TYPE_TAG = "evaluation-type";
    /**
     * The two starting-node names share both the starting-node- start and the -slow-threshold end.
     * Only exact equality separates them.
     */
    public static final String STARTING_NODE_EXTREMELY_SLOW_THRESHOLD_TAG = "starting-node-extremely-slow-threshold";
    public static final String EXIT_CALL_SLOW_THRESHOLD_TAG = "exit-call-slow-threshold";
    public static final String CONTINUING_SEGMENT_SLOW_THRESHOLD_TAG = "continuing-segment-slow-threshold";
    public static final String STARTING_NODE_SLOW_THRESHOLD_TAG = "starting-node-slow-threshold";
    public static final String BT_REQUEST_THRESHOLDS_TAG = "bt-request-thresholds";

    public static final String MATCH_CONDITION_TAG = "match-condition";
    public static final String TRANSFORMER_VALUE_TAG = "transformer-value";
    public static final String STATIC_FIELD_NAME_TAG = "static-field-name";

    /**
     * TRANSFORMER_TYPE_TAG and TRANSFORMER_VALUE_TAG share the transformer- start and differ only
     * in the last word.
     */
    public static final String TRANSFORMER_TYPE_TAG = "transformer-type";
    public static final String STATIC_FIELD_DEFINITION_TAG = "static-field-definition";
    public static final String TRACK_INSTANCE_COUNT_TAG = "track-instance-count";
    public static final String POJO_OBJECT_TYPE_TAG = "pojo-object-type";
    public static final String POJO_OBJECT_CONFIGURATION_TAG = "pojo-object-configuration";
    public static final String GATHERER_TYPE_TAG = "gatherer-type";
    public static final String APPLY_TO_ALL_BTS_TAG = "apply-to-all-bts";
    public static final String INSTRUMENTATION_POINT_TAG = "instrumentation-point";
    /**
     * UPLOAD_FILE_ATTR and READ_FROM_FILE_ATTR are attribute names set among element names.
     * STRING_VALUE_PROPERTY_TAG and FILE_VALUE_PROPERTY_TAG below hold string-value and
     * file-value.
     */
    public static final String UPLOAD_FILE_ATTR = "upload-file";
    public static final String PROPERTY_TAG = "property";
    public static final String READ_FROM_FILE_ATTR = "read-from-file";
    public static final String STRING_VALUE_PROPERTY_TAG = "string-value";
    public static final String FILE_VALUE_PROPERTY_TAG = "file-value";
    /**
     * These two lack any suffix but hold hyphenated names like the rest.
     */
    public static final String MAX_ATTEMPTS_FOR_OUTLIERS = "max-attempts-for-outliers";
    public static final String COLLECT_OUTLIERS_ONLY = "collect-outliers-only";

    public static final String INFO_POINT_METRIC_DEFINITION_TAG = "info-point-metric-definition";

    public static final String ROLLUP_TYPE_TAG = "rollup-type";

    public static final String UBER_INFOPOINT_TAG = "uber-infopoint";

    /**
     * Unlike the affected- criteria names, these three values start with the area word and have no
     * affected- prefix.
     */
    public static final String NODE_MATCH_CRITERIA = "node-match-criteria";
    public static final String JMX_MATCH_CRITERIA = "jmx-match-criteria";
    public static final String NODE_META_INFO_MATCH_CRITERIA = "node-meta-info-match-criteria";


    /**
     * The value is abbreviated to vm-sys-properties and is not the identifier in lowercase.
     */
    public static final String VM_SYSTEM_PROPERTIES = "vm-sys-properties";
    public static final String OBJECT_STATE_GETTER_METHODS = "object-state-getter-methods";
    public static final String POSITION_TAG = "position";

    public static final String TASKS_TAG = "tasks";
    public static final String METHOD_PARAMETER_TRANSFORMER_TAG = "method-parameter-transformer";
    public static final String USE_STRING_TAG = "use-string";
    public static final String BACKGROUND_TAG = "background";



    /**
     * The mobile, web and iot flags put the area first, as in mobile-enabled. ENABLED_FOR_APM_ATTR
     * uses the reverse form, enabled-for-apm.
     */
    public static final String ENABLED_TAG = "enabled";
    public static final String AGENTLESS_TAG = "agentless";
    public static final String MOBILE_ENABLED_TAG = "mobile-enabled";
    public static final String WEB_ENABLED_TAG = "web-enabled";
    public static final String IOT_ENABLED_TAG = "iot-enabled";
    public static final String MANUAL_TAG = "manual";
    public static final String BT_SLA_VIOLATION_MULTIPLIER_TAG = "bt-sla-violation-multiplier";
    public static final String ABSOLUTE_TIME_IN_SECS_TAG = "absolute-time-in-secs";
    /**
     * The value is just absolute, separate from ABSOLUTE_TIME_IN_SECS_TAG's absolute-time-in-secs.
     */
    public static final String STALL_ABSOLUTE = "absolute";
    public static final String STALL_CONFIGURATION_TAG = "stall-configuration";
    /**
     * percentile-config, percentile-values and percentile-value share the percentile- start. The
     * last two form a plural and singular pair.
     */
    public static final String PERCENTILE_CONFIG_TAG = "percentile-config";
    public static final String PERCENTILE_VALUES = "percentile-values";
    public static final String PERCENTILE_VALUE = "percentile-value";





    /**
     * Most JMX values here are generic words with no jmx prefix, such as server, metric and
     * category. Only the identifier ties them to JMX.
     */
    public static final String JMX_CONFIGURATION_TAG = "jmx-configuration";
    public static final String JMX_SERVER_TAG = "server";
    public static final String JMX_METRIC_TAG = "metric";
    public static final String JMX_PATTERN_TAG = "mbean-name-pattern";
    public static final String JMX_CATEGORY_TAG = "category";
    public static final String JMX_MAPPINGS_TAG = "attribute-counter-mappings";
    public static final String JMX_MAPPING_TAG = "attribute-counter-mapping";
    public static final String JMX_ATTRNAME_TAG = "attribute-name";
    public static final String JMX_COUNTERNAME_TAG = "counter-name";
    public static final String JMX_COUNTERTYPE_TAG = "counter-type";
    public static final String JMX_TIMEROLLUPTYPE_TAG = "time-rollup-type";
    public static final String JMX_CLUSTERROLLUPTYPE_TAG = "cluster-rollup-type";
    /**
     * metric-path is a prefix of JMX_METRIC_PATH_PREFIX's metric-path-prefix.
     */
    public static final String JMX_METRICPATH_TAG = "metric-path";
    public static final String JMX_INSTANCENAME_TAG = "instance-name";
    public static final String JMX_COLLECTIONNAME_TAG = "name";
    public static final String JMX_COLLECTIONDESCRIPTION_TAG = "description";
    public static final String JMX_ENABLED_TAG = "enabled";

    public static final String JMX_INSTANCE_IDENTIFIER = "instance-identifier";

    public static final String JMX_QUERY_ATTRIBUTE = "query-attribute";

    public static final String JMX_QUERY_VALUE = "query-value";

    public static final String JMX_BEAN_NAME = "bean-name";
    public static final String JMX_DOMAIN_NAME = "domain-name";
    public static final String JMX_EXCLUDE_TAG = "exclude";
    public static final String JMX_LOGICAL_TAG = "logical-op";
    public static final String JMX_QUERY_EXPRESSION_TYPE = "query-expression-type";
    public static final String JMX_HOLETYPE_TAG = "time-hole-type";
    public static final String JMX_FIELD_NAME = "field-name";

    /**
     * The diagnostic data, backend call info, info point and mobile application names each pair a
     * -list name with an item name.
     */
    public static final String APP_DIAG_DATA_LIST = "application-diagnostic-data-list";
    public static final String APP_DIAG_DATA = "application-diagnostic-data";

    public static final String BACKEND_LIST = "backend-call-info-list";
    public static final String BACKEND_CALL_INFO = "backend-call-info";

    public static final String INFO_POINT_LIST = "info-point-list";
    public static final String INFO_POINT = "info-point";

    public static final String MOBILE_APPLICATION_LIST = "mobile-application-list";
    public static final String MOBILE_APPLICATION = "mobile-application";

    public static final String CMP_TAG = "custom-match-point";
    public static final String CMPS_TAG = "custom-match-points";
    public static final String ENTRY_POINT_TAG = "entry-point";
    public static final String AUTO_DISCOVERY_TAG = "auto-discovery";
    /**
     * auto-discovery-config extends AUTO_DISCOVERY_TAG's auto-discovery, so a startsWith test on
     * the shorter one accepts both.
     */
    public static final String AUTO_DISCOVERY_TOP_TAG = "auto-discovery-config";
    public static final String TRANS_DETECTION_ENABLED_TAG = "transaction-detection-enabled";
    public static final String OVERWRITE = "overwrite";

    public static final String ERRORS_TAG = "errors";
    public static final String ERROR_TAG = "error";

    public static final String DISCOVERED_BT_LIMIT = "discovered-bt-limit";
    public static final String BT_DISCOVERY_LOCKED = "bt-discovery-locked";

    /**
     * The list name ends configurations and the item name configuration, the same trailing-s
     * pattern as elsewhere.
     */
    public static final String ANALYTICS_DYNAMIC_SERVICE_CONFIGS_TAG = "analytics-dynamic-service-configurations";
    public static final String ANALYTICS_DYNAMIC_SERVICE_CONFIG_TAG = "analytics-dynamic-service-configuration";
    public static final String EUM_CONFIGURATION_TAG = "eum-configuration";
    public static final String HEART_BEAT_URL_TAG = "heart-beat-url";
    public static final String EXTERNAL_JS_FETCH_URL_TAG = "external-js-fetch-url";
    /**
     * Each HTTPS variant, here and for the EUM beacon and script URLs, is its plain name with
     * -https appended.
     */
    public static final String EXTERNAL_JS_FETCH_URL_HTTPS_TAG = "external-js-fetch-url-https";

    public static final String HOTSPOTS_ENABLED = "hotspots-enabled";
    public static final String DISABLE_DEFAULT_HTTP_ERROR_CODE_TAG = "disable_default_http_error_code";
    public static final String MIN_DURATION_FOR_DB_CALLS = "min-duration-for-db-calls";
    /**
     * The logging switches all begin with disable-. DISABLE_ATTR holds the bare word disable.
     */
    public static final String DISABLE_LOG4J_LOGGING_TAG = "disable-log4j-logging";
    public static final String DISABLE_SLF4J_LOGGING_TAG = "disable-slf4j-logging";
    public static final String DISABLE_JAVA_LOGGING_TAG = "disable-java-logging";
    public static final String DISABLE_SYSTEM_TRACE_TAG = "disable-system-trace";
    public static final String DISABLE_EVENT_LOG_TAG = "disable-event-log";
    public static final String DISABLE_N_LOG_TAG = "disable-n-log";
    public static final String DISABLE_LOG4NET_LOGGING_TAG = "disable-log4net-logging";
    public static final String DISABLE_ATTR = "disable";
    public static final String DETECT_PHP_ERRORS = "detect-php-errors";
    public static final String DETECT_PYTHON_ERRORS = "detect-python-errors";
    /**
     * The error level names pair with DETECT_PHP_ERRORS and DETECT_PYTHON_ERRORS and differ only
     * in the language word.
     */
    public static final String PHP_ERROR_LEVEL = "php-error-level";
    public static final String PYTHON_ERROR_LEVEL = "python-error-level";
    public static final String IGNORE_LOGGER_NAMES_TAG = "ignore-logger-names";
    public static final String IGNORE_EXCEPTIONS_TAG = "ignore-exceptions";
    public static final String IGNORE_EXCEPTION_MSG_PATTERNS_TAG = "ignore-exception-msg-patterns";
    public static final String ERROR_CONFIGURATION_TAG = "error-configuration";
    public static final String ERROR_REDIRECT_PAGE_TAG = "error-redirect-page";
    public static final String UPPER_BOUND_TAG = "upper-bound";
    public static final String LOWER_BOUND_TAG = "lower-bound";
    public static final String HTTP_ERROR_RETURN_CODE_TAG = "http-error-return-code";
    public static final String CAPTURE_LOGGER_ERROR_AND_FATAL_MESSAGES_TAG = "capture-logger-error-and-fatal-messages";
    public static final String CUSTOM_LOGGER_DEFINITION_TAG = "custom-logger-definition";
    public static final String IGNORE_LOGGER_MSG_PATTERNS_TAG = "ignore-logger-msg-patterns";
    public static final String MAX_FRAMES_IN_ROOT_CAUSE_TAG = "max-frames-in-root-cause";
    public static final String STACK_TRACE_LINE_LIMIT_TAG = "stack-trace-line-limit";
    public static final String MARK_TRANSACTION_AS_ERROR_ON_ERROR_MESSAGE_LOG_TAG = "mark-transaction-as-error-on-error-message-log-tag";
    public static final String METHOD_PARAM_EXCEPTION_INDEX_TAG = "method-param-exception-index";
    public static final String AUTOMATIC = "automatic";
    public static final String FRAMEWORKS_TO_ENABLE_ATTRIBUTE_INJECTION = "frameworks-to-enable-attribute-injection";
    /**
     * Parser and injection rules each pair a plural list name with a singular item name, both
     * starting eum-.
     */
    public static final String EUM_PARSER_RULES = "eum-parser-rules";
    public static final String EUM_PARSER_RULE = "eum-parser-rule";
    public static final String EUM_INJECTION_RULES = "eum-injection-rules";
    public static final String EUM_INJECTION_RULE = "eum-injection-rule";
    /**
     * The include and exclude rule names carry no eum- prefix in their values despite the EUM_
     * identifiers.
     */
    public static final String EUM_INCLUDE_RULES = "include-rules";
    public static final String EUM_EXCLUDE_RULES = "exclude-rules";
    public static final String EUM_CLOUD_APPLICATION_KEY = "eum-cloud-application-key";
    public static final String EUM_BEACON_URL = "eum-beacon-url";
    public static final String EUM_BEACON_URL_HTTPS = "eum-beacon-url-https";
    public static final String EUM_JS_URL = "eum-js-url";
    public static final String EUM_JS_URL_HTTPS = "eum-js-url-https";
    /**
     * eum-target-tiers and eum-target-tier form another list and item pair.
     */
    public static final String EUM_TARGET_TIERS = "eum-target-tiers";
    public static final String EUM_TARGET_TIER = "eum-target-tier";
    public static final String HEADER_PREFIX = "header-prefix";

    public static final String INSTRUMENTATION_METHOD = "instrumentation-method";
    public static final String INJECT_HEADER = "inject-header";

    public static final String TARGETS_ALL_BTS_TAG = "targets-all-bts";

    /**
     * The write-method names share the write-method- start. The invoke names share invoke- and end
     * in method-name and class-name.
     */
    public static final String WRITE_METHOD_PARAMS = "write-method-params";
    public static final String WRITE_METHOD_NAME = "write-method-name";
    public static final String PARAM_INDEXES = "param-indexes";
    public static final String INVOKE_METHOD_NAME = "invoke-method-name";
    public static final String INVOKE_CLASS_NAME = "invoke-class-name";

    public static final String EXECUTE_ON_METHOD_BEGIN = "execute-on-method-begin";

    /**
     * The value is method-definition. POJO_METHOD_DEFINITION_TAG's pojo-method-definition ends
     * with this same text.
     */
    public static final String METHOD_DEFINITION = "method-definition";
    public static final String OUTPUT_STREAM_METHOD_NAME = "output-stream-method-name";
    public static final String OUTPUT_STREAM_POINTER = "output-stream-pointer";

    public static final String ASYNC_ACTIVITY_SUPPORTED_TAG = "async-activity-supported";
    public static final String EUM_CLOUD_CONFIG = "eum-cloud-config";
    /**
     * The exclude and page config values carry no eum- prefix, although EUM_CLOUD_CONFIG's value
     * does.
     */
    public static final String EUM_CLOUD_EXCLUDE_CONFIG = "exclude-config";
    public static final String EUM_CLOUD_PAGE_CONFIG = "page-config";
    /**
     * page-config-version extends EUM_CLOUD_PAGE_CONFIG's page-config, so only exact equality
     * separates them.
     */
    public static final String EUM_CLOUD_PAGE_CONFIG_VERSION = "page-config-version";
    public static final String EUM_MOBILE_CLOUD_PAGE_CONFIG = "mobile-page-config";
    public static final String EUM_IOT_PAGE_CONFIG = "iot-page-config";
    public static final String EUM_MOBILE_AGENT_CONFIG = "eum-mobile-agent-config";
    public static final String EUM_MOBILE_CLOUD_PAGE_CONFIG_VERSION = "mobile-page-config-version";
    public static final String EUM_IOT_PAGE_CONFIG_VERSION = "mobile-page-config-version";

    /**
     * target-bts and target-bt form a list and item pair differing by the final s.
     */
    public static final String TARGET_BTS = "target-bts";
    public static final String TARGET_BT = "target-bt";

    /**
     * The three MDS root names all start with mds- and end with -data.
     */
    public static final String MDS_DATA_ROOT = "mds-data";
    public static final String MDS_CONFIG_DATA_ROOT = "mds-config-data";
    public static final String MDS_BACKEND_CONFIG_DATA_ROOT = "mds-backend-config-data";


    /**
     * The database server names follow the affected- criteria pattern, with a -list name and an
     * item name for ids.
     */
    public static final String AFFECTED_DB_SERVER_MATCH_CRITERIA = "affected-db-server-match-criteria";
    public static final String DB_SERVER_ID_LIST = "db-server-id-list";
    public static final String DB_SERVER_ID = "db-server-id";
    public  static final String DB_SERVER_TYPE = "db-server-type";

    /**
     * The SIM names mirror the database server group: an affected- criteria name plus an id list
     * and item.
     */
    public static final String AFFECTED_SIM_MATCH_CRITERIA = "affected-sim-match-criteria";
    public static final String SIM_MACHINE_ID_LIST = "sim-machine-id-list";
    public static final String SIM_MACHINE_ID = "sim-machine-id";
}
