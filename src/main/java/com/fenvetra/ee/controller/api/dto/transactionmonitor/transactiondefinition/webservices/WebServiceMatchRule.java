/*
 * Serializable bean of web service match criteria: optional StringMatch values for endpoint
 * interface, operation, transport URL, service name and port, an array of XPath expression
 * configurations, and enabled, excluded and priority settings. Accessors do nothing but store and
 * return, so no field is checked for null and no criterion is combined with another here; the
 * array is held by reference, not copied.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.webservices;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.XPathExpressionConfig;

import java.io.Serializable;

@UiCodeGen
@TSCodeGen(exclude = true)
public class WebServiceMatchRule implements IMatchPointRule, Serializable {
    /**
     * Fixed serialization version; keeping it at 1 keeps older serialized rules readable after
     * compatible changes, while changing it breaks them.
     */
    private static final long serialVersionUID = 1L;

    private StringMatch endPointInterface;
    private StringMatch operationName;
    private StringMatch transportURL;
    private StringMatch webServiceName;
    private StringMatch webServicePort;
    /**
     * May be null or empty; nothing here distinguishes the two.
     */
    private XPathExpressionConfig[] xpathExpressionConfig;
    /**
     * True by default, so a freshly constructed rule counts as enabled; excluded defaults to false
     * and priority to 0.
     */
    private boolean enabled = true;
    private boolean excluded;
    private int priority;

    public WebServiceMatchRule() {
    }

    public StringMatch getEndPointInterface() {
        return endPointInterface;
    }

    public void setEndPointInterface(StringMatch endPointInterface) {
        this.endPointInterface = endPointInterface;
    }

    public StringMatch getOperationName() {
        return operationName;
    }

    public void setOperationName(StringMatch operationName) {
        this.operationName = operationName;
    }

    public StringMatch getTransportURL() {
        return transportURL;
    }

    public void setTransportURL(StringMatch transportURL) {
        this.transportURL = transportURL;
    }

    public StringMatch getWebServiceName() {
        return webServiceName;
    }

    public void setWebServiceName(StringMatch webServiceName) {
        this.webServiceName = webServiceName;
    }

    public StringMatch getWebServicePort() {
        return webServicePort;
    }

    public void setWebServicePort(StringMatch webServicePort) {
        this.webServicePort = webServicePort;
    }

    public XPathExpressionConfig[] getXpathExpressionConfig() {
        return xpathExpressionConfig;
    }

    /**
     * Keeps the caller's array itself, so mutating it afterwards alters this rule's XPath
     * configuration too.
     */
    public void setXpathExpressionConfig(XPathExpressionConfig[] xpathExpressionConfig) {
        this.xpathExpressionConfig = xpathExpressionConfig;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isExcluded() {
        return excluded;
    }

    public void setExcluded(boolean excluded) {
        this.excluded = excluded;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

}
