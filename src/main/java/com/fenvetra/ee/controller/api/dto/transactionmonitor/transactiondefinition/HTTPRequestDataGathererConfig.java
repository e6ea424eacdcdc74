package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.annotations.FieldPosition;
import com.fenvetra.ee.controller.api.dto.annotations.GenProto;
import com.fenvetra.ee.controller.api.dto.annotations.IgnoreProtoGen;
import com.fenvetra.ee.util.collections.CollectionHelper;

/**
 * Adds support for the gathering of HTTP request information
 * as a Transaction Detail.
 *
 */
@GenProto(
    protoFile = "TransactionMonitor.proto"
)
@UiCodeGen
@TSCodeGen(exclude = true)
public class HTTPRequestDataGathererConfig extends ADataGathererConfig implements SingularitySerializable {

    /**
     * IgnoreProtoGen keeps this out of the generated proto; changing the value stops older
     * Java-serialized instances from deserializing.
     */
    @IgnoreProtoGen
    private static final long serialVersionUID = 1L;

    /**
     * FieldPosition numbers feed the proto generation, so keep each one unique and unchanged once
     * data has been written with it.
     */
    @FieldPosition(2)
    private HTTPRequestParameter[] requestParameters;

    @FieldPosition(3)
    private boolean gatherURL;

    @FieldPosition(4)
    private boolean gatherSessionId;

    @FieldPosition(5)
    private boolean gatherUserPrincipal;

    /**
     * Array fields stay null until set, and the boolean flags default to false, so a new config
     * gathers nothing.
     */
    @FieldPosition(6)
    private String[] cookieNames;

    @FieldPosition(7)
    private String[] sessionKeys;

    @FieldPosition(8)
    private String[] headers;

    @FieldPosition(9)
    private String userPrincipalEvalExpression;

    /**
     * @return expression for finding the user principal.
     */
    public String getUserPrincipalEvalExpression() {
        return userPrincipalEvalExpression;
    }

    /**
     * @param userPrincipalEvalExpression expression for finding the user principal.
     */
    public void setUserPrincipalEvalExpression(String userPrincipalEvalExpression) {
        // Stored as given; a null expression is kept and shows as 'null' in toString.
        this.userPrincipalEvalExpression = userPrincipalEvalExpression;
    }

    /**
     * @return the request parameters to be captured
     */
    public HTTPRequestParameter[] getRequestParameters() {
        return requestParameters;
    }

    /**
     * @param requestParameters request parameters to be captured
     */
    public void setRequestParameters(HTTPRequestParameter... requestParameters) {
        // The array is stored without copying, so later changes by the caller show up here.
        // Calling with no arguments stores an empty array; an explicit null stores null.
        this.requestParameters = requestParameters;
    }

    /**
     * @return true if request URL to be captured, false otherwise
     */
    public boolean isGatherURL() {
        return gatherURL;
    }

    /**
     * @param gatherURL true if request URL to be captured, false otherwise
     */
    public void setGatherURL(boolean gatherURL) {
        this.gatherURL = gatherURL;
    }

    /**
     * @return true if session id to be captured, false otherwise
     */
    public boolean isGatherSessionId() {
        return gatherSessionId;
    }

    /**
     * @param gatherSessionId true if session id to be captured, false otherwise
     */
    public void setGatherSessionId(boolean gatherSessionId) {
        this.gatherSessionId = gatherSessionId;
    }

    /**
     * @return true if authenticated user to be captured, false otherwise
     */
    public boolean isGatherUserPrincipal() {
        return gatherUserPrincipal;
    }

    /**
     * @param gatherUserPrincipal true if authenticated user to be captured, false otherwise
     */
    public void setGatherUserPrincipal(boolean gatherUserPrincipal) {
        this.gatherUserPrincipal = gatherUserPrincipal;
    }

    /**
     * @return the cookie names to be captured
     */
    public String[] getCookieNames() {
        // Returns the stored array itself, so changes made through it alter this config.
        return cookieNames;
    }

    /**
     * @param cookieNames the cookie names to be captured
     */
    public void setCookieNames(String... cookieNames) {
        this.cookieNames = cookieNames;
    }

    /**
     * @return the session keys to be captured
     */
    public String[] getSessionKeys() {
        return sessionKeys;
    }

    /**
     * @param sessionKeys the session keys to be captured
     */
    public void setSessionKeys(String... sessionKeys) {
        this.sessionKeys = sessionKeys;
    }

    /**
     * @return the request headers to be captured
     */
    public String[] getHeaders() {
        return headers;
    }

    /**
     * @param headers the request headers to be captured
     */
    public void setHeaders(String... headers) {
        this.headers = headers;
    }

    @Override
    public String toString() {
        // String concatenation prints a null userPrincipalEvalExpression as 'null' inside the
        // quotes.
        return "HTTPRequestDataGathererConfig{" +
                "requestParameters=" + CollectionHelper.arrayToString(requestParameters) +
                ", gatherURL=" + gatherURL +
                ", gatherSessionId=" + gatherSessionId +
                ", gatherUserPrincipal=" + gatherUserPrincipal +
                ", cookieNames=" + CollectionHelper.arrayToString(cookieNames) +
                ", sessionKeys=" + CollectionHelper.arrayToString(sessionKeys) +
                ", headers=" + CollectionHelper.arrayToString(headers) +
                ", userPrincipalEvalExpression='" + userPrincipalEvalExpression + '\'' +
                '}';
    }
}
