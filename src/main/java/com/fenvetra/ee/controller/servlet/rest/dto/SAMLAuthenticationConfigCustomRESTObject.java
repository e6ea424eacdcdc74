/*
 * Carries SAML authentication settings for the REST layer as a plain mutable object, with a nested
 * builder that fills one from HTTP request parameters. An instance comes from one of three
 * sources: the all-fields constructor, an existing SAMLAuthenticationConfig plus a separately
 * supplied list of default account role names, or the builder. The builder reads each parameter
 * only when ARESTServlet reports it as set, and otherwise keeps a default of false or null. It
 * then passes all seven values to the all-fields constructor.
 */
package com.fenvetra.ee.controller.servlet.rest.dto;

import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.servlet.rest.common.ARESTServlet;

import java.util.Arrays;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

public class SAMLAuthenticationConfigCustomRESTObject {

    private boolean enabled;
    private String samlLoginUrl;
    private String samlLogoutUrl;
    private String idpCertificate;
    private String samlEncryptionCertificate;
    private String samlEncryptionKey;
    // List of Role Names to be referenced by this SAMLAuthentication Configuration.
    private List<String> defaultAccountRoleNames;

    /**
     * Leaves enabled false and every other field null, to be filled through the setters.
     */
    public SAMLAuthenticationConfigCustomRESTObject() {
    }

    /**
     * Stores each argument as given. The role-name list is kept by reference, so later changes to
     * the caller's list show up here.
     */
    public SAMLAuthenticationConfigCustomRESTObject(boolean enabled, String samlLoginUrl, String samlLogoutUrl, String idpCertificate, String samlEncryptionCertificate, String samlEncryptionKey, List<String> defaultAccountRoleNames) {
        this.enabled = enabled;
        this.samlLoginUrl = samlLoginUrl;
        this.samlLogoutUrl = samlLogoutUrl;
        this.idpCertificate = idpCertificate;
        this.samlEncryptionCertificate = samlEncryptionCertificate;
        this.samlEncryptionKey = samlEncryptionKey;
        this.defaultAccountRoleNames = defaultAccountRoleNames;
    }

    /**
     * Reads the six SAML values from samlAuthConfig, which must not be null because it is
     * dereferenced at once. Role names come from the separate argument.
     */
    public SAMLAuthenticationConfigCustomRESTObject(SAMLAuthenticationConfig samlAuthConfig, List<String> defaultAccountRoleNames) {
        this(samlAuthConfig.isEnabled(), samlAuthConfig.getSamlLoginUrl(), samlAuthConfig.getSamlLogoutUrl(), samlAuthConfig.getIdpCertificate(), samlAuthConfig.getSamlEncryptionCertificate(), samlAuthConfig.getSamlEncryptionKey(), defaultAccountRoleNames);
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getSamlLoginUrl() {
        return samlLoginUrl;
    }

    public void setSamlLoginUrl(String samlLoginUrl) {
        this.samlLoginUrl = samlLoginUrl;
    }

    public String getSamlLogoutUrl() {
        return samlLogoutUrl;
    }

    public void setSamlLogoutUrl(String samlLogoutUrl) {
        this.samlLogoutUrl = samlLogoutUrl;
    }

    public String getIdpCertificate() {
        return idpCertificate;
    }

    public void setIdpCertificate(String idpCertificate) {
        this.idpCertificate = idpCertificate;
    }

    public String getSamlEncryptionCertificate() {
        return samlEncryptionCertificate;
    }

    public void setSamlEncryptionCertificate(String samlEncryptionCertificate) {
        this.samlEncryptionCertificate = samlEncryptionCertificate;
    }

    public String getSamlEncryptionKey() {
        return samlEncryptionKey;
    }

    public void setSamlEncryptionKey(String samlEncryptionKey) {
        this.samlEncryptionKey = samlEncryptionKey;
    }

    public List<String> getDefaultAccountRoleNames() {
        return defaultAccountRoleNames;
    }

    public void setDefaultAccountRoleNames(List<String> defaultAccountRoleNames) {
        this.defaultAccountRoleNames = defaultAccountRoleNames;
    }

    /**
     * Turns the parameters of one HttpServletRequest into a
     * SAMLAuthenticationConfigCustomRESTObject. The constants are the parameter names it looks
     * for, and each matches a field name of the outer class.
     */
    public static class SAMLAuthenticationConfigCustomRESTObjectHttpRequestBasedBuilder {

        private static final String ENABLED = "enabled";
        private static final String SAML_LOGIN_URL = "samlLoginUrl";
        private static final String SAML_LOGOUT_URL = "samlLogoutUrl";
        private static final String IDP_CERTIFICATE = "idpCertificate";
        private static final String SAML_ENCRYPTION_CERTIFICATE = "samlEncryptionCertificate";
        private static final String SAML_ENCRYPTION_KEY = "samlEncryptionKey";
        private static final String DEFAULT_ACCOUNT_ROLE_NAMES = "defaultAccountRoleNames";
        private final HttpServletRequest request;

        public SAMLAuthenticationConfigCustomRESTObjectHttpRequestBasedBuilder(HttpServletRequest request) {
            this.request = request;
        }

        /**
         * Checks each parameter on its own, so a request that names only samlLoginUrl gives
         * enabled false and null for the other five values. Nothing here except the ARESTServlet
         * calls can raise the declared ServerException.
         */
        public SAMLAuthenticationConfigCustomRESTObject build() throws ServerException {

            boolean enabled = false; // default

            String samlLoginUrl = null;
            String samlLogoutUrl = null; // if not provided is okay.
            String idpCertificate = null; // If not provided is okay.
            String samlEncryptionCertificate = null; // If not provided is okay.
            String samlEncryptionKey = null;  // If not provided is okay.
            List<String> defaultAccountRoleNames = null; // If not provided is okay.

            if (ARESTServlet.isSetParameter(request, ENABLED)) {
                // ARESTServlet.parse converts the text to a Boolean, and auto-unboxing turns it
                // into the primitive enabled.
                enabled = ARESTServlet.parse(Boolean.class, ARESTServlet.getParameter(request, ENABLED));
            }

            if (ARESTServlet.isSetParameter(request, SAML_LOGIN_URL)) {
                samlLoginUrl = ARESTServlet.getParameter(request, SAML_LOGIN_URL);
            }

            // Only this parameter goes through the Nullable forms of the check and the read, so
            // its presence test uses different helpers from the other string fields.
            if (ARESTServlet.isSetParameterNullable(request, SAML_LOGOUT_URL)) {
                samlLogoutUrl = ARESTServlet.getParameterNullable(request, SAML_LOGOUT_URL);
            }

            if (ARESTServlet.isSetParameter(request, IDP_CERTIFICATE)) {
                idpCertificate = ARESTServlet.getParameter(request, IDP_CERTIFICATE);
            }

            if (ARESTServlet.isSetParameter(request, SAML_ENCRYPTION_CERTIFICATE)) {
                samlEncryptionCertificate = ARESTServlet.getParameter(request, SAML_ENCRYPTION_CERTIFICATE);
            }

            if (ARESTServlet.isSetParameter(request, SAML_ENCRYPTION_KEY)) {
                samlEncryptionKey = ARESTServlet.getParameter(request, SAML_ENCRYPTION_KEY);
            }

            if (ARESTServlet.isSetParameterValues(request, DEFAULT_ACCOUNT_ROLE_NAMES)) {
                // Arrays.asList returns a fixed-size list backed by the parameter array. Callers
                // of getDefaultAccountRoleNames can replace elements, but add or remove throws
                // UnsupportedOperationException.
                defaultAccountRoleNames = Arrays.asList(ARESTServlet.getParameterValues(request, DEFAULT_ACCOUNT_ROLE_NAMES));
            }

            SAMLAuthenticationConfigCustomRESTObject samlAuthenticationConfigCustomRESTObject = new SAMLAuthenticationConfigCustomRESTObject(enabled, samlLoginUrl, samlLogoutUrl, idpCertificate, samlEncryptionCertificate, samlEncryptionKey, defaultAccountRoleNames);

            return samlAuthenticationConfigCustomRESTObject;
        }
    }
}
