/*
 * Guice private module that wires an Apache-backed Feign client and exposes it only under the
 * caller's key; every other binding stays private. Auth entries from the Delegate multibinding are
 * merged with optional proxy auth into one set. That set feeds both the credentials provider and
 * the auth cache, and only preemptive entries reach the cache. Optional proxy settings choose the
 * route planner, and an optional SSL context enables https in the socket registry. The registry
 * and a pooled connection manager are combined with Feign timeouts into a single client. A
 * connection-cleaner task is created eagerly, with its own single-thread executor and config.
 * Subclasses change the defaults through the protected configure hooks.
 */
package com.appdynamics.voltron.rest.client.impl.apache;

import com.appdynamics.voltron.rest.client.ProxyConfig;
import com.appdynamics.voltron.rest.client.VoltronFeign;
import com.appdynamics.voltron.utils.ManagedScheduledExecutorService;
import com.appdynamics.voltron.utils.annotations.Delegate;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableSet;
import com.google.common.util.concurrent.ThreadFactoryBuilder;
import com.google.inject.Key;
import com.google.inject.PrivateModule;
import com.google.inject.Provides;
import com.google.inject.Singleton;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

import feign.Client;
import feign.Request;

import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;

import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScheme;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.AuthCache;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.HttpClientConnectionManager;
import org.apache.http.conn.routing.HttpRoutePlanner;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.conn.ssl.SSLConnectionSocketFactory;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicAuthCache;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.DefaultRoutePlanner;
import org.apache.http.impl.conn.DefaultSchemePortResolver;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class ApacheClientModule extends PrivateModule {
    /**
     * The shutdown timeout is in milliseconds, matching the executor's time unit. The other two
     * values are passed to ConnectionCleanerConfig.
     */
    private static final long DEFAULT_CLEANER_SHUTDOWN_TIMEOUT = 10000;
    private static final long DEFAULT_CLEANER_INTERVAL = 30000;
    private static final long DEFAULT_CLEANER_IDLE_CONN_TIMEOUT = 120000;

    /**
     * The key the client is bound and exposed under. Separate module instances with different keys
     * can each expose their own client and connection pool.
     */
    private final Key<Client> clientKey;

    public ApacheClientModule(Key<Client> clientKey) {
        this.clientKey = clientKey;
    }

    /**
     * Final, so subclasses customise only through the protected hooks called here.
     */
    @Override
    protected final void configure() {
        configureScheduledExecutorService(bind(ScheduledExecutorService.class).annotatedWith(ApacheFeignClient.class));
        configureConnectionCleaner(bind(ConnectionCleanerConfig.class).annotatedWith(ApacheFeignClient.class));
        configureConnectionManager(bind(ConnectionManagerConfig.class).annotatedWith(ApacheFeignClient.class));
        configureAuth(Multibinder.newSetBinder(binder(), AuthInfo.class, Delegate.class));
        // Singleton, so all clients from this module share one HTTP client and its connection
        // pool.
        bind(HttpClient.class).annotatedWith(ApacheFeignClient.class).to(ManagedHttpClient.class).in(Singleton.class);
        // Eager, so the cleaner is built when the injector is created even though nothing injects
        // it.
        bind(ConnectionCleanerTask.class).asEagerSingleton();
        bind(clientKey).to(ApacheClientImpl.class);
        expose(clientKey);
    }

    /**
     * Absent when there is no proxy or the proxy has no auth. A preemptive setting uses the
     * proxy-specific scheme so credentials go with the first request, while plain BasicScheme
     * waits for a challenge. The scope is limited to the proxy's host and port.
     */
    @ApacheProxy
    @Provides
    private Optional<AuthInfo> provideProxyAuthInfo(@VoltronFeign Optional<ProxyConfig> proxyConfigOptional) {
        if (!proxyConfigOptional.isPresent()) {
            return Optional.absent();
        }
        ProxyConfig proxyConfig = proxyConfigOptional.get();
        if (!proxyConfig.getAuth().isPresent()) {
            return Optional.absent();
        }
        ProxyConfig.Auth auth = proxyConfig.getAuth().get();
        AuthScheme scheme;
        if (auth.isPreemptiveAuth()) {
            scheme = PreemptiveBasicAuthScheme.forProxy();
        } else {
            scheme = new BasicScheme();
        }
        return Optional.of(new AuthInfo(new AuthScope(proxyConfig.getHostname(), proxyConfig.getPort()), scheme, new UsernamePasswordCredentials(auth.getUsername(), auth.getPassword()), auth.isPreemptiveAuth()));
    }

    @ApacheProxy
    @Provides
    private Optional<HttpHost> provideProxyHost(@VoltronFeign Optional<ProxyConfig> proxyConfigOptional) {
        if (!proxyConfigOptional.isPresent()) {
            return Optional.absent();
        }

        // No scheme is given, so the proxy host uses HttpHost's default of http.
        return Optional.of(new HttpHost(proxyConfigOptional.get().getHostname(), proxyConfigOptional.get().getPort()));
    }

    /**
     * Singleton, so the auth cache and the credentials provider are built from the same merged
     * set. Equal entries collapse to one.
     */
    @Singleton
    @Provides
    private Set<AuthInfo> provideAuthInfoSet(@Delegate Set<AuthInfo> multibinderAuthInfo, @ApacheProxy Optional<AuthInfo> proxyAuthInfo) {
        return ImmutableSet.<AuthInfo>builder()
                .addAll(multibinderAuthInfo)
                .addAll(proxyAuthInfo.asSet())
                .build();
    }

    @ApacheFeignClient
    @Provides
    private AuthCache provideAuthCache(Set<AuthInfo> authInfoSet) {
        AuthCache authCache = new BasicAuthCache();

        // Only preemptive entries are cached, so credentials for the rest are sent only after the
        // server or proxy challenges.
        for (AuthInfo authInfo : authInfoSet) {
            if (authInfo.isPreemptive()) {
                HttpHost host = new HttpHost(authInfo.getAuthScope().getHost(), authInfo.getAuthScope().getPort(), authInfo.getAuthScope().getScheme());
                authCache.put(host, authInfo.getAuthScheme());
            }
        }
        return authCache;
    }

    @ApacheFeignClient
    @Provides
    private CredentialsProvider provideCredentialsProvider(Set<AuthInfo> authInfoSet) {
        CredentialsProvider credentialsProvider = new BasicCredentialsProvider();

        // Every entry is registered, preemptive or not. An entry with an equal scope replaces an
        // earlier one.
        for (AuthInfo authInfo : authInfoSet) {
            credentialsProvider.setCredentials(authInfo.getAuthScope(), authInfo.getCredentials());
        }
        return credentialsProvider;
    }

    @ApacheFeignClient
    @Provides
    private HttpRoutePlanner provideRoutePlanner(@ApacheProxy Optional<HttpHost> proxyHost) {
        // With a proxy, every route goes through it. Without one, routes are direct, with default
        // ports resolved per scheme.
        if (proxyHost.isPresent()) {
            return new DefaultProxyRoutePlanner(proxyHost.get());
        }
        return new DefaultRoutePlanner(new DefaultSchemePortResolver());
    }

    @ApacheFeignClient
    @Provides
    private Registry<ConnectionSocketFactory> provideConnectionSocketFactoryRegistry(@VoltronFeign Optional<HostnameVerifier> optionalHostnameVerifier, @VoltronFeign Optional<SSLContext> optionalSslContext) {
        RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();

        // http is always registered, but https only when an SSL context is bound, so https URLs
        // have no socket factory otherwise. An absent verifier is passed to the factory as null.
        registryBuilder.register("http", new PlainConnectionSocketFactory());
        if (optionalSslContext.isPresent()) {
            SSLConnectionSocketFactory sslConnectionSocketFactory = new SSLConnectionSocketFactory(optionalSslContext.get(), optionalHostnameVerifier.orNull());
            registryBuilder.register("https", sslConnectionSocketFactory);
        }

        return registryBuilder.build();
    }

    @ApacheFeignClient
    @Provides
    @Singleton
    private HttpClientConnectionManager provideConnectionManager(@ApacheFeignClient Registry<ConnectionSocketFactory> connectionSocketFactoryRegistry, @ApacheFeignClient ConnectionManagerConfig config) {
        // Pool limits come from the bound ConnectionManagerConfig, which defaults to the values
        // set in configureConnectionManager.
        PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(connectionSocketFactoryRegistry);

        connectionManager.setDefaultMaxPerRoute(config.getMaxConnectionsPerRoute());
        connectionManager.setMaxTotal(config.getMaxConnectionsTotal());

        return connectionManager;
    }

    @Provides
    @Singleton
    @ApacheFeignClient
    private CloseableHttpClient provideHttpClient(@VoltronFeign Request.Options options, @ApacheFeignClient CredentialsProvider credentialsProvider, @ApacheFeignClient HttpRoutePlanner httpRoutePlanner, @ApacheFeignClient HttpClientConnectionManager connectionManager) {
        // Feign's connect and read timeouts are applied once here as defaults for every request
        // this client sends.
        RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(options.connectTimeoutMillis())
                .setSocketTimeout(options.readTimeoutMillis())
                .build();

        return HttpClientBuilder.create()
                .setDefaultRequestConfig(requestConfig)
                .setDefaultCredentialsProvider(credentialsProvider)
                .setRoutePlanner(httpRoutePlanner)
                .setConnectionManager(connectionManager)
                .build();
    }

    /**
     * Hook: override to bind a different cleaner config. The default uses the interval and
     * idle-timeout constants.
     */
    protected void configureConnectionCleaner(LinkedBindingBuilder<ConnectionCleanerConfig> bind) {
        bind.toInstance(new ConnectionCleanerConfig(DEFAULT_CLEANER_INTERVAL, DEFAULT_CLEANER_IDLE_CONN_TIMEOUT));
    }

    protected void configureScheduledExecutorService(LinkedBindingBuilder<ScheduledExecutorService> bindExecutor) {
        // A single daemon thread named connection-cleaner, so pending cleanups never keep the JVM
        // alive. The shutdown wait is 10,000 ms.
        bindExecutor.toInstance(new ManagedScheduledExecutorService() {
            @Override
            protected ScheduledExecutorService createDelegate() {
                return Executors.newSingleThreadScheduledExecutor(new ThreadFactoryBuilder().setDaemon(true).setNameFormat("connection-cleaner").build());
            }

            @Override
            protected TimeUnit getTimeUnit() {
                return TimeUnit.MILLISECONDS;
            }

            @Override
            protected long getShutdownTimeout() {
                return DEFAULT_CLEANER_SHUTDOWN_TIMEOUT;
            }

            @Override
            public String toString() {
                return "ConnectionCleanerScheduledExecutorService";
            }
        });
    }

    protected void configureConnectionManager(LinkedBindingBuilder<ConnectionManagerConfig> bind) {
        bind.toInstance(new ConnectionManagerConfig(4, 20));
    }

    /**
     * Adds no entries by default. Subclasses add AuthInfo entries here, and they are merged with
     * any proxy auth in provideAuthInfoSet.
     */
    protected void configureAuth(Multibinder<AuthInfo> authInfoMultibinder) {
    }
}
