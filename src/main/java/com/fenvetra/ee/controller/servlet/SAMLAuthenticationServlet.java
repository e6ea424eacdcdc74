/*
 * Runs the service-provider side of SAML single sign-on for a controller account. A GET with
 * action get-saml-auth-request-info builds an authentication request and writes the identity
 * provider's login URL. A POST, or a GET with consume-saml-auth-response, validates the provider's
 * response, creates or updates the matching SAML user just in time, logs that user in
 * programmatically and redirects to the relay state. When the configuration manager reports Mds
 * SAML auth as enabled, the protocol work goes to samlAuthResource instead, but consumed responses
 * still end in createUserAndLogin. User writes run under a temporary system security context and
 * current account id, each restored in finally blocks.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.controller.mds.auth.MdsSamlAuthResource;
import com.appdynamics.platform.GuiceEJBInjectorHolder;
import com.appdynamics.platform.GuiceInterceptor;
import com.appdynamics.platform.services.auth.model.SamlAuthenticationResponse;
import com.google.common.annotations.VisibleForTesting;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.exception.SettingsException;
import com.onelogin.saml2.http.HttpRequest;
import com.onelogin.saml2.servlet.ServletUtils;
import com.onelogin.saml2.settings.Saml2Settings;
import com.onelogin.saml2.settings.SettingsBuilder;
import com.onelogin.saml2.util.Util;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.dto.AccountRole;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.auth.AuthRealm;
import com.fenvetra.ee.controller.auth.ProgrammaticLoginHelper;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.beans.ContextImpl;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.UserLoginContext;
import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountManagerInternal;
import com.fenvetra.ee.controller.beans.model.IAccountRoleManagerInternal;
import com.fenvetra.ee.controller.beans.model.ISAMLManagerInternal;
import com.fenvetra.ee.controller.beans.model.IUserManagerInternal;
import com.fenvetra.ee.controller.entity.UserEntity;
import com.fenvetra.ee.controller.servlet.handlers.saml.SAMLResponseHandler;
import com.fenvetra.ee.controller.servlet.handlers.saml.SAMLResponseHandlerFactory;
import com.fenvetra.ee.util.scs.SCSDecryptionUtilityManager;
import com.sun.enterprise.security.SecurityContext;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.interceptor.Interceptors;
import javax.security.auth.Subject;
import javax.security.auth.login.LoginException;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.lang.ArrayUtils;
import org.apache.commons.lang.StringUtils;
import org.owasp.esapi.ESAPI;
import org.owasp.esapi.Encoder;

import java.util.Base64;

@Interceptors(value = GuiceInterceptor.class)
public class SAMLAuthenticationServlet extends HttpServlet {

    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(SAMLAuthenticationServlet.class.getName());
    /**
     * Appended to a controller base URL to form the assertion consumer URL, for example a base
     * ending in /controller becomes /controller/saml-auth?accountName=a1.
     */
    final private static String SAML_AUTH_SERVLET_URL_PATTERN = "/saml-auth";
    @EJB
    private IAccountManagerInternal accountMgr;

    @EJB
    private IUserManagerInternal userMgr;

    @EJB
    private IAccountRoleManagerInternal accRoleMgr;

    @EJB
    private IConfigurationManagerInternal configMgr;

    @EJB
    private ISAMLManagerInternal samlMgr;

    /**
     * Handles both actions when Mds SAML auth is enabled in configMgr; otherwise the local methods
     * of this servlet do the work.
     */
    private MdsSamlAuthResource samlAuthResource;

    /**
     * Used only to HTML-encode an unrecognised action before it is echoed back in the 400 error
     * message.
     */
    private Encoder encoder;

    @VisibleForTesting
    public SAMLAuthenticationServlet() {
        // Delegates to the encoder constructor with the default ESAPI encoder.
        this(ESAPI.encoder());
        samlAuthResource = GuiceEJBInjectorHolder.getInjector().getInstance(MdsSamlAuthResource.class);
    }

    /**
     * Lets tests supply their own encoder; the global Guice injector must already be initialised,
     * since it is queried here.
     */
    @VisibleForTesting
    public SAMLAuthenticationServlet(Encoder encoder) {
        this.encoder = encoder;
        samlAuthResource = GuiceEJBInjectorHolder.getInjector().getInstance(MdsSamlAuthResource.class);
    }

    /**
     * Turns an account's SAML config into SAML library settings. isResponseSettings selects the
     * use: request settings may carry the signing key pair, and response settings may carry the
     * decryption key pair. Both pairs go into the same sp.x509cert and sp.privatekey slots, so a
     * single call never mixes them.
     */
    private Saml2Settings getSaml2Settings(SAMLAuthenticationConfig authConfig, String defaultControllerURL,
                                           String accountName, boolean isResponseSettings) throws SettingsException {
        Properties samlProperties = new Properties();

        // Boolean.getBoolean reads a JVM system property and yields false when it is absent, so by
        // default the account name is appended as a query parameter.
        boolean disableAccountNameEncodedOnConsumerServiceURL = Boolean
                .getBoolean("appdynamics.controller.disable.consumerServiceURL.accountName.encoding");

        String assertionConsumerServiceUrl;
        if (disableAccountNameEncodedOnConsumerServiceURL) {
            assertionConsumerServiceUrl = defaultControllerURL + SAML_AUTH_SERVLET_URL_PATTERN;
        } else {
            // With base ".../controller" and account "a1", this gives
            // ".../controller/saml-auth?accountName=a1". On the consuming side,
            // SAMLResponseHandler.getAccountName resolves the account from the incoming request.
            assertionConsumerServiceUrl = defaultControllerURL + SAML_AUTH_SERVLET_URL_PATTERN + "?"
                    + "accountName" + "=" + accountName;
        }
        // The URL at which the SAML assertion should be received
        samlProperties.put("onelogin.saml2.sp.assertion_consumer_service.url",
                assertionConsumerServiceUrl);

        // The service provider's entity id is the controller base URL itself, with no servlet
        // path.
        samlProperties.put("onelogin.saml2.sp.entityid", defaultControllerURL);

        // set IDP's single SignOn service URL
        samlProperties.put("onelogin.saml2.idp.single_sign_on_service.url",
                authConfig.getSamlLoginUrl());
        // The identity provider's entity id reuses its login URL, so both settings hold the same
        // value.
        samlProperties.put("onelogin.saml2.idp.entityid", authConfig.getSamlLoginUrl());

        // set cert
        samlProperties.put("onelogin.saml2.idp.x509cert", authConfig.getIdpCertificate());

        // Setting to send signed Authentication request to IDP
        boolean signedRequest = ControllerFlags.getInstance().isSignedSamlAuthRequestEnabled();
        // The signing flag is written for both settings kinds, but key material is added only when
        // building request settings.
        samlProperties.put("onelogin.saml2.security.authnrequest_signed", Boolean.toString(signedRequest));
        // Generate and add details of private key and public key
        if (signedRequest && !isResponseSettings) {
            // SAMLKeystoreHelper supplies the private key entry. Its certificate and key objects
            // are placed directly into the Properties, which accepts any Object through put.
            KeyStore.PrivateKeyEntry key = new SAMLKeystoreHelper(ControllerFlags.getInstance(),
                    SCSDecryptionUtilityManager.getInstance()).getAuthnRequestKeys();
            samlProperties.put("onelogin.saml2.sp.x509cert", key.getCertificate());
            samlProperties.put("onelogin.saml2.sp.privatekey", key.getPrivateKey());
        }

        // Checking if assertion is encrypted
        String encryptCert = authConfig.getSamlEncryptionCertificate();
        String encryptKey = authConfig.getSamlEncryptionKey();
        // Encryption counts as configured only when the certificate and the key are both
        // non-blank; one without the other disables it.
        boolean encryptedAssertions = StringUtils.isNotBlank(encryptCert) && StringUtils.isNotBlank(encryptKey);
        // Only response settings ask for encrypted assertions, because an outgoing authentication
        // request carries no assertion to decrypt.
        boolean useEncryption = encryptedAssertions && isResponseSettings;
        samlProperties
                .put("onelogin.saml2.security.want_assertions_encrypted",
                        Boolean.toString(useEncryption));

        // If assertion is encrypted, validate the certificate and key up front
        if (useEncryption) {
            // Both values are parsed before either error is raised. If both fail, the certificate
            // error with code 3 is the one thrown.
            boolean validCert = validateCertificate(encryptCert);
            boolean validKey = validateKey(encryptKey);
            if (!validCert) {
                String error = "Failed to load encryption certificate for account '" + accountName + "'";
                logger.warning(error);
                throw new SettingsException(error, 3);
            }
            if (!validKey) {
                String error = "Failed to load encryption key for account '" + accountName + "'";
                logger.warning(error);
                throw new SettingsException(error, 4);
            }
            // In response settings these become the service provider's pair, which the library
            // uses to decrypt the encrypted assertion.
            samlProperties.put("onelogin.saml2.sp.x509cert", encryptCert);
            samlProperties.put("onelogin.saml2.sp.privatekey", encryptKey);
        }

        // Disable strict checks on the SAML response
        samlProperties.put("onelogin.saml2.strict", Boolean.toString(false));

        // putAll copies the entries into a separate Properties, so removing the private key
        // affects only the logged copy, not the settings that are built.
        if (logger.isLoggable(Level.FINE)) {
            // Keep the private key out of the log
            Properties loggedProperties = new Properties();
            loggedProperties.putAll(samlProperties);
            loggedProperties.remove("onelogin.saml2.sp.privatekey");
            logger.log(Level.FINE, "Settings loaded to validate SAML response: " + loggedProperties);
        }

        // SettingsBuilder parses the property map into Saml2Settings and can throw
        // SettingsException when values are invalid.
        return new SettingsBuilder().fromProperties(samlProperties).build();
    }

    /**
     * A certificate counts as valid when Util.loadCert returns an object; a parse failure raising
     * CertificateException maps to false.
     */
    private boolean validateCertificate(String certificate) {
        try {
            return (Util.loadCert(certificate) != null);
        } catch (CertificateException e) {
            return false;
        }
    }

    /**
     * Same pattern for the private key: a non-null result from Util.loadPrivateKey means valid,
     * and GeneralSecurityException maps to false.
     */
    private boolean validateKey(String key) {
        try {
            return (Util.loadPrivateKey(key) != null);
        } catch (GeneralSecurityException e) {
            return false;
        }
    }

    /**
     * Dispatches on the action parameter. A missing or blank action, or an unknown one, yields
     * 400, and the unknown value is HTML-encoded before it is echoed.
     */
    protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
        String action = request.getParameter("action");
        if (StringUtils.isBlank(action)) {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST, "'action' parameter must be specified");
        } else if (action.equals("get-saml-auth-request-info")) {
            // Chooses between the Mds resource and the local implementation for building the login
            // URL.
            if (configMgr.isMdsSamlAuthEnabled()) {
                samlAuthResource.querySamlAuthenticationRequestInfo(request, response);
            } else {
                querySAMLAuthenticationRequestInfo(request, response);
            }
        } else if (action.equals("consume-saml-auth-response")) {
            // Lets the consume action arrive by GET as well, so both verbs share one consuming
            // path and its error handling.
            doPost(request, response);
        } else {
            response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "'action' parameter '" + encoder.encodeForHTML(action) + "' is not legal");
        }

    }

    /**
     * Consumes a SAML response on either path. Any exception is logged with its stack and turned
     * into a generic 400, so callers never see internal details.
     */
    protected void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException,
            IOException {
        try {
            if (configMgr.isMdsSamlAuthEnabled()) {
                HttpRequest httpRequest = ServletUtils.makeHttpRequest(request);
                // The account name is resolved before delegating, because createUserAndLogin needs
                // the account's config for role mapping after the resource has validated the
                // response.
                String accountName = SAMLResponseHandler.getAccountName(httpRequest,
                        ContextImpl.getInstance().getGlobalBeanInstance(IAccountManagerInternal.class));
                SAMLAuthenticationConfig authConfig = samlMgr.getSAMLAuthenticationConfigInternal(accountName);
                SamlAuthenticationResponse samlAuthenticationResponse = samlAuthResource
                        .consumeSAMLAuthenticationResponse(request, response);
                createUserAndLogin(samlAuthenticationResponse, authConfig, request, response);
            } else {
                consumeSAMLAuthenticationResponse(request, response);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Error while processing SAML Authentication Response", e);
            response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "Error while processing SAML Authentication Response - see server log for details");
        }
    }

    /**
     * Writes the IdP login URL for the account's SAML authentication request
     * 
     * @param request
     * @param response
     * @throws IOException
     */
    private void querySAMLAuthenticationRequestInfo(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        // Status and content type are set up front. The early returns below therefore produce an
        // empty 200 body, not an error.
        response.setStatus(HttpServletResponse.SC_OK);
        response.setContentType("text/plain;charset=UTF-8");
        PrintWriter out = response.getWriter();
        try {
            // account-name is optional here (false), so a missing value returns an empty 200
            // rather than throwing.
            String accountName = getParameter(request, "account-name", "account-name", false);

            if (StringUtils.isBlank(accountName)) {
                return;
            }

            // get config details from the account
            SAMLAuthenticationConfig authConfig = samlMgr.getSAMLAuthenticationConfigInternal(accountName);

            // Only an existing, enabled config goes on to build a request; a missing or disabled
            // config is logged at FINE and also yields an empty 200.
            if (authConfig != null && authConfig.isEnabled()) {
                logger.fine("SAML authentication config requested for account [" + accountName + "], auth config id:"
                        + authConfig.getId());
            } else {
                if (authConfig == null) {
                    logger.fine("SAML authentication config NOT FOUND for account [" + accountName + "]");
                } else if (!authConfig.isEnabled()) {
                    logger.fine("SAML authentication config NOT ENABLED for account [" + accountName + "]");
                }
                return;
            }

            // requested-url is mandatory. Its absence throws ServletException, which the catch
            // below turns into a 500.
            String encodedRequestedURL = getParameter(request, "requested-url", "requested-url", true);
            // The MIME decoder tolerates line breaks in the Base64 input. The bytes become a
            // String in the platform default charset and are trimmed.
            String decodedRequestedURL = new String(Base64.getMimeDecoder().decode(encodedRequestedURL)).trim();
            // Rejects a requested URL whose host or path does not match the account's controller
            // URL, answering 403 with no body.
            if (!validateRequestedUrl(decodedRequestedURL, accountMgr.getControllerUrlForAccount(accountName))) {
                response.setStatus(HttpServletResponse.SC_FORBIDDEN);
                return;
            }

            // The service provider base URL is rebuilt from the requested URL's scheme, host and
            // port, so it follows the host the browser actually used.
            String defaultControllerURL = getDefaultControllerURLFromRequestedURL(new URL(decodedRequestedURL));
            Saml2Settings settings = getSaml2Settings(authConfig, defaultControllerURL, accountName, false);

            // Turns off deflate compression of the request before the Auth object encodes it.
            settings.setCompressRequest(false);
            Auth auth = new Auth(settings, request, response);
            // The decoded requested URL becomes the relay state returned by the identity provider.
            // The final argument makes the library return the redirect URL instead of sending it,
            // which is why it is printed as URL=....
            String url = auth.login(decodedRequestedURL, false, false, true, true);
            out.println("URL=" + url);

        } catch (Exception e) {
            // Any failure after the writer was obtained becomes a 500, with the exception logged
            // at SEVERE.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.log(Level.SEVERE, "", e);
        } finally {
            // Flushing and closing in finally commits the response on every path, including the
            // early returns.
            out.flush();
            out.close();
        }
    }

    public static boolean validateRequestedUrl(String requestedURLString, String controllerUrlForAccountString) {
        try {
            URL requestedURL = new URL(requestedURLString.toLowerCase().trim());
            URL controllerUrlForAccount = new URL(controllerUrlForAccountString.toLowerCase().trim());
            // Check host names are equal and path of requested url starts with
            // context path of the controller's url.
            if (!requestedURL.getHost().equals(controllerUrlForAccount.getHost())
                    || !requestedURL.getPath().startsWith(controllerUrlForAccount.getPath())) {
                logger.log(Level.WARNING, "validateRequestedUrl failed. requestedURL: " + requestedURLString
                        + ", controllerUrlForAccount: " + controllerUrlForAccountString);
                return false;
            } else {
                logger.log(Level.FINE, "validateRequestedUrl succeeded. requestedURL: " + requestedURLString
                        + ", controllerUrlForAccount: " + controllerUrlForAccountString);
                return true;
            }

        } catch (Exception e) {
            logger.log(Level.WARNING, " validateRequestedUrl failed. requestedURL: " + requestedURLString
                    + ", controllerUrlForAccount: " + controllerUrlForAccountString, e);
        }
        return false;
    }

    private String getDefaultControllerURLFromRequestedURL(URL url) {
        String portPart = url.getPort() == -1 ? "" : ":" + url.getPort();

        return url.getProtocol() + "://" + url.getHost() + portPart + "/" + "controller";
    }

    /**
     * Consumes the response locally. The result starts as an invalid assertion, and each branch
     * either fills it or leaves it invalid. createUserAndLogin runs at the end unless
     * authentication itself failed, so a missing or disabled config still produces a redirect
     * without any login.
     */
    private void consumeSAMLAuthenticationResponse(HttpServletRequest request, HttpServletResponse response)
            throws Exception {
        SamlAuthenticationResponse samlAuthenticationResponse = new SamlAuthenticationResponse();
        samlAuthenticationResponse.setValidAssertion(false);

        HttpRequest httpRequest = ServletUtils.makeHttpRequest(request);
        // Resolves the account from the request, which carries the accountName query parameter
        // added to the consumer URL unless that encoding is disabled.
        String accountName = SAMLResponseHandler.getAccountName(httpRequest, ContextImpl.getInstance()
                .getGlobalBeanInstance(IAccountManagerInternal.class));
        samlAuthenticationResponse.setAccountName(accountName);
        SAMLAuthenticationConfig authConfig = samlMgr.getSAMLAuthenticationConfigInternal(accountName);

        // If config is not found, a warning is logged and the response is
        // redirected without logging the user in
        if (logger.isLoggable(Level.FINE)) {
            logger.log(Level.FINE, "SAML Authentication config for account [" + accountName + "] is: " + authConfig);
        }
        if (authConfig != null && authConfig.isEnabled()) {
            // RelayState echoes the URL passed as returnTo when the request was built, so it
            // normally holds the page the user first asked for.
            String relayStateParam = request.getParameter("RelayState");

            if (logger.isLoggable(Level.FINE)) {
                logger.log(Level.FINE, "Relay state in SAML Authentication Response: " + relayStateParam);
            }

            // Without a relay state parameter, fall back to the account's
            // default controller URL
            if (StringUtils.isBlank(relayStateParam)) {
                // A blank relay state falls back to the account's controller URL, passed through
                // encodeRedirectURL.
                relayStateParam = getDefaultControllerUrl(accountName, response);
            }

            samlAuthenticationResponse.setRelayStateParam(relayStateParam);

            // The relay state is passed as the controller base URL, so in these response settings
            // the service provider entity id and consumer URL are derived from it.
            Saml2Settings settings = getSaml2Settings(authConfig, relayStateParam, accountName, true);
            Auth auth = new Auth(settings, request, response);
            // processResponse reads the SAMLResponse from the request, decrypts it if configured,
            // and checks it against the settings.
            auth.processResponse();

            // A response that does not authenticate ends here with 400, before any user creation,
            // login or redirect.
            if (!auth.isAuthenticated()) {
                response.sendError(HttpServletResponse.SC_BAD_REQUEST,
                        "Invalid SAML Authentication Response - failed to authenticate when processing response");
                return;
            }

            // get the group / role name from IDP
            SAMLResponseHandler responseHandler = SAMLResponseHandlerFactory.getSAMLResponseHandler(auth, settings, httpRequest);
            String userName = responseHandler.getUserName(authConfig);
            samlAuthenticationResponse.setUsername(userName);
            // Only a valid assertion populates email, groups, display name and the override flag.
            // Otherwise validAssertion stays false and only the redirect happens.
            if (responseHandler.isValidAssertion(authConfig)) {
                samlAuthenticationResponse.setValidAssertion(true);
                samlAuthenticationResponse.setEmailAddress(responseHandler.getEmailAddress(authConfig));
                samlAuthenticationResponse.setGroupNames(responseHandler.getGroupsInfo(authConfig));
                samlAuthenticationResponse.setDisplayName(responseHandler.getDisplayName(authConfig, userName));
                samlAuthenticationResponse.setOverridingAccountRoles(responseHandler.isOverRiddingAccountRoles(authConfig));
            } else {
                logger.warning("User [" + userName + "] in account [" + accountName
                        + "] did not provide a valid SAML Authentication Assertion. They may be forced to login manually!");
            }
        } else if (authConfig != null) {
            // an enabled config is handled above
            if (authConfig.isEnabled()) {
                throw new IllegalStateException("SAML authentication config should be enabled!");
            }
            // Reached when a config exists but is disabled; the user is still redirected, without
            // being logged in.
            logger.warning("A SAML Authentication Assertion was made but the [" + accountName
                    + "] account does NOT have SAML authentication enabled");
        } else {
            logger.warning("A SAML Authentication Assertion was made but the [" + accountName
                    + "] account does NOT have SAML authentication configured");
        }

        // Runs for the enabled, disabled and missing config cases alike; whether a login happens
        // depends solely on isValidAssertion.
        createUserAndLogin(samlAuthenticationResponse, authConfig, request, response);

    }

    /**
     * Method to create User and redirect
     * 
     * @param samlAuthenticationResponse
     * @param authConfig
     * @param request
     * @param response
     * @throws Exception
     */
    private void createUserAndLogin(SamlAuthenticationResponse samlAuthenticationResponse,
            SAMLAuthenticationConfig authConfig, HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        // Fields may be null when the assertion was invalid. In that case only the account name
        // and relay state are used, for the redirect.
        String userName = samlAuthenticationResponse.getUsername();
        String emailAddress = samlAuthenticationResponse.getEmailAddress();
        String accountName = samlAuthenticationResponse.getAccountName();
        String displayName = samlAuthenticationResponse.getDisplayName();
        Set<String> groupNames = samlAuthenticationResponse.getGroupNames();
        if (samlAuthenticationResponse.isValidAssertion()) {
            /* Create (if necessary) and try logging in just-in-time */
            boolean isNewUser = createUserJustInTimeIfNecessary(userName, accountName, emailAddress, displayName,
                    groupNames, authConfig);
            // A newly created user already got roles computed from this assertion, so the
            // compare-and-update step is needed only for existing users.
            if (!isNewUser) {
                // Throws ObjectNotFoundException if the SAML user cannot be loaded, which doPost
                // turns into a 400.
                User user = getUserBasedOnUserNameAndAccountName(userName, accountName);
                // Computed even when roles are not overridden, because its user groups are passed
                // to createOrUpdateUser whenever the email changes.
                AccountRoleInfo accountRoleInfo = getAccountRoleIdsForUser(accountName, user.getName(), groupNames,
                        authConfig);

                // Update email if necessary
                boolean isEmailUpdated = false;
                // A null email from the assertion leaves the stored email unchanged; a different
                // non-null email replaces it.
                if (emailAddress != null && !user.getEmail().equals(emailAddress)) {
                    user.setEmail(emailAddress);
                    isEmailUpdated = true;
                }

                // Update account roles if necessary
                boolean isRoleUpdated = false;
                // Stored roles are replaced by the mapped roles only when the config says the
                // assertion overrides account roles.
                if (samlAuthenticationResponse.isOverridingAccountRoles()) {
                    isRoleUpdated = updateAccountRolesForUserIfNecessary(user, accountRoleInfo);
                }

                // The user is written back only if the email or the roles actually changed.
                if (isEmailUpdated || isRoleUpdated) {
                    createOrUpdateUser(false, accountName, user, accountRoleInfo.getUserGroups());
                }
            }

            // Login user just-in-time
            loginUser(userName, accountName, request, response);
            Map<String, String> currentLogins;

            // The session keeps a "logins" map from account name to user name. It is created on
            // first use; a later login to the same account overwrites that entry, while other
            // accounts add entries.
            if (request.getSession().getAttribute("logins") != null) {
                currentLogins = (Map<String, String>) request.getSession().getAttribute("logins");
            } else {
                request.getSession().setAttribute("logins", new HashMap<String, String>());
                currentLogins = (Map<String, String>) request.getSession().getAttribute("logins");
            }
            currentLogins.put(accountName, userName);

            // Stores the map under "logins" again after the put, so the attribute is set
            // explicitly and not only changed in place.
            request.getSession().setAttribute("logins", currentLogins);
        }
        String relayStateParam = samlAuthenticationResponse.getRelayStateParam();
        // Runs after both valid and invalid assertions, so the browser is always sent on, either
        // to the relay state or to the account default.
        redirectResponse(response, userName, accountName, relayStateParam);

    }

    /**
     * Method to redirect response
     * 
     * @param response
     * @param userName
     * @param accountName
     * @param relayStateParam
     * @throws Exception
     */
    private void redirectResponse(HttpServletResponse response, String userName, String accountName,
            String relayStateParam) throws Exception {
        // Redirect user to requested URL if provided
        if (StringUtils.isBlank(relayStateParam)) {
            // With no relay state, the user goes to the account's controller URL without
            // validation, since that URL comes from the account itself.
            relayStateParam = getDefaultControllerUrl(accountName, response);
            response.sendRedirect(relayStateParam);
        } else {
            // A supplied relay state must pass the same host and path check as the request side.
            // Otherwise an HTML error page is written with status 400.
            boolean redirected = redirectToRelayStateValueIfValidURL(relayStateParam, response, userName, accountName);
            if (!redirected) {
                String errorReason = "Invalid SAML Relay State";
                logger.fine("User [" + userName + "] in account [" + accountName
                        + "] was NOT redirected via RelayState." + errorReason + " : " + relayStateParam);
                printErrorMessageForInvalidRelayState(response, errorReason, relayStateParam);
                response.setStatus(HttpServletResponse.SC_BAD_REQUEST);
            }
        }

    }

    /**
     * encodeRedirectURL may add the session id to the URL when the container is not using cookies
     * for the session.
     */
    private String getDefaultControllerUrl(String accountName, HttpServletResponse response) throws ServerException {
        String controllerUrlForAccount = accountMgr.getControllerUrlForAccount(accountName);
        return response.encodeRedirectURL(controllerUrlForAccount);
    }

    /**
     * Check if the relayStateValue is a URL and redirect if the URL is valid
     * 
     * @param relayStateValue
     * @param response
     *            . The response through which to do a redirect to the relay
     *            state value.
     * @param userName
     *            , account . The user and account name associated with this
     *            RelayState. Only used for logging.
     * @return true if the RelayState contained a valid URL and we successfully
     *         redirected to it as a result.
     */
    protected boolean redirectToRelayStateValueIfValidURL(String relayStateValue, HttpServletResponse response,
            String userName, String account) {
        // Stays false unless sendRedirect completes, so the caller writes the error page whenever
        // any step below fails.
        boolean redirected = false;
        try {
        	// reformat the relayStateValue to a URL object and back to ensure
        	// that it is well-formatted.
            URL url = new URL(relayStateValue.trim());
            String parsedUrl = url.toString();
            // Checks against the account's controller URL as on the request side, so a relay state
            // on a foreign host is refused.
            if (!validateRequestedUrl(parsedUrl, accountMgr.getControllerUrlForAccount(account))) {
                return false;
            }
            String encodedURL = response.encodeRedirectURL(parsedUrl);
            logger.fine("User [" + userName + "] in account [" + account
                    + "] was redirected to the following RelayState URL: " + encodedURL);
            response.sendRedirect(encodedURL);
            redirected = true;
        } catch (Exception e) {
            logger.log(Level.WARNING,
                    "SAML Authentication Response did not contain a valid URL in the RelayState. "
                            + "Assuming the user [" + userName + "] in account [" + account
                            + "] is requesting the current URL.", e);
        }
        return redirected;
    }

    /**
     * @param response
     * @param errorReason
     * @param relayStateParam
     * @throws Exception
     */
    private void printErrorMessageForInvalidRelayState(HttpServletResponse response, String errorReason,
            String relayStateParam) throws Exception {
        // The relay state is URL encoded before it is written into the page
        String relayStateParamEncoded = URLEncoder.encode(relayStateParam, "UTF-8");
        PrintWriter out = response.getWriter();
        out.println("<HTML>");
        out.println("<HEAD><TITLE>" + errorReason + "</TITLE></HEAD>");
        out.println("<BODY>");
        out.println("<H1>" + errorReason + "</H1>");
        out.println("<H2> Relay State Parameter:" + relayStateParamEncoded + "</H2>");
        out.println("</BODY></HTML>");
    }

    /**
     * 
     * @param userName
     * @param accountName
     * @param emailAddress
     * @param displayName
     * @param groupNames
     * @param authConfig
     * @return returns true if the user is newly created
     * @throws ServerException
     * @throws LoginException
     * @throws IllegalAccessException
     * @throws ParserConfigurationException
     */
    private boolean createUserJustInTimeIfNecessary(String userName, String accountName, String emailAddress,
            String displayName, Set<String> groupNames, SAMLAuthenticationConfig authConfig) throws ServerException,
            LoginException, IllegalAccessException, ParserConfigurationException {
        // Check if the user already exists in the given account
        UserEntity userEntity = userMgr.getUserByNameAndAccountInternal(userName, SecurityProviderType.SAML,
                accountName);
        // Returns true only when this call created the user; an existing SAML user with the same
        // name in the account is reused.
        boolean isNewUser = false;
        if (userEntity == null) {
            isNewUser = true;

            User user = new User();
            user.setName(userName);
            user.setEmail(emailAddress);
            // Initial roles and group memberships come from the assertion's groups, an existing
            // internal user, or the config defaults.
            AccountRoleInfo accountRoleInfo = getAccountRoleIdsForUser(accountName, userName, groupNames, authConfig);
            long[] accountRoleIds = accountRoleInfo.getAccountRoleIds();
            user.setAccountRoleIds(accountRoleIds);
            user.setSecurityProviderType(SecurityProviderType.SAML);
            // The provider unique name is the SAML user name, matching the lookups by name and
            // SecurityProviderType.SAML.
            user.setProviderUniqueName(userName);
            user.setDisplayName(displayName);

            // SAML users get a random password
            user.setPassword(UUID.randomUUID().toString());

            /* User does not exist in the system; create it just-in-time */
            userEntity = createOrUpdateUser(true, accountName, user, accountRoleInfo.getUserGroups());
        }

        // Another sanity check - though this should never happen!
        if (null != userEntity && userEntity.isMarkedAsDeleted()) {
            throw new IllegalOperationException("SAML Authentication Assertion for user [" + userName
                    + "] in account [" + accountName + "] requested a deleted user!");
        }

        return isNewUser;
    }

    private User getUserBasedOnUserNameAndAccountName(String userName, String accountName) throws ServerException {
        // Loads the SAML user as a DTO by name and account; null becomes ObjectNotFoundException.
        User user = userMgr.getUserDtoByNameAndAccountInternal(userName, SecurityProviderType.SAML, accountName);

        if (user == null) {
            throw new ObjectNotFoundException("User " + userName + " is not found in the system.");
        }

        return user;
    }

    private boolean updateAccountRolesForUserIfNecessary(User user, AccountRoleInfo accountRoleInfo) {
        // Check if the account role IDs need to be updated for this user
        boolean isUserUpdated = false;
        long[] newAccountRoleIds = accountRoleInfo.getAccountRoleIds();
        long[] existingAccountRoleIds = user.getAccountRoleIds();
        // Both arrays are sorted in place so that order does not matter, e.g. [3,1] and [1,3]
        // compare equal. This also reorders the arrays held by user and accountRoleInfo.
        Arrays.sort(newAccountRoleIds);
        Arrays.sort(existingAccountRoleIds);
        if (!Arrays.equals(newAccountRoleIds, existingAccountRoleIds)) {
            logger.log(
                    Level.INFO,
                    "Found mismatch between account role ids for SAML user {0}. Existing account role ids: {1}; New account role ids: {2}",
                    new Object[] { user.getName(), Arrays.toString(existingAccountRoleIds),
                            Arrays.toString(newAccountRoleIds) });
            // The user DTO is only changed here; the caller persists it through
            // createOrUpdateUser.
            user.setAccountRoleIds(newAccountRoleIds);
            isUserUpdated = true;
        }
        return isUserUpdated;
    }

    private UserEntity createOrUpdateUser(boolean isCreate, String accountName, User user, List<Group> userGroups)
            throws LoginException, ServerException {
        // Writes the user under a system identity. The caller's SecurityContext is saved first and
        // put back in finally, after which the system login is logged out.
        UserLoginContext loginContext = new UserLoginContext();
        SecurityContext existingSecurityContext = SecurityContext.getCurrent();
        UserEntity userEntity;
        try {
            // Log in to the system as a system user
            Subject systemUser = loginContext.login(false);
            SecurityContext.setCurrent(new SecurityContext(systemUser));
            if (isCreate) {
                userEntity = userMgr.createUserOfAccountInternal(user, accountName);
                Account acc = accountMgr.getAccountByNameInternal(accountName);
                // The current account id scopes the group membership call to the account and is
                // reset in finally even if that call fails.
                AControllerSessionBean.setCurrentAccountId(acc.getId());
                try {
                    // userGroups is non-empty only when roles were copied from an existing
                    // internal user; otherwise no memberships are added.
                    userMgr.addGroupMembership(userEntity.getId(),
                            userGroups.toArray(new Group[userGroups.size()]));
                } finally {
                    AControllerSessionBean.resetCurrentAccountId();
                }
                logger.info("Created user just-in-time from a SAML Authentication Assertion; user: ["
                        + user.getName() + "]; account: [" + accountName + "]; account roles ids: "
                        + Arrays.toString(user.getAccountRoleIds()));
            } else {
                // Set the current account for the duration of the update
                Account acc = accountMgr.getAccountByNameInternal(accountName);
                // Updates also run with the account id set, and it is cleared again in finally.
                AControllerSessionBean.setCurrentAccountId(acc.getId());
                try {
                    userEntity = userMgr.updateUserInternal(user);
                } finally {
                    AControllerSessionBean.resetCurrentAccountId();
                }
                logger.info("Updated user from a SAML Authentication Assertion; user: [" + user.getName()
                        + "]; account: [" + accountName + "]; account roles ids: "
                        + Arrays.toString(user.getAccountRoleIds()));
            }
        } finally {
            // The previous context is restored before logout, on success and failure alike.
            SecurityContext.reset(existingSecurityContext);
            loginContext.logout();
        }

        return userEntity;
    }

    private void loginUser(String userName, String accountName, HttpServletRequest request,
            HttpServletResponse response) throws Exception {
        // The password check is turned off around the programmatic login, which uses an empty
        // password, and turned back on in finally.
        AuthRealm.skipPasswordCheckOnAuthentication();
        try {
            // Any existing programmatic login is ended first, so the new identity replaces the old
            // one.
            ProgrammaticLoginHelper.logout();
            // Now perform a programmatic login using the user name and
            // account
            String usernameAndAccount = userName + "@" + accountName;
            // URL encode the combined user and account name
            String usernameAndAccountNameURLEncoded = URLEncoder.encode(usernameAndAccount, "UTF-8");
            boolean loginSuccess = ProgrammaticLoginHelper.login(usernameAndAccountNameURLEncoded, new char[0],
                    request, response);

            // Login failed; login must be invalid
            if (!loginSuccess) {
                // A failed login throws, so doPost answers 400 and the session logins map is not
                // updated.
                throw new InternalServerException("Authentication Failed");
            }

            // Applies the configured inactivity timeout to the session after login succeeds.
            SessionTimeoutHandler.changeMaxInactiveInterval(configMgr, request.getSession());

            if (logger.isLoggable(Level.INFO)) {
                logger.info("Logged in user [" + userName + "] from account [" + accountName + "] with principals ["
                        + request.getUserPrincipal() + "] using credentials from a SAML Authentication Assertion.");
            }
        } finally {
            AuthRealm.resetSkipPasswordCheckOnAuthentication();
        }
    }

    /**
     * Despite its name, the boolean flag applies to any parameter. When it is true, a missing or
     * empty value throws ServletException with the prefix in the message; when it is false, the
     * value is returned as is, possibly null.
     */
    private String getParameter(HttpServletRequest request, String parameter, String errorMsgPrefix,
            boolean throwExceptionIfNoAccountName) throws ServletException {
        String val = request.getParameter(parameter);
        if (throwExceptionIfNoAccountName && StringUtils.isEmpty(val)) {
            throw new ServletException(errorMsgPrefix + " is not specified");
        }
        return val;
    }

    /**
     * Function assumes that account name does exist in the account manager
     */
    private AccountRoleInfo getAccountRoleIdsForExistingInternalUser(String accountName, String userName)
            throws ServerException {
        // Returns null when no INTERNAL user with this name exists in the account, and the caller
        // then falls back to the config defaults.
        AccountRoleInfo accountRoleInfo = new AccountRoleInfo();
        UserEntity userEntity = userMgr.getUserByNameAndAccountInternal(userName, SecurityProviderType.INTERNAL,
                accountName);
        if (userEntity == null) {
            return null;
        }
        // The DTO supplies the role ids, and the entity supplies the account id needed for the
        // group lookup.
        User user = userMgr.getUserDtoByNameAndAccountInternal(userName, SecurityProviderType.INTERNAL, accountName);
        long[] existingAccountRoleIds = user.getAccountRoleIds();
        accountRoleInfo.setAccountRoleIds(existingAccountRoleIds);

        Set<Group> userGroupSet = userMgr.getGroupsByUserIdAndAccountInternal(user.getId(), userEntity.getAccount()
                .getId());
        // Existing group memberships are copied into the returned list so a new SAML user can be
        // added to the same groups.
        List<Group> userGroups = accountRoleInfo.getUserGroups();
        userGroups.addAll(userGroupSet);

        return accountRoleInfo;
    }

    /**
     * Resolves roles in three cases. If groups are present and a group attribute type and role
     * table are configured, groups map through the table. If groups are present but no attribute
     * type is set, groups match account role names. Otherwise the roles of an internal user with
     * the same name are used, or else the config defaults.
     */
    private AccountRoleInfo getAccountRoleIdsForUser(String accountName, String userName, Set<String> groupNames,
            SAMLAuthenticationConfig authConfig) throws ServerException {
        AccountRoleInfo accountRoleInfo = new AccountRoleInfo();
        // Infer account role IDs based on values groupNames received in the
        // response and config parameters
        String[] samlGroupsConfig = authConfig.getSamlRoles();

        // if group attr type, then use Group attr
        if (!groupNames.isEmpty() && authConfig.getGroupAttributeType() != null && samlGroupsConfig != null
                && samlGroupsConfig.length > 0) {
            // getSamlRoles and getAccountRoles are parallel arrays: the group at idx grants the
            // role ids at idx. For example, groups {"viewers"} with samlRoles ["admins","viewers"]
            // and accountRoles [[1,2],[3]] give {3}. The set removes duplicate ids.
            Set<Long> roleIds = new HashSet<Long>();
            for (int idx = 0; idx < samlGroupsConfig.length; idx++) {
                if (groupNames.contains(samlGroupsConfig[idx])) {
                    long[] accountRoleIds = authConfig.getAccountRoles()[idx];
                    for (long accountRoleId : accountRoleIds) {
                        roleIds.add(accountRoleId);
                    }
                }
            }
            // No match leaves an empty role array, not the defaults; only a warning is logged.
            if (roleIds.isEmpty()) {
                logger.warning("User is not part of any valid Group(s) or the mapping between Group and Role is incorrect");
            }
            accountRoleInfo
            .setAccountRoleIds(ArrayUtils.toPrimitive(roleIds.toArray(new Long[roleIds.size()])));
        } else if (!groupNames.isEmpty() && authConfig.getGroupAttributeType() == null) {
            // Without a group attribute type, each asserted group name is compared to the names of
            // the account's roles, and each match adds that role's id.
            Set<Long> roleIds = new HashSet<Long>();
            Account acc = accountMgr.getAccountByNameInternal(accountName);
            AccountRole[] accRoles = accRoleMgr.getAllAccountRoleSummariesInternal(acc.getId());
            for (AccountRole accRole : accRoles) {
                if (groupNames.contains(accRole.getName())) {
                    roleIds.add(accRole.getId());
                }
            }
            if (roleIds.isEmpty()) {
                logger.warning("User is not part of any valid Group(s) or the mapping between Group and Role is incorrect");
            }
            accountRoleInfo
            .setAccountRoleIds(ArrayUtils.toPrimitive(roleIds.toArray(new Long[roleIds.size()])));
        } else {
            // try using the account roles of existing user only if the user is
            // internal .. otherwise create a new user with default roles.
            AccountRoleInfo accountRoleInfoOfInternalUser = null;
            // Reached with no groups, or with groups but no usable role table. Errors during the
            // internal user lookup are logged, and the defaults are used instead.
            try {
                accountRoleInfoOfInternalUser = getAccountRoleIdsForExistingInternalUser(accountName, userName);
            } catch (Exception x) {
                logger.warning("New SAML user will be created with default account roles -  Unexpected internal error encountered while look for internal userEntity: "
                        + userName + "@" + accountName + " Error observed: " + x.getMessage());
            }
            if (accountRoleInfoOfInternalUser != null && accountRoleInfoOfInternalUser.getAccountRoleIds() != null) {
                logger.info("SAML response does not contain Group info - Taking account roles of user: " + userName);
                accountRoleInfo = accountRoleInfoOfInternalUser;
            } else {
                logger.info("SAML response does not contain Group info - Taking default account roles.");
                // Default roles carry no user groups, so a new user made this way gets no group
                // memberships.
                accountRoleInfo.setAccountRoleIds(authConfig.getDefaultAccountRoleIds());
            }
        }
        return accountRoleInfo;
    }

    /**
     * Inner class carrying a role id array, null until set, and a group list that is never null
     * and is filled only from an existing internal user.
     */
    class AccountRoleInfo {
        private long[] accountRoleIds;
        private final List<Group> userGroups = new ArrayList<Group>();

        public List<Group> getUserGroups() {
            return userGroups;
        }

        public long[] getAccountRoleIds() {
            return accountRoleIds;
        }

        public void setAccountRoleIds(long[] accountRoleIds) {
            this.accountRoleIds = accountRoleIds;
        }

    }

}
