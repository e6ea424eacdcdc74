/*
 * Builds a request to the agent's task-execution endpoint. Task name, execution id, task arguments
 * and output property names are each stored as a named argument through the inherited argument
 * helpers. Each getter reads its value back by the same tag through getValueForArgument. The
 * sending constructor sets the target url, and the other constructor builds the object from an
 * incoming HTTP request.
 */
package com.fenvetra.ee.rest.agent.request;

import com.fenvetra.ee.rest.DownloadableFile;
import com.fenvetra.ee.rest.RequestReadException;
import com.fenvetra.ee.util.httpclient.HttpExecutionRequest;
import com.fenvetra.ee.util.logging.ILogger;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Defines the structure of a request to the agent with task
 * execution instructions.
 */
@Deprecated
public class TaskExecuteRequest extends AAgentRequest {
    
    private static final String OUTPUT_PROPERTY_NAMES_TAG = "output-property-names";
    private static final String EXECUTE_TASK_URL = "/systemagent/controlchannel/taskexecution";

    private static final String TASK_NAME = "task-name";
	private static final String TASK_EXECUTION_ID = "task-execution-id";
    private static final String ARGUMENT = "argument";

    // mapping from arg name to arg value
    private Map<String, String> taskArguments = new HashMap<String, String>();


    /**
     * Used on the sending side; the url is fixed to the task-execution endpoint, and machineId is
     * handed to the base class.
     */
    public TaskExecuteRequest(long machineId, ILogger logger) {
        super(machineId, logger);
        this.url = EXECUTE_TASK_URL;
    }

    public TaskExecuteRequest(HttpExecutionRequest request, ILogger logger, String tasksRootDir, String controllerHost, int controllerPort)
            throws RequestReadException {
        // Task arguments are not loaded here
        super(request, logger);
    }

    public void setTaskName(String s) {
        this.addArgumentWithNoAttributes(TASK_NAME, s);
    }

    public String getTaskName() {
        return this.getValueForArgument(TASK_NAME);
    }

	/**
	 * The id is stored as its decimal text, so the getter below returns a String such as "17", not
	 * a long.
	 */
	public void setTaskExecutionId(long id) {
		this.addArgumentWithNoAttributes(TASK_EXECUTION_ID, String.valueOf(id));
	}
	
	public String getTaskExecutionId(){
		return getValueForArgument(TASK_EXECUTION_ID);
	}

    /**
     * Returns the live map, not a copy. The add methods below store arguments in the request
     * itself, not in this map.
     */
    public Map<String, String> getTaskArguments() {
        return this.taskArguments;
    }

    /**
     * Every task argument shares the ARGUMENT tag and is told apart by its name attribute, here
     * arg.
     */
    public void addStringTaskArgument(String arg, String value) {
        this.addArgumentWithSingleNameValueAttributeOnly(ARGUMENT, arg, value);
    }

    /**
     * The file's name becomes the attribute value, so file must not be null.
     */
    public void addFileTaskArgument(String arg, DownloadableFile file) {
        this.addArgumentWithFileTypeSingleNameValueAttributeOnly(ARGUMENT, arg, file.getName(), file);
    }
    
    /**
     * A null or empty set adds nothing, so no output-property argument exists for
     * getOutputProperties to read.
     */
    public void setOutputPropertyNames(Set<String> properties) {
        if (properties == null || properties.isEmpty()) {
            return;
        }
        String propertyNames = ArrayEncoder.safeStringArrayToString(properties);
        this.addArgumentWithNoAttributes(OUTPUT_PROPERTY_NAMES_TAG, propertyNames);
    }

    public Set<String> getOutputProperties() {
        String propertyNames = getValueForArgument(OUTPUT_PROPERTY_NAMES_TAG);
        // Each call builds a new set from the decoded array, so duplicate names collapse and
        // callers may change the result freely.
        return new HashSet<String>(Arrays.asList(ArrayEncoder.safeStringToStringArray(propertyNames)));
    }
}
