/*
 * Waterfall element for resources, with type "RESOURCE" and hasTooltip true, carrying the url,
 * domain, server IP, HTTP status, request and response headers as name-value pairs, and triggered
 * status fields. The constructor does not set marker, so it keeps the base class value.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.common.waterfall;

import com.appdynamics.ui.api.eum.common.waterfall.WaterfallElement;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

@UiCodeGen
@TSCodeGen(exclude = true)
public class ResourceWaterfallElement extends WaterfallElement {

    public Long contentSizeBytes;
    public String label;
    public String fullUrl;
    public String domain;
    public String serverIp;
    /**
     * Primitive, so it is 0 until set, whereas contentSizeBytes is a boxed Long that can be null.
     */
    public int httpStatus;
    public String domainGroup;
    public NameValuePair[] requestHeaders;
    public NameValuePair[] responseHeaders;
    public boolean crossOrigin;
    public boolean ignoreTriggeredStatus;
    public String triggeredStatus;

    public ResourceWaterfallElement() {
        type = "RESOURCE";
        hasTooltip = true;
    }
}
