package com.appdynamics.voltron.rest.client.impl.apache;

import org.apache.http.auth.ChallengeState;
import org.apache.http.impl.auth.BasicScheme;

/**
 * Basic authentication sent with the first request, before any challenge. The proxy variant
 * answers as for a proxy challenge, so the credentials go in the Proxy-Authorization header.
 */
class PreemptiveBasicAuthScheme extends BasicScheme {

    private PreemptiveBasicAuthScheme(ChallengeState challengeState) {
        super(challengeState);
    }

    static PreemptiveBasicAuthScheme forProxy() {
        return new PreemptiveBasicAuthScheme(ChallengeState.PROXY);
    }
}
