package com.appdynamics.ui.api.eum.common.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

/**
 * How a URL (or name) is matched: the match type (e.g. equals, starts with, regex), the value to
 * match and whether the result is negated.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class URLMatchCriteria {

    private String matchType;
    private String matchPattern;
    private boolean negate;

    public String getMatchType() {
        return matchType;
    }

    public void setMatchType(String matchType) {
        this.matchType = matchType;
    }

    public String getMatchPattern() {
        return matchPattern;
    }

    public void setMatchPattern(String matchPattern) {
        this.matchPattern = matchPattern;
    }

    public boolean isNegate() {
        return negate;
    }

    public void setNegate(boolean negate) {
        this.negate = negate;
    }

    @Override
    public String toString() {
        return "URLMatchCriteria{matchType=" + matchType + ", matchPattern=" + matchPattern + ", negate=" + negate + "}";
    }
}
