/*
 * Builds a discovery naming config for ASP.NET that allows exactly one naming scheme. Every setter
 * override bumps a shared counter before delegating or adding its own name/value pairs. build
 * checks that counter and then copies the collected properties and the inherited naming scheme
 * type into the config.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

public class AspNetNamingConfigBuilder extends DiscoveryNamingConfigBuilder {

    /**
     * Counts setter calls, not distinct schemes, so calling the same setter twice also counts as
     * two.
     */
    private int propertiesSet = 0;

    @Override
    public DiscoveryNamingConfigBuilder setFullUri() {
        propertiesSet++;
        return super.setFullUri();
    }

    @Override
    public AspNetNamingConfigBuilder setPartialUri(Integer numSegs, Boolean fromBeginning) {
        propertiesSet++;

        String scheme = "first-n-segments";
        if (!fromBeginning) {
            scheme = "last-n-segments";
        }

        NameValuePair uriLength = new NameValuePair("uri-suffix-scheme", scheme);
        NameValuePair segmentLength = new NameValuePair("suffix-key", numSegs);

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
    public DiscoveryNamingConfigBuilder setParameterValue(String name) {
        propertiesSet++;
        return super.setParameterValue(name);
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
    public DiscoveryNamingConfigBuilder setSessionAttributeKey(String attribKey) {
        propertiesSet++;
        return super.setSessionAttributeKey(attribKey);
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
    public DiscoveryNamingConfigBuilder setCustomExpression(String expression) {
        propertiesSet++;
        return super.setCustomExpression(expression);
    }

    @Override
    public DiscoveryNamingConfig build() throws IllegalObjectStateException {
        // For example, setFullUri followed by setRequestHost leaves the counter at 2 and the
        // second check throws, while calling no setter at all leaves 0 and the first check throws.
        if (propertiesSet == 0) {
            throw new IllegalObjectStateException("Cannot Instantiate this object, no properties set");
        }

        if (propertiesSet > 1) {
            throw new IllegalObjectStateException("Cannot instantiate this object, more than one dynamic naming scheme cannot be specified");
        }
        // Assign the collection of properties to the Split Data
        discoveryNamingConfig.setProperties(properties.toArray(new NameValuePair[properties.size()]));

        // Assign the Naming Scheme to the Split Data
        discoveryNamingConfig.setNamingSchemeType(naming.getNamingSchemeType());

        return discoveryNamingConfig;
    }

}
