/*
 * Identifies a task execution by a numeric id plus a flag telling system-task executions apart, so
 * two ids with the same number but different flags are unequal. equals and hashCode use exactly
 * these two fields, which lets instances serve as map or set keys.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class TaskExecutionId
{
	
        private long id;
        
        private boolean systemTask;
            
	/**
	 * @return the taskExecutionId
	 */
	public long getId() {
		return id;
	}
	
	/**
	 * @param taskExecutionId the taskExecutionId to set
	 */
	public void setId(long taskExecutionId) {
		this.id = taskExecutionId;
	}
	
	/**
	 * @return the systemTask
	 */
	public boolean isSystemTask() {
		return systemTask;
	}
	
	/**
	 * @param isSystemTask the systemTask to set
	 */
	public void setSystemTask(boolean isSystemTask) {
		this.systemTask = isSystemTask;
	}
	
    /* (non-Javadoc)
     * @see java.lang.Object#equals(java.lang.Object)
     */
    @Override
    public boolean equals(Object obj) 
    {
    	if (obj == this)
        {
            return true;
        }

        if (obj instanceof TaskExecutionId) 
        {
            TaskExecutionId compare = (TaskExecutionId)obj;

            return (compare.getId() == this.getId() && compare.isSystemTask() == this.isSystemTask());
        }

        return false;
    }

    /* (non-Javadoc)
     * @see java.lang.Object#hashCode()
     */
    @Override
    public int hashCode() 
    {
		    // Folds the long id into an int by XOR of its high and low halves, then mixes in the
		    // flag; for id 5 and systemTask true: 37*17+5=634, then 37*634+0=23458.
		    int result = 17;
		    result = 37 * result + (int)(this.getId() ^ (this.getId() >>> 32));
		    result = 37 * result + (this.isSystemTask() ? 0 : 1);
		    return result;
    }    
    
    /* (non-Javadoc)
     * @see java.lang.Object#toString()
     */
    @Override
    public String toString()
    {
    	return "Task Execution: id=" + this.getId() + "; systemTask=" + this.isSystemTask();
    }
}
