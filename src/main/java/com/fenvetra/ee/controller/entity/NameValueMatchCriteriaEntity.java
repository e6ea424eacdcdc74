/*
 * Maps the name_value_match_criteria table to and from the NameValueMatchCriteria DTO. Each row
 * holds a required name and an optional string match, which is kept in its own row and reached
 * through the string_match_id join column. doToDTO and doFromDTO are the overrides of
 * APropertyChangeAuditingEntity. Both pass conversion of the nested match to StringMatchEntity, so
 * a missing match stays null in both directions.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.NameValueMatchCriteria;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * The persistent class for the name_value_match_criteria database table.
 * 
 */
@Entity
@Table(name = "name_value_match_criteria")
public class NameValueMatchCriteriaEntity extends APropertyChangeAuditingEntity<NameValueMatchCriteria> {

    private static final long serialVersionUID = 1L;

    /**
     * Ids are drawn from the sequence table row whose seq_name is name_value_pair. With
     * allocationSize 100, the provider reserves a block of 100 ids per read of that row, so saved
     * ids can show gaps.
     */
    @TableGenerator(name = "name_value_match_criteria", table = "sequence",
                    pkColumnName = "seq_name", valueColumnName = "seq_value",
                    pkColumnValue = "name_value_pair", allocationSize = 100)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "name_value_match_criteria")
    private Long id;

    /**
     * CascadeType.ALL means persisting, merging or removing this criteria does the same to the
     * linked StringMatchEntity.
     */
    @OneToOne(cascade = { CascadeType.ALL })
    @JoinColumn(name = "string_match_id")
    private StringMatchEntity stringMatch;

    @Column(name = "name", nullable = false)
    private String name;

    public NameValueMatchCriteriaEntity() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private StringMatch getStringMatch() {
        // A missing link yields null, not an empty match, so doToDTO passes null straight through
        // to the DTO.
        return (stringMatch == null) ? null : stringMatch.toDTO();
    }

    private void setStringMatch(StringMatch stringMatch, EntityManager entityManager) {
        if (stringMatch == null) {
            this.stringMatch = null;
        } else {
            // Builds a new StringMatchEntity on each call instead of updating the one already
            // linked, and passes the entityManager through to its fromDTO.
            this.stringMatch = new StringMatchEntity();
            this.stringMatch.fromDTO(stringMatch, entityManager);
        }
    }

    @Override
    protected NameValueMatchCriteria doToDTO() {
        NameValueMatchCriteria dto = new NameValueMatchCriteria();
        dto.setName(name);
        dto.setValueMatchCriteria(getStringMatch());
        return dto;
    }

    @Override
    protected void doFromDTO(NameValueMatchCriteria dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
                throws IllegalObjectStateException {
        // Both fields are replaced from the DTO, and a null value match criteria clears the link
        // to the string match.
        setName(dto.getName());
        setStringMatch(dto.getValueMatchCriteria(), entityManager);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public String toString() {
        return "NameValueMatchCriteriaEntity{" +
                "stringMatch=" + stringMatch +
                ", name='" + name + '\'' +
                '}';
    }
}
