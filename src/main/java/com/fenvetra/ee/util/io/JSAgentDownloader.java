package com.fenvetra.ee.util.io;

import com.appdynamics.eum.rest.client.ProxyInformation;
import com.google.common.base.Optional;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.Base64;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Helpers for the JavaScript (browser) agent file.
 */
public final class JSAgentDownloader
{
    private static final String DEFAULT_NAME = "adrum.js";
    private static final Pattern FILE_NAME = Pattern.compile("adrum-\\d+(?:\\.\\d+)+\\.js");
    private static final Pattern VERSION = Pattern.compile("(\\d+\\.\\d+\\.\\d+\\.\\d+)");
    private static final int TIMEOUT_MILLIS = 30000;

    private JSAgentDownloader()
    {
    }

    /**
     * @return the versioned file name of the agent whose script is given: the "adrum-x.y.z.w.js"
     *         name mentioned in it, else one built from the first four part version in it, else
     *         "adrum.js"
     */
    public static String getAdrumJsNameFromFileContent(String content)
    {
        if (content == null)
        {
            return DEFAULT_NAME;
        }
        Matcher name = FILE_NAME.matcher(content);
        if (name.find())
        {
            return name.group();
        }
        Matcher version = VERSION.matcher(content);
        if (version.find())
        {
            return "adrum-" + version.group(1) + ".js";
        }
        return DEFAULT_NAME;
    }

    /**
     * Downloads the file at the URL into a new temporary file, through the proxy when one is given
     * (with basic proxy authentication when it has a user and password).
     *
     * @return the downloaded file
     * @throws IOException when the download fails or the server does not answer 200
     */
    public static File download(String url, Optional<ProxyInformation> proxyInformation) throws IOException
    {
        HttpURLConnection connection;
        if (proxyInformation != null && proxyInformation.isPresent())
        {
            ProxyInformation proxy = proxyInformation.get();
            connection = (HttpURLConnection) new URL(url).openConnection(
                    new Proxy(Proxy.Type.HTTP, new InetSocketAddress(proxy.getHost(), proxy.getPort())));
            if (proxy.getUser().isPresent() && proxy.getPassword().isPresent())
            {
                String credentials = proxy.getUser().get() + ":" + proxy.getPassword().get();
                connection.setRequestProperty("Proxy-Authorization", "Basic "
                        + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
            }
        }
        else
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
        }
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        try
        {
            int status = connection.getResponseCode();
            if (status != HttpURLConnection.HTTP_OK)
            {
                throw new IOException("Download of " + url + " failed with HTTP status " + status);
            }
            File file = File.createTempFile("jsagent", ".download");
            file.deleteOnExit();
            try (InputStream in = connection.getInputStream())
            {
                Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            }
            return file;
        }
        finally
        {
            connection.disconnect();
        }
    }
}
