/*
 * Builds Apache HttpClient instances for EUM cloud calls and shares them lazily, with one instance
 * per purpose held in a static AtomicReference slot. Each public getter passes its slot, a socket
 * timeout and a pool size read from ControllerFlags to getHttpClientInternal. That method
 * constructs the wrapper on first use and returns its CloseableHttpClient. The constructor sizes a
 * pooling connection manager and fixes the connect and pool-wait timeouts at 30 seconds. When both
 * proxy host and port are set, it routes through that proxy, and it adds basic proxy credentials
 * only when a user and password file are configured and the file's first line can be read.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.util.JavaLogging.JavaLogger;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.logging.ILogger;

import java.io.File;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;
import java.util.logging.Logger;

import org.apache.commons.lang.StringUtils;
import org.apache.http.HttpHost;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public class EUMHttpClient {

    /**
     * Each slot is filled by the first compareAndSet that finds it null, and afterwards every
     * caller gets that same client.
     */
    private static final AtomicReference<EUMHttpClient> eumSynthHttpClient = new AtomicReference<EUMHttpClient>();
    private static final AtomicReference<EUMHttpClient> highFrequencyHttpClient = new AtomicReference<EUMHttpClient>();
    private static final AtomicReference<EUMHttpClient> registrationHttpClient = new AtomicReference<EUMHttpClient>();
    private static final Logger logger = Logger.getLogger(EUMHttpClient.class.getName());
    private static final ILogger iLogger = new JavaLogger(logger);

    private final CloseableHttpClient httpClient;

    /**
     * The socket timeout limits the wait for response data, and maxConnections sizes the whole
     * pool.
     */
    private EUMHttpClient(int socketTimeoutMS, int maxConnections) {
        String proxyHost = KAppServerConstants.getProxyHost();
        Integer proxyPort = KAppServerConstants.getProxyPort();

        PoolingHttpClientConnectionManager connManager = new PoolingHttpClientConnectionManager();
        // Total and per-route limits are equal, so a single host can use the entire pool, e.g. 20
        // connections to one endpoint when the flag is 20.
        connManager.setMaxTotal(maxConnections);
        connManager.setDefaultMaxPerRoute(maxConnections);
        //Timeout is 30 seconds for 1) an http connection to be established
        //2) the pooled connection to be established
        //the socket timeout for receiving data is given by the caller
        final RequestConfig requestConfig = RequestConfig.custom()
                .setConnectTimeout(30 * 1000)
                .setConnectionRequestTimeout(30 * 1000)
                .setSocketTimeout(socketTimeoutMS)
                .build();

        HttpClientBuilder httpClientBuilder = HttpClients.custom()
                .setConnectionManager(connManager)
                .setDefaultRequestConfig(requestConfig);
        
        
        // If either the host or the port is null, requests go out directly with no proxy.
        if (proxyHost != null && proxyPort != null) {
            httpClientBuilder.setProxy(new HttpHost(proxyHost, proxyPort));
            String proxyUser = KAppServerConstants.getProxyUser();
            String proxyPasswordFile = KAppServerConstants.getProxyPasswordFile();
            // The password is the first line of the file, so a trailing second line is ignored.
            if (StringUtils.isNotEmpty(proxyUser) && StringUtils.isNotEmpty(proxyPasswordFile)) {
                File proxyPasswordFileObj = new File(proxyPasswordFile);
                String proxyPassword = null;
                try {
                    proxyPassword = FileUtil.readFirstLine(proxyPasswordFileObj);
                } catch (Exception e) {
                    iLogger.error("Error reading password file: " + proxyPasswordFileObj.getAbsolutePath(), e);
                }
                if (proxyPassword != null) {
                    logger.info("Using EUM HTTP proxy authentication with user [" + proxyUser + "]");
                    final CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
                    // Credentials are scoped to the proxy host and port only, so they are not
                    // offered to target servers.
                    credentialsProvider.setCredentials(new AuthScope(proxyHost, proxyPort), new UsernamePasswordCredentials(proxyUser, proxyPassword));

                    httpClientBuilder.setDefaultCredentialsProvider(credentialsProvider);
                } else {
                    logger.warning("EUM HTTP proxy authentication is not configured.");
                }               
            }
        }

        this.httpClient = httpClientBuilder.build();


    }

    public static CloseableHttpClient getDownloadSynthEventHttpClient() {
        // TimeUnit gives 30 seconds = 30000 ms, the same value the high-frequency client writes as
        // 30 * 1000.
        return getHttpClientInternal(eumSynthHttpClient, (int)TimeUnit.SECONDS.toMillis(30), 
               ControllerFlags.getInstance().getEumCloudSynthEventDownloadConnectionsCount());
    }
    
    public static CloseableHttpClient getHighFrequencyHttpClient() {
        return getHttpClientInternal(highFrequencyHttpClient, 30 * 1000, 
               ControllerFlags.getInstance().getEumCloudMaxHighFrequencyConnections());
    }

    /**
     * The timeout and pool size only take effect when the slot is still empty, so later flag
     * changes do not resize an existing pool.
     */
    private static CloseableHttpClient getHttpClientInternal(AtomicReference<EUMHttpClient> httpClientRef, int socketTimeoutMS, int maxConnections) {
        if (httpClientRef.get() == null) {
            // Two threads can both see null and each build a client, but compareAndSet stores only
            // the first and the other instance is dropped.
            httpClientRef.compareAndSet(null, new EUMHttpClient(socketTimeoutMS, maxConnections));
        }
        return httpClientRef.get().httpClient;
    }

}
