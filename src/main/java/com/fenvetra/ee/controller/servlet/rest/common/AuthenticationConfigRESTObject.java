/*
 * Holds an authentication configuration: a security provider type plus, for SAML, a nested SAML
 * settings object. XStream writes it as the element authentication-config. The nested builder
 * reads it from a request in one of two ways, mapping a JSON body with Jackson or reading
 * individual request parameters. fromDTO is not supported, so this object can be built from a
 * request but not from a DTO.
 */
package com.fenvetra.ee.controller.servlet.rest.common;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.servlet.rest.RestServletUtils;
import com.fenvetra.ee.controller.servlet.rest.dto.ARESTObject;
import com.fenvetra.ee.controller.servlet.rest.dto.SAMLAuthenticationConfigCustomRESTObject;
import com.thoughtworks.xstream.annotations.XStreamAlias;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

@XStreamAlias("authentication-config")
public class AuthenticationConfigRESTObject extends ARESTObject {

    private SecurityProviderType securityProviderType;

    /**
     * XStream writes these settings as the element saml-config. When the object is built from
     * request parameters, the field stays null unless the provider type is SAML.
     */
    @XStreamAlias("saml-config")
    private SAMLAuthenticationConfigCustomRESTObject samlAuthenticationConfigCustomRESTObject;

    /**
     * The no-argument constructor lets Jackson create the instance in the builder's JSON path
     * before it sets the properties.
     */
    public AuthenticationConfigRESTObject() {
    }

    public AuthenticationConfigRESTObject(SecurityProviderType securityProviderType, SAMLAuthenticationConfigCustomRESTObject samlAuthenticationConfigCustomRESTObject) {
        this.securityProviderType = securityProviderType;
        this.samlAuthenticationConfigCustomRESTObject = samlAuthenticationConfigCustomRESTObject;
    }

    public SecurityProviderType getSecurityProviderType() {
        return securityProviderType;
    }

    public void setSecurityProviderType(SecurityProviderType securityProviderType) {
        this.securityProviderType = securityProviderType;
    }

    public SAMLAuthenticationConfigCustomRESTObject getSamlAuthenticationConfigCustomRESTObject() {
        return samlAuthenticationConfigCustomRESTObject;
    }

    public void setSamlAuthenticationConfigCustomRESTObject(SAMLAuthenticationConfigCustomRESTObject samlAuthenticationConfigCustomRESTObject) {
        this.samlAuthenticationConfigCustomRESTObject = samlAuthenticationConfigCustomRESTObject;
    }

    @Override
    public void fromDTO(Object dto) {
        // There is no conversion from a DTO, so any caller that tries to populate this object that
        // way gets UnsupportedOperationException.
        throw new UnsupportedOperationException();
    }

    public static class AuthenticationConfigRESTObjectHttpRequestBasedBuilder {
        private final HttpServletRequest request;

        public AuthenticationConfigRESTObjectHttpRequestBasedBuilder(HttpServletRequest request) {
            this.request = request;
        }

        public AuthenticationConfigRESTObject build() throws IOException, ServerException {
            AuthenticationConfigRESTObject result;
            // This uses the same case-insensitive substring check as the other builders, so
            // "application/json;charset=UTF-8" reads the body as JSON and everything else falls
            // through to parameter parsing.
            if (request.getContentType().toLowerCase().contains(ARESTServlet.CONTENT_TYPE_JSON)) {
                String jsonParameters = RestServletUtils.getJSONParameters(request);
                result = new ObjectMapper().readValue(jsonParameters, AuthenticationConfigRESTObject.class);
            } else {
                SecurityProviderType securityProviderType = null;
                SAMLAuthenticationConfigCustomRESTObject samlAuthConfigCustomRESTObject = null;
                // An absent or empty parameter leaves the type null. Otherwise valueOf needs the
                // exact constant name: for example, "saml" in lowercase makes valueOf throw
                // IllegalArgumentException.
                if (ARESTServlet.isSetParameter(request, "securityProviderType")) {
                    securityProviderType = SecurityProviderType.valueOf(ARESTServlet.getParameter(request, "securityProviderType"));
                }

                // The SAML settings are read from the same request's parameters only when the
                // provider is SAML. For any other provider, or none, the field is passed as null.
                if (securityProviderType == SecurityProviderType.SAML) {
                    samlAuthConfigCustomRESTObject = new SAMLAuthenticationConfigCustomRESTObject.SAMLAuthenticationConfigCustomRESTObjectHttpRequestBasedBuilder(request).build();
                }

                result = new AuthenticationConfigRESTObject(securityProviderType, samlAuthConfigCustomRESTObject);
            }
            return result;
        }
    }
}
