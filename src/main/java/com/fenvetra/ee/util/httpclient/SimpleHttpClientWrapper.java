/*
 * Wraps a pooled Apache HttpClient that turns HttpExecutionRequest objects into GET, POST, PUT or
 * DELETE calls and fills an HttpExecutionResponse with the status, a body, bytes or a stream, or
 * with a caught exception. The main constructor reads pool sizes, timeouts, buffer sizes and proxy
 * settings from the given Properties, builds a socket factory registry with optional TLS and
 * client keys, and schedules a connection cleaner when a scheduler is given. Credentials and
 * preemptive Basic schemes go into one credentials provider and one auth cache, filled by
 * setupProxyAuthentication and authenticateHost, and each calling thread gets its own
 * HttpClientContext built from them on first use. authenticateHost must run before requests whose
 * URL has no host, since those are sent to the stored httpHost. shutdown cancels the cleaner and
 * closes the client.
 */
package com.fenvetra.ee.util.httpclient;

import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.keystore.AsymmetricKeysStoreWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.exception.CryptoOperationFailureException;
import com.fenvetra.ee.util.spi.AgentTimeUnit;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.spi.IAgentScheduledFuture;
import com.fenvetra.ee.util.string.StringOperations;
import com.fenvetra.ee.util.system.SystemUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URISyntaxException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHeaders;
import org.apache.http.HttpHost;
import org.apache.http.NameValuePair;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.Credentials;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.CookieSpecs;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.methods.RequestBuilder;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.config.ConnectionConfig;
import org.apache.http.config.Registry;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.config.SocketConfig;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.LayeredConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.DefaultProxyRoutePlanner;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

/**
 * Encapsulates HTTP Client stuff
 */
public class SimpleHttpClientWrapper implements IHttpClientWrapper {

    /**
     * Built once per instance by a constructor; its connection pool is shared by every thread that
     * calls executeHttpOperation.
     */
    private final CloseableHttpClient httpClient;
    /**
     * Target for requests whose URI carries no host; written by authenticateHost and read by
     * request threads, so volatile makes a new value visible to them. Null until authenticateHost
     * runs.
     */
    private volatile HttpHost httpHost;
    /**
     * Default timeouts for every request; assigned directly by the int constructor, or as a side
     * effect of createInternalHttpClient, and copied when a request disables cookies.
     */
    private RequestConfig globalRequestConfig;
    /**
     * Decrypts the proxy password read from file when non-null; the int constructor sets it to
     * null.
     */
    private final KeyStoreBasedEncryptionWrapper encryptionWrapper;
    /**
     * Holds proxy credentials from setupProxyAuthentication and target host credentials from
     * authenticateHost; handed to every per-thread context.
     */
    private final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
    /**
     * One HttpClientContext per calling thread, created lazily by getHttpClientContext; shutdown
     * clears only the entry of the thread that calls it.
     */
    private final ThreadLocal<HttpClientContext> httpClientContextThreadLocal = new ThreadLocal<HttpClientContext>();
    /**
     * Maps hosts to Basic schemes so that the proxy and the authenticated target receive
     * credentials preemptively.
     */
    private final ThreadSafeAuthCache authCache;

    private ILogger logger;
    /**
     * Handle of the periodic connection cleaner; stays null when no scheduler was given, and is
     * cancelled in shutdown.
     */
    private IAgentScheduledFuture cleanerTaskFuture;
    //Key manager factory algorithm, overridable via system property
    private static final String KEYMANAGER_FACTORY_ALGORITHM = SystemUtils.getProperty("appdynamics.agent.ssl.keymanager.factory.algorithm", KeyManagerFactory.getDefaultAlgorithm());

    /**
     * It just sets connectTimeout, all other timeouts are default. It is recommended to use the other constructor for specifying timeouts.
     *
     * @param connectionTimeout
     */
    @Deprecated
    public SimpleHttpClientWrapper(int connectionTimeout) {
        // Zero is accepted and, in Apache HttpClient, means the connect never times out.
        if (connectionTimeout < 0) {
            throw new IllegalArgumentException("Connection timeout vaue: " + connectionTimeout + " should be greater than or equal to 0.");
        }
        // A pool of one connection in total and per route, so concurrent requests on this instance
        // wait for each other; the read timeout is fixed at 60000 ms both on the socket and in the
        // request config.
        final PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
        connManager.setMaxTotal(1);
        connManager.setDefaultMaxPerRoute(1);
        connManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(60000).build());
        globalRequestConfig = RequestConfig.custom().setConnectTimeout(connectionTimeout).setSocketTimeout(60000).build();
        httpClient = HttpClientBuilder.create().setDefaultRequestConfig(globalRequestConfig).setConnectionManager(connManager).build();
        // This path sets up no proxy, no TLS registry, no cleaner task and no decryption.
        encryptionWrapper = null;
        authCache = new ThreadSafeAuthCache();
    }

    /**
     * @param logger
     */
    @Deprecated
    public SimpleHttpClientWrapper(ILogger logger) {
        // Delegates with TLS off, no scheduler, no encryption and the JVM system properties as the
        // configuration source.
        this(logger, false, null, null, false, null, null, System.getProperties(), null, null);
    }

    /**
     * keystore holds trusted certificates for server validation, asymmetricKeysStore supplies
     * client keys and sslProtocol names the SSLContext protocol; these TLS arguments are read only
     * when sslEnabled is true.
     */
    public SimpleHttpClientWrapper(ILogger logger, boolean sslEnabled, TrustManagerShouldDoDefaultValidation validation, KeyStore keystore, boolean forceDefaultSSLCertificateValidation, String sslProtocol, IAgentScheduledExecutorService scheduler, Properties properties, KeyStoreBasedEncryptionWrapper encryptionWrapper, AsymmetricKeysStoreWrapper asymmetricKeysStore) {
        this.logger = logger;
        this.encryptionWrapper = encryptionWrapper;
        // The retain-auth-headers flag defaults to true and is read from the given properties
        // before the cache that uses it is built.
        boolean isRetainAuthHeaderEnabled = HttpClientUtils.getBoolean("appdynamics.http.retainAuthHeaders", true, properties, logger);
        this.authCache = new ThreadSafeAuthCache(null, isRetainAuthHeaderEnabled);
        // Must run after encryptionWrapper and authCache are assigned, because proxy setup inside
        // it decrypts the password and may put a preemptive scheme into the cache; it also assigns
        // globalRequestConfig.
        this.httpClient = createInternalHttpClient(logger, properties, sslEnabled, validation, keystore, forceDefaultSSLCertificateValidation, sslProtocol, scheduler, asymmetricKeysStore);
    }

    @Override
    public HttpExecutionResponse executeHttpOperation(final HttpExecutionRequest executionRequest, final
    ILogger logger) {
        // Reuses the calling thread's context so auth state and cached schemes carry over between
        // calls made on the same thread.
        HttpClientContext httpClientContext = getHttpClientContext();
        return executeHttpOperation(executionRequest, logger, httpClientContext);
    }

    /**
     * Builds the request, sends it and fills the response; encoding, file, transport and URI
     * failures are caught and recorded in the response rather than thrown, while an unknown
     * operation throws IllegalStateException before anything is sent.
     */
    public HttpExecutionResponse executeHttpOperation(final HttpExecutionRequest executionRequest, final
    ILogger logger, final HttpClientContext httpClientContext) {
        final HttpExecutionResponse executionResponse = new HttpExecutionResponse();

        CloseableHttpResponse response = null;
        final RequestBuilder requestBuilder;
        switch (executionRequest.getOperation()) {
            case DELETE:
                requestBuilder = RequestBuilder.delete();
                break;
            case GET:
                requestBuilder = RequestBuilder.get();
                break;
            case POST:
                requestBuilder = RequestBuilder.post();
                break;
            case PUT:
                requestBuilder = RequestBuilder.put();
                break;
            default:
                throw new IllegalStateException("operation not supported: " + executionRequest.getOperation());
        }

        requestBuilder.setConfig(globalRequestConfig);
        if (executionRequest.isDisableCookies()) {
            // Copies the global config so that the shared instance keeps its cookie handling for
            // other requests.
            requestBuilder.setConfig(RequestConfig.copy(globalRequestConfig).setCookieSpec(CookieSpecs.IGNORE_COOKIES)
                    .build());
        }

        //Unless the response is streamed, the response is closed here; for streamed responses the caller closes it
        boolean releaseConnectionNow = true;
        // At most one caught exception is kept, and it is reported only after the finally block
        // has released the connection.
        String exceptionMessage = null;
        Exception exception = null;

        try {
            final URIBuilder uriBuilder = new URIBuilder(executionRequest.getUrl());
            if (executionRequest.getQueryString() != null) {
                // The custom query replaces any query in the URL; if query params are also given,
                // setParameters clears this custom query, so the params win.
                uriBuilder.setCustomQuery(executionRequest.getQueryString());
            }
            if (executionRequest.getQueryParams() != null) {
                uriBuilder.setParameters(executionRequest.getQueryParams());
            }
            requestBuilder.setUri(uriBuilder.build());
            // Null for GET and DELETE, so those requests carry no body.
            HttpEntity entity = addRequestBodyForRequestIfPostOrPut(executionRequest, logger);
            requestBuilder.setEntity(entity);

            // Form parameters replace the body entity set just above, since setEntity overwrites
            // it.
            if (executionRequest.getOperation() == HttpOperation.POST && executionRequest.getPostParameters() != null) {
                addPostParameters(requestBuilder, executionRequest.getPostParameters());
            }


            if (executionRequest.getHeaders() != null) {
                // setHeader replaces any earlier header of the same name, so the gzip
                // Accept-Encoding added below overrides one supplied by the caller.
                for (final Map.Entry<String, String> entry : executionRequest.getHeaders().entrySet()) {
                    requestBuilder.setHeader(entry.getKey(), entry.getValue());
                }
            }

            if (executionRequest.isCompressed()) {
                requestBuilder.setHeader(HttpHeaders.ACCEPT_ENCODING, "gzip");
            }

            final HttpUriRequest uriRequest = requestBuilder.build();
            // With a host in the URI, a child context wrapping the thread's context is used, so
            // attributes written during this call stay out of the shared thread context while auth
            // state is still read through it; without a host the call goes to httpHost with the
            // thread context itself.
            if(uriRequest.getURI().getHost() != null) {
                // the request carries its own host
                response = httpClient.execute(uriRequest, new HttpClientContext(httpClientContext));
            }
            else {
                // no host in the request object, use the authenticated host
                response = httpClient.execute(httpHost, uriRequest, httpClientContext);
            }
            
            // Final copy so the anonymous stream class below can close the response.
            final CloseableHttpResponse streamResponse = response;
            int statusCode = response.getStatusLine().getStatusCode();
            executionResponse.setStatusCode(statusCode);

            // Only status 200 reads a body; any other code, including other 2xx codes, leaves the
            // body unset and logs an error.
            if (statusCode == 200) {
                if (executionRequest.isResponseStreamed()) {
                    InputStream responseStream = response.getEntity().getContent();
                    if (responseStream != null) {
                        // The connection now stays leased until the caller closes the returned
                        // stream.
                        releaseConnectionNow = false; //the caller is responsible for calling close()
                        // Ties the response's lifetime to the stream: closing the stream also
                        // closes the response, which hands the connection back to the pool.
                        FilterInputStream connManagedStream = new FilterInputStream(responseStream) {

                            boolean closed = false;

                            @Override
                            public void close() throws IOException {
                                try {
                                    super.close();
                                } finally {
                                    // In finally so the response is closed even when closing the
                                    // underlying stream throws.
                                    streamResponse.close();
                                    closed = true;
                                }
                            }

                            @Override
                            protected void finalize() throws Throwable {
                                // A stream the caller never closed is reported with its URL and
                                // then closed during finalization, with any close error ignored.
                                if (!closed) {
                                    logger
                                            .warn(" ** Input Stream was not closed in the calling method, please close stream explicitly ** URL : " + executionRequest.getUrl());
                                }
                                try {
                                    super.finalize();
                                } finally {
                                    try {
                                        close();
                                    } catch (Exception e1) {
                                    }
                                }
                            }
                        };
                        executionResponse.setResponseBodyAsStream(connManagedStream);
                    }
                } else if (executionRequest.isResponseInBinary()) {
                    // Reads the whole entity into memory; the finally block then closes the
                    // response.
                    executionResponse.setResponseBytes(EntityUtils.toByteArray(response.getEntity()));
                } else {
                    executionResponse.setResponseBody(EntityUtils.toString(response.getEntity()));
                }
            } else {
                logger.error("HTTP Request failed: " + response.getStatusLine());
                // On 401 both proxy and target auth states of the thread context are reset, so the
                // next call on this thread starts authentication afresh.
                if (statusCode == 401) {
                    logger.info("Resetting AuthState for Proxy: [" + httpClientContext.getProxyAuthState() + "] and Target [" + httpClientContext.getTargetAuthState() + "]");
                    httpClientContext.getTargetAuthState().reset();
                    httpClientContext.getProxyAuthState().reset();
                }
            }
            if (entity != null) {
                // A negative length means the entity could not tell its size in advance.
                executionResponse.setRequestContentLength(entity.getContentLength());
            }
        } catch (UnsupportedEncodingException e) {
            // UnsupportedEncodingException and FileNotFoundException are caught before
            // IOException, their superclass, so each keeps its own message.
            exceptionMessage = "Fatal encoding error";
            exception = e;
        } catch (FileNotFoundException e) {
            exceptionMessage = "File upload error";
            exception = e;
        } catch (IOException e) {
            exceptionMessage = "Fatal transport error while connecting to URL [" + executionRequest.getUrl() + "]";
            exception = e;
        } catch (URISyntaxException e) {
            exceptionMessage = "URL [" + executionRequest.getUrl() + "] could not be parsed as a URI reference";
            exception = e;
        } finally {
            // Skipped for a streamed 200 response, whose stream owns the response from here on.
            if (releaseConnectionNow && response != null) {
                try {
                    response.close();
                } catch (IOException e) {
                    if (logger.isDebugEnabled()) {
                        logger.debug("Failed to close response", e);
                    }
                }
            }
        }

        // The status code may already be set when the failure came while reading the body, so
        // callers should check the exception flag as well.
        if (exception != null) {
            updateResponseAndLogException(logger, executionResponse, exception, exceptionMessage);
        }
        return executionResponse;
    }

    /**
     * Logs the full stack trace only at debug level; otherwise a single error line with the
     * exception's toString.
     */
    private void updateResponseAndLogException(ILogger logger, HttpExecutionResponse executionResponse, Exception e, String message) {
        executionResponse.setExceptionHappened(true);
        executionResponse.setException(e);
        executionResponse.setExceptionMessage(message);
        if (logger.isDebugEnabled()) {
            logger.debug(message, e);
        } else {
            logger.error(message + ": " + e.toString());
        }
    }

    @Override
    public void shutdown() {
        try {
            if (cleanerTaskFuture != null && !cleanerTaskFuture.isDone()) {
                // Cancelling with interruption also stops a cleaner pass that is running right
                // now.
                cleanerTaskFuture.cancel(true);
            }
            httpClient.close();
            // Clears only the calling thread's context; contexts held by other threads stay in
            // their thread-locals.
            httpClientContextThreadLocal.set(null);
        } catch (IOException e) {
            logger.error("Failed to close HTTP Client", e);
        }
    }

    @Override
    protected void finalize() throws Throwable {
        // shutdown runs even when the superclass finalizer throws.
        try {
            super.finalize();
        } finally {
            shutdown();
        }
    }

    private HttpEntity addRequestBodyForRequestIfPostOrPut(HttpExecutionRequest executionRequest, ILogger
            logger) throws IOException {
        // Body precedence is request payload, then raw binary payload, then a plain string body,
        // else multipart. For example, files null gives a string body even with binary parts set;
        // an empty files array with null binary parts also gives a string body, while an empty
        // array with binary parts goes to multipart.
        if (executionRequest.getOperation() != HttpOperation.POST && executionRequest.getOperation() != HttpOperation
                .PUT) {
            return null;
        }

        HttpEntity entity;
        if (executionRequest.getRequestPayload() != null) {
            entity = new BinaryRequestEntity(executionRequest.getRequestPayload(), logger);
        } else if (executionRequest.getRawBinaryPayload() != null) {
            entity = new BinaryRequestEntity(executionRequest.getRawBinaryPayload(), logger);
        } else if (executionRequest.getFiles() == null || (executionRequest.getFiles().length == 0 && executionRequest
                .getBinaryParts() == null)) {
            // just send as a regular post
            entity = new StringEntity(executionRequest.getRequestBody(), ContentType.create(executionRequest.getRequestBodyType(), "UTF-8"));
        } else {
            // Reached only when files are non-empty, or empty with binary parts present.
            entity = getMultipartRequest(executionRequest);
        }
        return entity;
    }

    /**
     * The request body always goes first as a text part named request, then one part per file
     * named after the file, then one binary part per map entry in the map's iteration order.
     */
    private HttpEntity getMultipartRequest(HttpExecutionRequest executionRequest) throws FileNotFoundException {
        // send multipart request
        final MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create().setMode(HttpMultipartMode.BROWSER_COMPATIBLE).addTextBody("request", executionRequest.getRequestBody());

        if (executionRequest.getFiles() != null) {
            for (int i = 0; i < executionRequest.getFiles().length; i++) {
                multipartEntityBuilder.addPart(executionRequest.getFiles()[i].getName(), new FileBody(executionRequest.getFiles()[i]));
            }
        }

        if (executionRequest.getBinaryParts() != null) {
            for (final Map.Entry<String, byte[]> binaryEntry : executionRequest.getBinaryParts().entrySet()) {
                multipartEntityBuilder.addBinaryBody(binaryEntry.getKey(), binaryEntry.getValue());
            }
        }

        return multipartEntityBuilder.build();
    }

    /**
     * Builds a form body from the map's entries in iteration order using the default charset of
     * UrlEncodedFormEntity; on an encoding error the previous entity stays and the failure is
     * logged only at debug level.
     */
    private void addPostParameters(RequestBuilder requestBuilder, final Map<String, String> postParams) {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (final Map.Entry<String, String> entry : postParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }

        try {
            requestBuilder.setEntity(new UrlEncodedFormEntity(list));
        } catch (UnsupportedEncodingException e) {
            if (logger.isDebugEnabled()) {
                logger.debug("Unable to encode POST parameters into body");
            }
        }
    }


    /**
     * Replaces the logger used by shutdown and addPostParameters; executeHttpOperation uses its
     * own logger argument, and proxy setup has already run in the constructor.
     */
    public void setLogger(ILogger logger) {
        this.logger = logger;
    }


    /**
     * Reads connection settings from properties with defaults, sets up the optional proxy and its
     * credentials, registers plain and optional TLS socket factories, and builds a pooled client;
     * it also assigns globalRequestConfig and, with a scheduler, cleanerTaskFuture.
     */
    private CloseableHttpClient createInternalHttpClient(ILogger
                                                                 logger, Properties properties, boolean sslEnabled,
                                                         TrustManagerShouldDoDefaultValidation validation, KeyStore keystore, boolean forceDefaultSSLCertificateValidation, String sslProtocol, IAgentScheduledExecutorService scheduler, AsymmetricKeysStoreWrapper asymmetricKeysStore) {

        // Defaults are 4 connections per route, 20 in total, 5000 ms to connect, 60000 ms to read,
        // and 32768-byte send and receive buffers.
        final int maxConnectionPerHost = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.maxConnectionsPerHost", 4, properties, logger);

        final int maxConnection = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.maxTotalConnections", 20, properties, logger);

        final int connTimeout = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.connectionTimeout", 5000, properties, logger);
        final int socketTimeout = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.readTimeout", 60000, properties, logger);

        final int sendBufferSize = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.socketSendBufferSize", 32 * 1024, properties, logger);
        final int recBufferSize = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.socketReceiveBufferSize", 32 * 1024, properties, logger);

        globalRequestConfig = RequestConfig.custom().setConnectTimeout(connTimeout).setSocketTimeout(socketTimeout).build();

        final ConnectionConfig.Builder connectionBuilder = ConnectionConfig.custom();
        // One buffer serves both directions, so it takes the larger size; with defaults both are
        // 32768, which gives 32768.
        connectionBuilder.setBufferSize(sendBufferSize > recBufferSize ? sendBufferSize : recBufferSize);

        DefaultProxyRoutePlanner routePlanner = null;
        // The wrapper-specific key wins and the general key is consulted only when it is absent;
        // for example an empty wrapper-specific value leaves proxyHost empty, so no proxy is used
        // and the general key is never read.
        String proxyHost = properties.getProperty("com.fenvetra.httpclientwrapper.proxyHost");
        if (proxyHost == null){
            //if not overridden, get from default properties.
            proxyHost = properties.getProperty("appdynamics.http.proxyHost");
        }

        // setup proxy
        if (StringOperations.isNotEmpty(proxyHost)) {
            // The port follows the same fallback; a proxy host without any port throws and aborts
            // construction of the wrapper.
            Integer proxyPort = HttpClientUtils.getInteger("com.fenvetra.httpclientwrapper.proxyPort", properties, logger);
            if (proxyPort == null){
                proxyPort = HttpClientUtils.getInteger("appdynamics.http.proxyPort", properties, logger);
            }
            if (proxyPort == null) {
                throw new IllegalStateException("Proxy support is enabled but no proxy port is specified: " + "appdynamics.http.proxyPort");
            }

            if (logger != null) {
                logger.info(("Using proxy settings [" + proxyHost + ":" + proxyPort + "]"));
            }

            final HttpHost proxy = new HttpHost(proxyHost, proxyPort);
            routePlanner = new DefaultProxyRoutePlanner(proxy);

            //try to setup proxy authentication
            final String proxyUserName = properties.getProperty("appdynamics.http.proxyUser");
            final String proxyPasswordFile = properties.getProperty("appdynamics.http.proxyPasswordFile");
            // Preemptive proxy auth stays off when the property is absent.
            boolean proxyPreemptiveAuth = StringOperations.safeParseBoolean(properties.getProperty("appdynamics.http.preemptiveProxyAuth"), false);
            setupProxyAuthentication(proxyHost, proxyPort, proxyUserName, proxyPasswordFile, proxyPreemptiveAuth);
        }

        //This will be the HTTP Client instance
        final HttpClientBuilder clientBuilder = HttpClientBuilder.create();

        //Optionally avoid binding sockets to the local address
        Boolean doNotBindToLocalAddress = Boolean.getBoolean("appdynamics.agent.socket.no.local.bind");

        //Create HTTP registry
        final RegistryBuilder<ConnectionSocketFactory> registryBuilder = RegistryBuilder.create();
        // Boolean.getBoolean reads a JVM system property, not the properties argument, so the
        // no-local-bind switch ignores the passed configuration for both http and https.
        registryBuilder.register("http", doNotBindToLocalAddress ? new NoLocalBindDefaultProtocolSocketFactory(logger) : new PlainConnectionSocketFactory());


        // create SSL connection factory for HTTPS
        if (sslEnabled) {
            // Any failure in key or TLS setup is logged and swallowed, leaving https unregistered,
            // so later https requests fail when connecting.
            try {
                KeyManager[] keyManagers = null;

                //Was the keystore passed in?
                if(asymmetricKeysStore != null) {

                    KeyStore ksKeys = asymmetricKeysStore.getKeyStore();
                    final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KEYMANAGER_FACTORY_ALGORITHM);
                    // The same password string unlocks the private keys in the store for the key
                    // manager factory.
                    kmf.init(ksKeys, asymmetricKeysStore.getAsymmetricKeyPassword().toCharArray());

                    keyManagers = kmf.getKeyManagers();

                    // Alias selection applies only for a non-empty alias; each X509 key manager is
                    // replaced in place by one bound to that alias, and key managers of other
                    // kinds stay as they are.
                    if (asymmetricKeysStore.getAsymmetricKeyAlias() != null && asymmetricKeysStore.getAsymmetricKeyAlias().length() > 0 && keyManagers != null) {

                        //Log the key alias
                        if (logger.isDebugEnabled()) {
                            logger.debug("Specific Key-Alias: " + asymmetricKeysStore.getAsymmetricKeyAlias() + " is configured for client key selection");
                        }

                        for (int idx = 0; idx < keyManagers.length; idx++) {
                            if (keyManagers[idx] instanceof X509KeyManager) {
                                //Wrap the key manager with key alias
                                keyManagers[idx] = new KeyAliasBasedX509KeyManager((X509KeyManager) keyManagers[idx], asymmetricKeysStore.getAsymmetricKeyAlias(), logger);
                            }
                        }
                    } else {
                        //Log no key alias
                        if (logger.isDebugEnabled()) {
                            logger.debug("No Specific Key-Alias is configured for client key selection - Will be using standard KeyManager");
                        }
                    }
                }

                // With keyManagers still null, because no client key store was given,
                // SSLContext.init falls back to the installed default key managers.
                final SSLContext sslcontext = SSLContext.getInstance(sslProtocol);

                // add check for FIPS provider to initialize SSL context if found FIPS provider
                if (sslcontext.getProvider().getInfo().contains("FIPS mode")) {
                    // When the provider info mentions FIPS mode, a standard PKIX trust manager
                    // over keystore is used, and a null keystore makes it use the platform's
                    // default trust store; otherwise EasyX509TrustManager gets the keystore plus
                    // both validation settings.
                    TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance("PKIX");
                    trustManagerFactory.init(keystore);

                    sslcontext.init(keyManagers, trustManagerFactory.getTrustManagers(), null);

                } else {
                    sslcontext.init(keyManagers, new TrustManager[]{new EasyX509TrustManager(keystore, logger, forceDefaultSSLCertificateValidation, validation)}, null);

                }

                // Chosen by the same no-local-bind switch as the plain http factory.
                LayeredConnectionSocketFactory socketFactory = doNotBindToLocalAddress ? new NoLocalBindEasySSLProtocolSocketFactory(logger, sslcontext) : new EasySSLProtocolSocketFactory(logger, sslcontext);

                registryBuilder.register("https", socketFactory);
            } catch (Exception e) {
                if (logger != null) {
                    logger.error("Error in handling SSL Context or Factory creation", e);
                }
            }
        }

        final Registry<ConnectionSocketFactory> socketFactoryRegistry = registryBuilder.build();

        // The pool can only open connections for schemes registered above.
        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager(socketFactoryRegistry);
        connManager.setDefaultMaxPerRoute(maxConnectionPerHost);
        connManager.setMaxTotal(maxConnection);
        connManager.setDefaultSocketConfig(SocketConfig.custom().setSoTimeout(socketTimeout).build());

        // clean up connections every 30 seconds
        if (scheduler != null) {
            // The first pass runs 30000 ms after construction and then every 30000 ms, for as long
            // as the future is not cancelled.
            this.cleanerTaskFuture = scheduler.scheduleAtFixedRate(new ConnectionCleanerTask(connManager), 30 * 1000L, 30 * 1000L, AgentTimeUnit.MILLISECONDS);
        }

        // finally construct HttpClient
        return clientBuilder
                .setDefaultRequestConfig(
                        globalRequestConfig)
                .setDefaultConnectionConfig(connectionBuilder.build())
                .setRoutePlanner(routePlanner)
                .setConnectionManager(connManager)
                .build();

    }

    private HttpClientContext getHttpClientContext() {
        // Created on the first call from a thread and reused on that thread until shutdown, called
        // from the same thread, clears it.
        HttpClientContext httpClientContext = httpClientContextThreadLocal.get();
        if (httpClientContext == null) {
            httpClientContext = HttpClientUtils.createHttpContext(credentialsProvider, authCache.getThreadSafeProxy());
            httpClientContextThreadLocal.set(httpClientContext);
        }
        return httpClientContext;
    }

    private void setupProxyAuthentication(String proxyHost, int proxyPort, String proxyUser, String
            proxyPasswordFile, boolean proxyPreemptiveAuth) {
        // Both the user name and the password file path must be non-empty; the password is the
        // file's first line, decrypted when an encryption wrapper is present.
        if (StringOperations.isNotEmpty(proxyUser) && StringOperations.isNotEmpty(proxyPasswordFile)) {
            final File proxyPasswordFileObj = new File(proxyPasswordFile);
            String proxyPassword = null;
            try {
                proxyPassword = FileUtil.readFirstLine(proxyPasswordFileObj);
                // if we've been configured with the ability to decrypt passwords, then do it
                if (encryptionWrapper != null) {
                    proxyPassword = encryptionWrapper.decryptCipherTextString(proxyPassword);
                }
            } catch (IOException e) {
                if (logger != null) {
                    logger.error("error reading file: " + proxyPasswordFileObj.getAbsolutePath(), e);
                } else {
                    e.printStackTrace(System.out);
                }
            } catch (CryptoOperationFailureException cryptoFailureException) {
                if (logger != null) {
                    logger.error("Failed to decrypt proxyPassword read from: " + proxyPasswordFileObj.getAbsolutePath(), cryptoFailureException);
                } else {
                    cryptoFailureException.printStackTrace(System.out);
                }
            }

            // A file read failure leaves the password null, and then no proxy credentials are
            // registered.
            if (proxyPassword != null) {
                if (logger != null) {
                    logger.info("Using proxy authentication with user [" + proxyUser + "]");
                }
                // The scope names the proxy host and port, so these credentials are matched only
                // for that proxy.
                credentialsProvider.setCredentials(new AuthScope(proxyHost, proxyPort),
                        new UsernamePasswordCredentials(proxyUser, proxyPassword));
                if (proxyPreemptiveAuth) {
                    // A cached Basic scheme makes the client send proxy credentials on the first
                    // attempt instead of waiting for a 407 challenge.
                    authCache.put(new HttpHost(proxyHost, proxyPort), new BasicScheme());
                }
            }
        } else {
            if (logger != null) {
                logger.info("Proxy authentication is not configured.");
            }
        }
    }

    @Override
    public void authenticateHost(String host, int port, String realm, String userName, String password, boolean setPreemptiveAuth, boolean sslEnabled) {
        // Each call replaces the stored target, which is used for every later host-less request
        // from any thread.
        final String scheme = sslEnabled ? "https" : "http";
        httpHost = new HttpHost(host, port, scheme);
        // Credentials are stored only when both user name and password are non-null; the cached
        // Basic scheme then sends them with the first request to this host, and the scope covers
        // this host and port with any realm.
        if ((userName != null) && (password != null)) {
            BasicScheme basicAuth = new BasicScheme();
            authCache.put(httpHost, basicAuth);
            Credentials hostCredentials = new UsernamePasswordCredentials(userName, password);
            credentialsProvider.setCredentials(new AuthScope(new HttpHost(host, port)), hostCredentials);
        }
    }
}
