/*
 * Builds an HTTPRequestDataGathererConfig through chainable setters that write directly onto one
 * config object, which build() returns as it stands.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.HTTPRequestParameter;

/**
 * This class is used to build a {@link HTTPRequestDataGathererConfig} object.
 * This config object contains performance data gatherers extracted from Http Requests
 */

public class HTTPRequestDataGathererConfigBuilder {

    HTTPRequestDataGathererConfig httpRequestDataGathererConfig = new HTTPRequestDataGathererConfig();

    /**
     * The name is passed through as given, and enabledForApm is left as the new config has it.
     */
    public HTTPRequestDataGathererConfigBuilder(String name){

        this.httpRequestDataGathererConfig.setName(name);
    }

    /**
     * The gather flags take no argument and can only switch gathering on; a builder that never
     * calls one leaves that flag as the new config set it.
     */
    public HTTPRequestDataGathererConfigBuilder setGatherURL(){

        httpRequestDataGathererConfig.setGatherURL(true);

        return this;
    }

    public HTTPRequestDataGathererConfigBuilder setGatherSessionId(){

        httpRequestDataGathererConfig.setGatherSessionId(true);

        return this;
    }

    public HTTPRequestDataGathererConfigBuilder setGatherUserPrincipal(){

        httpRequestDataGathererConfig.setGatherUserPrincipal(true);

        return this;
    }

    /**
     * Passes the varargs array in one go, so a second call hands the config only its own
     * parameters rather than adding to the earlier ones.
     */
    public HTTPRequestDataGathererConfigBuilder setRequestParameters(HTTPRequestParameter... requestParameters){

        httpRequestDataGathererConfig.setRequestParameters(requestParameters);

        return this;
    }

    public HTTPRequestDataGathererConfigBuilder setCookieNames(String... cookieNames){

        httpRequestDataGathererConfig.setCookieNames(cookieNames);

        return this;
    }

    public HTTPRequestDataGathererConfigBuilder setSessionKeys(String... sessionKeys){

        httpRequestDataGathererConfig.setSessionKeys(sessionKeys);

        return this;
    }

    public HTTPRequestDataGathererConfigBuilder setHeaders(String... headers){

        httpRequestDataGathererConfig.setHeaders(headers);

        return this;
    }

    public HTTPRequestDataGathererConfigBuilder setAttachToNewDiscoveredBTs(boolean attachToNewDiscoveredBTs){

        httpRequestDataGathererConfig.setAttachToNewDiscoveredBTs(attachToNewDiscoveredBTs);

        return this;
    }

    /**
     * Every call returns the same instance, so edits made through the builder after build() still
     * reach the returned object.
     */
    public HTTPRequestDataGathererConfig build(){

        return httpRequestDataGathererConfig;
    }

}
