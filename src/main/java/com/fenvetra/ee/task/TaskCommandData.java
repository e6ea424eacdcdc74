/*
 * Immutable pair of an executable name and an optional method, created only through getInstance.
 * TaskReader returns it from its per-OS executable selection.
 */
package com.fenvetra.ee.task;

public class TaskCommandData {

	private String executable;
	private String method;
	
	private TaskCommandData(){
		
	}
	
	private TaskCommandData(String executable , String method){
		this.executable = executable;
		this.method = method;
	}
	
	public static TaskCommandData getInstance(String executable, String method){
		return new TaskCommandData(executable, method);
	}

	public String getExecutable() {
		return executable;
	}

	public String getMethod() {
		return method;
	}

	
	
	
}
