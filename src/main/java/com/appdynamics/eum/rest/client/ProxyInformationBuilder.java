/*
 * Turns raw proxy settings into an optional ProxyInformation. It reads the password from the first
 * line of a file and returns nothing when no host is set. The class is static-only, with a private
 * constructor.
 */
package com.appdynamics.eum.rest.client;

import com.google.common.base.Optional;
import com.google.common.base.Strings;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public final class ProxyInformationBuilder {

    private ProxyInformationBuilder() {
    }

    /**
     * @param passwordFile file whose first line is the proxy password, or null
     * @return the proxy settings, absent when host is empty
     * @throws UncheckedIOException if the password file cannot be read
     */
    public static Optional<ProxyInformation> buildProxyInformation(String host, Integer port, String user,
                                                                   String passwordFile) {
        // Null or empty host means no proxy, whatever the other arguments are.
        if (Strings.isNullOrEmpty(host)) {
            return Optional.absent();
        }
        // A null port defaults to 80.
        int proxyPort = port == null ? 80 : port;
        // An empty user string becomes absent, the same as null.
        return Optional.of(new ProxyInformation(host, proxyPort, Optional.fromNullable(Strings.emptyToNull(user)),
                readPassword(passwordFile)));
    }

    private static Optional<String> readPassword(String passwordFile) {
        // No file means no password.
        if (Strings.isNullOrEmpty(passwordFile)) {
            return Optional.absent();
        }
        try {
            // Reads the whole file as UTF-8.
            String content = new String(Files.readAllBytes(Paths.get(passwordFile)), StandardCharsets.UTF_8);
            // Splits on any line break with \R. For example, "pw\r\nrest" gives "pw", and a blank
            // first line gives absent after trim.
            String firstLine = content.split("\\R", 2)[0].trim();
            return Optional.fromNullable(Strings.emptyToNull(firstLine));
        } catch (IOException e) {
            // Wraps the IOException so callers need not declare it.
            throw new UncheckedIOException("Cannot read proxy password file " + passwordFile, e);
        }
    }
}
