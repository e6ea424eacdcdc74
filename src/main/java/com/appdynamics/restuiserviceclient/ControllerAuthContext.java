/*
 * Logs in to a controller over HTTP or HTTPS with Basic credentials and keeps the returned session
 * cookie and CSRF token for later requests. The static authenticate method holds one shared
 * context and replaces it when none exists, when the session is older than SESSION_TIMEOUT, or
 * when a different controller is asked for. The new context then runs the instance authenticate,
 * which sends up to NUM_ATTEMPTS login requests through connections from getHttpURLConnection.
 * Callers read getSessionCookie and getCsrfToken from the returned context.
 */
package com.appdynamics.restuiserviceclient;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@SuppressWarnings("RedundantArrayCreation")
public class ControllerAuthContext {

    private static final Logger logger = LoggerFactory.getLogger(ControllerAuthContext.class);
    // to avoid authenticating with the controller before every single service request - we cache the sessionCookie for a few minutes.
    private static final long SESSION_TIMEOUT = (long) (5 * 60 * 1000.0); // 5 mins.
    private static final int NUM_ATTEMPTS = 3;
    /**
     * The shared context is replaced as a whole rather than updated, and it is read and written
     * only inside the synchronized static authenticate.
     */
    private static ControllerAuthContext controllerAuthContext;
    // fields
    private String sessionCookie;
    private String csrfToken;
    /**
     * Stays null until a login attempt gets HTTP 200, and while it is null requiresNewAuthSession
     * returns true.
     */
    private Long lastSessionCreateTime;
    private ControllerInfo controllerInfo;

    public static synchronized ControllerAuthContext authenticate(ControllerInfo controllerInfo) {
        // With SESSION_TIMEOUT at 300000 ms, a context created at time t is reused for calls
        // before t+300000. The first call at or after that time logs in again.
        if (controllerAuthContext == null || controllerAuthContext.requiresNewAuthSession(controllerInfo)) {
            controllerAuthContext = new ControllerAuthContext(controllerInfo);
            // The new context is stored before login. If login throws, the field keeps a context
            // with no session time, so the next call tries again.
            try {
                controllerAuthContext.authenticate();
            } catch (IOException e) {
                logger.error("Failed to authenticate with controller {}", controllerInfo.toString());
                throw new RuntimeException(e);
            }
        }
        return controllerAuthContext;
    }

    private ControllerAuthContext(ControllerInfo controllerInfo) {
        this.controllerInfo = controllerInfo;
    }

    private boolean requiresNewAuthSession(ControllerInfo controllerInfo) {
        // Uses ControllerInfo.equals, so an equal but distinct controller info object still reuses
        // the current session.
        return lastSessionCreateTime == null || (System.currentTimeMillis() - lastSessionCreateTime) >= SESSION_TIMEOUT
                || !controllerInfo.equals(this.controllerInfo);
    }

    @SuppressWarnings("unused")
    private void disableCertValidation(HttpURLConnection uc) {

        // Create a trust manager that does not validate certificate chains.
        TrustManager[] trustAllCerts = new TrustManager[]{
                new X509TrustManager() {
                    public X509Certificate[] getAcceptedIssuers() {
                        return null;
                    }

                    public void checkClientTrusted(X509Certificate[] certs, String authType) { }

                    public void checkServerTrusted(X509Certificate[] certs, String authType) { }
                }
        };

        try {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());
            ((HttpsURLConnection) uc).setSSLSocketFactory(sslContext.getSocketFactory());
            ((HttpsURLConnection) uc).setHostnameVerifier(new HostnameVerifier() {
                @Override
                public boolean verify(String hostname, SSLSession session) {
                    return true;
                }
            });
        } catch (ClassCastException e) {
            logger.error("Failed to cast uc to HttpsURLConnection");
            throw new RuntimeException(e);
        } catch (Throwable e) {
            logger.error("Failed to disable Certificate Validation");
            throw new RuntimeException(e);
        }
    }

    private HttpURLConnection getHttpURLConnection(String httpUrl) throws IOException {

        final URL url = new URL(httpUrl);
        HttpURLConnection uc;

        // When SSL is on, the connection is treated as HTTPS, and certificate handling is changed
        // only when the controller info turns validation off.
        if (controllerInfo.isControllerSslEnabled()) {
            uc = (HttpsURLConnection) url.openConnection();
            if (!controllerInfo.isControllerCertValidationEnabled()) {
                disableCertValidation(uc);
            }
        } else {
            uc = (HttpURLConnection) url.openConnection();
        }
        return uc;
    }

    @SuppressWarnings("HardCodedStringLiteral")
    public void authenticate() throws IOException {
        final String controllerBaseUrl = String.format("%s://%s:%s/controller/",
                controllerInfo.isControllerSslEnabled() ? "https" : "http",
                controllerInfo.getControllerHost(),
                controllerInfo.getControllerPort());
        final String url = controllerBaseUrl + "auth?action=login";

        if(logger.isTraceEnabled()) logger.trace(url);

        final String unEncodedAuthString = String.format("%s:%s",
                controllerInfo.getControllerLogin(),
                controllerInfo.getControllerPassword());
        // Builds an HTTP Basic Authorization header value from login:password.
        final String authorizationString = "Basic " + new String(Base64.encode(unEncodedAuthString.getBytes()));

        HttpURLConnection uc = null;
        // Each attempt opens a new connection. A non-200 response is logged and disconnected and
        // the loop tries again, while a 200 response stores the session values and stops.
        for (int i = 0; i < NUM_ATTEMPTS; i++) {
            uc = getHttpURLConnection(url);
            uc.setRequestProperty("Authorization", authorizationString);

            // getResponseCode sends the request, so the Authorization header must be set before
            // this call.
            int serverResponseCode = uc.getResponseCode();
            if (HttpURLConnection.HTTP_OK != serverResponseCode) {
                logger.error("Failed to get a valid login session from the controller at " + url +
                        "\nServer response code: " + serverResponseCode +
                        "\nServer response message: " + uc.getResponseMessage());
                uc.disconnect();
                continue;
            }
            // save the session cookie and CSRF token for future requests
            for (String headerValue : uc.getHeaderFields().entrySet().stream().filter(h -> "Set-Cookie".equalsIgnoreCase(h.getKey())).flatMap(h -> h.getValue().stream()).toArray(String[]::new)) {
                // The whole cookie string, attributes included, is kept as the session cookie.
                if (headerValue.startsWith("JSESSIONID")) {
                    sessionCookie = headerValue;
                }
                if (headerValue.startsWith("X-CSRF-TOKEN=")) {
                    // Offset 13 is the length of the X-CSRF-TOKEN= prefix, so X-CSRF-TOKEN=abc;
                    // Path=/ yields abc. Without a semicolon, the rest of the value is taken.
                    int semiColonIndex = headerValue.indexOf(";");
                    csrfToken = semiColonIndex != -1 ?
                            headerValue.substring(13, semiColonIndex) :
                            headerValue.substring(13);

                }
            }
            lastSessionCreateTime = System.currentTimeMillis();
            logger.info("Created new session cookie " + sessionCookie);
            break;
        }
        // Disconnects the connection from the last attempt. After a success, that is the
        // connection whose headers were just read.
        uc.disconnect();
    }

    public String getSessionCookie() {
        return sessionCookie;
    }

    public String getCsrfToken() {
        return csrfToken;
    }
}
