/*
 * Holds a fixed table of the backend type names that each of six app agent types supports. The
 * immutable map and sets are built once per instance, when the instance is created. Agent types
 * outside the table get an empty set. As a Guice @Singleton, one instance per injector serves
 * every lookup.
 */
package com.fenvetra.ee.controller.beans.model;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.constants.AgentType;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

@Singleton
class AgentTypeVsSupportedBackendTypesMap {
    /**
     * The map is built when the instance is created and never changes afterwards, so concurrent
     * reads need no locking.
     */
    private final Map<AgentType, Set<String>> agentTypeVsSupportedBackendTypesMap = constructAgentTypeVsSupportedBackendTypesMap();

    private static Map<AgentType, Set<String>> constructAgentTypeVsSupportedBackendTypesMap() {
        // ImmutableMap's builder throws on a duplicate key, so each agent type may appear only
        // once here.
        return ImmutableMap.<AgentType, Set<String>>builder()
                .put(AgentType.APP_AGENT, constructBackendTypesSupportedByJavaAgent())
                .put(AgentType.DOT_NET_APP_AGENT, constructBackendTypesSupportedByDotNetAgent())
                .put(AgentType.PHP_APP_AGENT, constructBackendTypesSupportedByPhpAgent())
                .put(AgentType.NODEJS_APP_AGENT, constructBackendTypesSupportedByNodeJsAgent())
                .put(AgentType.PYTHON_APP_AGENT, constructBackendTypesSupportedByPythonAgent())
                .put(AgentType.RUBY_APP_AGENT, constructBackendTypesSupportedByRubyAgent())
                .build();
    }

    private static Set<String> constructBackendTypesSupportedByJavaAgent() {
        // Names are exact, case-sensitive strings: "Mongo DB" with a space will not match
        // "MONGO_DB". ImmutableSet's builder silently drops any repeated name.
        return ImmutableSet.<String>builder()
                .add("JDBC")
                .add("HTTP")
                .add("RMI")
                .add("WEB_SERVICE")
                .add("JMS")
                .add("MQ")
                .add("THRIFT")
                .add("Cassandra CQL")
                .add("RABBITMQ")
                .add("WEBSOCKET")
                .add("Amazon SQS")
                .add("Amazon S3")
                .add("Amazon SNS")
                .add("Mongo DB")
                .add("Jolt")
                .add("Kafka")
                .add("Vertx-Msg")
                .add("Axon")
                .build();
    }

    /**
     * Only this set and the Java set include "JMS".
     */
    private static Set<String> constructBackendTypesSupportedByDotNetAgent() {
        return ImmutableSet.<String>builder()
                .add("HTTP")
                .add("ADODOTNET")
                .add("WEB_SERVICE")
                .add("JMS")
                .add("WCF")
                .add("DOTNETRemoting")
                .add("Mongo DB")
                .add("Azure Service Fabric")
                .build();
    }

    private static Set<String> constructBackendTypesSupportedByNodeJsAgent() {
        // "DB" and "CACHE" are generic names used by the Node.js, PHP, Python and Ruby sets, while
        // the Java and .NET sets name specific database types.
        return ImmutableSet.<String>builder()
                .add("DB")
                .add("HTTP")
                .add("CACHE")
                .add("Mongo DB")
                .add("Amazon Web Services")
                .add("Couchbase")
                .add("Cassandra CQL")
                .build();
    }

    private static Set<String> constructBackendTypesSupportedByPhpAgent() {
        return ImmutableSet.<String>builder()
                .add("DB")
                .add("HTTP")
                .add("CACHE")
                .add("WEB_SERVICE")
                .add("RABBITMQ")
                .build();
    }

    private static Set<String> constructBackendTypesSupportedByPythonAgent() {
        return ImmutableSet.<String>builder()
                .add("DB")
                .add("HTTP")
                .add("CACHE")
                .add("Mongo DB")
                .build();
    }

    private static Set<String> constructBackendTypesSupportedByRubyAgent() {
        return ImmutableSet.<String>builder()
                .add("DB")
                .add("HTTP")
                .add("CACHE")
                .build();
    }

    Set<String> getBackendTypesSupportedByAgentType(AgentType agentType) {
        // Agent types missing from the table, for example any type other than the six above, get
        // an immutable empty set instead of null, so callers can iterate over the result directly.
        if (!agentTypeVsSupportedBackendTypesMap.containsKey(agentType)) {
            return Collections.emptySet();
        }

        // The returned set is immutable, so callers cannot change the shared table through it.
        return agentTypeVsSupportedBackendTypesMap.get(agentType);
    }
}
