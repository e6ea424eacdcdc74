/*
 * Schedule that adds a second cron expression for an end time. deepCopy makes a new instance tied
 * to the given application, with id 0. equals and hashCode look only at the two cron expressions,
 * so name, description, display properties and application do not affect equality.
 */
package com.fenvetra.ee.controller.api.dto;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Objects;

@UiCodeGen
@TSCodeGen(exclude = true)
public class RuleSchedule extends Schedule implements Serializable {

	private static final long serialVersionUID = 1L;
	private String endTimeCronExpr;

	@Override
	public Schedule deepCopy(Application app) {
		// Copies the start cron, description, display properties, end cron and name. The
		// application id comes from app, and the id is set to 0 rather than copied from this
		// schedule.
		RuleSchedule newSchedule = new RuleSchedule();
		newSchedule.setApplicationId(app.getId());
		newSchedule.setCronExpr(getCronExpr());
		newSchedule.setDesc(getDesc());
		newSchedule.setDisplayProperties(getDisplayProperties());
		newSchedule.setEndTimeCronExpr(getEndTimeCronExpr());
		newSchedule.setId(0L);
		newSchedule.setName(getName());
		return newSchedule;
	}

	public String getEndTimeCronExpr() {
		return endTimeCronExpr;
	}

	public void setEndTimeCronExpr(String endTimeCronExpr) {
		this.endTimeCronExpr = endTimeCronExpr;
	}

	@Override
	public final boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		// The instanceof test lets any RuleSchedule subclass instance compare equal. Because
		// equals is final, subclasses cannot change this rule.
		if (obj instanceof RuleSchedule) {
			RuleSchedule compare = (RuleSchedule) obj;
			if (!Objects.equals(this.getCronExpr(), compare.getCronExpr())) {
				return false;
			}

			if (!Objects.equals(this.getEndTimeCronExpr(), compare.getEndTimeCronExpr())) {
				return false;
			}

			return true;
		}

		return false;

	}

	@Override
	public int hashCode() {
		// Hashes the same two fields that equals compares, starting with the start cron, and a
		// null contributes 0. For example, two null crons hash to 0.
		int result = this.getCronExpr() != null ? this.getCronExpr().hashCode()
				: 0;
		result = 31 * result
				+ (endTimeCronExpr != null ? endTimeCronExpr.hashCode() : 0);
		return result;
	}
}
