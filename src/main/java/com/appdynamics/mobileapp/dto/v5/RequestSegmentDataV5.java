/*
 * Describes the segment of a request within one application. It holds ids and names for the
 * application, business transaction, component and component node, three slowest calls as name and
 * value pairs, and an error flag. The copying constructor takes only the four ids from the
 * controller's RequestSegmentData; names, slowest calls and the flag stay null or false until
 * their setters run. Only the ids have getters.
 */
package com.appdynamics.mobileapp.dto.v5;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.RequestSegmentData;
import java.io.Serializable;

public class RequestSegmentDataV5 implements Serializable {

    private static final long serialVersionUID = 1L;

    private long applicationId;
    private String applicationName;
    private long businessTransactionId;
    private String businessTransactionName;
    private long applicationComponentId;
    private String applicationComponentName;
    private long applicationComponentNodeId;
    private String applicationComponentNodeName;
    /**
     * Each slowest call is a name paired with a long value; the setters store the pairs by
     * reference, not copies.
     */
    private NameLongValuePairV5 slowestCall;
    private NameLongValuePairV5 slowestRemoteCall;
    private NameLongValuePairV5 slowestSqlCall;
    /**
     * Holds false until setHasErrors runs, so a segment built only by the copying constructor
     * carries false regardless of the source.
     */
    private boolean hasErrors;

    public long getApplicationId() {
        return applicationId;
    }

    public void setApplicationName(String applicationName) {
        this.applicationName = applicationName;
    }

    public long getBusinessTransactionId() {
        return businessTransactionId;
    }

    public void setBusinessTransactionName(String businessTransactionName) {
        this.businessTransactionName = businessTransactionName;
    }

    public long getApplicationComponentId() {
        return applicationComponentId;
    }

    public void setApplicationComponentName(String applicationComponentName) {
        this.applicationComponentName = applicationComponentName;
    }

    public long getApplicationComponentNodeId() {
        return applicationComponentNodeId;
    }

    public void setApplicationComponentNodeName(String applicationComponentNodeName) {
        this.applicationComponentNodeName = applicationComponentNodeName;
    }

    public void setSlowestCall(NameLongValuePairV5 slowestCall) {
        this.slowestCall = slowestCall;
    }

    public void setSlowestRemoteCall(NameLongValuePairV5 slowestRemoteCall) {
        this.slowestRemoteCall = slowestRemoteCall;
    }

    public void setSlowestSqlCall(NameLongValuePairV5 slowestSqlCall) {
        this.slowestSqlCall = slowestSqlCall;
    }

    public void setHasErrors(boolean hasErrors) {
        this.hasErrors = hasErrors;
    }

    /**
     * Needed because declaring the copying constructor removes Java's implicit no-argument
     * constructor.
     */
    public RequestSegmentDataV5() {
    }

    /**
     * Copies the matching values of the given RequestSegmentData.
     */
    public RequestSegmentDataV5(RequestSegmentData that) {
        // The ids are copied as primitives; a null source throws before any field is set.
        this.applicationId = that.getApplicationId();
        this.businessTransactionId = that.getBusinessTransactionId();
        this.applicationComponentId = that.getApplicationComponentId();
        this.applicationComponentNodeId = that.getApplicationComponentNodeId();
    }
}
