/*
 * Persists a string match in its own table, keeping only the extended type and pattern, the
 * inverse flag and the regex groups encoded as a string. setMatch fires change events, assigns all
 * four fields, and then checks the pattern length and, for regex types, its syntax. Because the
 * checks run after assignment, a throw leaves the new values already in the entity. toDTO returns
 * only the extended fields, and fromDTO delegates to setMatch.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.util.string.ArrayEncoder;

import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;
import javax.persistence.Version;

@Entity
@Table(name = "string_match")
public class StringMatchEntity extends APropertyChangeAuditingComponent
{
    /**
     * A pattern of 501 characters fails with "Match pattern too long (500 characters allowed, 501
     * given)"; a null pattern skips the check.
     */
    private static final int EXTENDED_PATTERN_MAX_SIZE = 500;

    /**
     * Ids come from the shared sequence table row keyed "string_match"; allocationSize 1 advances
     * that row by one for each new id.
     */
    @TableGenerator(name = "string_match", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "string_match", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "string_match")
    private Long id;

    /**
     * JPA's optimistic-lock counter, incremented on each update; an update carrying a stale
     * version fails instead of overwriting.
     */
    @Version
    private int version;

    @Column(name = "extended_match_pattern")
    private String extendedMatchPattern;

    @Column(name = "extended_match_type")
    private String extendedMatchType;

    @Column(name = "regex_groups", nullable = true)
    private String regexGroups;

    @Column(name = "inverse")
    private boolean inverse;

    public Long getId()
    {
        return id;
    }

    public void setId(final Long id)
    {
        this.id = id;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    public void setMatch(StringMatch stringMatch)
    {
        firePropertyChange("extendedMatchType", this.extendedMatchType, stringMatch.getExtendedMatchType());
        firePropertyChange("extendedMatchPattern", this.extendedMatchPattern, stringMatch.getExtendedMatchPattern());
        firePropertyChange("regexGroups", this.regexGroups, stringMatch.getRegexGroups());
        firePropertyChange("inverse", this.inverse, stringMatch.isInverse());

        // The groups are stored encoded through ArrayEncoder, and toDTO decodes them with the
        // matching stringToIntegerArray.
        this.extendedMatchType = stringMatch.getExtendedMatchType();
        this.extendedMatchPattern = stringMatch.getExtendedMatchPattern();
        this.inverse = stringMatch.isInverse();
        this.regexGroups = ArrayEncoder.integerArrayToString(stringMatch.getRegexGroups());

        if (extendedMatchPattern != null
                && extendedMatchPattern.length() > EXTENDED_PATTERN_MAX_SIZE) {
            throw new IllegalArgumentException("Match pattern too long ("
                    + EXTENDED_PATTERN_MAX_SIZE + " characters allowed, "
                    + extendedMatchPattern.length() + " given)");
        }

        // Both REGEX and REGEX_VALUE are compiled; a null type or any other type stores the
        // pattern unchecked.
        if (this.extendedMatchType != null
                && (this.extendedMatchType.equals("REGEX") || this.extendedMatchType.equals("REGEX_VALUE"))) {
            try {
                Pattern.compile(this.extendedMatchPattern);
            } catch (PatternSyntaxException e) {
                throw new IllegalArgumentException("Invalid match pattern specified: " + extendedMatchPattern);
            }
        }

    }

    public void fromDTO(StringMatch stringMatch, EntityManager entityManager) {
        setMatch(stringMatch);
    }

    /**
     * The classic matchType and matchPattern of the DTO are not set here; only the extended
     * fields, inverse and groups are.
     */
    public StringMatch toDTO() {
        StringMatch match = new StringMatch();
        match.setExtendedMatchType(this.extendedMatchType);
        match.setExtendedMatchPattern(this.extendedMatchPattern);
        match.setInverse(this.inverse);
        match.setRegexGroups(ArrayEncoder.stringToIntegerArray(regexGroups));
        return match;
    }

}
