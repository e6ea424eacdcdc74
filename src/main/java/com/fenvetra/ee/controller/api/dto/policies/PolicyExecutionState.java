package com.fenvetra.ee.controller.api.dto.policies;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.NotificationSeverity;
import com.fenvetra.ee.controller.api.dto.SingularitySerializable;
import com.fenvetra.ee.controller.api.dto.TriggeredCondition;

import java.util.Arrays;

/**
 * Models a context of execution
 *
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class PolicyExecutionState implements SingularitySerializable {

	private static final long serialVersionUID = 1L;

	/**
	 * True - policy is violated, False policy is not violated. If one of the conditions wasn't evaluated because there were no data to
	 * evaluate that particular condition then result is TristateBoolean.UNDEFINED
	 */
	private TristateBoolean result;

	/**
	 * This is the severity associated with this execution state (WARNING/CRITICAL) when results for a policy are emitted to Policy Violation events
	 */
	private NotificationSeverity severity;

	/**
	 * A list of all the conditions coupled with a flag specifying whether they were triggered or not.
	 */
	private TriggeredCondition[] triggeredConditions;

	/**
	 * Empty constructor needed for serialization
	 */
	public PolicyExecutionState() {

	}

	/**
	 * Convenience constructor to initialize the result and severity
	 *
	 * @param severity
	 * @param result
	 */
	public PolicyExecutionState(NotificationSeverity severity, TristateBoolean result) {
		// Starts with the empty triggered-condition constant, so the array is never null for
		// states built this way.
		this(severity, result, TriggeredCondition.EMPTY_TRIGGERED_CONDITION);
	}

	public PolicyExecutionState(NotificationSeverity severity, TristateBoolean result, TriggeredCondition[] triggeredConditions) {
		this();
		// Null and zero-length input are both normalized to
		// TriggeredCondition.EMPTY_TRIGGERED_CONDITION. Any other array is stored as given, not
		// copied.
		if(triggeredConditions == null || triggeredConditions.length == 0) {
			this.triggeredConditions = TriggeredCondition.EMPTY_TRIGGERED_CONDITION;	
		} else {
			this.triggeredConditions = triggeredConditions;
		}
		this.result = result;
		this.severity = severity;
	}

	/**
	 * Returns result
	 *
	 * @return the result
	 */
	public TristateBoolean getResult() {
		return result;
	}

	/**
	 * Returns severity
	 *
	 * @return the severity
	 */
	public NotificationSeverity getSeverity() {
		return severity;
	}

	/**
	 * Returns triggered conditions.
	 *
	 * @return non-null array even if the Policy did not trigger
	 */
	public TriggeredCondition[] getTriggeredConditions() {
		// The no-arg constructor and the setter can leave this field null. Substituting the
		// constant here means callers and toString never receive null.
		if(triggeredConditions == null){
			return TriggeredCondition.EMPTY_TRIGGERED_CONDITION;
		}
		else {
			return triggeredConditions;
		}
	}

	/**
	 * Sets result
	 *
	 * @param result the result to set
	 */
	public void setResult(TristateBoolean result) {
		this.result = result;
	}

	/**
	 * Sets severity
	 *
	 * @param severity the severity to set
	 */
	public void setSeverity(NotificationSeverity severity) {
		this.severity = severity;
	}

	/**
	 * Sets triggeredConditions
	 *
	 * @param triggeredConditions
	 */
	public void setTriggeredConditions(TriggeredCondition[] triggeredConditions) {
		// No normalization here. A null value is stored and only covered later by the getter.
		this.triggeredConditions = triggeredConditions;
	}



	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		final StringBuilder sb = new StringBuilder("PolicyExecutionState{");
		sb.append("severity=").append(getSeverity());
		sb.append(", result=").append(getResult());
		// This reads through the getter, so a null field prints as the empty constant's contents
		// rather than "null".
		sb.append(", triggeredConditions=").append(Arrays.toString(getTriggeredConditions()));
		sb.append('}');
		return sb.toString();
	}
}
