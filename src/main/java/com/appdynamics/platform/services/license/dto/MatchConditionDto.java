/*
 * A mutable bean holding one match rule that Jackson reads and writes under snake_case keys. It
 * holds how to match, which kind of attribute to test, and the string to compare against.
 */
package com.appdynamics.platform.services.license.dto;

import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@UiCodeGen
public class MatchConditionDto {
	@JsonProperty("match_type")
	private MatchType matchType;
	@JsonProperty("attribute_type")
	private FieldType attributeType;
	@JsonProperty("match_string")
	private String matchString;

	public MatchType getMatchType() {
		return matchType;
	}

	public void setMatchType(MatchType matchType) {
		this.matchType = matchType;
	}

	public FieldType getAttributeType() {
		return attributeType;
	}

	public void setAttributeType(FieldType attributeType) {
		this.attributeType = attributeType;
	}

	public String getMatchString() {
		return matchString;
	}

	public void setMatchString(String matchString) {
		this.matchString = matchString;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;
		MatchConditionDto that = (MatchConditionDto) o;
		// Enums compare by identity because each constant has a single instance. Objects.equals
		// lets matchString be null on either side, and hashCode uses the same three fields so the
		// two stay consistent.
		return matchType == that.matchType &&
				attributeType == that.attributeType &&
				Objects.equals(matchString, that.matchString);
	}

	@Override
	public int hashCode() {
		return Objects.hash(matchType, attributeType, matchString);
	}
}
