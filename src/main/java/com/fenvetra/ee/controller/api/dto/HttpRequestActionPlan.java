/*
 * Holds the full configuration of an HTTP request. The target is given by scheme, host, port,
 * path, query and URL charset, and the request by method, headers, payload, authentication,
 * connect and socket timeouts, and a redirect limit. Response match criteria are kept in two
 * arrays, any and none, alongside custom property defaults, eventClampLimit and
 * oneRequestPerEvent. Test settings cover test events, test properties and a test log level. Every
 * field is a plain value behind a getter and setter, with no validation or defaults in this class.
 */
package com.fenvetra.ee.controller.api.dto;

import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionMethod;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;

public class HttpRequestActionPlan extends AScopedConfigObject
{
    private static final long serialVersionUID = 1L;

    /**
     * The password, authType and authUsername are set independently, so nothing here ties the
     * password to a particular auth type.
     */
    private String authPassword;
    private HttpRequestActionAuthType authType;
    private String authUsername;
    /**
     * Primitive ints default to 0, so an unset connect timeout, socket timeout, port, redirect
     * limit or clamp limit reads as 0.
     */
    private int connectTimeoutInMillis;
    /**
     * The array is stored by reference and may be null; like the other NameValuePair arrays here,
     * it is not copied on set or get.
     */
    private NameValuePair[] customPropertyDefaults;
    private int eventClampLimit;
    private NameValuePair[] headerValues;
    /**
     * Host, path and query are separate strings; nothing here joins them into a URL or checks
     * their form.
     */
    private String host;
    private int maxFollowRedirects;
    private HttpRequestActionMethod method;
    private boolean oneRequestPerEvent;
    private String path;
    /**
     * The payload object carries its own charset, content type, form data and text, each set on it
     * separately.
     */
    private HttpRequestActionPayload payload;
    /**
     * Reads 0 until set; nothing here derives a port from the scheme.
     */
    private int port;
    private String query;
    /**
     * Holds the criteria listed under "any", and the next field holds those listed under "none".
     * Each array is stored by reference and may be null.
     */
    private HttpRequestActionResponseMatchCriteria[] responseMatchCriteriaAny;
    private HttpRequestActionResponseMatchCriteria[] responseMatchCriteriaNone;
    private HttpRequestActionScheme scheme;
    private int socketTimeoutInMillis;
    /**
     * Each entry pairs an event type with a count; the array is null until set.
     */
    private EventTypeCountPair[] testEvents;
    private TemplateActionLogLevel testLogLevel;
    private NameValuePair[] testProperties;
    /**
     * This charset is separate from the payload's own charset field, and the two are set
     * independently.
     */
    private HttpRequestActionCharset urlCharset;

    public String getAuthPassword()
    {
        return authPassword;
    }

    public void setAuthPassword(String authPassword)
    {
        this.authPassword = authPassword;
    }

    public HttpRequestActionAuthType getAuthType()
    {
        return authType;
    }

    public void setAuthType(HttpRequestActionAuthType authType)
    {
        this.authType = authType;
    }

    public String getAuthUsername()
    {
        return authUsername;
    }

    public void setAuthUsername(String authUsername)
    {
        this.authUsername = authUsername;
    }

    public int getConnectTimeoutInMillis()
    {
        return connectTimeoutInMillis;
    }

    public void setConnectTimeoutInMillis(int connectTimeoutInMillis)
    {
        this.connectTimeoutInMillis = connectTimeoutInMillis;
    }

    public NameValuePair[] getCustomPropertyDefaults()
    {
        return customPropertyDefaults;
    }

    public void setCustomPropertyDefaults(NameValuePair[] customPropertyDefaults)
    {
        this.customPropertyDefaults = customPropertyDefaults;
    }

    public int getEventClampLimit()
    {
        return eventClampLimit;
    }

    public void setEventClampLimit(int eventClampLimit)
    {
        this.eventClampLimit = eventClampLimit;
    }

    public NameValuePair[] getHeaderValues()
    {
        return headerValues;
    }

    public void setHeaderValues(NameValuePair[] headerValues)
    {
        this.headerValues = headerValues;
    }

    public String getHost()
    {
        return host;
    }

    public void setHost(String host)
    {
        this.host = host;
    }

    public int getMaxFollowRedirects()
    {
        return maxFollowRedirects;
    }

    public void setMaxFollowRedirects(int maxFollowRedirects)
    {
        this.maxFollowRedirects = maxFollowRedirects;
    }

    public HttpRequestActionMethod getMethod()
    {
        return method;
    }

    public void setMethod(HttpRequestActionMethod method)
    {
        this.method = method;
    }

    public boolean isOneRequestPerEvent()
    {
        return oneRequestPerEvent;
    }

    public void setOneRequestPerEvent(boolean oneRequestPerEvent)
    {
        this.oneRequestPerEvent = oneRequestPerEvent;
    }

    public String getPath()
    {
        return path;
    }

    public void setPath(String path)
    {
        this.path = path;
    }

    public HttpRequestActionPayload getPayload()
    {
        return payload;
    }

    public void setPayload(HttpRequestActionPayload payload)
    {
        this.payload = payload;
    }

    public int getPort()
    {
        return port;
    }

    public void setPort(int port)
    {
        this.port = port;
    }

    public String getQuery()
    {
        return query;
    }

    public void setQuery(String query)
    {
        this.query = query;
    }

    public HttpRequestActionResponseMatchCriteria[] getResponseMatchCriteriaAny()
    {
        return responseMatchCriteriaAny;
    }

    /**
     * The caller's array is stored as is, so changes made to it afterwards show up through the
     * getter.
     */
    public void setResponseMatchCriteriaAny(HttpRequestActionResponseMatchCriteria[] responseMatchCriteriaAny)
    {
        this.responseMatchCriteriaAny = responseMatchCriteriaAny;
    }

    public HttpRequestActionResponseMatchCriteria[] getResponseMatchCriteriaNone()
    {
        return responseMatchCriteriaNone;
    }

    public void setResponseMatchCriteriaNone(HttpRequestActionResponseMatchCriteria[] responseMatchCriteriaNone)
    {
        this.responseMatchCriteriaNone = responseMatchCriteriaNone;
    }

    public HttpRequestActionScheme getScheme()
    {
        return scheme;
    }

    public void setScheme(HttpRequestActionScheme scheme)
    {
        this.scheme = scheme;
    }

    public int getSocketTimeoutInMillis()
    {
        return socketTimeoutInMillis;
    }

    public void setSocketTimeoutInMillis(int socketTimeoutInMillis)
    {
        this.socketTimeoutInMillis = socketTimeoutInMillis;
    }

    public EventTypeCountPair[] getTestEvents()
    {
        return testEvents;
    }

    public void setTestEvents(EventTypeCountPair[] testEvents)
    {
        this.testEvents = testEvents;
    }

    public TemplateActionLogLevel getTestLogLevel()
    {
        return testLogLevel;
    }

    public void setTestLogLevel(TemplateActionLogLevel testLogLevel)
    {
        this.testLogLevel = testLogLevel;
    }

    public NameValuePair[] getTestProperties()
    {
        return testProperties;
    }

    public void setTestProperties(NameValuePair[] testProperties)
    {
        this.testProperties = testProperties;
    }

    public HttpRequestActionCharset getUrlCharset()
    {
        return urlCharset;
    }

    public void setUrlCharset(HttpRequestActionCharset urlCharset)
    {
        this.urlCharset = urlCharset;
    }
}
