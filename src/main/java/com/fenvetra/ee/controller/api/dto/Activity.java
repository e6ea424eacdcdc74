/*
 * Plain data holder for an activity: its name, the tasks it contains, its type and its default
 * parameters, with one getter and setter per field.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.ActivityType;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class Activity extends APersistentObject {
	private String name;
	private Task[] tasks;
	private ActivityType type;
	private ActivityParameters defaultParameters;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public Task[] getTasks() {
		return tasks;
	}
	/**
	 * Varargs lets callers pass tasks singly or as an array. The array is kept as passed, and a
	 * call with no arguments stores an empty array.
	 */
	public void setTasks(Task... tasks) {
		this.tasks = tasks;
	}
	public ActivityType getType() {
		return type;
	}
	public void setType(ActivityType type) {
		this.type = type;
	}
	public ActivityParameters getDefaultParameters() {
		return defaultParameters;
	}
	public void setDefaultParameters(ActivityParameters defaultParameters) {
		this.defaultParameters = defaultParameters;
	}
}
