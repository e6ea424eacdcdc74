/*
 * Copies app-agent operations into a response object holding six values: id, name, description,
 * start time, status and properties. The static setupAgentOperationLog converts a whole array of
 * AppAgentOperation in one pass. The remaining methods are plain accessors with no validation.
 */
package com.appdynamics.ui.api.apm.infrastructure;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.AppAgentOperationStatus;
import com.fenvetra.ee.controller.api.dto.AppAgentOperation;
import com.fenvetra.ee.controller.api.dto.NameValuePair;

import java.util.ArrayList;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AgentOperationLog {



    private long id;
    /**
     * Name of the operation
     */
    private String operationName;
    /**
     * Description of the operation
     */
    private String description;

    /**
     * Time at which the user requested for this operation to start
     */
    private long startTime;


    private AppAgentOperationStatus status;

    private NameValuePair[] properties;

    /**
     * Builds one entry per input element and keeps input order. An empty array yields an empty
     * array, and a null array makes the for-each throw NullPointerException. For example,
     * operations with ids 5 and 9 give a two-element array whose entries have ids 5 and 9.
     */
    public static AgentOperationLog[] setupAgentOperationLog(AppAgentOperation[] appAgentOperation) {
        ArrayList<AgentOperationLog> agentOperationLogs = new ArrayList<>();
        for (AppAgentOperation obj: appAgentOperation) {
            AgentOperationLog agentEx = new AgentOperationLog();
            agentEx.setId(obj.getId());
            agentEx.setOperationName(obj.getOperationName());
            agentEx.setDescription(obj.getDescription());
            agentEx.setStartTime(obj.getStartTime());
            agentEx.setStatus(obj.getStatus());
            // The setter stores the array it is given without copying, so this entry holds the
            // same array object that the source's getter returned.
            agentEx.setProperties(obj.getProperties());
            agentOperationLogs.add(agentEx);
        }

        // Sizing the target array to the list size lets toArray fill and return that array rather
        // than allocate another.
        return agentOperationLogs.toArray(new AgentOperationLog[agentOperationLogs.size()]);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getOperationName() {
        return operationName;
    }

    public void setOperationName(String operationName) {
        this.operationName = operationName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public AppAgentOperationStatus getStatus() {
        return status;
    }

    public void setStatus(AppAgentOperationStatus status) {
        this.status = status;
    }

    public NameValuePair[] getProperties() {
        return properties;
    }

    public void setProperties(NameValuePair[] properties) {
        this.properties = properties;
    }
}
