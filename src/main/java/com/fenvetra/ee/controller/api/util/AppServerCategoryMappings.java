package com.fenvetra.ee.controller.api.util;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Maps the server version string reported by an agent (e.g. "Apache Tomcat/7.0.42") to the name of
 * its node type category.
 */
public final class AppServerCategoryMappings
{
    /**
     * Lower case prefix of the server version to category; the first matching prefix wins.
     */
    private static final Map<String, String> PREFIX_TO_CATEGORY = new LinkedHashMap<>();

    static
    {
        PREFIX_TO_CATEGORY.put("apache tomcat", "Tomcat");
        PREFIX_TO_CATEGORY.put("tomcat", "Tomcat");
        PREFIX_TO_CATEGORY.put("jboss", "JBoss");
        PREFIX_TO_CATEGORY.put("wildfly", "JBoss");
        PREFIX_TO_CATEGORY.put("weblogic", "WebLogic");
        PREFIX_TO_CATEGORY.put("ibm websphere", "WebSphere");
        PREFIX_TO_CATEGORY.put("websphere", "WebSphere");
        PREFIX_TO_CATEGORY.put("glassfish", "GlassFish");
        PREFIX_TO_CATEGORY.put("jetty", "Jetty");
        PREFIX_TO_CATEGORY.put("resin", "Resin");
    }

    private AppServerCategoryMappings()
    {
    }

    /**
     * @return the category of the server, or null when the server is not known
     */
    public static String getCategoryForPrefix(String serverVersion)
    {
        if (serverVersion == null)
        {
            return null;
        }
        String lower = serverVersion.trim().toLowerCase(Locale.ENGLISH);
        for (Map.Entry<String, String> entry : PREFIX_TO_CATEGORY.entrySet())
        {
            if (lower.startsWith(entry.getKey()))
            {
                return entry.getValue();
            }
        }
        return null;
    }
}
