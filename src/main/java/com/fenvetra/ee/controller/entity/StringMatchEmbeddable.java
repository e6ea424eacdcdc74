/*
 * Stores a string match's type, pattern, regex groups and inverse flag as nullable columns
 * embedded in an owning entity, and converts them to and from the StringMatch DTO. getMatch always
 * fills the DTO's extended type and pattern. It fills the classic enum type and pattern only when
 * the stored type is the name of a StringMatchType constant. setMatch validates and assigns
 * through the private setters, each of which fires a property-change event with the old and new
 * value before assigning. setMatchType must run before setMatchPattern, because the pattern setter
 * reads the type that was just stored.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.persistence.Column;
import javax.persistence.Embeddable;

import org.apache.commons.lang.StringUtils;

@Embeddable
@Deprecated
public class StringMatchEmbeddable extends APropertyChangeAuditingComponent implements Serializable
{
    @Column(name = "match_type", nullable = true)
    private String matchType;

    @Column(name = "match_pattern", nullable = true)
    private String matchPattern;

    @Column(name = "regex_groups", nullable = true)
    private String regexGroups;

    @Column(nullable = true)
    private boolean inverse;

    /**
     * Holds every StringMatchType constant name, filled once at class load, so getMatch can test a
     * stored type before calling valueOf, which would throw on an unknown name.
     */
    private static final Set<String> deprecatedMatchTypes = new HashSet<String>();

    static
    {
        for (StringMatchType type : StringMatchType.values()) {
            deprecatedMatchTypes.add(type.name());
        }
    }

    /**
     * Default Constructor
     */
    public StringMatchEmbeddable()
    {
    }

    public StringMatch getMatch()
    {
        StringMatch match = new StringMatch();

        match.setInverse(isInverse());
        match.setExtendedMatchType(matchType);
        match.setExtendedMatchPattern(matchPattern);

        // A null type, or a type that is not a constant name, takes the else branch, because
        // HashSet.contains(null) is false; the DTO then gets EQUALS with a fixed literal pattern
        // instead of an exception.
        if (deprecatedMatchTypes.contains(matchType)) {
            match.setMatchType(StringMatchType.valueOf(matchType));
            match.setMatchPattern(matchPattern);
        } else {
            match.setMatchType(StringMatchType.EQUALS);
            match.setMatchPattern("_null_appd_null_");
        }
        match.setRegexGroups(ArrayEncoder.stringToIntegerArray(regexGroups));

        return match;
    }

    public void setMatch(StringMatch match)
    {
        if (match == null)
            throw new IllegalArgumentException("Match is not specified");

        // setMatchType throws on a blank type, so matchType is non-null by the next line and the
        // equals call cannot throw.
        setMatchType(match.getExtendedMatchType());
        // For NOT_EMPTY the pattern is left as it was, so the previously stored pattern survives
        // and no null check or regex compile runs.
        if (!matchType.equals("NOT_EMPTY")) {
            setMatchPattern(match.getExtendedMatchPattern());
        }

        setInverse(match.isInverse());
        setRegexGroups(match.getRegexGroups());
    }

    private void setRegexGroups(int[] regexGroups)
    {
        String regexGroupsToSet = ArrayEncoder.integerArrayToString(regexGroups);
        // Groups are compared and stored in their encoded string form, so listeners see the old
        // and new strings rather than arrays.
        firePropertyChange("regexGroups", this.regexGroups, regexGroupsToSet);
        this.regexGroups = regexGroupsToSet;
    }

    private void setMatchType(String matchType)
    {
        if (StringUtils.isBlank(matchType))
            throw new IllegalArgumentException("Match type is not specified");
        firePropertyChange("matchType", this.matchType, matchType);
        this.matchType = matchType;
    }

    private void setMatchPattern(String matchPattern)
    {
        if (matchPattern == null)
            throw new IllegalArgumentException("String match pattern is not specified");
        // Only the exact type REGEX is compiled; this reads the field, so it depends on
        // setMatchType having run first.
        if (this.matchType.equals("REGEX")) {
            try {
                Pattern.compile(matchPattern);
            } catch (PatternSyntaxException e) {
                // The syntax error is replaced by an IllegalArgumentException carrying the
                // rejected pattern text.
                throw new IllegalArgumentException("String match specifies invalid pattern: " + matchPattern);
            }
        }
        firePropertyChange("matchPattern", this.matchPattern, matchPattern);
        this.matchPattern = matchPattern;
    }

    private boolean isInverse()
    {
        return inverse;
    }

    private void setInverse(boolean inverse)
    {
        firePropertyChange("inverse", this.inverse, inverse);
        this.inverse = inverse;
    }

}
