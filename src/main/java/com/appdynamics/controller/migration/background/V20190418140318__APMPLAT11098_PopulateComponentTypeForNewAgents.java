/*
 * Adds component_type rows for agent, FaaS, server, database, cache, middleware, load-balancer,
 * gateway, host, SAP and IBM mainframe kinds, each keyed by a product type, platform and/or
 * language. prepare runs one SELECT per expected row and reports whether any is missing.
 * migrateNext then runs one INSERT IGNORE per expected row. Each new row takes its id from the
 * component_type row of the sequence table, and that counter is bumped after every insert that
 * adds a row. The static name arrays and value arrays are read in pairs by index, so their order
 * is what ties each row's name to its platform or language.
 */
package com.appdynamics.controller.migration.background;

import com.appdynamics.controller.migration.IncrementalJdbcMigration;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * Holds no instance state: every method works only on the passed Connection and the static
 * constants, so prepare and migrateNext can run on different connections and agree on what they
 * look for.
 */
public class V20190418140318__APMPLAT11098_PopulateComponentTypeForNewAgents implements IncrementalJdbcMigration {

    /**
     * Returned unchanged by getDescription.
     */
    private static final String DESCRIPTION = "Populate Component Type table with entries for future agents based on" +
            " existing agent types";
    /**
     * Joins the segments of every generated component name, so a name reads product type, then
     * platform, then language, for example "faas_aws-lambda_golang".
     */
    private static final String UNDERSCORE = "_";
    /**
     * Evaluates to "faas_aws-lambda_"; each AWS_LAMBDA_NAMES entry appends one language to it.
     */
    private static final String AWS_LAMBDA_NAME_PREFIX = "faas".concat(UNDERSCORE).concat("aws-lambda")
            .concat(UNDERSCORE);
    /**
     * Evaluates to "faas_azure-functions_", the head of every AZURE_FUNCTIONS_LANGUAGE_NAMES
     * entry.
     */
    private static final String AZURE_FUNCTIONS_NAME_PREFIX = "faas".concat(UNDERSCORE).concat("azure-functions")
            .concat(UNDERSCORE);
    /**
     * Evaluates to "faas_gcp-functions_", the head of every GCP_FUNCTIONS_NAMES entry.
     */
    private static final String GCP_FUNCTIONS_NAME_PREFIX = "faas".concat(UNDERSCORE).concat("gcp-functions")
            .concat(UNDERSCORE);
    /**
     * "appserver_", the head of the C-based and scala names; the generic appserver name below is
     * built separately without a trailing underscore.
     */
    private static final String APPSERVER_NAME_PREFIX = "appserver".concat(UNDERSCORE);
    /**
     * "generic_"; the two generic .NET names concatenate it twice.
     */
    private static final String GENERIC_NAME_PREFIX = "generic".concat(UNDERSCORE);
    //Generic name that would go for .net and .net-core
    private static final String GENERIC_DOT_NET_NAME = GENERIC_NAME_PREFIX.concat(GENERIC_NAME_PREFIX)
            .concat(".net");
    /**
     * Applying the prefix twice gives "generic_generic_.net-core", in the same form as
     * GENERIC_DOT_NET_NAME, which gives "generic_generic_.net".
     */
    private static final String GENERIC_DOT_NET_CORE_NAME = GENERIC_NAME_PREFIX.concat(GENERIC_NAME_PREFIX)
            .concat(".net-core");
    /**
     * Evaluates to "appserver_scala_scala", where platform and language are both scala.
     */
    private static final String APPSERVER_SCALA_NAME = APPSERVER_NAME_PREFIX.concat("scala").concat(UNDERSCORE)
            .concat("scala");
    /**
     * The prefix builders below all end in an underscore so that appending a platform gives names
     * like "webserver_iis" or "database_mysql".
     */
    private static final String WEB_SERVER_NAME_PREFIX = "webserver".concat(UNDERSCORE);
    private static final String DATABASE_NAME_PREFIX = "database".concat(UNDERSCORE);
    private static final String CACHE_NAME_PREFIX = "cache".concat(UNDERSCORE);
    private static final String MESSAGE_MIDDLEWARE_NAME_PREFIX = "message-middleware".concat(UNDERSCORE);
    private static final String LOAD_BALANCER_NAME_PREFIX = "load-balancer".concat(UNDERSCORE);
    private static final String GATEWAY_NAME_PREFIX = "gateway".concat(UNDERSCORE);
    /**
     * No trailing underscore: the full name is "appserver_generic", inserted with platform
     * "generic".
     */
    private static final String GENERIC_APPLICATION_SERVER = "appserver".concat(UNDERSCORE).concat("generic");
    /**
     * Full name "webserver_generic", inserted with platform "generic" and no agent type.
     */
    private static final String GENERIC_WEB_SERVER = "webserver".concat(UNDERSCORE).concat("generic");
    private static final String HOST_NAME_PREFIX = "host".concat(UNDERSCORE);

    private static final String NODEJS_APP_AGENT = "NODEJS_APP_AGENT";
    private static final String DOT_NET_APP_AGENT = "DOT_NET_APP_AGENT";

    private static final String NATIVE_SDK = "NATIVE_SDK";
    private static final String APP_AGENT = "APP_AGENT";

    /**
     * Bound as the language column by INSERT_AWS_PLATFORM and by the AWS Lambda selector in
     * prepare.
     */
    private static final String[] AWS_LAMBDA_LANGUAGES = {"golang", "python", "ruby", "csharp"};
    /**
     * Parallel to AWS_LAMBDA_LANGUAGES: entry i is the name for language i, so reordering one
     * array without the other would pair names with the wrong language.
     */
    private static final String[] AWS_LAMBDA_NAMES = new String[]{AWS_LAMBDA_NAME_PREFIX.concat("golang"),
            AWS_LAMBDA_NAME_PREFIX.concat("python"), AWS_LAMBDA_NAME_PREFIX.concat("ruby"),
            AWS_LAMBDA_NAME_PREFIX.concat("csharp")};

    /**
     * Azure Functions languages; the inserted rows carry agent type DOT_NET_APP_AGENT for all
     * five, including java and python.
     */
    private static final String[] AZURE_FUNCTIONS_LANGUAGES = {".net", ".net-core", "java", "node.js", "python"};
    /**
     * Index-aligned with AZURE_FUNCTIONS_LANGUAGES, for example entry 3 is
     * "faas_azure-functions_node.js".
     */
    private static final String[] AZURE_FUNCTIONS_LANGUAGE_NAMES = new String[]{
            AZURE_FUNCTIONS_NAME_PREFIX.concat(".net"),
            AZURE_FUNCTIONS_NAME_PREFIX.concat(".net-core"),
            AZURE_FUNCTIONS_NAME_PREFIX.concat("java"),
            AZURE_FUNCTIONS_NAME_PREFIX.concat("node.js"),
            AZURE_FUNCTIONS_NAME_PREFIX.concat("python")
    };

    /**
     * GCP Functions languages; index-aligned with GCP_FUNCTIONS_NAMES, and inserted with agent
     * type NODEJS_APP_AGENT.
     */
    private static final String[] GCP_FUNCTIONS_LANGUAGES = {"node.js", "golang", "python"};
    private static final String[] GCP_FUNCTIONS_NAMES = new String[]{GCP_FUNCTIONS_NAME_PREFIX.concat("node.js"),
            GCP_FUNCTIONS_NAME_PREFIX.concat("golang"), GCP_FUNCTIONS_NAME_PREFIX.concat("python")};

    /**
     * Read by prepare as the platform of each C-based check; it holds the same seven values, in
     * the same order, as C_BASED_LANGUAGES.
     */
    private static final String[] C_BASED_PLATFORMS = {"ruby", "elixir", "erlang", "rust", "swift", "perl", "lua"};
    /**
     * migrateNext passes this array as both platform and language, so each row has platform equal
     * to language, such as platform "rust" and language "rust".
     */
    private static final String[] C_BASED_LANGUAGES = {"ruby", "elixir", "erlang", "rust", "swift", "perl", "lua"};
    /**
     * Index-aligned with the two arrays above, each name being "appserver_<x>_<x>", for example
     * "appserver_lua_lua".
     */
    private static final String[] C_BASED_NAMES = new String[]{
            APPSERVER_NAME_PREFIX.concat("ruby").concat(UNDERSCORE).concat("ruby"),
            APPSERVER_NAME_PREFIX.concat("elixir").concat(UNDERSCORE).concat("elixir"),
            APPSERVER_NAME_PREFIX.concat("erlang").concat(UNDERSCORE).concat("erlang"),
            APPSERVER_NAME_PREFIX.concat("rust").concat(UNDERSCORE).concat("rust"),
            APPSERVER_NAME_PREFIX.concat("swift").concat(UNDERSCORE).concat("swift"),
            APPSERVER_NAME_PREFIX.concat("perl").concat(UNDERSCORE).concat("perl"),
            APPSERVER_NAME_PREFIX.concat("lua").concat(UNDERSCORE).concat("lua")
    };

    /**
     * Web servers that get a NATIVE_SDK agent row; the generic web server is added separately
     * without an agent type.
     */
    private static final String[] WEB_SERVER_PLATFORMS = {"iis", "nginx"};
    /**
     * Index-aligned with WEB_SERVER_PLATFORMS: "webserver_iis" and "webserver_nginx".
     */
    private static final String[] WEB_SERVER_PLATFORM_NAMES = new String[]{WEB_SERVER_NAME_PREFIX.concat("iis"),
            WEB_SERVER_NAME_PREFIX.concat("nginx")};

    /**
     * Fourteen database platforms, each checked and inserted with product type database and no
     * agent type or language.
     */
    private static final String[] DATABASE_PLATFORMS = {"mysql", "microsoft-sql", "oracle", "postgresql",
            "generic-sql", "aws-sql", "azure-sql", "gcp-sql", "mongodb", "cassandra", "generic-nosql",
            "aws-nosql", "azure-nosql", "gcp-nosql"};
    /**
     * Must keep the same length and order as DATABASE_PLATFORMS; the insert loop runs over the
     * platform array's length and indexes this one with the same i.
     */
    private static final String[] DATABASE_PLATFORM_NAMES = new String[]{DATABASE_NAME_PREFIX.concat("mysql"),
            DATABASE_NAME_PREFIX.concat("microsoft-sql"), DATABASE_NAME_PREFIX.concat("oracle"),
            DATABASE_NAME_PREFIX.concat("postgresql"), DATABASE_NAME_PREFIX.concat("generic-sql"),
            DATABASE_NAME_PREFIX.concat("aws-sql"), DATABASE_NAME_PREFIX.concat("azure-sql"),
            DATABASE_NAME_PREFIX.concat("gcp-sql"), DATABASE_NAME_PREFIX.concat("mongodb"),
            DATABASE_NAME_PREFIX.concat("cassandra"), DATABASE_NAME_PREFIX.concat("generic-nosql"),
            DATABASE_NAME_PREFIX.concat("aws-nosql"), DATABASE_NAME_PREFIX.concat("azure-nosql"),
            DATABASE_NAME_PREFIX.concat("gcp-nosql")};

    /**
     * Cache platforms; "redis" here and in MESSAGE_MIDDLEWARE_PLATFORMS yields two distinct rows
     * because the product type differs.
     */
    private static final String[] CACHE_PLATFORMS = {"redis", "memcached", "ncache", "aws-cache", "azure-cache",
            "gcp-cache", "generic-cache"};
    /**
     * Index-aligned with CACHE_PLATFORMS, giving names such as "cache_redis".
     */
    private static final String[] CACHE_PLATFORM_NAMES = new String[]{CACHE_NAME_PREFIX.concat("redis"),
            CACHE_NAME_PREFIX.concat("memcached"), CACHE_NAME_PREFIX.concat("ncache"),
            CACHE_NAME_PREFIX.concat("aws-cache"), CACHE_NAME_PREFIX.concat("azure-cache"),
            CACHE_NAME_PREFIX.concat("gcp-cache"), CACHE_NAME_PREFIX.concat("generic-cache")};

    /**
     * Message middleware platforms; each pairs with the same index in
     * MESSAGE_MIDDLEWARE_PLATFORM_NAMES.
     */
    private static final String[] MESSAGE_MIDDLEWARE_PLATFORMS = {"kafka", "activemq", "rabbitmq", "redis", "ibm-integration-bus",
            "aws-queue", "azure-queue", "gcp-queue", "generic-queue"};
    /**
     * Names such as "message-middleware_kafka" and "message-middleware_redis"; the latter differs
     * from the cache name "cache_redis".
     */
    private static final String[] MESSAGE_MIDDLEWARE_PLATFORM_NAMES = new String[]{
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("kafka"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("activemq"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("rabbitmq"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("redis"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("ibm-integration-bus"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("aws-queue"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("azure-queue"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("gcp-queue"),
            MESSAGE_MIDDLEWARE_NAME_PREFIX.concat("generic-queue")};

    /**
     * Load balancer platforms, inserted with product type load-balancer and no agent type.
     */
    private static final String[] LOAD_BALANCER_PLATFORMS = { "aws" , "azure", "gcp", "generic" };
    /**
     * Index-aligned with LOAD_BALANCER_PLATFORMS: "load-balancer_aws" through
     * "load-balancer_generic".
     */
    private static final String[] LOAD_BALANCER_PLATFORM_NAMES = new String[] {
            LOAD_BALANCER_NAME_PREFIX.concat("aws"),
            LOAD_BALANCER_NAME_PREFIX.concat("azure"),
            LOAD_BALANCER_NAME_PREFIX.concat("gcp"),
            LOAD_BALANCER_NAME_PREFIX.concat("generic")
    };

    /**
     * API gateway platforms; index-aligned with GATEWAY_PLATFORM_NAMES.
     */
    private static final String[] GATEWAY_PLATFORMS = { "aws-api", "azure-api", "gcp-api", "generic-api" };
    private static final String[] GATEWAY_PLATFORM_NAMES = new String[] {
            GATEWAY_NAME_PREFIX.concat("aws-api"),
            GATEWAY_NAME_PREFIX.concat("azure-api"),
            GATEWAY_NAME_PREFIX.concat("gcp-api"),
            GATEWAY_NAME_PREFIX.concat("generic-api")
    };

    /**
     * Host kinds stored in the platform column with product type host.
     */
    private static final String[] HOST_PLATFORMS = {"physical", "generic-vm", "container",
    "kubernetes-node", "kubernetes-cluster"};
    /**
     * Five entries index-aligned with HOST_PLATFORMS; the trailing comma is legal in a Java array
     * initializer and adds no element.
     */
    private static final String[] HOST_PLATFORM_NAMES = new String[] {
            HOST_NAME_PREFIX.concat("physical"),
            HOST_NAME_PREFIX.concat("generic-vm"),
            HOST_NAME_PREFIX.concat("container"),
            HOST_NAME_PREFIX.concat("kubernetes-node"),
            HOST_NAME_PREFIX.concat("kubernetes-cluster"),
    };

    private static final String SELECT_FAAS_PRODUCT_TYPE_AND_LANGUAGE_AND_PLATFORM = "SELECT * from " +
            "component_type WHERE product_type = 'faas' AND language = ? AND platform = '";

    private static final String SELECT_PLATFORM_AND_PRODUCT_TYPE = "SELECT * from component_type WHERE" +
            " platform = ? AND product_type = '";

    private static final String SELECT_PRODUCT_TYPE = "SELECT * from component_type WHERE product_type = " +
            "'";

    private static final String SINGLE_QUOTE = "'";

    /**
     * The single placeholder takes one AWS_LAMBDA_LANGUAGES value; any matching row counts as
     * present.
     */
    private static final String FAAS_PRODUCT_TYPE_AWS_LAMBA_PLATFORM_SELECTOR = "SELECT * from component_type " +
            "WHERE product_type = 'faas' AND language = ? AND platform = 'aws-lambda'";

    /**
     * Looks up a row by language only within faas and azure-functions; agent type is not part of
     * the match.
     */
    private static final String FAAS_PRODUCT_TYPE_AZURE_PLATFORM_SELECTOR = "SELECT * from " +
            "component_type WHERE product_type = 'faas' AND language = ? AND platform = " +
            "'azure-functions'";

    /**
     * Same shape as the Azure selector, for gcp-functions.
     */
    private static final String FAAS_PRODUCT_TYPE_GCP_PLATFORM_SELECTOR = "SELECT * from " +
            "component_type WHERE product_type = 'faas' AND language = ? AND platform = " +
            "'gcp-functions'";

    /**
     * Binds platform first, then language, matching the argument order of
     * getSelectStatementWithPlatformAndLanguage.
     */
    private static final String GENERIC_PRODUCT_TYPE_AND_PLATFORM_AND_LANGUAGE_SELECTOR = "SELECT * from " +
            "component_type WHERE product_type = 'generic' AND platform = ? AND language = ?";

    /**
     * Used both for the C-based platforms and for scala, with platform bound before language.
     */
    private static final String APPSERVER_PRODUCT_TYPE_AND_PLATFORM_AND_LANGUAGE_SELECTOR = "SELECT * from " +
            "component_type WHERE product_type = 'appserver' AND platform = ? AND language = ?";

    /**
     * Matches any appserver row with the given platform, whatever its language or agent type;
     * prepare uses it with "generic".
     */
    private static final String APPSERVER_PRODUCT_TYPE_AND_PLATFORM_SELECTOR = "SELECT * from " +
            "component_type WHERE platform = ? AND product_type = 'appserver'";

    /**
     * Checks web server rows by platform, both for the named web servers and for "generic".
     */
    private static final String WEBSERVER_PRODUCT_TYPE_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'webserver'";

    /**
     * One execution per DATABASE_PLATFORMS value.
     */
    private static final String DATABASE_PRODUCT_TYPE_AND_PLATFORM_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'database'";

    private static final String CACHE_PRODUCT_TYPE_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'cache'";

    private static final String MESSAGE_MIDDLEWARE_PRODUCT_TYPE_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'message-middleware'";

    private static final String LOAD_BALANCER_PRODUCT_TYPE_AND_PLATFORM_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'load-balancer'";

    private static final String GATEWAY_PRODUCT_TYPE_AND_PLATFORM_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'gateway'";

    /**
     * Matches host rows by platform only.
     */
    private static final String HOST_PRODUCT_TYPE_PLATFORM_SELECTOR = "SELECT * from "
            + "component_type WHERE platform = ? AND product_type = 'host'";

    /**
     * Has no placeholder: any row with product type sap counts as present, whatever its name.
     */
    private static final String SAP_PRODUCT_TYPE_SELECTOR = "SELECT * from "
            + "component_type WHERE product_type = 'sap'";

    /**
     * Like the sap selector, existence of any ibm-mainframe row is enough.
     */
    private static final String IBM_MAINFRAME_PRODUCT_TYPE_SELECTOR = "SELECT * from "
            + "component_type WHERE product_type = 'ibm-mainframe'";

    private static final String INSERT_PRODUCT_TYPE_PLATFORM_LANGUAGE = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, '";

    private static final String INSERT_PLATFORM_PRODUCT = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value FROM sequence WHERE seq_name='component_type'), 0, ?," +
            " ?, '";

    private static final String INSERT_AGENT_TYPE_NATIVE_SDK_PRODUCT_TYPE = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type) VALUES ((SELECT seq_value FROM sequence WHERE" +
            " seq_name='component_type'), 0, ?, 'NATIVE_SDK', '";

    private static final String SINGLE_QUOTE_ENDING_BRACE = "')";

    private static final String SINGLE_QUOTE_QUESTION_MARK_ENDING_BRACE = "', ?)";

    private static final String SINGLE_QUOTE_COMMA_SINGLE_QUOTE = "', '";

    private static final String SINGLE_QUOTE_COMMA_QUESTION_MARK_COMMA_QUESTION_MARK_ENDING_BRACE =
            "', ?, ?)";

    /**
     * Placeholders are name then language; the id is the current seq_value of the component_type
     * counter, version starts at 0, and INSERT IGNORE turns a rejected row into a zero update
     * count rather than an exception.
     */
    private static final String INSERT_AWS_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'NODEJS_APP_AGENT', 'faas', "
            + "'aws-lambda', ?)";

    /**
     * Same layout as INSERT_AWS_PLATFORM but with platform azure-functions and agent type
     * DOT_NET_APP_AGENT.
     */
    private static final String INSERT_AZURE_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'DOT_NET_APP_AGENT', 'faas', "
            + "'azure-functions', ?)";

    /**
     * Same layout as the AWS insert, with platform gcp-functions.
     */
    private static final String INSERT_GCP_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'NODEJS_APP_AGENT', 'faas', 'gcp-functions', ?)";

    /**
     * Three placeholders: name, platform, language, which is the order
     * getInsertStatementWithComponentNameAndPlatformAndLanguage binds them in.
     */
    private static final String INSERT_APPSERVER_PRODUCT_TYPE_NATIVE_SDK = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'NATIVE_SDK', 'appserver', ?, ?)";

    /**
     * Inserts the generic .net and .net-core rows, with platform and language taken from the
     * second and third placeholders.
     */
    private static final String INSERT_GENERIC_PRODUCT_TYPE_DOT_NET_APP_AGENT = "INSERT IGNORE INTO " +
            "component_type (id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT " +
            "seq_value FROM sequence WHERE seq_name='component_type'), 0, ?, 'DOT_NET_APP_AGENT'," +
            " 'generic', ?, ?)";

    /**
     * Used only for the scala appserver row, with agent type APP_AGENT rather than NATIVE_SDK.
     */
    private static final String INSERT_APPSERVER_PRODUCT_TYPE_APPAGENT = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type, platform, language) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'APP_AGENT', 'appserver', ?, ?)";

    /**
     * Column order here is name, platform, with product_type fixed, so the second bound value
     * lands in platform; agent_type and language are left out of the insert.
     */
    private static final String INSERT_APPSERVER_PRODUCT_TYPE = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'appserver')";

    /**
     * Two placeholders: name and platform; no language column is written.
     */
    private static final String INSERT_WEBSERVER_PRODUCT_TYPE_NATIVE_SDK = "INSERT IGNORE INTO " +
            "component_type (id, version, name, agent_type, product_type, platform) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, 'NATIVE_SDK', 'webserver', ?)";

    /**
     * Generic web server row with no agent type; second placeholder is the platform.
     */
    private static final String INSERT_WEBSERVER_PRODUCT_TYPE  = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'webserver')";

    /**
     * This and the cache, middleware, load-balancer, gateway and host inserts share one shape:
     * name, then platform, with product type fixed in the text.
     */
    private static final String INSERT_DATABASE_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'database')";

    private static final String INSERT_CACHE_PRODUCT_TYPE = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'cache')";

    private static final String INSERT_MESSAGE_MIDDLEWARE_PRODUCT_TYPE = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'message-middleware')";

    private static final String INSERT_LOAD_BALANCER_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'load-balancer')";

    private static final String INSERT_GATEWAY_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'gateway')";

    private static final String INSERT_HOST_PLATFORM = "INSERT IGNORE INTO component_type " +
            "(id, version, name, platform, product_type) VALUES ((SELECT seq_value " +
            "FROM sequence WHERE seq_name='component_type'), 0, ?, ?, 'host')";

    /**
     * Only the name is bound; migrateNext passes "sap" as that name.
     */
    private static final String INSERT_SAP_PRODUCT_TYPE_NATIVE_SDK = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'NATIVE_SDK', 'sap')";

    /**
     * Only the name is bound; migrateNext passes "ibm-mainframe".
     */
    private static final String INSERT_IBM_MAINFRAME_PRODUCT_TYPE_NATIVE_SDK = "INSERT IGNORE INTO component_type " +
            "(id, version, name, agent_type, product_type) VALUES ((SELECT seq_value FROM" +
            " sequence WHERE seq_name='component_type'), 0, ?, 'NATIVE_SDK', 'ibm-mainframe')";

    /**
     * Run after each insert that actually added a row, so the next insert's id subquery reads a
     * value one higher; a skipped insert leaves the counter unchanged.
     */
    private static final String UPDATE_SEQUENCE_COMPONENT_TYPE = "UPDATE sequence SET seq_value = seq_value + 1 WHERE seq_name = 'component_type'";

    /**
     * Gives the migration framework the text held in DESCRIPTION.
     */
    @Override
    public String getDescription() {
        return DESCRIPTION;
    }

    /**
     * Returns true when at least one expected row is absent. Every check runs a query even after
     * the answer is known, but once doMigration is true the OR short-circuits and next() is no
     * longer called. Only the ResultSet sits in try-with-resources, so each one is closed after
     * its check.
     */
    @Override
    public boolean prepare(Connection connection) throws Exception {
        boolean doMigration = false;
        for (String language : AWS_LAMBDA_LANGUAGES) {
            try (ResultSet resultSet = getSelectStatementWithLanguage(connection,
                    FAAS_PRODUCT_TYPE_AWS_LAMBA_PLATFORM_SELECTOR, language).executeQuery()) {
                // next() returning false means the query matched no row, which marks that entry as
                // missing.
                doMigration = doMigration || !resultSet.next();
            }
        }

        for (String language : AZURE_FUNCTIONS_LANGUAGES) {
            try (ResultSet resultSet = getSelectStatementWithLanguage(connection,
                    FAAS_PRODUCT_TYPE_AZURE_PLATFORM_SELECTOR, language).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        for (String language : GCP_FUNCTIONS_LANGUAGES) {
            try (ResultSet resultSet = getSelectStatementWithLanguage(connection,
                    FAAS_PRODUCT_TYPE_GCP_PLATFORM_SELECTOR, language).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        // Walks the platform and language arrays by one index, so both must have the same length;
        // a shorter language array would throw ArrayIndexOutOfBoundsException.
        for (int i = 0; i < C_BASED_PLATFORMS.length; i++) {
            try (ResultSet resultSet = getSelectStatementWithPlatformAndLanguage(connection,
                    APPSERVER_PRODUCT_TYPE_AND_PLATFORM_AND_LANGUAGE_SELECTOR, C_BASED_PLATFORMS[i], C_BASED_LANGUAGES[i])
                    .executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        // Checks the generic .net row by the pair platform "generic", language ".net"; agent type
        // is not compared.
        try (ResultSet resultSet = getSelectStatementWithPlatformAndLanguage(connection,
                GENERIC_PRODUCT_TYPE_AND_PLATFORM_AND_LANGUAGE_SELECTOR, "generic", ".net").executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }

        try (ResultSet resultSet = getSelectStatementWithPlatformAndLanguage(connection,
                GENERIC_PRODUCT_TYPE_AND_PLATFORM_AND_LANGUAGE_SELECTOR, "generic", ".net-core").executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }

        // Checks the scala appserver row, with "scala" as both platform and language.
        try (ResultSet resultSet = getSelectStatementWithPlatformAndLanguage(connection,
                APPSERVER_PRODUCT_TYPE_AND_PLATFORM_AND_LANGUAGE_SELECTOR, "scala", "scala").executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }

        // Matches any appserver row on platform "generic", which is the row migrateNext inserts as
        // "appserver_generic".
        try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                APPSERVER_PRODUCT_TYPE_AND_PLATFORM_SELECTOR, "generic").executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }

        // The loop variable holds a web server platform value that is bound to the platform
        // placeholder.
        for (String language : WEB_SERVER_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                    WEBSERVER_PRODUCT_TYPE_SELECTOR, language).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        // Checks the generic web server row separately from the named web servers.
        try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                WEBSERVER_PRODUCT_TYPE_SELECTOR, "generic").executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }

        for (String language : DATABASE_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                    DATABASE_PRODUCT_TYPE_AND_PLATFORM_SELECTOR, language).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        // Repeats the per-platform existence test for each cache platform.
        for (String platform : CACHE_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                    CACHE_PRODUCT_TYPE_SELECTOR, platform).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        for (String platform : MESSAGE_MIDDLEWARE_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                    MESSAGE_MIDDLEWARE_PRODUCT_TYPE_SELECTOR, platform).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        for (String platform : LOAD_BALANCER_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                    LOAD_BALANCER_PRODUCT_TYPE_AND_PLATFORM_SELECTOR, platform).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        for (String platform : GATEWAY_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithPlatform(connection,
                    GATEWAY_PRODUCT_TYPE_AND_PLATFORM_SELECTOR, platform).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        // getSelectStatementWithLanguage only binds the first placeholder, so here it puts the
        // host platform into the selector's single platform parameter.
        for (String platform : HOST_PLATFORMS) {
            try (ResultSet resultSet = getSelectStatementWithLanguage(connection,
                    HOST_PRODUCT_TYPE_PLATFORM_SELECTOR, platform).executeQuery()) {
                doMigration = doMigration || !resultSet.next();
            }
        }

        // These two checks take no parameter, so a single existing row of each product type is
        // enough to skip them.
        try (ResultSet resultSet = getSelectStatement(connection,
                SAP_PRODUCT_TYPE_SELECTOR).executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }

        try (ResultSet resultSet = getSelectStatement(connection,
                IBM_MAINFRAME_PRODUCT_TYPE_SELECTOR).executeQuery()) {
            doMigration = doMigration || !resultSet.next();
        }
        // False only when every query above found a row.
        return doMigration;
    }

    /**
     * Runs all inserts in a fixed order and threads one running count through each helper. The
     * result counts inserted rows plus sequence updates: on an empty table the AWS Lambda block
     * alone adds 4 inserts and 4 sequence bumps, so 8, given one sequence row named
     * component_type. Rows that INSERT IGNORE skips add nothing.
     */
    @Override
    public int migrateNext(Connection connection) throws Exception {
        // Starts at zero and is passed into and returned from every helper, which add their own
        // counts to it.
        int totalRowCount = 0;

        /**
         * Add entries into Component Type for aws-lambda agents.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_AWS_PLATFORM, AWS_LAMBDA_NAMES, AWS_LAMBDA_LANGUAGES);

        /**
         * Add entries into Component Type for azure-functions agents.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_AZURE_PLATFORM, AZURE_FUNCTIONS_LANGUAGE_NAMES, AZURE_FUNCTIONS_LANGUAGES);

        /**
         * Add entries into Component Type for gcp-functions agents.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_GCP_PLATFORM, GCP_FUNCTIONS_NAMES, GCP_FUNCTIONS_LANGUAGES);

        /**
         * Add entries into Component Type for different platforms based on C-based agents.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsAndLanguages(connection, totalRowCount,
                INSERT_APPSERVER_PRODUCT_TYPE_NATIVE_SDK, C_BASED_NAMES, C_BASED_LANGUAGES, C_BASED_LANGUAGES);


        /**
         * Add entries into Component Type for .net and .net-core for platform generic.
         */
        totalRowCount = insertWithComponentNameAndPlatformAndLanguage(connection, totalRowCount,
                INSERT_GENERIC_PRODUCT_TYPE_DOT_NET_APP_AGENT, GENERIC_DOT_NET_NAME, "generic", ".net");

        // Same statement as the .net insert, now with the .net-core name and language.
        totalRowCount = insertWithComponentNameAndPlatformAndLanguage(connection, totalRowCount,
                INSERT_GENERIC_PRODUCT_TYPE_DOT_NET_APP_AGENT, GENERIC_DOT_NET_CORE_NAME, "generic",
                ".net-core");

        /**
         * Add an entry into Component Type for appserver product type based on scala.
         */
        totalRowCount = insertWithComponentNameAndPlatformAndLanguage(connection, totalRowCount,
                INSERT_APPSERVER_PRODUCT_TYPE_APPAGENT, APPSERVER_SCALA_NAME, "scala", "scala");

        /**
         * Add an entry into Component Type for appserver product type generic.
         */
        totalRowCount = insertWithComponentNameAndPlatform(connection, totalRowCount,
                INSERT_APPSERVER_PRODUCT_TYPE, GENERIC_APPLICATION_SERVER, "generic");


        /**
         * Add entries into Component Type for different platforms based on native-sdk agents.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_WEBSERVER_PRODUCT_TYPE_NATIVE_SDK, WEB_SERVER_PLATFORM_NAMES, WEB_SERVER_PLATFORMS);

        /**
         * Add entries into Component Type for platform generic.
         */
        totalRowCount = insertWithComponentNameAndPlatform(connection, totalRowCount,
                INSERT_WEBSERVER_PRODUCT_TYPE, GENERIC_WEB_SERVER, "generic");

        /**
         * Add entries into Component Type with different platforms belonging to product type database.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_DATABASE_PLATFORM, DATABASE_PLATFORM_NAMES, DATABASE_PLATFORMS);

        /**
         * Add entries into Component Type with different platforms belonging to product type cache.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_CACHE_PRODUCT_TYPE, CACHE_PLATFORM_NAMES, CACHE_PLATFORMS);

        /**
         * Add entries into Component Type with different platforms belonging to product type message-middleware.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_MESSAGE_MIDDLEWARE_PRODUCT_TYPE, MESSAGE_MIDDLEWARE_PLATFORM_NAMES, MESSAGE_MIDDLEWARE_PLATFORMS);

        /**
         * Add entries into Component Type with different platforms belonging to product type load-balancer.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_LOAD_BALANCER_PLATFORM, LOAD_BALANCER_PLATFORM_NAMES, LOAD_BALANCER_PLATFORMS);

        /**
         * Add entries into Component Type with different platforms belonging to product type gateway.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_GATEWAY_PLATFORM, GATEWAY_PLATFORM_NAMES, GATEWAY_PLATFORMS);

        /**
         * Add entries into Component Type with different platforms belonging to product type host.
         */
        totalRowCount = insertWithComponentNamesAndPlatformsOrLanguages(connection, totalRowCount,
                INSERT_HOST_PLATFORM, HOST_PLATFORM_NAMES, HOST_PLATFORMS);

        /**
         * Add an entry into Component Type for product type sap based on native-sdk agents.
         */
        totalRowCount = insertWithComponentName(connection, totalRowCount,
                INSERT_SAP_PRODUCT_TYPE_NATIVE_SDK, "sap");

        /**
         * Add an entry into Component Type for product type ibm-mainframe based on native-sdk agents.
         */
        totalRowCount = insertWithComponentName(connection, totalRowCount,
                INSERT_IBM_MAINFRAME_PRODUCT_TYPE_NATIVE_SDK, "ibm-mainframe");

        // Zero when every insert was skipped.
        return totalRowCount;
    }

    /**
     * Nothing to release: all statements opened in migrateNext are closed by try-with-resources.
     */
    @Override
    public void cleanup(Connection connection) {
        // do nothing
    }

    /**
     * Prepares the template and binds platform to the first placeholder and language to the
     * second; the caller executes it and is responsible for closing it.
     */
    private PreparedStatement getSelectStatementWithPlatformAndLanguage(Connection connection,
                                                                      String queryTemplate,
                                                                      String platform,
                                                                      String language) throws Exception {
        PreparedStatement selectStatement = connection.prepareStatement(queryTemplate);
        selectStatement.setString(1, platform);
        selectStatement.setString(2, language);
        return selectStatement;
    }

    /**
     * Binds only the first placeholder, so it suits any template with one parameter, whatever that
     * parameter means.
     */
    private PreparedStatement getSelectStatementWithLanguage(Connection connection,
                                                             String queryTemplate,
                                                             String language) throws Exception {
        PreparedStatement selectStatement = connection.prepareStatement(queryTemplate);
        selectStatement.setString(1, language);
        return selectStatement;
    }

    /**
     * Binds only the first placeholder; behaves exactly like getSelectStatementWithLanguage.
     */
    private PreparedStatement getSelectStatementWithPlatform(Connection connection,
                                                             String queryTemplate,
                                                             String platform) throws Exception {
        PreparedStatement selectStatement = connection.prepareStatement(queryTemplate);
        selectStatement.setString(1, platform);
        return selectStatement;
    }

    /**
     * Prepares a template that has no placeholders, unchanged.
     */
    private PreparedStatement getSelectStatement(Connection connection,
                                                             String queryTemplate) throws Exception {
        PreparedStatement selectStatement = connection.prepareStatement(queryTemplate);
        return selectStatement;
    }

    /**
     * Binds name, platform, language in that order, matching the three-placeholder insert
     * templates.
     */
    private PreparedStatement getInsertStatementWithComponentNameAndPlatformAndLanguage(Connection connection,
                                    String queryTemplate, String componentName, String platform, String language)
                                                                                throws Exception {
        PreparedStatement insertPreparedStatement = connection.prepareStatement(queryTemplate);
        insertPreparedStatement.setString(1, componentName);
        insertPreparedStatement.setString(2, platform);
        insertPreparedStatement.setString(3, language);
        return insertPreparedStatement;
    }

    /**
     * Binds the name first and the given value second; with the two-placeholder templates that
     * second slot is a language for the FaaS inserts and a platform for the others.
     */
    private PreparedStatement getInsertStatementWithComponentNameAndLanguage(Connection connection,
                                                                                     String queryTemplate,
                                                                                     String componentName,
                                                                                     String language) throws Exception {
        PreparedStatement insertPreparedStatement = connection.prepareStatement(queryTemplate);
        insertPreparedStatement.setString(1, componentName);
        insertPreparedStatement.setString(2, language);
        return insertPreparedStatement;
    }

    /**
     * Same binding order as getInsertStatementWithComponentNameAndLanguage: name, then the second
     * placeholder.
     */
    private PreparedStatement getInsertStatementWithComponentNameAndPlatform(Connection connection,
                                                                             String queryTemplate,
                                                                             String componentName,
                                                                             String platform) throws Exception {
        PreparedStatement insertPreparedStatement = connection.prepareStatement(queryTemplate);
        insertPreparedStatement.setString(1, componentName);
        insertPreparedStatement.setString(2, platform);
        return insertPreparedStatement;
    }

    /**
     * Binds only the name, for templates whose other columns are fixed in the SQL.
     */
    private PreparedStatement getInsertStatementWithComponentName(Connection connection,
                                                                             String queryTemplate,
                                                                             String componentName) throws Exception {
        PreparedStatement insertPreparedStatement = connection.prepareStatement(queryTemplate);
        insertPreparedStatement.setString(1, componentName);
        return insertPreparedStatement;
    }

    /**
     * Loops over platformsOrLanguages and reads componentNames at the same index, so the names
     * array must be at least as long and in matching order. For each pair it inserts one row and,
     * if the row was added, bumps the sequence before the next insert reads it.
     */
    private int insertWithComponentNamesAndPlatformsOrLanguages(Connection connection,
                                                                           int totalRowCount,
                                                                           String queryTemplate,
                                                                           String[] componentNames,
                                                                           String[] platformsOrLanguages)
            throws Exception {
        // With an empty array nothing runs and the incoming count is returned unchanged.
        for (int i = 0; i < platformsOrLanguages.length; i++) {
            int rowCount = 0;
            try (PreparedStatement insertStatement = getInsertStatementWithComponentNameAndLanguage(connection, queryTemplate,
                    componentNames[i], platformsOrLanguages[i])) {
                // With INSERT IGNORE this is 1 when the row was added and 0 when it was skipped.
                rowCount = insertStatement.executeUpdate();
                totalRowCount += rowCount;
                // The bump must follow a successful insert, since the insert took the current
                // seq_value as its id; bumping on a skipped insert would leave an unused id.
                if (rowCount > 0) {
                    // A separate statement per bump; its update count is added to the running
                    // total too.
                    try (PreparedStatement insertStatementSequence = connection.prepareStatement(UPDATE_SEQUENCE_COMPONENT_TYPE)) {
                        totalRowCount += insertStatementSequence.executeUpdate();
                    }
                }
            }
        }
        return totalRowCount;
    }

    /**
     * Three-array version of the loop above: iterates over platforms and reads names and languages
     * at the same index, so all three must line up.
     */
    private int insertWithComponentNamesAndPlatformsAndLanguages(Connection connection,
                                                                            int totalRowCount,
                                                                            String queryTemplate,
                                                                            String[] componentNames,
                                                                            String[] platforms,
                                                                 String[] languages)
            throws Exception {
        for (int i = 0; i < platforms.length; i++) {
            int rowCount = 0;
            try (PreparedStatement insertStatement = getInsertStatementWithComponentNameAndPlatformAndLanguage(connection, queryTemplate,
                    componentNames[i], platforms[i], languages[i])) {
                rowCount = insertStatement.executeUpdate();
                totalRowCount += rowCount;
                if (rowCount > 0) {
                    try (PreparedStatement insertStatementSequence = connection.prepareStatement(UPDATE_SEQUENCE_COMPONENT_TYPE)) {
                        totalRowCount += insertStatementSequence.executeUpdate();
                    }
                }
            }
        }
        return totalRowCount;
    }

    /**
     * Single-row insert with name, platform and language, followed by a sequence bump if the row
     * was added.
     */
    private int insertWithComponentNameAndPlatformAndLanguage(Connection connection,
                                                                            int totalRowCount,
                                                                            String queryTemplate,
                                                                            String componentName,
                                                                            String platform,
                                                                 String language)
            throws Exception {
        // The statement is closed when the try block exits, including the early return below.
        try (PreparedStatement insertStatement = getInsertStatementWithComponentNameAndPlatformAndLanguage(connection, queryTemplate,
                componentName, platform, language)) {
            int rowCount = 0;
            rowCount = insertStatement.executeUpdate();
            totalRowCount += rowCount;
            if (rowCount > 0) {
                try (PreparedStatement insertStatementSequence = connection.prepareStatement(UPDATE_SEQUENCE_COMPONENT_TYPE)) {
                    totalRowCount += insertStatementSequence.executeUpdate();
                }
            }
            // Returning inside the try still closes insertStatement before the value reaches the
            // caller.
            return totalRowCount;
        }
    }

    /**
     * Single-row insert binding name and platform, with the same conditional sequence bump.
     */
    private int insertWithComponentNameAndPlatform(Connection connection, int totalRowCount, String queryTemplate, String componentName,
                                                   String platform) throws Exception{
        try (PreparedStatement insertStatement = getInsertStatementWithComponentNameAndPlatform(connection, queryTemplate,
                componentName, platform)) {
            int rowCount = 0;
            rowCount = insertStatement.executeUpdate();
            totalRowCount += rowCount;
            if (rowCount > 0) {
                try (PreparedStatement insertStatementSequence = connection.prepareStatement(UPDATE_SEQUENCE_COMPONENT_TYPE)) {
                    totalRowCount += insertStatementSequence.executeUpdate();
                }
            }
        }
        return totalRowCount;
    }

    /**
     * Single-row insert binding only the name, used for the sap and ibm-mainframe rows.
     */
    private int insertWithComponentName(Connection connection, int totalRowCount, String queryTemplate, String componentName)
            throws Exception{
        try (PreparedStatement insertStatement = getInsertStatementWithComponentName(connection, queryTemplate, componentName)) {
            int rowCount = 0;
            rowCount = insertStatement.executeUpdate();
            totalRowCount += rowCount;
            // As in the other helpers, the counter only advances when a row was actually written.
            if (rowCount > 0) {
                try (PreparedStatement insertStatementSequence = connection.prepareStatement(UPDATE_SEQUENCE_COMPONENT_TYPE)) {
                    totalRowCount += insertStatementSequence.executeUpdate();
                }
            }
        }
        return totalRowCount;
    }
}
