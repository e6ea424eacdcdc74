/*
 * Drives SAML logins started by the service provider through the OneLogin toolkit's Auth class.
 * Both entry points read the account name from the request, look up that account's SAML
 * configuration, and build Saml2Settings in which the controller is the service provider and the
 * configured login URL is the identity provider. The assertion consumer URL ends with the account
 * name, so the posted response names its account. querySamlAuthenticationRequestInfo takes the
 * controller base from the user's requested URL and writes the redirect URL.
 * consumeSAMLAuthenticationResponse takes the base from the relay state or the account's
 * controller URL, validates the posted response, and fills a SamlAuthenticationResponse through
 * SamlResponseHandler.
 */
package com.appdynamics.platform.services.auth.impl.resource;

import com.appdynamics.platform.services.auth.AccountResource;
import com.appdynamics.platform.services.auth.SamlAuthenticationResource;
import com.appdynamics.platform.services.auth.SamlConfigurationResource;
import com.appdynamics.platform.services.auth.dto.Model;
import com.appdynamics.platform.services.auth.impl.saml.SamlResponseHandler;
import com.appdynamics.platform.services.auth.model.SamlAuthenticationResponse;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.onelogin.saml2.Auth;
import com.onelogin.saml2.exception.SettingsException;
import com.onelogin.saml2.servlet.ServletUtils;
import com.onelogin.saml2.settings.Saml2Settings;
import com.onelogin.saml2.settings.SettingsBuilder;

import java.io.IOException;
import java.io.PrintWriter;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Singleton resource for SAML logins of the accounts with a SAML authentication configuration: it
 * writes the identity provider login URL of an account, and reads the SAML response the identity
 * provider posts back. The account is named by the "accountName" request parameter; the assertion
 * consumer URL of the controller carries it.
 */
@Singleton
public class SamlAuthenticationResourceImpl implements SamlAuthenticationResource {

    private static final Logger logger = Logger.getLogger(SamlAuthenticationResourceImpl.class.getName());

    /**
     * Query parameter naming the account; settings appends it with its value to the assertion
     * consumer URL.
     */
    static final String ACCOUNT_NAME_PARAMETER = "accountName";
    /**
     * Carries the URL the user asked for, base64-encoded.
     */
    static final String REQUESTED_URL_PARAMETER = "requested-url";
    /**
     * Posted back by the identity provider; when present it serves as the controller base of the
     * settings.
     */
    static final String RELAY_STATE_PARAMETER = "RelayState";
    /**
     * Appended to the controller base to form the assertion consumer path, before the account name
     * query.
     */
    static final String SAML_AUTH_SERVLET_PATH = "/saml-auth";
    /**
     * Added after scheme, host and optional port in controllerUrl.
     */
    static final String CONTROLLER_PATH = "/controller";

    private final SamlConfigurationResource samlConfigurationResource;
    private final AccountResource accountResource;

    @Inject
    public SamlAuthenticationResourceImpl(SamlConfigurationResource samlConfigurationResource,
                                          AccountResource accountResource) {
        this.samlConfigurationResource = samlConfigurationResource;
        this.accountResource = accountResource;
    }

    /**
     * Writes "URL=" and the identity provider login URL for the base64 "requested-url" of the
     * account; answers 404 when the account has no SAML configuration, 400 without a requested URL
     * and 500 when the login URL cannot be built.
     */
    @Override
    public void querySamlAuthenticationRequestInfo(HttpServletRequest wrappedHttpServletRequest,
                                                   HttpServletResponse wrappedHttpServletResponse) throws IOException {
        // A missing account name and a missing configuration both end in 404; no lookup is made
        // for a null name.
        String accountName = wrappedHttpServletRequest.getParameter(ACCOUNT_NAME_PARAMETER);
        Model.SamlAuthConfiguration config = accountName == null ? null
                : samlConfigurationResource.getSAMLConfigurationForAccount(accountName);
        if (config == null) {
            wrappedHttpServletResponse.sendError(HttpServletResponse.SC_NOT_FOUND,
                    "No SAML authentication configuration for the account");
            return;
        }
        String encodedRequestedUrl = wrappedHttpServletRequest.getParameter(REQUESTED_URL_PARAMETER);
        // A value that is blank after trimming counts as missing.
        if (encodedRequestedUrl == null || encodedRequestedUrl.trim().isEmpty()) {
            wrappedHttpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "'" + REQUESTED_URL_PARAMETER + "' parameter must be specified");
            return;
        }
        // The MIME decoder skips characters outside the base64 alphabet, such as line breaks, and
        // the decoded text is trimmed before use.
        String requestedUrl = new String(Base64.getMimeDecoder().decode(encodedRequestedUrl),
                StandardCharsets.UTF_8).trim();
        // Taken before the try so the finally block can flush it whether the URL was written or
        // the call failed.
        PrintWriter out = wrappedHttpServletResponse.getWriter();
        try {
            // new URL throws MalformedURLException, an IOException, so a requested URL that does
            // not parse ends in 500 rather than 400.
            Saml2Settings settings = settings(config, controllerUrl(new URL(requestedUrl)), accountName);
            // The authentication request is sent without deflate compression.
            settings.setCompressRequest(false);
            Auth auth = new Auth(settings, wrappedHttpServletRequest, wrappedHttpServletResponse);
            // With its last flag true, login returns the identity provider URL instead of
            // redirecting; the requested URL is passed as the return target.
            out.println("URL=" + auth.login(requestedUrl, false, false, true, true));
        } catch (SettingsException | IOException e) {
            // The status is set instead of calling sendError, since the writer is already open; no
            // URL line is written on this path.
            wrappedHttpServletResponse.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            logger.log(Level.SEVERE, "Cannot build the SAML login URL of account " + accountName, e);
        } finally {
            out.flush();
        }
    }

    /**
     * The user of the SAML response posted for the account. The assertion is valid only when the
     * identity provider authenticated the user and the assertion passes the checks of the account's
     * configuration; an invalid response answers 400.
     */
    @Override
    public SamlAuthenticationResponse consumeSAMLAuthenticationResponse(HttpServletRequest wrappedHttpServletRequest,
                                                                        HttpServletResponse wrappedHttpServletResponse)
            throws Exception {
        // Starts as invalid, so each early return reports a failed assertion carrying only the
        // fields set so far.
        SamlAuthenticationResponse result = new SamlAuthenticationResponse();
        result.setValidAssertion(false);
        String accountName = wrappedHttpServletRequest.getParameter(ACCOUNT_NAME_PARAMETER);
        result.setAccountName(accountName);
        Model.SamlAuthConfiguration config = accountName == null ? null
                : samlConfigurationResource.getSAMLConfigurationForAccount(accountName);
        if (config == null) {
            logger.warning("A SAML response was posted for account [" + accountName
                    + "], which has no SAML authentication configuration");
            return result;
        }
        // A blank relay state falls back to the controller URL stored on the account.
        String relayState = wrappedHttpServletRequest.getParameter(RELAY_STATE_PARAMETER);
        if (relayState == null || relayState.trim().isEmpty()) {
            Model.Account account = accountResource.getAccountByName(accountName);
            relayState = account == null ? null : account.getControllerUrl();
        }
        result.setRelayStateParam(relayState);
        // Without either value there is no base for the settings, so processing stops without
        // sending an HTTP error.
        if (relayState == null) {
            logger.warning("No relay state and no controller URL for account [" + accountName + "]");
            return result;
        }

        // The relay state is the controller base here, so the expected consumer URL is built from
        // it and the account name.
        Auth auth = new Auth(settings(config, relayState, accountName), wrappedHttpServletRequest,
                wrappedHttpServletResponse);
        // Reads the posted SAML response from the request and checks it against these settings,
        // which are in non-strict mode.
        auth.processResponse();
        if (!auth.isAuthenticated()) {
            // The caller still receives the result, marked invalid, after the 400 is sent.
            wrappedHttpServletResponse.sendError(HttpServletResponse.SC_BAD_REQUEST,
                    "Invalid SAML Authentication Response - failed to authenticate when processing response");
            return result;
        }
        SamlResponseHandler handler = new SamlResponseHandler(auth,
                ServletUtils.makeHttpRequest(wrappedHttpServletRequest));
        // The user name is recorded even when the assertion check fails, so the warning and the
        // caller can name the user.
        String userName = handler.getUserName(config);
        result.setUsername(userName);
        // E-mail, groups, display name and the account-role flag are read only from an assertion
        // that passes the check.
        if (handler.isValidAssertion(config)) {
            result.setValidAssertion(true);
            result.setEmailAddress(handler.getEmailAddress(config));
            result.setGroupNames(handler.getGroupsInfo(config));
            result.setDisplayName(handler.getDisplayName(config, userName));
            result.setOverridingAccountRoles(handler.isOverRiddingAccountRoles(config));
        } else {
            logger.warning("User [" + userName + "] in account [" + accountName
                    + "] did not provide a valid SAML Authentication Assertion");
        }
        return result;
    }

    /**
     * The settings of the identity provider of the configuration; the controller at the given URL is
     * the service provider and receives the response with the account name.
     */
    private static Saml2Settings settings(Model.SamlAuthConfiguration config, String controllerUrl,
                                          String accountName) {
        // Only these keys are set; every other toolkit setting keeps its default.
        Properties properties = new Properties();
        // For example, a base ending in /controller and account a1 give a consumer URL ending in
        // /controller/saml-auth?accountName=a1.
        properties.put("onelogin.saml2.sp.assertion_consumer_service.url",
                controllerUrl + SAML_AUTH_SERVLET_PATH + "?" + ACCOUNT_NAME_PARAMETER + "=" + accountName);
        // The controller base also serves as the service provider entity id.
        properties.put("onelogin.saml2.sp.entityid", controllerUrl);
        properties.put("onelogin.saml2.idp.single_sign_on_service.url", config.getLoginUrl());
        // The login URL serves both as single sign-on endpoint and as identity provider entity id.
        properties.put("onelogin.saml2.idp.entityid", config.getLoginUrl());
        properties.put("onelogin.saml2.idp.x509cert", config.getCertificate());
        properties.put("onelogin.saml2.strict", Boolean.toString(false));
        return new SettingsBuilder().fromProperties(properties).build();
    }

    private static String controllerUrl(URL requestedUrl) {
        // getPort returns -1 when the URL names no port, so the default port is left out; a
        // requested URL on port 8181 yields scheme, host, ":8181" and "/controller", and its path
        // and query are dropped.
        String port = requestedUrl.getPort() == -1 ? "" : ":" + requestedUrl.getPort();
        return requestedUrl.getProtocol() + "://" + requestedUrl.getHost() + port + CONTROLLER_PATH;
    }
}
