/*
 * Wraps an array of Violation objects for Jackson; toString renders them through a private helper
 * that handles a null array.
 */
package com.appdynamics.eum.dto.registration;

import com.appdynamics.eumcloud.rta.dto.Violation;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties( ignoreUnknown = true )
public class EUMGetResourceTimingViolations {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.get.resourcetimingviolations";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
        	MEDIA_TYPE_JSON + ";v=2.0";
    public Violation[] violations;

    /**
     * Stores the caller's array itself, so later changes to its elements show through this object.
     */
    public EUMGetResourceTimingViolations withViolations( Violation[] violations ) {
        this.violations = violations;
        return this;
    }

    @Override
    public String toString() {
        return "EUMGetResourceTimingViolations{" +
                "violations=" + printViolations(violations) +
                '}';
    }

    /**
     * Builds the text by hand: a null array yields "null"; otherwise each element's toString is
     * appended in order, each followed by a comma, all inside brackets, and an empty array gives
     * "[]".
     */
    private String printViolations(Violation[] violations)
    {
        if (violations == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        for (Violation v : violations) {
            sb.append(v.toString());
            sb.append(',');
        }
        sb.append(']');
        return sb.toString();
    }
}
