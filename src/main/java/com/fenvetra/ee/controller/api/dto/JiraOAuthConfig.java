package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.UUID;

import javax.xml.bind.DatatypeConverter;

/**
 * OAuth settings for one Jira application link. They cover the RSA key pair, consumer key, tokens
 * and the enabled/valid flags.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class JiraOAuthConfig extends AAppConfigObject {

    public static final String RSA_ALGO = "RSA";
    public static final int RSA_KEY_SIZE = 2048;

    /** A user defined name of the Jira app */
    private String jiraAppName;

    /** Base url of the JIRA instance */
    private String jiraBaseUrl;

    /** Consumer key to uniquely identify the app */
    private String consumerKey;

    /** RSA key used for signature verification */
    private String rsaPublicKey;
    private String rsaPrivateKey; // private key used for rsa signature by the jira app

    /** Converted into a request token */
    private String requestToken;

    /** Generated for oauth verification */
    private String verificationSecret;

    /** Possibly obtained after oauth grant flow */
    private String accessToken;

    /** Indicates if the action provider is enabled */
    private boolean enabled;

    /** Indicates if the action provider is deemed valid */
    private boolean valid;

    /**
     * Creates an RSA pair of RSA_KEY_SIZE bits. Both keys are stored as Base64 of their standard
     * encodings: X.509 for the public key, PKCS#8 for the private. The keys are set only after
     * both are encoded, so any exception keeps the previous pair intact.
     */
    public void generateRsaKey() {
        try {
            KeyPairGenerator keyGen = KeyPairGenerator.getInstance(RSA_ALGO);
            keyGen.initialize(RSA_KEY_SIZE);
            KeyPair keyPair = keyGen.genKeyPair();
            byte[] publicKeyBytes = keyPair.getPublic().getEncoded();
            byte[] privateKeyBytes = keyPair.getPrivate().getEncoded();

            String publicKey = DatatypeConverter.printBase64Binary(publicKeyBytes);
            String privateKey = DatatypeConverter.printBase64Binary(privateKeyBytes);

            setRsaKey(privateKey, publicKey);
        }
        catch (Exception e) {
            // ignore
        }
    }

    /**
     * Each call replaces the consumer key with a fresh random UUID string of 36 characters.
     */
    public void generateConsumerKey() {
        // create a unique uuid for consumer key, it is used to identify the JIRA app, so it must be unique
        String uuid = UUID.randomUUID().toString();
        setConsumerKey(uuid);
    }

    /**
     * @return the user defined name of the Jira app, e.g. "Foo Jira App"
     */
    public String getJiraAppName() {
        return jiraAppName;
    }

    public void setJiraAppName(String jiraAppName) {
        this.jiraAppName = jiraAppName;
    }


    /**
     * @return the Base URL of the JIRA instance, e.g. http://jira.example.com:8080/
     */
    public String getJiraBaseUrl() {
        return jiraBaseUrl;
    }

    public void setJiraBaseUrl(String jiraBaseUrl) {
        this.jiraBaseUrl = jiraBaseUrl;
    }

    public String getConsumerKey() {
        return consumerKey;
    }

    public void setConsumerKey(String consumerKey) {
        this.consumerKey = consumerKey;
    }

    /**
     * Private key comes first, public second. Swapping arguments at a call site silently stores
     * each key in the other's field.
     */
    public void setRsaKey(String privateKey, String publicKey) {
        setRsaPublicKey(publicKey);
        setRsaPrivateKey(privateKey);
    }

    public void setRsaPrivateKey(String privateKey) {
        this.rsaPrivateKey = privateKey;
    }

    public void setRsaPublicKey(String publicKey) {
        this.rsaPublicKey = publicKey;
    }

    public String getRsaPrivateKey() {
        return rsaPrivateKey;
    }

    public String getRsaPublicKey() {
        return rsaPublicKey;
    }

    public String getRequestToken() {
        return requestToken;
    }

    public void setRequestToken(String requestToken) {
        this.requestToken = requestToken;
    }

    public String getVerificationSecret() {
        return verificationSecret;
    }

    public void setVerificationSecret(String verificationSecret) {
        this.verificationSecret = verificationSecret;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isValid() {
        return valid;
    }

    public void setValid(boolean valid) {
        this.valid = valid;
    }
}
