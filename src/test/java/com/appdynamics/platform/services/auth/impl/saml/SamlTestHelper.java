/*
 * Holds one fixed SAML 2.0 response string for the SAML tests to parse. The response reports
 * Success status and carries a single assertion from a local identity provider, whose subject is
 * the NameID user1 in the unspecified format with a bearer confirmation. The Destination and the
 * Recipient name the same saml-auth endpoint, and the audience restriction names the controller
 * base path, so a test's service-provider settings must match these for validation to pass. The
 * subject confirmation and the Conditions both allow five minutes after the issue instant, so any
 * check of the current time against them depends on how the test sets its clock.
 */
package com.appdynamics.platform.services.auth.impl.saml;

/**
 * Sample data of the SAML tests.
 */
final class SamlTestHelper {

    /**
     * An unsigned SAML 2.0 response of an identity provider for user1, with the Groups, firstname
     * and lastname attributes.
     */
    static final String SAMPLE_SAML_RESPONSE =
            "<samlp:Response xmlns:samlp=\"urn:oasis:names:tc:SAML:2.0:protocol\""
                    + " xmlns:saml=\"urn:oasis:names:tc:SAML:2.0:assertion\""
                    + " ID=\"_response1\" Version=\"2.0\" IssueInstant=\"2020-01-01T00:00:00Z\""
                    + " Destination=\"http://localhost:8080/controller/saml-auth\">"
                    + "<saml:Issuer>http://localhost/idp</saml:Issuer>"
                    + "<samlp:Status><samlp:StatusCode Value=\"urn:oasis:names:tc:SAML:2.0:status:Success\"/></samlp:Status>"
                    + "<saml:Assertion ID=\"_assertion1\" Version=\"2.0\" IssueInstant=\"2020-01-01T00:00:00Z\">"
                    + "<saml:Issuer>http://localhost/idp</saml:Issuer>"
                    + "<saml:Subject>"
                    + "<saml:NameID Format=\"urn:oasis:names:tc:SAML:1.1:nameid-format:unspecified\">user1</saml:NameID>"
                    + "<saml:SubjectConfirmation Method=\"urn:oasis:names:tc:SAML:2.0:cm:bearer\">"
                    + "<saml:SubjectConfirmationData NotOnOrAfter=\"2020-01-01T00:05:00Z\""
                    + " Recipient=\"http://localhost:8080/controller/saml-auth\"/>"
                    + "</saml:SubjectConfirmation>"
                    + "</saml:Subject>"
                    + "<saml:Conditions NotBefore=\"2020-01-01T00:00:00Z\" NotOnOrAfter=\"2020-01-01T00:05:00Z\">"
                    + "<saml:AudienceRestriction><saml:Audience>http://localhost:8080/controller</saml:Audience></saml:AudienceRestriction>"
                    + "</saml:Conditions>"
                    + "<saml:AuthnStatement AuthnInstant=\"2020-01-01T00:00:00Z\" SessionIndex=\"_session1\">"
                    + "<saml:AuthnContext><saml:AuthnContextClassRef>"
                    + "urn:oasis:names:tc:SAML:2.0:ac:classes:PasswordProtectedTransport"
                    + "</saml:AuthnContextClassRef></saml:AuthnContext>"
                    + "</saml:AuthnStatement>"
                    + "<saml:AttributeStatement>"
                    + "<saml:Attribute Name=\"Groups\"><saml:AttributeValue>group1</saml:AttributeValue></saml:Attribute>"
                    + "<saml:Attribute Name=\"firstname\"><saml:AttributeValue>First</saml:AttributeValue></saml:Attribute>"
                    + "<saml:Attribute Name=\"lastname\"><saml:AttributeValue>Last</saml:AttributeValue></saml:Attribute>"
                    + "</saml:AttributeStatement>"
                    + "</saml:Assertion>"
                    + "</samlp:Response>";

    /**
     * The private constructor and final class keep this holder from being instantiated or
     * subclassed, leaving the static string as its only use.
     */
    private SamlTestHelper() {
    }
}
