/*
 * Holds one string-matching criterion as a plain bean: a StringMatchType with its pattern, a
 * parallel pair of string-typed extended type and pattern, an inverse flag, regex group numbers
 * and an optional list of values. The two- and three-argument constructors fill the extended pair
 * from the enum and pattern. Each setter changes only its own field and never keeps the two pairs
 * in step. toString prefers the extended pair, and equality uses every field except inList.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Objects;

/**
 * Matches a string: a match type with a pattern, optionally inverted.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class StringMatch implements Serializable {
    private static final long serialVersionUID = 1L;

    private StringMatchType matchType;
    private String matchPattern;
    private String extendedMatchType;
    private String extendedMatchPattern;
    private boolean inverse;
    /**
     * Stored and returned as given, without copying, so the array is shared with whoever set it.
     */
    private int[] regexGroups;
    private String[] inList;

    public StringMatch() {
    }

    public StringMatchType getMatchType() {
        return matchType;
    }

    public void setMatchType(StringMatchType matchType) {
        this.matchType = matchType;
    }

    public String getMatchPattern() {
        return matchPattern;
    }

    public void setMatchPattern(String matchPattern) {
        this.matchPattern = matchPattern;
    }

    public String getExtendedMatchType() {
        return extendedMatchType;
    }

    public void setExtendedMatchType(String extendedMatchType) {
        this.extendedMatchType = extendedMatchType;
    }

    public String getExtendedMatchPattern() {
        return extendedMatchPattern;
    }

    public void setExtendedMatchPattern(String extendedMatchPattern) {
        this.extendedMatchPattern = extendedMatchPattern;
    }

    public boolean isInverse() {
        return inverse;
    }

    public void setInverse(boolean inverse) {
        this.inverse = inverse;
    }

    public int[] getRegexGroups() {
        return regexGroups;
    }

    public void setRegexGroups(int[] regexGroups) {
        this.regexGroups = regexGroups;
    }

    /**
     * @return the strings of an in-list match; for one given by its pattern alone, the pattern's
     * comma separated strings
     */
    public String[] getInList() {
        // An explicitly set inList wins; otherwise the pattern is split only for INLIST matches,
        // and other types with no inList get null.
        if (inList == null && matchType == StringMatchType.INLIST && matchPattern != null) {
            // The split result is built afresh on each call and not stored; String.split drops
            // trailing empty strings and keeps spaces, so "a, b," gives ["a", " b"].
            return matchPattern.split(",");
        }
        return inList;
    }

    public void setInList(String[] inList) {
        this.inList = inList;
    }

    public StringMatch(StringMatchType matchType, String matchPattern, boolean inverse) {
        this(matchType, matchPattern);
        this.inverse = inverse;
    }

    public StringMatch(StringMatchType matchType, String matchPattern) {
        this.matchType = matchType;
        this.matchPattern = matchPattern;
        // Enum name as a string, e.g. REGEX gives "REGEX"; a null type leaves the field null
        // instead of throwing.
        this.extendedMatchType = matchType == null ? null : matchType.name();
        this.extendedMatchPattern = matchPattern;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof StringMatch)) {
            return false;
        }
        StringMatch that = (StringMatch) obj;
        // regexGroups compares by content through Arrays.equals; inList takes no part, so matches
        // differing only there are equal.
        return inverse == that.inverse && Objects.equals(extendedMatchType, that.extendedMatchType)
                && Objects.equals(extendedMatchPattern, that.extendedMatchPattern)
                && matchType == that.matchType && Objects.equals(matchPattern, that.matchPattern)
                && Arrays.equals(regexGroups, that.regexGroups);
    }

    @Override
    public int hashCode() {
        // Uses a subset of the fields equals compares, so equal objects always get equal hashes.
        return Objects.hash(matchType, matchPattern, extendedMatchType, extendedMatchPattern, inverse);
    }

    @Override
    public String toString() {
        // Example: new StringMatch(CONTAINS, "foo", true) yields "NOT CONTAINS:foo"; each half
        // falls back to the enum or raw pattern when its extended field is null.
        return (inverse ? "NOT " : "") + (extendedMatchType != null ? extendedMatchType : matchType) + ":"
                + (extendedMatchPattern != null ? extendedMatchPattern : matchPattern);
    }
}
