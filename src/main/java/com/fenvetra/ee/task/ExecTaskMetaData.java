/*
 * Holds an executable task's settings as built by TaskReader.getExecTaskData, and the constructor
 * fixes the task type to EXECUTABLE. The exec task type decides which target field is filled: a
 * file task gets filePath and possibly methodName, and a command task gets only commandName. The
 * other fields carry the arguments pattern, the working directory and whether to wait for the
 * process to exit.
 */
package com.fenvetra.ee.task;

import java.util.Map;

/**
 * Meta Data for an Executable Task
 * 
 */
public class ExecTaskMetaData extends TaskMetaData {

	private ExecTaskType execTaskType;
	private String filePath;
	private String commandName;
	private String methodName;

	/**
	 * Its getter and setter are named getArgsPattern and setArgsPattern, which differ from the
	 * field name.
	 */
	private String argPattern;
	private String workingDir;
	/**
	 * TaskReader leaves this false unless the tag text is "true" in any letter case.
	 */
	private boolean waitForProcessExit;
	private Map<String, String> scriptMap;

	public ExecTaskMetaData() {
		this.taskType = TaskType.EXECUTABLE;
	}

	public ExecTaskType getExecTaskType() {
		return this.execTaskType;
	}

	public void setExecTaskType(ExecTaskType execTaskType) {
		this.execTaskType = execTaskType;
	}

	public String getFilePath() {
		return this.filePath;
	}

	public void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	public String getCommandName() {
		return this.commandName;
	}

	public void setCommandName(String commandName) {
		this.commandName = commandName;
	}

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public String getArgsPattern() {
		return this.argPattern;
	}

	public void setArgsPattern(String argPattern) {
		this.argPattern = argPattern;
	}

	public String getWorkingDir() {
		return this.workingDir;
	}

	public void setWorkingDir(String workingDir) {
		this.workingDir = workingDir;
	}

	public boolean isWaitForProcessExit() {
		return this.waitForProcessExit;
	}

	public void setWaitForProcessExit(boolean waitForProcessExit) {
		this.waitForProcessExit = waitForProcessExit;
	}

    public Map<String, String> getScriptMap() {
        return scriptMap;
    }

    public void setScriptMap(Map<String, String> scriptMap) {
        this.scriptMap = scriptMap;
    }

    /**
     * Method name, arguments pattern and script map are not part of this text.
     */
    public String toString() {
		StringBuilder sb = new StringBuilder();
		sb.append(super.toString());
		sb.append(" Exec Task Data [");
		sb.append("Exec Task TYPE: ").append(this.execTaskType);
		sb.append("; File Path: ").append(this.filePath);
		sb.append("; Command Name: ").append(this.commandName);
		sb.append("; Working Dir: ").append(this.workingDir);
		sb.append("; Wait For Process Exit: ").append(this.waitForProcessExit);
		sb.append("]");
		return sb.toString();
	}

}
