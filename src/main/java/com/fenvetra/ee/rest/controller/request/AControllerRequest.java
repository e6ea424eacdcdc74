/*
 * Base for requests that go to, or arrive from, the controller. All instances share one static
 * HTTP client that setupHttpClientWrapper installs. Each constructor passes the field's value at
 * that moment to the base class, so the client should be set up before requests are built. Account
 * keys are kept in a static registry by account name, and sendRequest attaches the key for the
 * current account just before sending. For an incoming servlet request, the machine id is cut out
 * of the url and the access key is read from the Basic authorization header through
 * AccessKeyHelper.
 */
package com.fenvetra.ee.rest.controller.request;

import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.agent.AgentAccountInfoStore;
import com.fenvetra.ee.agent.resolver.ControllerInfo;
import com.fenvetra.ee.agent.util.SystemInfo;
import com.fenvetra.ee.events.ResponsePiggyBackObject;
import com.fenvetra.ee.rest.RESTRequest;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.rest.controller.request.spi.IAppAgentRequest;
import com.fenvetra.ee.rest.controller.request.spi.controller.IControllerRequest;
import com.fenvetra.ee.util.httpclient.HttpExecutionResponse;
import com.fenvetra.ee.util.httpclient.SimpleHttpClientWrapper;
import com.fenvetra.ee.util.keystore.AsymmetricKeysStoreWrapper;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.logging.SysOutLogger;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapper;
import com.fenvetra.ee.util.security.credentialstore.KeyStoreBasedEncryptionWrapperFactory;
import com.fenvetra.ee.util.spi.IAgentScheduledExecutorService;
import com.fenvetra.ee.util.system.SystemUtils;

import java.security.KeyStore;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import javax.servlet.http.HttpServletRequest;

/**
 * A controller request knows how to perform entity-specific url extension.
 */
public abstract class AControllerRequest extends RESTRequest implements IControllerRequest {

    public static final String APPDYNAMICS_SSL_PROTOCOL_SYS_PROP = "appdynamics.agent.ssl.protocol";
    public static final String CONTROLLER_URI_PREFIX = "/controller/instance/";
    public static final String CONTROLLER_REST_URI_PREFIX = "/controller/rest/";
    public static final String CONTROLLER_FILE_DOWNLOAD_URI = "/controller/FileUploadServlet?fileId=";
    public static final String CONTROLLER_FILE_UPLOAD_URI = "/controller/FileUploadServlet?";
    /**
     * Offset where the machine id starts in an incoming url; the prefix is 21 characters long.
     */
    public static final int CONTROLLER_URI_PREFIX_LENGTH = CONTROLLER_URI_PREFIX.length();
    private static final int DEFAULT_ERROR_COUNT_LIMIT = 5;
    public static final String ERROR_COUNT_LIMIT_PROPERTY = "appdynamics.http.connectionErrorLimit";
    /**
     * Read once, when the class loads; a missing or non-integer property gives 5, and later
     * changes to the property are not seen.
     */
    public static final int ERROR_COUNT_LIMIT = Integer.getInteger(ERROR_COUNT_LIMIT_PROPERTY, DEFAULT_ERROR_COUNT_LIMIT);

    protected static final String ACCOUNT_KEY = "account-key";
    protected static final String ACCOUNT_ACCESS_KEY = "account-access-key";

    /**
     * Volatile so that a client installed on one thread is seen by requests built on other
     * threads.
     */
    protected static volatile SimpleHttpClientWrapper httpClient;
    /**
     * Concurrent map, so keys can be registered and looked up from different threads; shared by
     * every request.
     */
    private static final ConcurrentHashMap<String, String> accountNameVsKey = new ConcurrentHashMap<String, String>();
    /**
     * Read once, when the class loads; if the property is unset, SystemInfo supplies the default
     * HTTPS protocol.
     */
    private static final String SSL_PROTOCOL = SystemUtils.getProperty(APPDYNAMICS_SSL_PROTOCOL_SYS_PROP,
            SystemInfo.getDefaultHttpsProtocol());

    protected String machineId;
    private String remoteAddr;
    private String remoteHost;
    private String accessKey;

    /**
     * Entities submitting requests to the controller supply a machine id which is used to construct the controller uri.
     *
     * @param controllerHost
     * @param port
     * @param machineId
     */
    public AControllerRequest(String controllerHost, int port, String machineId, ILogger logger) {
        
        // For example, machineId "42" gives the url "/controller/instance/42".
        super(CONTROLLER_URI_PREFIX + machineId, httpClient, logger);
        this.machineId = machineId;
    }

    /**
     * Entities submitting requests to the controller supply a file id which is used to construct the controller uri.
     *  @param controllerHost
     * @param port
     * @param fileId
     */
    protected AControllerRequest(String controllerHost, int port, long fileId, ILogger logger) {
        // For example, fileId 7 gives "/controller/FileUploadServlet?fileId=7"; machineId stays
        // null for such requests.
        super(CONTROLLER_FILE_DOWNLOAD_URI + fileId, httpClient, logger);
    }

    /**
     * A controller request constructed in response to a servlet request must inspect a machine id based on the request
     * uri and this machine id is accessible if needed.
     *
     * @param servletRequest
     * @throws RequestReadException
     */
    public AControllerRequest(HttpServletRequest servletRequest, ILogger logger) throws RequestReadException {
        super(servletRequest, httpClient, logger);
        this.remoteAddr = servletRequest.getRemoteAddr();
        this.remoteHost = servletRequest.getRemoteHost();
        // Initialize machine id from the uri. Assuming uri of the form /controller/instance/<machineId>/...
        int machineIdEnd = url.indexOf('/', CONTROLLER_URI_PREFIX_LENGTH);
        // With "/controller/instance/42/config" the slash is found at 23, giving substring(21, 23)
        // = "42". With no later slash, -1 makes the id run to the end of the url.
        this.machineId = url.substring(CONTROLLER_URI_PREFIX_LENGTH, machineIdEnd < 0 ? url.length() : machineIdEnd);
        // Null when the header is missing or fails any check in AccessKeyHelper.
        this.accessKey = new AccessKeyHelper().getAccessKey(servletRequest, machineId);
    }

    public AControllerRequest(ILogger logger) {
        super(httpClient, logger);
    }

    public String getMachineId() {
        return machineId;
    }

    @VisibleForTesting
    public void setMachineId(String machineId) {
        this.machineId = machineId;
    }

    /**
     * The send for controller request uses the one http client instance for all use cases.
     *
     */
    public HttpExecutionResponse sendRequest() {
        // The lookup happens on every send, so a key registered after this request was built is
        // still used. The value is null when no account name is known or no key was registered for
        // it.
        setAccountKey(getAccountKeyFromRegistry());
        return super.sendRequest();
    }

    /**
     * Null, empty or whitespace-only names and keys throw IllegalArgumentException. Values are
     * stored untrimmed, and registering the same name again replaces the earlier key.
     */
    public static void registerAccountKey(String accountName, String key) {
        if (accountName == null || accountName.trim().length() == 0) {
            throw new IllegalArgumentException("Account name is not specified");
        }
        if (key == null || key.trim().length() == 0) {
            throw new IllegalArgumentException("Account key is not specified");
        }
        accountNameVsKey.put(accountName, key);
    }

    /**
     * ConcurrentHashMap rejects null keys, so a null account name gives null without a
     * lookup.
     */
    private String getAccountKeyFromRegistry() {
        String accountName = AgentAccountInfoStore.getInstance().getAccountName();
        return accountName == null ? null : accountNameVsKey.get(accountName);
    }

    public String getAccountKey() {
        // Reads the argument written by setAccountKey, which sendRequest calls on each send.
        return getValueForArgument(ACCOUNT_KEY);
    }

    public void setAccountKey(String s) {
        this.addArgumentWithNoAttributes(ACCOUNT_KEY, s);
    }

    public String getAccessKey() {
        return this.accessKey;
    }

    public void setAccessKey(String accessKey) {
        this.accessKey = accessKey;
    }

    /**
     * @deprecated in favor of {@link #setupHttpClientWrapper(ControllerInfo, ILogger, boolean, KeyStore, IAgentScheduledExecutorService, AsymmetricKeysStoreWrapper)}
     */
    @Deprecated
    public static SimpleHttpClientWrapper setupHttpClientWrapper(ControllerInfo controllerInfo, ILogger logger) {
        // pass defaults
        return setupHttpClientWrapper(controllerInfo, logger, false, null, null, null);
    }

    /**
     * Replaces the shared client. Requests built after this call use the new one, while requests
     * already built keep the client they received. The JVM system properties are passed through.
     */
    public static SimpleHttpClientWrapper setupHttpClientWrapper(ControllerInfo controllerInfo, ILogger logger,
                                                                 boolean forceDefaultSSLCertificateValidation,
                                                                 KeyStore keystore,
                                                                 IAgentScheduledExecutorService scheduler,
                                                                 AsymmetricKeysStoreWrapper asymmetricKeysStore) {
        httpClient = createHttpClientWrapper(controllerInfo, logger, forceDefaultSSLCertificateValidation, keystore,
                scheduler, System.getProperties(), asymmetricKeysStore);
        return httpClient;
    }

    /**
     * Builds a client without touching the shared field, so callers can supply their own
     * Properties.
     */
    public static SimpleHttpClientWrapper createHttpClientWrapper(ControllerInfo controllerInfo, ILogger logger,
                                                                  boolean forceDefaultSSLCertificateValidation,
                                                                  KeyStore keystore,
                                                                  IAgentScheduledExecutorService scheduler,
                                                                  Properties properties,
                                                                  AsymmetricKeysStoreWrapper asymmetricKeysStore) {
        // A null logger is replaced by one that writes to standard output.
        if (logger == null) logger = new SysOutLogger("AppDynamics.HttpClientWrapper");

        KeyStoreBasedEncryptionWrapper encryptionWrapper = null;
        // The encryption wrapper is built only when encrypted credentials are on; otherwise null
        // is passed. Any failure while building it becomes an IllegalStateException, so no client
        // is created without it.
        try {
            if (controllerInfo.getUseEncryptedCredentials()){
                String credentialStoreFileName = controllerInfo.getCredentialStoreFilename();
                String obfuscatedStorePassword = controllerInfo.getCredentialStorePassword();
                encryptionWrapper = new KeyStoreBasedEncryptionWrapperFactory().createWithObfuscatedPassword(credentialStoreFileName,obfuscatedStorePassword);
            }
        } catch (final Exception allExceptions){
            throw new IllegalStateException("HttpClient failed to create EncryptionWrapper. ",allExceptions);
        }
        final SimpleHttpClientWrapper clientWrapper = new SimpleHttpClientWrapper(logger, controllerInfo.isSslEnabled(), controllerInfo.getValidation(),
                keystore, forceDefaultSSLCertificateValidation, SSL_PROTOCOL, scheduler, properties, encryptionWrapper, asymmetricKeysStore);

        // Use the account name and access key to authenticate against the controller host
        AgentAccountInfoStore accountInfoStore = AgentAccountInfoStore.getInstance();
        String accountName = accountInfoStore.getAccountName();
        String accountAccessKey = accountInfoStore.getAccountAccessKey();

        // The user name is "singularity-agent@" plus the account name, the same prefix
        // AccessKeyHelper requires on incoming headers; a null account name appears as
        // "singularity-agent@null". The last flag is true only when getSslEnabled is non-null and
        // holds true.
        clientWrapper.authenticateHost(controllerInfo.getControllerHostName(), controllerInfo.getControllerPort(),
                "controller_realm", "singularity-agent@" + accountName, accountAccessKey, true,
                controllerInfo.getSslEnabled() != null && controllerInfo.getSslEnabled().get());

        // Only a warning: the client is returned either way, after authenticateHost has already
        // received the values.
        if (accountName == null || accountAccessKey == null) {
            logger.warn("Agent is not configured with controller authentication credentials!");
        }
        return clientWrapper;
    }

    /**
     * Returns true if this request is an IAppAgentRequest with a positive component node id, otherwise false.
     *
     * @return
     */
    public boolean isAppAgentRequest() {
        // False for a request that does not implement IAppAgentRequest, and for node ids of 0 or
        // below.
        if (this instanceof IAppAgentRequest) {
            return ((IAppAgentRequest) this).getComponentNodeId() > 0;
        }
        return false;

    }

    public void setPiggyBackObject(ResponsePiggyBackObject piggyBack) {
        return;
    }

    /**
     * Empty, so controller requests log nothing through this hook; logResponse below is empty as
     * well.
     */
    @Override
    public void logRequest(boolean agentSide) {

    }

    @Override
    public void logResponse(int length, boolean agentSide) {

    }

    public void setContextualLoggingEnabled(boolean contextualLoggingEnabled) {
        this.addArgumentWithNoAttributes("contextual-logging", Boolean.valueOf(true).toString());
    }

    public static SimpleHttpClientWrapper getClient() {
        return httpClient;
    }

    /**
     * With the default limit of 5, an error count of 4 gives false and a count of 5 gives true.
     */
    @Override
    protected boolean isRequestOverConnectionLimit(int errorCount) {
        return errorCount >= ERROR_COUNT_LIMIT;
    }

    public String getRemoteAddr() {
        return remoteAddr;
    }

    public String getRemoteHost() {
        return remoteHost;
    }
}
