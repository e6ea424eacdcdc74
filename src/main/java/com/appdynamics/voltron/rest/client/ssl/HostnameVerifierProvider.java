package com.appdynamics.voltron.rest.client.ssl;

import com.google.inject.Provider;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

/**
 * Provides the platform's default HTTPS hostname verifier, so the server's certificate must name
 * the host that is called.
 */
class HostnameVerifierProvider implements Provider<HostnameVerifier> {

    @Override
    public HostnameVerifier get() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }
}
