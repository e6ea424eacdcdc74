/*
 * Declares the XML element and attribute names of task files as string constants, and TaskReader
 * implements this interface to refer to them unqualified. Several names are read in more than one
 * place, so changing one value changes every element or attribute that shares it.
 */
package com.fenvetra.ee.task;

/**
 * 
 * Defines the tags that are currently supported by the TaskReader
 */
public interface TaskTagNames {

	public static final String TASK = "task";
	public static final String NAME = "name";
	public static final String DISPLAY_NAME = "display-name";
	public static final String DESCRIPTION = "description";

	public static final String ENABLED = "enabled";
	public static final String ENABLE_OVERRIDE = "enable-override";

	/**
	 * TaskReader reads type at three levels: the task itself, the executable-task child and the
	 * verifier element.
	 */
	public static final String TYPE = "type";

	public static final String TASK_ARGUMENTS = "task-arguments";
	public static final String ARGUMENT = "argument";
    public static final String ARGUMENTS_PATTERN = "arguments-pattern";
	
	// Executable task specific
	public static final String EXECUTABLE_COMMAND = "executable-command";
	public static final String EXECUTABLE_TASK = "executable-task";

	/**
	 * file and command name the per-OS child elements of executable-task. os-type, method and
	 * os-version-pattern are attributes on those children.
	 */
	public static final String FILE = "file";
	public static final String COMMAND = "command";
	public static final String OS_TYPE = "os-type";
    public static final String METHOD = "method";
	public static final String OS_VERSION_PATTERN = "os-version-pattern";
	public static final String WORKING_DIR = "working-dir";
	public static final String WAIT_FOR_PROCESS_EXIT = "wait-for-process-exit";

	public static final String EXECUTION_TIMEOUT_IN_SECONDS = "execution-timeout-in-secs";

	public static final String IS_SYSTEM_COMMAND = "is-system-command";
	public static final String EXECUTABLE_WORKING_DIR = "executable-working-dir";

	// Java task specific
	public static final String JAVA_TASK = "java-task";
	/**
	 * impl-class, classpath and load-jars-in-classpath-dirs are read from both java-task and
	 * custom-verifier elements.
	 */
	public static final String IMPL_CLASS = "impl-class";
	public static final String FACTORY_METHOD = "factory-method";
	public static final String INVOKE_METHOD = "invoke-method";
    public static final String CLASS_PATH = "classpath";
    public static final String PROPERTIES = "properties";
    public static final String LOAD_JARS_IN_CLASS_PATH_DIRS = "load-jars-in-classpath-dirs";

	// Verifier specific
	public static final String VERIFIER = "verifier";
	public static final String VERIFIER_ENABLED = "verifier-enabled";
	public static final String SOURCE = "source";
	/**
	 * log-message-verifier and custom-verifier serve both as the accepted verifier type values and
	 * as the names of the child elements holding their settings.
	 */
	public static final String LOG_MESSAGE_VERIFIER = "log-message-verifier";
    public static final String CUSTOM_VERIFIER = "custom-verifier";
	public static final String FILE_PATH = "filepath";
	/**
	 * timeout-in-secs is read directly under the verifier element, not under its typed child.
	 */
	public static final String VERIFIER_TIME_OUT_IN_SECONDS = "timeout-in-secs";
	public static final String SUCCESS_EXPRESSION = "success-expression";
	public static final String FAILURE_EXPRESSION = "failure-expression";

	public static final String OUTPUT_CAPTURE_ENABLED = "output-capture-enabled";
	public static final String OUTPUT_CAPTURE_TIME_OUT_IN_SECONDS = "output-capture-timeperiod-in-secs";
	
	/**
	 * These are attribute names on argument elements. "name" equals NAME, which is also read as an
	 * element name at task level.
	 */
	public static final String TASK_ARGUMENT_NAME_ATTR = "name";
	public static final String TASK_ARGUMENT_DEFAULT_VALUE_ATTR = "default-value";
	public static final String TASK_ARGUMENT_IS_REQUIRED_ATTR = "is-required";


    public static final String PROPERTY = "property";
    public static final String CUSTOM_TASK_HANDLER_TAG = "custom-task-handler";
}
