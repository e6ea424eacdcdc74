/*
 * Builds an HTTP Basic authorization header from a registered application's EUM account name and
 * license key, joined by a colon and Base64-encoded.
 */
package com.fenvetra.ee.controller.beans.eumcloud;

import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.apache.commons.codec.binary.Base64;

class AuthHeaderWriter {

    private static final String UTF_8 = "utf-8";
    private static final String BASIC = "Basic ";

    private final RegisteredApplicationInfo appInfo;

    AuthHeaderWriter(RegisteredApplicationInfo appInfo) {
        this.appInfo = appInfo;
    }

    String getAuthHeader() throws ServerException {
        try {
            // Each part is URL-encoded first, so a colon inside the name becomes %3A and cannot be
            // confused with the separator.
            String encodedAccountName = URLEncoder.encode(appInfo.getEumAccountName(), UTF_8);
            String encodedLicenseKey = URLEncoder.encode(appInfo.getEumLicenseKey(), UTF_8);
            String authHeader = encodedAccountName + ":" + encodedLicenseKey;
            // getBytes uses the platform default charset, and the URL-encoded text is pure ASCII.
            // For example, "acct" and "key" give "acct:key", which yields "Basic YWNjdDprZXk=".
            byte[] basicAuthHeader = Base64.encodeBase64(authHeader.getBytes());
            return BASIC + new String(basicAuthHeader);
        } catch (UnsupportedEncodingException unsupportedEncodingException) {
            // should never happen for UTF8
            throw new InternalServerException(unsupportedEncodingException);
        }
    }
}
