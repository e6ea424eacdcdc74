/*
 * Builds an HttpRequestActionPlan whose constructor fills in a complete default: a GET over HTTP
 * to localhost port 8080 at /controller/, with no authentication, an empty query and a UTF-8
 * text/plain payload. Each add method overwrites one of these defaults and returns the builder for
 * chaining. build hands back the same plan object that was edited.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.constants.HttpRequestActionAuthType;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionCharset;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionMethod;
import com.fenvetra.ee.controller.api.constants.HttpRequestActionScheme;
import com.fenvetra.ee.controller.api.constants.TemplateActionLogLevel;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionMediaType;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPayload;
import com.fenvetra.ee.controller.api.dto.HttpRequestActionPlan;

public class HttpRequestActionPlanBuilder {
    private HttpRequestActionPlan httpRequestActionPlan;

    public HttpRequestActionPlanBuilder(){
        this.httpRequestActionPlan = new HttpRequestActionPlan();
        // The timestamp suffix makes each default plan name differ from names built in earlier
        // milliseconds.
        httpRequestActionPlan.setName("Test HTTP Request Plan - "+System.currentTimeMillis());
        httpRequestActionPlan.setOneRequestPerEvent(false);
        // The clamp limit, redirect count, 5 and 15 second timeouts and DEBUG test log level are
        // fixed here. No builder method changes them, so other values have to be set on the built
        // plan.
        httpRequestActionPlan.setEventClampLimit(-1);
        httpRequestActionPlan.setMaxFollowRedirects(0);
        httpRequestActionPlan.setConnectTimeoutInMillis(5000);
        httpRequestActionPlan.setSocketTimeoutInMillis(15000);
        httpRequestActionPlan.setTestLogLevel(TemplateActionLogLevel.DEBUG);
        httpRequestActionPlan.setHost("localhost");
        httpRequestActionPlan.setPort(8080);
        httpRequestActionPlan.setPath("/controller/");
        httpRequestActionPlan.setScheme(HttpRequestActionScheme.HTTP);
        httpRequestActionPlan.setMethod(HttpRequestActionMethod.GET);
        httpRequestActionPlan.setUrlCharset(HttpRequestActionCharset.UTF_8);

        httpRequestActionPlan.setAuthType(HttpRequestActionAuthType.NONE);
        httpRequestActionPlan.setQuery("");

        // The media type is attached to the payload before the payload is placed on the plan. Both
        // objects are created fresh for each builder, so plans do not share them.
        HttpRequestActionMediaType mediaType = new HttpRequestActionMediaType();
        mediaType.setName("text/plain");
        mediaType.setBuiltIn(true);

        HttpRequestActionPayload payload = new HttpRequestActionPayload();
        payload.setCharset(HttpRequestActionCharset.UTF_8);
        payload.setContentType(mediaType);
        httpRequestActionPlan.setPayload(payload);

    }

    public HttpRequestActionPlanBuilder addName(String name){
        httpRequestActionPlan.setName(name);
        return this;
    }

    public HttpRequestActionPlanBuilder addHost(String host){
        httpRequestActionPlan.setHost(host);
        return this;
    }

    public HttpRequestActionPlanBuilder addPort(int port){
        httpRequestActionPlan.setPort(port);
        return this;
    }

    public HttpRequestActionPlanBuilder addPath(String path){
        httpRequestActionPlan.setPath(path);
        return this;
    }

    /**
     * Swaps in the whole payload, so the default charset and text/plain content type are dropped
     * rather than merged.
     */
    public HttpRequestActionPlanBuilder addPayload (HttpRequestActionPayload payload){
        httpRequestActionPlan.setPayload(payload);
        return this;
    }

    public HttpRequestActionPlanBuilder addScheme(HttpRequestActionScheme scheme){
        httpRequestActionPlan.setScheme(scheme);
        return this;
    }
    public HttpRequestActionPlanBuilder addMethod(HttpRequestActionMethod method){
        httpRequestActionPlan.setMethod(method);
        return this;
    }


    public HttpRequestActionPlan build() {
        return httpRequestActionPlan;
    }
}
