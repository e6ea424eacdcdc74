/*
 * Pulls the password out of an HTTP Basic authorization header, but only when the user name starts
 * with "singularity-agent@". Any other case is logged at info level and gives null, and a Base64
 * decoding error is logged as a warning and also gives null.
 */
package com.fenvetra.ee.rest.controller.request;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.util.Base64;

/**
 * Inspects a request and extracts the access key, which is the password of a Basic
 * authorization header sent by an agent.
 */
public class AccessKeyHelper {

    private static final Logger logger = LoggerFactory.getLogger(AccessKeyHelper.class);

    public String getAccessKey(HttpServletRequest servletRequest, String machineIdentifier) {
        try {
            String authHeader = servletRequest.getHeader("authorization");
            // Rejects a missing header, one not starting with "Basic", and one that is exactly
            // "Basic".
            if (authHeader == null || !authHeader.startsWith("Basic") || authHeader.length() <= "Basic".length()) {
                logger.info("Invalid authorization header from machine: " + machineIdentifier);
                return null;
            }
            // Skips "Basic" and one more character taken to be the separator; "Basic abc" yields
            // "abc".
            String encodedValue = authHeader.substring("Basic".length() + 1);

            // Base 64 decode the header string which should be in the format username:password
            Base64.Decoder base64Decoder = Base64.getMimeDecoder();
            // The MIME decoder skips characters outside the Base64 alphabet, such as line breaks.
            // Invalid input throws IllegalArgumentException, which is caught below. The bytes
            // become text in the platform's default charset.
            String decoded = new String(base64Decoder.decode(encodedValue));
            // Only the first colon splits, so a password may itself contain colons:
            // "singularity-agent@acct:k:1" gives the password "k:1".
            int delimIndex = decoded.indexOf(":");
            if (delimIndex == -1) {
                logger.info("Invalid credentials from machine: " + machineIdentifier);
                return null;
            }
            String usernameAndAccount = decoded.substring(0, delimIndex);
            // A trailing colon yields an empty password rather than null.
            String password = (delimIndex == decoded.length() - 1) ? "" : decoded.substring(delimIndex + 1);
            if (usernameAndAccount.startsWith("singularity-agent@")) {
                return password;
            } else {
                logger.info("Invalid username and account from machine: " + machineIdentifier);
                return null;
            }
        } catch (IllegalArgumentException e) {
            logger.warn("Error reading access key", e);
            return null;
        }
    }
}
