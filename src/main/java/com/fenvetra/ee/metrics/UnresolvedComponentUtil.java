/*
 * Builds and parses the bracketed strings for unresolved components. Host entries look like
 * "{[ip][port]}" and backend entries look like "{[UNRESOLVED][id]}". The parse methods read fields
 * by position, so the bracket constants and the parse logic must change together. Backend strings
 * built from a String ID are cached in a shared static map. Strings built from a long are rebuilt
 * on each call.
 */
package com.fenvetra.ee.metrics;

import com.fenvetra.ee.util.collections.CopyOnWriteMap;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.spi.IStringTokenizer;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.Map;

public class UnresolvedComponentUtil
{
    public static final String COMPONENT_OPEN = "{";
    public static final String COMPONENT_CLOSE = "}";
    public static final String IP_PORT_OPEN = "[";
    public static final String IP_PORT_CLOSE = "]";

    public static final String UNKNOWN_IP = "Unresolved IP";
    public static final String UNKNOWN_PORT = "Unresolved Port";

    // Backend ID Template
    public static final String BACKEND_CALL_PREFIX = "{[UNRESOLVED][";
    public static final String BACKEND_CALL_SUFFIX = "]}";
    /**
     * Sizing hint only: 14 prefix chars + 4 + 2 suffix chars = 20. The "+ + 4" is a unary plus, so
     * the sum is still 20, and longer IDs just make the builder grow.
     */
    public static int backendCallInfoBuilderLength =
        BACKEND_CALL_PREFIX.length() +  /* add extra 4 chars for length of backendID */
            + 4
            + BACKEND_CALL_SUFFIX.length();

    /**
     * Maps each backend call ID to its formatted string. This class only adds entries, so the map
     * grows by one per distinct ID.
     */
    public static final Map<String, String> backendCallIdMap = new CopyOnWriteMap<String, String>();

    public static String convertHostInformation(String ipAddress, String port)
    {
        StringBuilder buf = new StringBuilder(50);
        buf.append(COMPONENT_OPEN);
        buf.append(IP_PORT_OPEN).append(ipAddress).append(IP_PORT_CLOSE);
        buf.append(IP_PORT_OPEN).append(port).append(IP_PORT_CLOSE);
        buf.append(COMPONENT_CLOSE);
        return buf.toString();
    }

    
    public static String generateUnknownHostInfo()
    {
        return convertHostInformation(UNKNOWN_IP, UNKNOWN_PORT);
    }


    public static String generateBackendCallInfo(String backendCallID)
    {
        // Checks the cache first. On a miss the string is built, stored and returned, e.g. "2"
        // gives "{[UNRESOLVED][2]}".
        String backendCallInfo = backendCallIdMap.get(backendCallID);

        if (backendCallInfo == null) {
            StringBuilder builder = new StringBuilder(backendCallInfoBuilderLength);
            builder.append(BACKEND_CALL_PREFIX).append(backendCallID).append(BACKEND_CALL_SUFFIX);
            backendCallInfo = builder.toString();
            backendCallIdMap.put(backendCallID, backendCallInfo);
        }

        return backendCallInfo;
    }

    /**
     * Uses the same format as generateBackendCallInfo but takes a long and never uses the cache,
     * e.g. 2 gives "{[UNRESOLVED][2]}".
     */
    public static String generateBackendId(long backendId)
    {
        StringBuilder builder = new StringBuilder(BACKEND_CALL_PREFIX);
        builder.append(backendId).append(BACKEND_CALL_SUFFIX);
        return builder.toString();
    }

    /**
     * Skips the fixed 14-char prefix without checking it and ends at the last "]}", so
     * "{[UNRESOLVED][2]}" gives "2". Input without "]}" makes lastIndexOf return -1, and substring
     * then throws.
     */
    public static String parseBackendCallID(String toComponentLink)
    {
        return toComponentLink.substring(BACKEND_CALL_PREFIX.length(),
                                         toComponentLink.lastIndexOf(BACKEND_CALL_SUFFIX));
    }


    /**
     * Extracts the host part of an unresolved component string.
     *
     * @return Host/IP, or null if the string has no host part or is malformed
     */
    public static String parseHost(String unresolvedComponentString, ILogger logger)
    {
        String host = null;
        try {
            // Returns null when there is no "[" or it is the first char, since a host string
            // starts with "{".
            if (unresolvedComponentString.indexOf(IP_PORT_OPEN) <= 0) {
                return host;
            }
            IStringTokenizer tokenizer = StringOperations.createStringTokenizer(unresolvedComponentString, IP_PORT_OPEN);
            tokenizer.nextToken(); // skip {
            host = tokenizer.nextToken(); // IP
            host = host.substring(0, host.length()-1);
        } catch (Exception e) {
            // The logger is used only on this path, so a null logger, as passed in main, works
            // only while parsing succeeds.
            logger.warn("Invalid Unresolved Component Format " + unresolvedComponentString, e);
            return null;
        }
        return host;
    }


    /**
     * Extracts the port part of an unresolved component string.
     *
     * @return Port, or null if the string has no port part or is malformed
     */
    public static String parsePort(String unresolvedComponentString, ILogger logger)
    {
        String port = null;
        try {
            if (unresolvedComponentString.indexOf(IP_PORT_OPEN) <= 0) {
                return port;
            }
            IStringTokenizer tokenizer = StringOperations.createStringTokenizer(unresolvedComponentString, IP_PORT_OPEN);
            tokenizer.nextToken(); // skip {
            tokenizer.nextToken(); // skip IP
            port = tokenizer.nextToken(); // Port
            // The third token still carries "]}". Cutting at the last "]" leaves e.g. "700600".
            port = port.substring(0, port.lastIndexOf("]"));
        } catch (Exception e) {
            logger.warn("Invalid Unresolved Component Format " + unresolvedComponentString, e);
            return null;
        }
        return port;
    }

    public static void main(String[] args)
        throws Exception
    {
        String unresolvedString = UnresolvedComponentUtil.convertHostInformation("203.0.113.45", "700600");
        System.out.println("Unresolved String " + unresolvedString);
        System.out.println("" + parseHost(unresolvedString, null));
        System.out.println("" + parsePort(unresolvedString, null));

        System.out.println("---" + parseBackendCallID("{[UNRESOLVED][2]}"));
    }


}
