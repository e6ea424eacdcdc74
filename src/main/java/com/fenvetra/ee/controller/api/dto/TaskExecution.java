package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;

import java.util.Date;

/**
 * Persistent record of one task run. It records which master task and snapshot it came from,
 * timing, status, the machine it ran on, captured output and error texts, and output binding
 * values.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class TaskExecution extends APersistentObject
{

	/**
	 * The ids here are primitive longs, so any id that is never set reads as 0 rather than null.
	 */
	private long masterTaskId;
	
	private long taskSnapshotId;
	
	private boolean workflowTaskExecution;
	
	private String taskName;
	
	private Date startTime;
	
	private Date finishTime;
	
	private TaskExecutionStatus status;
	
	private long machineId;

	private String agentOutputText;
	
	private String taskOutputText;
	
	private String taskErrorText;
	
	/**
	 * Not printed by toString. The array reference is stored as given.
	 */
	private PropertyBindingValue[] outputPropertyBindingValues;




	/**
	 * @return the masterTaskId
	 */
	public long getMasterTaskId() {
		return masterTaskId;
	}




	/**
	 * @param masterTaskId the masterTaskId to set
	 */
	public void setMasterTaskId(long masterTaskId) {
		this.masterTaskId = masterTaskId;
	}




	/**
	 * @return the taskSnapshotId
	 */
	public long getTaskSnapshotId() {
		return taskSnapshotId;
	}




	/**
	 * @param taskSnapshotId the taskSnapshotId to set
	 */
	public void setTaskSnapshotId(long taskSnapshotId) {
		this.taskSnapshotId = taskSnapshotId;
	}




	/**
	 * @return the workflowTaskExecution
	 */
	public boolean isWorkflowTaskExecution() {
		return workflowTaskExecution;
	}




	/**
	 * @param workflowTaskExecution the workflowTaskExecution to set
	 */
	public void setWorkflowTaskExecution(boolean workflowTaskExecution) {
		this.workflowTaskExecution = workflowTaskExecution;
	}




	/**
	 * @return the taskName
	 */
	public String getTaskName() {
		return taskName;
	}




	/**
	 * @param taskName the taskName to set
	 */
	public void setTaskName(String taskName) {
		this.taskName = taskName;
	}




	/**
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}




	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		// Dates are kept by reference, so mutating the passed object later changes this record
		// too.
		this.startTime = startTime;
	}




	/**
	 * @return the finishTime
	 */
	public Date getFinishTime() {
		return finishTime;
	}




	/**
	 * @param finishTime the finishTime to set
	 */
	public void setFinishTime(Date finishTime) {
		this.finishTime = finishTime;
	}




	/**
	 * @return the status
	 */
	public TaskExecutionStatus getStatus() {
		return status;
	}




	/**
	 * @param status the status to set
	 */
	public void setStatus(TaskExecutionStatus status) {
		this.status = status;
	}




	/**
	 * @return the machineId
	 */
	public long getMachineId() {
		return machineId;
	}




	/**
	 * @param machineId the machineId to set
	 */
	public void setMachineId(long machineId) {
		this.machineId = machineId;
	}




	/**
	 * @return the agentOutputText
	 */
	public String getAgentOutputText() {
		return agentOutputText;
	}




	/**
	 * @param agentOutputText the agentOutputText to set
	 */
	public void setAgentOutputText(String agentOutputText) {
		this.agentOutputText = agentOutputText;
	}




	/**
	 * @return the taskOutputText
	 */
	public String getTaskOutputText() {
		return taskOutputText;
	}




	/**
	 * @param taskOutputText the taskOutputText to set
	 */
	public void setTaskOutputText(String taskOutputText) {
		this.taskOutputText = taskOutputText;
	}




	/**
	 * @return the taskErrorText
	 */
	public String getTaskErrorText() {
		return taskErrorText;
	}




	/**
	 * @param taskErrorText the taskErrorText to set
	 */
	public void setTaskErrorText(String taskErrorText) {
		this.taskErrorText = taskErrorText;
	}




	/**
	 * @return the outputPropertyBindingValues
	 */
	public PropertyBindingValue[] getOutputPropertyBindingValues() {
		return outputPropertyBindingValues;
	}




	/**
	 * @param outputPropertyBindingValues the outputPropertyBindingValues to set
	 */
	public void setOutputPropertyBindingValues(PropertyBindingValue[] outputPropertyBindingValues) {
		this.outputPropertyBindingValues = outputPropertyBindingValues;
	}




	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
	        String TAB = "    ";

		String retValue = "";

		// All three text fields are appended whole, so a large agent, task or error output makes
		// this string equally large. Output binding values are not included.
		retValue = "TaskExecution ( "
		    + super.toString() + TAB
		    + "id = " + this.getId() + TAB
		    + "masterTaskId = " + this.masterTaskId + TAB
		    + "taskSnapshotId = " + this.taskSnapshotId + TAB
		    + "workflowTaskExecution = " + this.workflowTaskExecution + TAB
		    + "taskName = " + this.taskName + TAB
		    + "status = " + this.status + TAB
		    + "startTime = " + this.startTime + TAB
		    + "finishTime = " + this.finishTime + TAB
		    + "machineId = " + this.machineId + TAB
		    + "agentOutputText = " + this.agentOutputText + TAB
		    + "taskOutputText = " + this.taskOutputText + TAB
		    + "taskErrorText = " + this.taskErrorText + TAB
		    + " )";

		return retValue;
	}
}
