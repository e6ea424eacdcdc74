/*
 * Maps a row of the component_type table that describes a kind of component by agent type, product
 * type, platform and language. The entity is marked Hibernate-immutable and doFromDTO always
 * throws. It can therefore be converted to a ComponentType DTO but not updated from one, and its
 * setters change only the in-memory object.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.dto.ComponentType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Immutable;

@Entity
@Immutable
@Table(name="component_type")
public class ComponentTypeEntity extends AConfigEntity<ComponentType> implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * Ids are drawn one at a time from the component_type row of the shared sequence table.
     */
    @TableGenerator(name="component_type", table="sequence",
                    pkColumnName="seq_name", valueColumnName="seq_value",
                    pkColumnValue="component_type", allocationSize=1)
    @Id
    @GeneratedValue(strategy=GenerationType.TABLE, generator="component_type")
    private Long id;
    /**
     * Stored by enum name. Null is allowed here, as it is for the three string columns below.
     */
    @Enumerated(EnumType.STRING)
    @Column(name="agent_type", nullable = true)
    private AgentType agentType;
    @Column(name="product_type", nullable = true)
    private String productType;
    @Column(name="platform", nullable = true)
    private String platform;
    @Column(name="language", nullable = true)
    private String language;

    public ComponentTypeEntity() {
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public AgentType getAgentType() {
        return agentType;
    }

    public void setAgentType(AgentType agentType) {
        this.agentType = agentType;
    }

    public String getProductType() {
        return productType;
    }

    public void setProductType(String productType) {
        this.productType = productType;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    @Override
    protected ComponentType doToDTO() {
        ComponentType dto = new ComponentType();
        // populate runs on the new DTO first, and then the four fields of this class are copied
        // onto it.
        populate(dto);
        dto.setAgentType(getAgentType());
        dto.setProductType(getProductType());
        dto.setPlatform(getPlatform());
        dto.setLanguage(getLanguage());
        return dto;
    }

    @Override
    protected void doFromDTO(ComponentType dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // ComponentTypeEntity state is fixed/immutable. Cannot allow changes.
        throw new IllegalObjectStateException("component type state is immutable");
    }

    @Override
    public String toString() {
        // String fields are wrapped in single quotes and language is labelled lang. An entity with
        // id 7 and only agentType set prints as ComponentTypeEntity{id=7, agentType=<agent type>,
        // productType='null', platform='null', lang='null'}.
        return "ComponentTypeEntity{" +
               "id=" + id +
               ", agentType=" + agentType +
               ", productType='" + productType + '\'' +
               ", platform='" + platform + '\'' +
               ", lang='" + language + '\'' +
               '}';
    }
}
