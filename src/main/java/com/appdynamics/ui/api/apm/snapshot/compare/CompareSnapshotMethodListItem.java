/*
 * Holds one row of a snapshot comparison method list, filled from a MethodDetail and its optional
 * call element. The constructor copies the time change and call count. When a call element is
 * present, it also copies that element's call type and time spent, and a name-and-line label built
 * by CallElementUtil. The two per-snapshot times are not set here; callers that know which
 * snapshot the method came from set them afterwards.
 */
package com.appdynamics.ui.api.apm.snapshot.compare;

import com.appdynamics.ui.api.apm.util.CallElementUtil;
import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.constants.CallType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.CallElement;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.MethodDetail;

@AS3CodeGen(exclude = true)
@TSCodeGen(exclude = true)
@UiCodeGen
public class CompareSnapshotMethodListItem {

	private String nameAndLineNumber;
	private CallType callType;
	private int callCount;
	private int timeInSnapshot1;
	private int timeInSnapshot2;
	/**
	 * Signed difference copied as is from the MethodDetail; the result class adds it to or
	 * subtracts it from one snapshot's time to derive the other's.
	 */
	private int timeChange;
	private int timeSpentInMillsecs;

	

	public CompareSnapshotMethodListItem(MethodDetail method) {
		this.setTimeChange(method.getTimeChange());
		this.setCallCount(method.getCallCount());
		// Without a call element, the call type and label stay null and the time spent stays 0.
		if(method.getCallElement() != null){
			CallElement element = method.getCallElement();
			this.setCallType(element.getType());
			this.setTimeSpentInMillsecs(element.getTimeSpentInMilliSec());
			this.setNameAndLineNumber(CallElementUtil.getNameAndLineNumber(element));
		}
	}

	public int getTimeSpentInMillsecs() {
		return timeSpentInMillsecs;
	}

	public void setTimeSpentInMillsecs(int timeSpentInMillsecs) {
		this.timeSpentInMillsecs = timeSpentInMillsecs;
	}

	public int getTimeChange() {
		return timeChange;
	}

	public void setTimeChange(int timeChange) {
		this.timeChange = timeChange;
	}

	public CallType getCallType() {
		return callType;
	}

	public void setCallType(CallType callType) {
		this.callType = callType;
	}

	public String getNameAndLineNumber() {
		return nameAndLineNumber;
	}

	public void setNameAndLineNumber(String inName) {
		this.nameAndLineNumber = inName;
	}

	public int getCallCount() {
		return callCount;
	}

	public void setCallCount(int callCount) {
		this.callCount = callCount;
	}

	public int getTimeInSnapshot1() {
		return timeInSnapshot1;
	}

	public void setTimeInSnapshot1(int timeInSnapshot1) {
		this.timeInSnapshot1 = timeInSnapshot1;
	}

	public int getTimeInSnapshot2() {
		return timeInSnapshot2;
	}

	public void setTimeInSnapshot2(int timeInSnapshot2) {
		this.timeInSnapshot2 = timeInSnapshot2;
	}
}
