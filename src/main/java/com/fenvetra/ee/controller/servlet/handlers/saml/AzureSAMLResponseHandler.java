/*
 * Reads a user's name, display name and email address from the attributes of an Azure-issued SAML
 * response. Each method that takes a config first checks the custom-attributes flag on each call.
 * If the flag is set, it uses the attribute named in the config when that value is non-empty.
 * Otherwise, or when that value is null or empty, it falls back to the deprecated no-argument
 * variant, which reads fixed Azure claim URIs through the inherited attribute lookup.
 */
package com.fenvetra.ee.controller.servlet.handlers.saml;

import com.onelogin.saml2.Auth;
import com.onelogin.saml2.http.HttpRequest;
import com.fenvetra.ee.controller.api.dto.SAMLAuthenticationConfig;
import com.fenvetra.ee.controller.beans.ControllerFlags;

import org.apache.commons.lang3.StringUtils;

/**
 * The implementation of the {@link SAMLResponseHandler} specific to Azure AD Services.
 */
public class AzureSAMLResponseHandler extends SAMLResponseHandler {

    /**
     * Fixed Azure claim URIs that the deprecated fallback methods read when no custom attribute
     * applies.
     */
    private static final String 
        EMAIL_ADDRESS_ATTRIBUTE = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/emailaddress",
        GIVEN_NAME_ATTRIBUTE = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/givenname",
        SURNAME_ATTRIBUTE = "http://schemas.xmlsoap.org/ws/2005/05/identity/claims/surname";

    public AzureSAMLResponseHandler(Auth auth, HttpRequest request) {
        super(auth, request);
    }

    @Override
    public String getUserName(SAMLAuthenticationConfig authConfig) {
        // A custom attribute that is configured but missing or empty in the response does not stop
        // the lookup; control falls through to the given-name plus surname fallback below.
        if (ControllerFlags.getInstance().isUseCustomUserAttributesInAzure()) {
            String userName = getSAMLAttributeValue(authConfig.getUserNameAttribute());
            if (StringUtils.isNotEmpty(userName)) {
                return userName;
            }
        }
        return getUserName();
    }

    @Deprecated
    @Override
    public String getUserName() {
        String givenName = getSAMLAttributeValue(GIVEN_NAME_ATTRIBUTE);
        String surName = getSAMLAttributeValue(SURNAME_ATTRIBUTE);
        // The two parts are joined with no separator, so "Ana" and "Lee" give "AnaLee"; trim only
        // removes whitespace at the ends.
        String userName = givenName + surName;
        return userName.trim();
    }

    @Override
    public String getDisplayName(SAMLAuthenticationConfig authConfig, String userName) {
        if (ControllerFlags.getInstance().isUseCustomUserAttributesInAzure()) {
            String displayName = getSAMLAttributeValue(authConfig.getDisplayNameAttribute());
            if (StringUtils.isNotEmpty(displayName)) {
                return displayName;
            }
        }
        // The fallback receives userName but builds its result only from the given-name and
        // surname attributes.
        return getDisplayName(userName);
    }

    @Deprecated
    @Override
    public String getDisplayName(String userName) {
        String givenName = getSAMLAttributeValue(GIVEN_NAME_ATTRIBUTE);
        String surName = getSAMLAttributeValue(SURNAME_ATTRIBUTE);
        // Unlike the user name, a space separates the parts, and trim drops it when one part is
        // empty: "" and "Lee" give "Lee".
        String displayName = givenName + " " + surName;
        return displayName.trim();
    }

    @Override
    public String getEmailAddress(SAMLAuthenticationConfig authConfig) {
        if (ControllerFlags.getInstance().isUseCustomUserAttributesInAzure()) {
            String emailAddress = getSAMLAttributeValue(authConfig.getEmailAddressAttribute());
            if (StringUtils.isNotEmpty(emailAddress)) {
                return emailAddress;
            }
        }
        return getEmailAddress();
    }

    @Deprecated
    @Override
    public String getEmailAddress() {
        // Returns the email claim value as the lookup gives it, with no trimming or empty check.
        return getSAMLAttributeValue(EMAIL_ADDRESS_ATTRIBUTE);
    }
}
