/*
 * Abstract base for schedules that hold a cron expression, a description and display properties.
 * Each subclass must provide deepCopy, which produces a copy tied to a given Application.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
	@TSCodeGen(exclude = true)
public abstract class Schedule extends AAppConfigObject {

  /**
   * Implementations receive the target application. RuleSchedule's version takes the application
   * id from it and resets the id to 0.
   */
  public abstract Schedule deepCopy(Application app);
	private static final long serialVersionUID = 1L;

	/**
	 * All three fields are plain strings with no validation here, so a malformed cron expression
	 * is stored as given.
	 */
	private String cronExpr;
	private String desc;
	private String displayProperties;

	public String getDisplayProperties() {
		return displayProperties;
	}

	public void setDisplayProperties(String displayProperties) {
		this.displayProperties = displayProperties;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getCronExpr() {
		return cronExpr;
	}

	public void setCronExpr(String cronExpr) {
		this.cronExpr = cronExpr;
	}

}
