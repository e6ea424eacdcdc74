/*
 * Wraps the inherited discovery naming builder so that exactly one naming scheme setter is called
 * before build. Each override adds one to a counter; all but setPartialUri then hand off to the
 * parent. setPartialUri instead writes its own two properties into the inherited properties list.
 * build checks the counter, then copies the properties onto the inherited discoveryNamingConfig
 * and takes the scheme type from the inherited naming field.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

/**
 * Builder class to extend the allowed ServletNamingConfig builder from the original DiscoveryNamingConfigBuilder
 */
public class CustomServletNamingConfigBuilder extends DiscoveryNamingConfigBuilder {
    /**
     * Counts setter calls, not distinct schemes, so calling the same setter twice also makes the
     * count 2, and build rejects it.
     */
    private int propertiesSet = 0;

    @Override
    public DiscoveryNamingConfigBuilder setFullUri() {
        // The count is raised before the parent call, so it goes up even if that call throws.
        propertiesSet++;
        return super.setFullUri();
    }

    /**
     * Create a partial Servlet Naming Builder based on segments in the URL
     * @param segments number of segments to execute the scheme
     * @param start boolean, true, segments will be counted from the first position, false will be counted from the
     *              right side of the URL
     * @return Specialized Builder for a Servlet Naming Scheme
     */
    @Override
    public CustomServletNamingConfigBuilder setPartialUri(Integer segments, Boolean start) {
        // Unlike the other overrides, this one does not call the parent method and returns this
        // builder's own type. With segments 3 and start false, it adds
        // uri-suffix-scheme=last-n-segments and suffix-key=3. A null start throws
        // NullPointerException when !start unboxes it.
        propertiesSet++;
        String position = "first-n-segments";
        if (!start) {
            position = "last-n-segments";
        }
        NameValuePair uriLength = new NameValuePair("uri-suffix-scheme", position);
        NameValuePair segmentLength = new NameValuePair("suffix-key", segments);
        properties.add(uriLength);
        properties.add(segmentLength);
        return this;
    }

    @Override
    public DiscoveryNamingConfigBuilder setUriSegments(Integer... segments) {
        propertiesSet++;
        return super.setUriSegments(segments);
    }

    @Override
    public DiscoveryNamingConfigBuilder setParameterValue(String parameterName) {
        propertiesSet++;
        return super.setParameterValue(parameterName);
    }

    @Override
    public DiscoveryNamingConfigBuilder setHeaderValue(String headerName) {
        propertiesSet++;
        return super.setHeaderValue(headerName);
    }

    @Override
    public DiscoveryNamingConfigBuilder setCookieValue(String cookieName) {
        propertiesSet++;
        return super.setCookieValue(cookieName);
    }

    @Override
    public DiscoveryNamingConfigBuilder setSessionAttributeKey(String sessionKey) {
        propertiesSet++;
        return super.setSessionAttributeKey(sessionKey);
    }

    @Override
    public DiscoveryNamingConfigBuilder setRequestMethod() {
        propertiesSet++;
        return super.setRequestMethod();
    }

    @Override
    public DiscoveryNamingConfigBuilder setRequestHost() {
        propertiesSet++;
        return super.setRequestHost();
    }

    @Override
    public DiscoveryNamingConfigBuilder setOriginatingRequest() {
        propertiesSet++;
        return super.setOriginatingRequest();
    }

    @Override
    public DiscoveryNamingConfigBuilder setCustomExpression(String customExpression) {
        propertiesSet++;
        return super.setCustomExpression(customExpression);
    }

    @Override
    public DiscoveryNamingConfig build() throws IllegalObjectStateException {
        // Exactly one scheme is allowed: with no setter the count is 0, and calling setFullUri
        // then setRequestHost makes it 2; both cases throw before anything is written to
        // discoveryNamingConfig.
        if (propertiesSet == 0) {
            throw new IllegalObjectStateException("Cannot Instantiate this object, no properties set");
        } else if (propertiesSet > 1) {
            throw new IllegalObjectStateException("Cannot instantiate this object, more than one dynamic naming scheme cannot be specified");
        }
        // Copies every property collected so far, including any added by the parent's setters, in
        // the order they were added.
        discoveryNamingConfig.setProperties(properties.toArray(new NameValuePair[properties.size()]));
        discoveryNamingConfig.setNamingSchemeType(naming.getNamingSchemeType());
        return discoveryNamingConfig;

    }
}
