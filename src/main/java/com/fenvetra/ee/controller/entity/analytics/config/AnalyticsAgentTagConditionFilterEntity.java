/*
 * Maps one tag condition between its database row and the TagConditionFilter DTO. doToDTO builds a
 * DTO from the three stored strings and turns the operator text back into a TagOperatorType.
 * doFromDTO first fills in a default name, lets the base class map the shared fields, then copies
 * the tag name, the operator text and the value. The operator is stored as text, so writing and
 * reading must agree on its form.
 */
package com.fenvetra.ee.controller.entity.analytics.config;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.analytics.log.TagConditionFilter;
import com.fenvetra.ee.controller.api.dto.analytics.log.TagOperatorType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import javax.persistence.Access;
import javax.persistence.AccessType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import lombok.AccessLevel;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;
import lombok.ToString;
import lombok.experimental.FieldDefaults;

/**
 * A conditional scope condition: a tag name, an operator and a tag value.
 */
@Entity
@Table(name = "analytics_agent_tag_condition_filters")
@EqualsAndHashCode(callSuper = false)
@ToString
@Access(AccessType.FIELD)
@FieldDefaults(level= AccessLevel.PRIVATE)
public class AnalyticsAgentTagConditionFilterEntity extends AConfigEntity<TagConditionFilter> {

    /**
     * Ids come from the row keyed by this table name in the shared sequence table; with
     * allocationSize 1, each insert takes one value from that row.
     */
    @TableGenerator(
            name = "analytics_agent_tag_condition_filters",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "analytics_agent_tag_condition_filters",
            allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_agent_tag_condition_filters")
    @Getter
    @Setter
    private Long id;

    @Column(name = "tag_name")
    @Getter
    @Setter
    private String tagName;

    /**
     * Holds the operator as text; doToDTO needs it to be the name of a TagOperatorType constant.
     */
    @Column(name = "tag_operator")
    @Getter
    @Setter
    private String tagOperator;

    @Column(name = "tag_value")
    @Getter
    @Setter
    private String tagValue;

    @Override
    protected TagConditionFilter doToDTO() {
        TagConditionFilter properties = new TagConditionFilter();
        properties.setTagName(getTagName());
        // valueOf throws IllegalArgumentException for text that names no constant, and
        // NullPointerException when the column is null.
        properties.setTagOperator(TagOperatorType.valueOf(getTagOperator()));
        properties.setTagValue(getTagValue());
        return properties;
    }

    @Override
    protected void doFromDTO(TagConditionFilter dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {

        // The default name is written into the caller's DTO before the base class maps it, so the
        // base mapping always sees a non-empty name.
        if (dto.getName() == null || dto.getName().isEmpty()) {
            dto.setName("analytics conditional scope config");
        }

        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setTagName(dto.getTagName());
        // Expects a non-null operator, and its toString must give the constant name so that
        // valueOf in doToDTO can read it back.
        setTagOperator(dto.getTagOperator().toString());
        setTagValue(dto.getTagValue());
    }

}
