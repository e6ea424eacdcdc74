/*
 * Maps a custom match point, which names a business transaction, between its DTO and its row. The
 * match rule is stored as XML produced by BTRuleConverter and is parsed back in doToDTO. doFromDTO
 * runs the inherited config mapping and uses the business transaction name as the entity's name.
 * It then validates and stores the entry point type, rule, name, background and enabled flags.
 * Unlike the other setters in this package, these assign directly without firing property changes.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.CustomMatchPointDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

/**
 * Custom entry point definition.
 * 
 */
@Entity
@Table(name = "custom_match_point_definition")
@MappedEntityType(EntityType.CUSTOM_MATCH_POINT_DEFINITION)
public class CustomMatchPointDefinitionEntity extends ASubHierarchicalConfigEntity<CustomMatchPointDefinition> {

    /**
     * Ids come from the "custom_match_point_definition" row of the "sequence" table, one per
     * insert.
     */
    @Id
    @TableGenerator(name = "custom_match_point_definition", table = "sequence",
            pkColumnName = "seq_name", valueColumnName = "seq_value",
            pkColumnValue = "custom_match_point_definition", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "custom_match_point_definition")
    private Long id;

    @Column(name = "match_rule", nullable = false)
    /**
     * Match rule xml depicting the matching of custom match point
     */
    private String matchRule;

    @Column(name = "entry_point_type")
    /**
     * entry point type for the match point
     */
    private String entryPointType;

    @Column(name = "business_transaction_name", nullable = false)
    /**
     * business transaction name associated with this custom match point
     */
    private String businessTransactionName;
    /**
     * Boolean to indicate whether or not a background BT should be created
     */
    @Column(nullable = false, updatable = true)
    private boolean background;

    @Column(name = "enabled", nullable = true)
    /**
     * enabled field for the match point
     */
    private boolean enabled;

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Plain assignment with no validation and no change event, and it can be called outside
     * doFromDTO.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getBusinessTransactionName() {
        return businessTransactionName;
    }

    @Override
    protected void doFromDTO(CustomMatchPointDefinition dto, EntityManager entityManager, Optional appOrComponentEntity)
            throws IllegalObjectStateException {

        super.doFromDTO(dto, entityManager, appOrComponentEntity);
        // The name is set first from the business transaction name, so the error messages in the
        // following setters can include it.
        setName(dto.getBusinessTransactionName());
        setEntryPointType(dto.getEntryPointTypeString());
        setMatchRule(dto);
        // The same value is validated here for blankness and stored as the business transaction
        // name.
        setBusinessTransactionName(dto.getBusinessTransactionName());
        setBackground(dto.isBackground());
        setEnabled(dto.isEnabled());
    }

    public void setBackground(boolean background) {
        this.background = background;
    }

    public boolean isBackground() {
        return background;
    }

    private void setBusinessTransactionName(String businessTransactionName) {
        // isBlank rejects null, empty and whitespace-only names.
        if (StringUtils.isBlank(businessTransactionName)) {
            throw new IllegalArgumentException("business transaction name is not specified");
        }
        this.businessTransactionName = businessTransactionName;
    }

    public void setMatchRule(CustomMatchPointDefinition dto) {
        // Only the presence of the rule object is checked here. The whole DTO is then handed to
        // BTRuleConverter, which produces the XML that is stored.
        if (dto.getMatchPointRule() == null) {
            throw new IllegalArgumentException("Match rule is not specified for " + getName());
        }
        this.matchRule = BTRuleConverter.getMatchRuleXML(dto);
    }

    public String getMatchRule() {
        return matchRule;
    }

    private void setEntryPointType(String entryPointType) {
        // Only null is rejected, so an empty string is accepted and stored.
        if (entryPointType == null) {
            throw new IllegalArgumentException("Entry point type is not specified for custom entry point definition "
                    + getName());
        }
        this.entryPointType = entryPointType;
    }

    @Override
    protected CustomMatchPointDefinition doToDTO() {
        CustomMatchPointDefinition dto = new CustomMatchPointDefinition();
        super.populate(dto);
        dto.setEntryPointTypeString(entryPointType);
        // The stored XML is parsed back into a rule object, and the raw string is also kept on the
        // DTO.
        dto.setMatchPointRule(BTRuleConverter.readFromXMLString(dto, matchRule));
        dto.setMatchRuleString(matchRule);
        dto.setBusinessTransactionName(businessTransactionName);
        dto.setBackground(background);
        dto.setEnabled(enabled);
        return dto;
    }

    public String getEntryPointType() {
        return entryPointType;
    }
}
