/*
 * Stores one hierarchical analytics configuration with at most one dynamic-service configuration,
 * and converts it to and from its DTO. In doFromDTO the superclass copies the inherited fields
 * first, and then the child entity is replaced with one built from the DTO's dynamic-service
 * config. doToDTO goes the other way: the superclass populates the shared fields, and then the
 * child is converted back, or left null. The child is linked through a join table that has unique
 * columns on both sides. Each parent therefore maps to one child, and each child to one parent.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceConfiguration;
import com.fenvetra.ee.controller.api.dto.AnalyticsDynamicServiceHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.annotation.Nullable;
import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Entity
@Table(name = AnalyticsDynamicServiceHierarchicalConfigEntity.TABLE_NAME)
@MappedEntityType(EntityType.ANALYTICS_DYNAMIC_SERVICE_HIERARCHICAL_CONFIGURATION)
public class AnalyticsDynamicServiceHierarchicalConfigEntity extends AGlobalHierarchicalConfigEntity<AnalyticsDynamicServiceHierarchicalConfiguration>
{
    private static final Logger log = LoggerFactory.getLogger(AnalyticsDynamicServiceHierarchicalConfigEntity.class);

    public static final String TABLE_NAME = "analytics_dynamic_service_hierarchical_config";
    public static final String DYNAMIC_SERVICE_CONFIG_MAPPING_TABLE_NAME = "analytics_dynamic_service_config_mapping";
    public static final String DYNAMIC_SERVICE_CONFIG_ID = "analytics_dynamic_service_config_id";
    public static final String ANALYTICS_CONFIGURATION_ID = "analytics_config_id";

    /**
     * The key comes from the row in the "sequence" table whose seq_name matches pkColumnValue.
     * With allocationSize 1, each insert takes the next single value instead of reserving a block
     * of ids.
     */
    @Id
    @TableGenerator(
            name="analytics_dynamic_service_hierarchical_config",
            table="sequence",
            pkColumnName="seq_name",
            valueColumnName="seq_value",
            pkColumnValue="analytics_dynamic_service_hierarchical_config",
            allocationSize=1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_dynamic_service_hierarchical_config")
    private Long id;

    /**
     * Cascade ALL with orphan removal makes the child's lifecycle follow this entity. A child that
     * is replaced or set to null is removed along with its mapping row. Lazy fetch lets the child
     * load only when it is first accessed.
     */
    @OneToOne(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.LAZY)
    @JoinTable(name = DYNAMIC_SERVICE_CONFIG_MAPPING_TABLE_NAME,
               joinColumns = @JoinColumn(name = ANALYTICS_CONFIGURATION_ID, unique = true),
               inverseJoinColumns = @JoinColumn(name = DYNAMIC_SERVICE_CONFIG_ID, unique = true))
    private AnalyticsDynamicServiceConfigEntity dynamicServiceConfiguration;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public AnalyticsDynamicServiceConfigEntity getDynamicServiceConfiguration() {
        return dynamicServiceConfiguration;
    }

    /**
     * Replaces the child with a freshly built entity, not a loaded one. A null DTO config clears
     * the child, and orphan removal then deletes the old one.
     */
    public void setDynamicServiceConfigurations(AnalyticsDynamicServiceConfiguration dynamicServiceConfiguration) {
        this.dynamicServiceConfiguration =  getEntity(dynamicServiceConfiguration);
    }

    @Override
    public void doFromDTO(AnalyticsDynamicServiceHierarchicalConfiguration dto, EntityManager entityManager, Optional appEntityForBatchImport) throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, appEntityForBatchImport);
        // The superclass must run first so that the inherited fields are set before the child is
        // attached.
        setDynamicServiceConfigurations(dto.getDynamicServiceConfig());
    }

    @Override
    protected AnalyticsDynamicServiceHierarchicalConfiguration doToDTO()
    {
        AnalyticsDynamicServiceHierarchicalConfiguration dto = new AnalyticsDynamicServiceHierarchicalConfiguration();
        super.populate(dto);
        // A missing child becomes a null dynamic-service config in the DTO, not an empty object.
        dto.setDynamicServiceConfig(getDTO(dynamicServiceConfiguration));
        return dto;
    }

    @Nullable
    private static AnalyticsDynamicServiceConfiguration getDTO(@Nullable AnalyticsDynamicServiceConfigEntity entity){
        if (entity == null) {
            return null;
        }

        return entity.toDTO();
    }

    @Nullable
    private static AnalyticsDynamicServiceConfigEntity getEntity(@Nullable AnalyticsDynamicServiceConfiguration config){
        if (config == null){
            return null;
        }
        AnalyticsDynamicServiceConfigEntity entity = new AnalyticsDynamicServiceConfigEntity();
        if (config.getId() != 0) {
            entity.setId(config.getId());
            entity.setVersion(config.getVersion());
        }
        entity.setEnabled(config.getEnabled());
        entity.setAgentless(config.getAgentless());

        return entity;
    }

    @Override
    public String toString() {
        return "AnalyticsDynamicServiceHierarchicalConfigEntity{" +
                "id=" + id +
                ", dynamicServiceConfiguration=" + dynamicServiceConfiguration +
                '}';
    }
}
