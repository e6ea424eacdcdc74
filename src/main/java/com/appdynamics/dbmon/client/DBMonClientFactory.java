/*
 * Produces Feign HTTP clients for the store interfaces, each bound to one service URL and one
 * fixed set of request headers. A public constructor builds a header interceptor from the caller's
 * identity and hands it to the private constructor, which also normalises the URL and prepares a
 * shared Jackson mapper. Each accessor then passes its interface to client, which wires the JAX-RS
 * contract, the mapper and the interceptor into a new proxy.
 */
package com.appdynamics.dbmon.client;

import com.appdynamics.dbmon.api.BackendMapper;
import com.appdynamics.dbmon.api.CustomMetricStore;
import com.appdynamics.dbmon.api.DBAppNameStore;
import com.appdynamics.dbmon.api.DBClientStore;
import com.appdynamics.dbmon.api.DBModuleStore;
import com.appdynamics.dbmon.api.DBMonPropertyStore;
import com.appdynamics.dbmon.api.DBMonitorConfigStore;
import com.appdynamics.dbmon.api.DBNamespaceStore;
import com.appdynamics.dbmon.api.DBProgramStore;
import com.appdynamics.dbmon.api.DBSchemaStore;
import com.appdynamics.dbmon.api.DBServerStore;
import com.appdynamics.dbmon.api.DBSessionStore;
import com.appdynamics.dbmon.api.DBUserStore;
import com.appdynamics.dbmon.api.DBWaitStateStore;
import com.appdynamics.dbmon.api.MeasurementStore;
import com.appdynamics.dbmon.api.SQLGroupStore;
import com.appdynamics.dbmon.api.SQLQueryStore;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import feign.Feign;
import feign.RequestInterceptor;
import feign.jackson.JacksonDecoder;
import feign.jackson.JacksonEncoder;
import feign.jaxrs.JAXRSContract;

/**
 * Builds REST clients for the stores of a remote database monitoring service. Every request
 * carries the caller's token, the global account name and either the user id (request scoped
 * factory) or the MDS account id (account scoped factory).
 */
public class DBMonClientFactory {

    /**
     * Every request carries the global account name, plus either the user id or the account id,
     * depending on which constructor built the factory.
     */
    public static final String HEADER_AUTHORIZATION = "Authorization";
    public static final String HEADER_GLOBAL_ACCOUNT_NAME = "X-DBMon-Global-Account-Name";
    public static final String HEADER_USER_ID = "X-DBMon-User-Id";
    public static final String HEADER_ACCOUNT_ID = "X-DBMon-Account-Id";

    private final String serviceUrl;
    private final RequestInterceptor requestInterceptor;
    /**
     * One mapper serves every client this factory makes, so any configuration change to it reaches
     * all of them.
     */
    private final ObjectMapper mapper;

    /**
     * Factory for requests made on behalf of one user of the account.
     */
    public DBMonClientFactory(String serviceUrl, final long userId, final String globalAccountName, final String authToken) {
        // The two overloads differ only in the second parameter: a long selects this user-scoped
        // form, a String selects the account-scoped one. The lambda captures the arguments, so the
        // headers stay fixed for the factory's whole life; with token abc the header value is
        // Bearer abc.
        this(serviceUrl, template -> {
            template.header(HEADER_AUTHORIZATION, "Bearer " + authToken);
            template.header(HEADER_GLOBAL_ACCOUNT_NAME, globalAccountName);
            template.header(HEADER_USER_ID, String.valueOf(userId));
        });
    }

    /**
     * Factory for account level work, identified by the account's MDS id.
     */
    public DBMonClientFactory(String serviceUrl, final String mdsAccountId, final String globalAccountName, final String authToken) {
        this(serviceUrl, template -> {
            template.header(HEADER_AUTHORIZATION, "Bearer " + authToken);
            template.header(HEADER_GLOBAL_ACCOUNT_NAME, globalAccountName);
            template.header(HEADER_ACCOUNT_ID, mdsAccountId);
        });
    }

    private DBMonClientFactory(String serviceUrl, RequestInterceptor requestInterceptor) {
        // Drops one trailing slash so that paths from the interface join without a doubled slash:
        // a URL ending in api/ becomes one ending in api, and a URL ending in a double slash loses
        // only the last one. A null URL throws NullPointerException here.
        this.serviceUrl = serviceUrl.endsWith("/") ? serviceUrl.substring(0, serviceUrl.length() - 1) : serviceUrl;
        this.requestInterceptor = requestInterceptor;
        // Unknown JSON properties are ignored rather than causing a failure, so responses with
        // extra fields still decode into the DTOs.
        this.mapper = new ObjectMapper().configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false);
    }

    private <T> T client(Class<T> storeInterface) {
        // Builds a new proxy on every call, with no caching. JAXRSContract reads the interface's
        // JAX-RS annotations for paths and verbs, Jackson encodes request bodies and decodes
        // responses, and the interceptor adds the headers before each request is sent.
        return Feign.builder()
                .contract(new JAXRSContract())
                .encoder(new JacksonEncoder(mapper))
                .decoder(new JacksonDecoder(mapper))
                .requestInterceptor(requestInterceptor)
                .target(storeInterface, serviceUrl);
    }

    /**
     * Like each accessor below, this returns a fresh client, so callers can keep it instead of
     * calling again for every request.
     */
    public DBMonitorConfigStore dbMonitorConfigStore() {
        return client(DBMonitorConfigStore.class);
    }

    public DBServerStore dbServerStore() {
        return client(DBServerStore.class);
    }

    public DBClientStore dbClientStore() {
        return client(DBClientStore.class);
    }

    public DBSchemaStore dbSchemaStore() {
        return client(DBSchemaStore.class);
    }

    public DBNamespaceStore dbNamespaceStore() {
        return client(DBNamespaceStore.class);
    }

    public DBModuleStore dbModuleStore() {
        return client(DBModuleStore.class);
    }

    public DBSessionStore dbSessionStore() {
        return client(DBSessionStore.class);
    }

    public DBProgramStore dbProgramStore() {
        return client(DBProgramStore.class);
    }

    public DBAppNameStore dbAppNameStore() {
        return client(DBAppNameStore.class);
    }

    public DBUserStore dbUserStore() {
        return client(DBUserStore.class);
    }

    public DBWaitStateStore dbWaitStateStore() {
        return client(DBWaitStateStore.class);
    }

    public SQLQueryStore sqlQueryStore() {
        return client(SQLQueryStore.class);
    }

    public BackendMapper backendMapper() {
        return client(BackendMapper.class);
    }

    public CustomMetricStore customMetricStore() {
        return client(CustomMetricStore.class);
    }

    public MeasurementStore measurementStore() {
        return client(MeasurementStore.class);
    }

    public DBMonPropertyStore dbMonPropertyStore() {
        return client(DBMonPropertyStore.class);
    }

    public SQLGroupStore sqlGroupStore() {
        return client(SQLGroupStore.class);
    }
}
