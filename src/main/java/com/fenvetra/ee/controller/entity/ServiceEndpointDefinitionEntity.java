/*
 * Stores a service endpoint definition, with its match rule serialized as XML and its entry point
 * type kept as a string. doFromDTO runs the base mapping, then sets the entry point type, the name
 * and the match rule. doToDTO reverses this, parsing the XML back into a rule object through
 * BTRuleConverter. The setters reject a missing rule, a missing entry point type or a blank name
 * with IllegalArgumentException, and they report changes through firePropertyChange.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointDefinition;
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

@Entity
@Table(name = "service_endpoint_definition")
@MappedEntityType(EntityType.SERVICE_ENDPOINT_DEFINITION)
public class ServiceEndpointDefinitionEntity extends ASubHierarchicalConfigEntity<ServiceEndpointDefinition> {
    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "service_endpoint_definition", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "service_endpoint_definition", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "service_endpoint_definition")
    private Long id;

    @Column(name = "match_rule", nullable = false)
    private String matchRule;


    @Column(name = "entry_point_type")
    private String entryPointType;

    /**
     * Takes the whole DTO because the XML conversion needs both the rule and the entry point type
     * string. It throws if the rule is null. The change event is fired before the field is
     * assigned, so listeners see the old XML next to the new XML.
     */
    public void setMatchRule(ServiceEndpointDefinition dto) {
        if (dto.getMatchPointRule() == null) {
            throw new IllegalArgumentException("Match rule is not specified for " + dto.getDefinitionName());
        }
        String newValue = BTRuleConverter.getMatchRuleAsXML(dto.getMatchPointRule(), dto.getEntryPointTypeString());
        firePropertyChange("matchRule", this.matchRule, newValue);
        this.matchRule = newValue;
    }

    public String getMatchRule() {
        return matchRule;
    }

    private void setEntryPointType(String entryPointType) {
        if (entryPointType == null) {
            // getName() here returns whatever name the entity holds at this point, because
            // doFromDTO calls this setter before setName.
            throw new IllegalArgumentException("Entry point type is not specified for service end point definition " + getName());
        }
        firePropertyChange("entryPointType", this.entryPointType, entryPointType);
        this.entryPointType = entryPointType;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    @Override
    public void setName(String name) {
        // A name that is null, empty or only whitespace (for example "  ") is rejected before the
        // base setter runs.
        if(StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("SEP configuration name is not specified");
        }
        super.setName(name);
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Returns a corresponding DTO object for this service endpoint
     */
    @Override
    protected ServiceEndpointDefinition doToDTO() {
        ServiceEndpointDefinition dto = new ServiceEndpointDefinition();
        // Fill the entity object fields to DTO object
        super.populate(dto);

        // The entry point type must be set on the DTO first, because the next line reads it back
        // from the DTO to choose how the XML is parsed.
        dto.setEntryPointTypeString(this.entryPointType);
        dto.setMatchPointRule(BTRuleConverter.readFromXML(matchRule, dto.getEntryPointTypeString()));
        dto.setDefinitionName(getName());
        return dto;
    }

    @Override
    protected void doFromDTO(ServiceEndpointDefinition dto,
                             EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // The base mapping runs first. Then the entry point type, the name and the rule are set in
        // that order. If any step throws, the fields set before it keep their new values.
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setEntryPointType(dto.getEntryPointTypeString());
        setName(dto.getDefinitionName());
        setMatchRule(dto);
    }
}
