/*
 * Holds the lowercase string keys for the platforms a product runs on, grouped by kind:
 * functions-as-a-service, app and web servers, relational and NoSQL databases, caches, message
 * middleware, load balancers, gateways and hosts. They are plain String constants with no checks,
 * so comparing them with equals is an exact, case-sensitive match.
 */
package com.fenvetra.ee.controller.api.constants;

/**
 * Constants for various product platforms, with a string identifying each host platform that can run on a product
 * language.
 */
public final class ProductPlatform {
    // Faas Platforms
    public static final String AWS_LAMBDA = "aws-lambda";
    /**
     * Cloud keys take a provider-category form, for example aws-lambda, aws-sql, aws-nosql,
     * aws-cache, aws-queue and aws-api, and the azure and gcp keys follow the same pattern.
     */
    public static final String AZURE_FUNCTIONS = "azure-functions";
    public static final String GCP_FUNCTIONS = "gcp-functions";

    // AppServer Platforms
    public static final String RUBY = "ruby";

    // Extra Platforms
    public static final String ELIXIR = "elixir";
    /**
     * These keys have the same text as the ProductLanguage constants of the same name, so the same
     * string can be either a platform or a language key.
     */
    public static final String ERLANG = "erlang";
    public static final String RUST = "rust";
    public static final String SWIFT = "swift";
    public static final String PERL = "perl";
    public static final String LUA = "lua";
    public static final String SCALA = "scala";

    // WebServer platforms
    public static final String GENERIC = "generic";
    /**
     * GENERIC has the same text as ProductType.GENERIC.
     */
    public static final String IIS = "iis";
    public static final String NGINX = "nginx";

    // relational DB platforms
    public static final String MYSQL = "mysql";
    public static final String MICROSOFT_SQL = "microsoft-sql";
    public static final String ORACLE = "oracle";
    public static final String POSTGRE_SQL = "postgresql";
    public static final String GENERIC_SQL = "generic-sql";
    public static final String AWS_SQL = "aws-sql";
    public static final String AZURE_SQL = "azure-sql";
    public static final String GCP_SQL = "gcp-sql";

    /**
     * MONGO_DB is declared on its own, apart from both the relational and the No-SQL groups.
     */
    public static final String MONGO_DB = "mongodb"; 
    
    // No-SQL DB platforms
    public static final String CASSANDRA = "cassandra";
    public static final String AWS_NO_SQL = "aws-nosql";
    public static final String AZURE_NO_SQL = "azure-nosql";
    public static final String GCP_NO_SQL = "gcp-nosql";
    public static final String GENERIC_NO_SQL = "generic-nosql";

    // Cache platforms
    public static final String REDIS = "redis";
    public static final String MEMCACHED = "memcached";
    public static final String N_CACHE = "ncache";
    public static final String AWS_CACHE = "aws-cache";
    public static final String AZURE_CACHE = "azure-cache";
    public static final String GCP_CACHE = "gcp-cache";
    public static final String GENERIC_CACHE = "generic-cache";

    // MESSAGE MIDDLEWARE platforms
    public static final String KAFKA = "kafka";
    public static final String ACTIVE_MQ = "activemq";
    public static final String RABBIT_MQ = "rabbitmq";
    public static final String IBM_INTEGRATION_BUS = "ibm-integration-bus";
    public static final String AWS_QUEUE = "aws-queue";
    public static final String AZURE_QUEUE = "azure-queue";
    public static final String GCP_QUEUE = "gcp-queue";
    public static final String GENERIC_QUEUE = "generic-queue";

    // LOAD BALANCER platforms
    public static final String AWS = "aws";
    /**
     * The bare provider names aws, azure and gcp are used only for load balancers, while every
     * other cloud key carries a category suffix.
     */
    public static final String AZURE = "azure";
    public static final String GCP = "gcp";

    // Gateway Platform
    public static final String AWS_API= "aws-api";
    public static final String AZURE_API = "azure-api";
    public static final String GCP_API = "gcp-api";
    public static final String GENERIC_API = "generic-api";

    // Host Platform
    public static final String PHYSICAL = "physical";
    /**
     * kubernetes-node and kubernetes-cluster are separate keys, so a node and its cluster get
     * different platform keys.
     */
    public static final String GENERIC_VM = "generic-vm";
    public static final String CONTAINER = "container";
    public static final String KUBERNETES_NODE = "kubernetes-node";
    public static final String KUBERNETES_CLUSTER="kubernetes-cluster";


    /**
     * DEFAULT has the same value as ProductLanguage.DEFAULT.
     */
    public static final String DEFAULT = "";
}
