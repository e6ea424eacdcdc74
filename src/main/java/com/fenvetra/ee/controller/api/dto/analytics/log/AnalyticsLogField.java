/*
 * Extends LogField with a counterExample flag and start and end ints, and lets Jackson build
 * instances from JSON through the annotated constructor. That constructor binds each argument to
 * the JSON property of the same name, hands fieldName and type to the LogField constructor, and
 * keeps the other three values here.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsLogField extends LogField {

	/**
	 * When a property is absent from the JSON, Jackson passes the type default by default: false
	 * for counterExample and 0 for start and end.
	 */
	@JsonCreator
    public AnalyticsLogField(@JsonProperty("fieldName") String fieldName,
                             @JsonProperty("counterExample") boolean counterExample,
                             @JsonProperty("start") int start,
                             @JsonProperty("end") int end,
                             @JsonProperty("type") ValueTypeDTO type) {
		super(fieldName, type);
		this.counterExample = counterExample;
		this.start = start;
		this.end = end;
	}

    private boolean counterExample;
	private int start;
	private int end;

	public boolean isCounterExample() {
		return counterExample;
	}
	public void setCounterExample(boolean counterExample) {
		this.counterExample = counterExample;
	}
	public int getStart() {
		return start;
	}
	public void setStart(int start) {
		this.start = start;
	}
	public int getEnd() {
		return end;
	}
	public void setEnd(int end) {
		this.end = end;
	}
}
