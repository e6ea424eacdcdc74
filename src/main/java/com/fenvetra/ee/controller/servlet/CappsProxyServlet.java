/*
 * Proxies each servlet request to a configured companion service through a Jetty HttpClient. init
 * reads the timeout and starts a single client, and every request thread then shares that client
 * and the timeout, so init must finish before service runs; destroy stops the client. service
 * resolves the target URL, copies headers and the buffered body, lets a subclass adjust the
 * request, and waits for the response headers within the timeout. Timeouts and interrupts become
 * 504, send failures become 502, and otherwise the status, headers and body are streamed back.
 */
package com.fenvetra.ee.controller.servlet;

import com.fenvetra.ee.controller.beans.manage.IConfigurationManagerInternal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.EJB;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jetty.client.HttpClient;
import org.eclipse.jetty.client.api.Request;
import org.eclipse.jetty.client.api.Response;
import org.eclipse.jetty.client.util.BytesContentProvider;
import org.eclipse.jetty.client.util.InputStreamResponseListener;
import org.eclipse.jetty.http.HttpField;
import org.eclipse.jetty.util.ssl.SslContextFactory;

/**
 * Forwards requests to a companion service ("capps") named in the constructor. The target base URL
 * is the configuration item appdynamics.capps.proxyto.NAME. The part of the request URI after the
 * configured prefix (appdynamics.capps.prefix.NAME, or the context and servlet path when none is
 * configured) and the query string are appended to it. Method, headers (except hop-by-hop ones)
 * and body are copied to the service, and its status, headers and body are copied back.
 * Subclasses may change the outgoing request in sendProxyRequest, which runs just before it is
 * sent.
 */
public abstract class CappsProxyServlet extends HttpServlet
{
    private static final long serialVersionUID = 1L;
    private static final Logger logger = Logger.getLogger(CappsProxyServlet.class.getName());

    /**
     * Init parameter giving the response timeout in milliseconds.
     */
    private static final String TIMEOUT_PARAM = "timeout";
    private static final long DEFAULT_TIMEOUT_MILLIS = 60000L;

    /**
     * Entries are lower case, and both header copies lower-case the name before the lookup, so
     * matching ignores case; Jetty sets Host from the target URL and the length from the content
     * provider.
     */
    private static final Set<String> HOP_BY_HOP_HEADERS = new HashSet<String>(Arrays.asList(
            "connection", "keep-alive", "proxy-authorization", "proxy-authenticate", "proxy-connection",
            "transfer-encoding", "te", "trailer", "upgrade", "host", "content-length"));

    private final String cappsName;

    /**
     * Consulted on every request in rewriteTarget, so a changed target or prefix applies to the
     * next request.
     */
    @EJB
    private IConfigurationManagerInternal configMgr;

    /**
     * Created in init and only assigned once started; transient because servlets are serializable
     * and the client is not.
     */
    private transient HttpClient httpClient;
    /**
     * 60000 ms, i.e. 60 seconds, unless the init parameter replaces it.
     */
    private long timeoutMillis = DEFAULT_TIMEOUT_MILLIS;

    protected CappsProxyServlet(String cappsName)
    {
        this.cappsName = cappsName;
    }

    public String getCappsName()
    {
        return cappsName;
    }

    @Override
    public void init() throws ServletException
    {
        String timeout = getInitParameter(TIMEOUT_PARAM);
        if (timeout != null) {
            // A value such as " 30000 " becomes 30000; a non-numeric value throws
            // NumberFormatException out of init.
            timeoutMillis = Long.parseLong(timeout.trim());
        }
        HttpClient client = new HttpClient(new SslContextFactory.Client());
        // Redirects from the service go back to the caller unchanged instead of being followed by
        // the proxy.
        client.setFollowRedirects(false);
        try {
            client.start();
        }
        catch (Exception e) {
            throw new ServletException("Failed to start the HTTP client of the " + cappsName + " proxy", e);
        }
        httpClient = client;
    }

    @Override
    public void destroy()
    {
        // Null when init failed before the client was assigned.
        if (httpClient != null) {
            try {
                httpClient.stop();
            }
            catch (Exception e) {
                logger.log(Level.WARNING, "Failed to stop the HTTP client of the " + cappsName + " proxy", e);
            }
        }
    }

    @Override
    protected void service(HttpServletRequest clientRequest, HttpServletResponse proxyResponse) throws ServletException, IOException
    {
        String target = rewriteTarget(clientRequest);
        // No configured target yields 503 without contacting anything.
        if (target == null) {
            proxyResponse.sendError(HttpServletResponse.SC_SERVICE_UNAVAILABLE, "No target configured for service " + cappsName);
            return;
        }

        Request proxyRequest = httpClient.newRequest(target).method(clientRequest.getMethod());
        copyRequestHeaders(clientRequest, proxyRequest);
        // The whole body is read into memory first; an empty body attaches no content.
        byte[] body = readBody(clientRequest.getInputStream());
        if (body.length > 0) {
            proxyRequest.content(new BytesContentProvider(clientRequest.getContentType(), body));
        }

        // Runs after headers and body are set, so a subclass can still replace either.
        sendProxyRequest(clientRequest, proxyResponse, proxyRequest);

        InputStreamResponseListener listener = new InputStreamResponseListener();
        proxyRequest.send(listener);
        Response response;
        try {
            // Waits only until the response headers arrive; reading the body later is not bounded
            // by this timeout.
            response = listener.get(timeoutMillis, TimeUnit.MILLISECONDS);
        }
        catch (InterruptedException e) {
            // Restores the interrupt flag and aborts the request so its connection is released.
            Thread.currentThread().interrupt();
            proxyRequest.abort(e);
            proxyResponse.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
            return;
        }
        catch (TimeoutException e) {
            proxyRequest.abort(e);
            logger.log(Level.WARNING, "Timed out proxying " + target);
            proxyResponse.sendError(HttpServletResponse.SC_GATEWAY_TIMEOUT);
            return;
        }
        catch (ExecutionException e) {
            // The cause holds the send failure, such as a refused connection.
            logger.log(Level.WARNING, "Failed proxying " + target, e.getCause());
            proxyResponse.sendError(HttpServletResponse.SC_BAD_GATEWAY);
            return;
        }

        // Status and headers are set before any body byte is written, since writing commits them.
        proxyResponse.setStatus(response.getStatus());
        for (HttpField field : response.getHeaders()) {
            if (!HOP_BY_HOP_HEADERS.contains(field.getName().toLowerCase(Locale.ENGLISH))) {
                proxyResponse.addHeader(field.getName(), field.getValue());
            }
        }
        // Closes the listener's stream; the servlet output stream is left to the container.
        try (InputStream in = listener.getInputStream()) {
            OutputStream out = proxyResponse.getOutputStream();
            byte[] buffer = new byte[8192];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

    /**
     * Called with the prepared request just before it is sent to the service. Does nothing by
     * default.
     */
    protected void sendProxyRequest(HttpServletRequest clientRequest, HttpServletResponse proxyResponse, Request proxyRequest)
    {
    }

    /**
     * @return the URL of the service for this request, or null when no target is configured
     */
    protected String rewriteTarget(HttpServletRequest clientRequest)
    {
        String proxyTo = configMgr.getCappsServiceProxyTo(cappsName);
        if (proxyTo == null || proxyTo.trim().isEmpty()) {
            return null;
        }
        proxyTo = proxyTo.trim();
        String prefix = configMgr.getCappsServicePrefix(cappsName);
        if (prefix == null || prefix.isEmpty()) {
            // With no prefix configured, e.g. context "/controller" and servlet path "/capps", the
            // prefix is "/controller/capps".
            prefix = clientRequest.getContextPath() + clientRequest.getServletPath();
        }
        String uri = clientRequest.getRequestURI();
        // When the URI does not start with the prefix, the whole URI is appended.
        String rest = uri.startsWith(prefix) ? uri.substring(prefix.length()) : uri;

        StringBuilder target = new StringBuilder(proxyTo);
        if (target.charAt(target.length() - 1) == '/' && rest.startsWith("/")) {
            target.setLength(target.length() - 1);
        }
        else if (target.charAt(target.length() - 1) != '/' && !rest.isEmpty() && !rest.startsWith("/")) {
            target.append('/');
        }
        target.append(rest);
        String query = clientRequest.getQueryString();
        if (query != null) {
            target.append('?').append(query);
        }
        return target.toString();
    }

    private static void copyRequestHeaders(HttpServletRequest clientRequest, Request proxyRequest)
    {
        Enumeration<String> names = clientRequest.getHeaderNames();
        // Names may be null when the container refuses header access; then no header is copied.
        while (names != null && names.hasMoreElements()) {
            String name = names.nextElement();
            if (HOP_BY_HOP_HEADERS.contains(name.toLowerCase(Locale.ENGLISH))) {
                continue;
            }
            Enumeration<String> values = clientRequest.getHeaders(name);
            while (values.hasMoreElements()) {
                // Each value of a repeated header is sent as a separate header line with the same
                // name.
                proxyRequest.header(name, values.nextElement());
            }
        }
    }

    private static byte[] readBody(InputStream in) throws IOException
    {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int read;
        // Reads to end of stream with no size limit.
        while ((read = in.read(buffer)) != -1) {
            body.write(buffer, 0, read);
        }
        return body.toByteArray();
    }
}
