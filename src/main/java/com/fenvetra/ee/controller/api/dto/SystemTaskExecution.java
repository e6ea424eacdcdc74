package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.SystemTaskType;
import com.fenvetra.ee.controller.api.constants.TaskExecutionStatus;

import java.util.Date;

/**
 * Persistent record of one system task run: its type, status, and start and finish times. The id
 * comes from APersistentObject.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class SystemTaskExecution extends APersistentObject
{
	private SystemTaskType type;

	private TaskExecutionStatus status;

	private Date startTime;

	private Date finishTime;




	/**
	 * @return the type
	 */
	public SystemTaskType getType() {
		return type;
	}




	/**
	 * @param type the type to set
	 */
	public void setType(SystemTaskType type) {
		this.type = type;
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
	 * @return the startTime
	 */
	public Date getStartTime() {
		return startTime;
	}




	/**
	 * @param startTime the startTime to set
	 */
	public void setStartTime(Date startTime) {
		// The Date passed in is kept by reference, so mutating it later also changes this record.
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




	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString()
	{
	        String TAB = "    ";

		String retValue = "";

		// Null fields print as "null". Unlike Task and TaskExecution, this string does not include
		// the superclass toString, only getId().
		retValue = "SystemTaskExecution ( "
		    + "id = " + this.getId() + TAB
		    + "type = " + this.type + TAB
		    + "status = " + this.status + TAB
		    + "startTime = " + this.startTime + TAB
		    + "finishTime = " + this.finishTime + TAB
		    + " )";

		return retValue;
	}
}
