/*
 * Holds a match operator, its pattern and an inverse flag, with value-based equality and hashing
 * so matches compare by content.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.Objects;

@UiCodeGen
@TSCodeGen(exclude = true)
public class UiStringMatch {
    public UiExtendedStringMatchType extendedMatchType;
    public String extendedMatchPattern;
    public boolean isInverse;

    /**
     * Leaves type and pattern null and isInverse false; callers then set the public fields
     * directly.
     */
    public UiStringMatch() {
    }

    public UiStringMatch(UiExtendedStringMatchType extendedMatchType, String extendedMatchPattern, boolean isInverse) {
        this.extendedMatchType = extendedMatchType;
        this.extendedMatchPattern = extendedMatchPattern;
        this.isInverse = isInverse;
    }

    /**
     * Hashes the same three fields that equals compares, so equal matches share a hash code; null
     * fields are still accepted.
     */
    @Override
    public int hashCode() {
        return Objects.hash(extendedMatchType, extendedMatchPattern, isInverse);
    }

    @Override
    public boolean equals(Object other) {
        // A null argument fails instanceof and falls through to false.
        if (other instanceof UiStringMatch) {
            UiStringMatch otherUiStringMatch = (UiStringMatch) other;
            // Enum constants compare by identity, and the pattern uses Objects.equals, so two null
            // patterns count as equal.
            return extendedMatchType == otherUiStringMatch.extendedMatchType && Objects.equals(extendedMatchPattern, otherUiStringMatch.extendedMatchPattern) && isInverse == otherUiStringMatch.isInverse;
        }

        return false;
    }
}
