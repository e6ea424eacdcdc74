/*
 * Chooses the SAML response handler by parsing the response and inspecting its issuers. The Azure
 * handler is returned when any issuer contains the Azure token-service host. Otherwise, or if
 * parsing fails for any reason, the generic handler is returned.
 */
package com.fenvetra.ee.controller.servlet.handlers.saml;

import com.onelogin.saml2.Auth;
import com.onelogin.saml2.authn.SamlResponse;
import com.onelogin.saml2.http.HttpRequest;
import com.onelogin.saml2.settings.Saml2Settings;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;

import java.security.cert.CertificateException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Factory class to create appropriate {@link SAMLResponseHandler} instances.
 */
public class SAMLResponseHandlerFactory {

	private static final String AZURE_ISSUER_NAME = "sts.windows.net";

	private static final Logger logger = Logger.getLogger(SAMLResponseHandlerFactory.class.getName());

	public static SAMLResponseHandler getSAMLResponseHandler(Auth auth, Saml2Settings settings, HttpRequest request)
			throws InternalServerException, CertificateException {

        try {
            SamlResponse response = new SamlResponse(settings, request);
            // This is a substring test, so any issuer URL containing the host, such as one with a
            // tenant path after it, selects the Azure handler.
            if (response.getIssuers().stream().anyMatch(issuer -> issuer.contains(AZURE_ISSUER_NAME))) {
                return new AzureSAMLResponseHandler(auth, request);
            }
        } catch (Exception e) {
            // The exception is only logged, so a response that cannot be parsed still gets the
            // generic handler rather than failing.
            logger.log(Level.WARNING, "Exception loading SAML response", e);
        }

		return new SAMLResponseHandler(auth, request);
	}
}
