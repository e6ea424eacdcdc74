/*
 * Serializable settings for joining lines into one event: a match value and how it is matched.
 */
package com.appdynamics.analytics.log.shared.dto;

import com.appdynamics.analytics.pipeline.xform.text.MatchType;
import java.io.Serializable;

public class MultiLineConfiguration implements Serializable {

    private static final long serialVersionUID = 1L;

    private String matchValue;
    /**
     * Inside this class the nested MatchType shadows the imported one, so this field holds the
     * nested enum.
     */
    private MatchType matchType;

    public void setMatchValue(String matchValue) {
        this.matchValue = matchValue;
    }

    public void setMatchType(MatchType matchType) {
        this.matchType = matchType;
    }


    /**
     * How the first line of a multi-line event is recognized.
     */
    public enum MatchType {
        STARTS_WITH,
        REGEX
    }
}
