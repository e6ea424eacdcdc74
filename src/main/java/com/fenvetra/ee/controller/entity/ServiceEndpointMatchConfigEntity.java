/*
 * Persists a service endpoint match configuration: an enabled flag, an entry point type, and a
 * discovery naming scheme whose properties are stored as a single string. doFromDTO reads these
 * from the DTO and its DiscoveryNamingConfig. The properties array is flattened with
 * NameValuePairConverter.DEFAULT_CONVERTER, and doToDTO parses that string back with
 * NameValuePairFieldUtil. Every setter fires a property change with the old and new value before
 * assigning.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.serviceendpoint.ServiceEndpointMatchConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.util.NameValuePairConverter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "service_endpoint_match_config")
@MappedEntityType(EntityType.SERVICE_ENDPOINT_MATCH_CONFIG)
public class ServiceEndpointMatchConfigEntity extends ASubHierarchicalConfigEntity<ServiceEndpointMatchConfig> {
    /**
     * The id is drawn from the "sequence" table row keyed service_endpoint_match_config, one value
     * per insert.
     */
    @TableGenerator(name = "service_endpoint_match_config", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "service_endpoint_match_config", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "service_endpoint_match_config")
    private Long id;

    @Column(nullable = false)
    private boolean enabled;

    @Column(name = "entry_point_type", nullable = false)
    private String entryPointType;

    /**
     * The naming scheme type and properties may be null, unlike the enabled flag and the entry
     * point type.
     */
    @Column(name = "naming_scheme_type", nullable = true)
    private String namingSchemeType;

    @Column(name = "naming_scheme_properties", nullable = true)
    private String namingSchemeProperties;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        firePropertyChange("enabled", this.enabled, enabled);
        this.enabled = enabled;
    }

    public String getEntryPointType() {
        return entryPointType;
    }

    private void setEntryPointType(String entryPointType) {
        firePropertyChange("entryPointType", this.entryPointType, entryPointType);
        this.entryPointType = entryPointType;
    }

    public String getNamingSchemeType() {
        return namingSchemeType;
    }

    private void setNamingSchemeType(String namingSchemeType) {
        firePropertyChange("namingSchemeType", this.namingSchemeType, namingSchemeType);
        this.namingSchemeType = namingSchemeType;
    }

    public void setNamingSchemeProperties(NameValuePair[] nameValuePairs) {
        // The array is turned into one string first, so the change event compares the old stored
        // string with the new string, not the arrays.
        String namingSchemePropertiesString = NameValuePairConverter.DEFAULT_CONVERTER.convertToStringFormat(nameValuePairs);
        firePropertyChange("namingSchemeProperties", this.namingSchemeProperties, namingSchemePropertiesString);
        this.namingSchemeProperties = namingSchemePropertiesString;
    }

    @Override
    protected void doFromDTO(ServiceEndpointMatchConfig dto, EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        setEntryPointType(dto.getEntryPointTypeString());
        setEnabled(dto.isEnabled());
        // dto.getDiscoveryConfig() is dereferenced twice here, so a DTO without a discovery config
        // fails with a NullPointerException after the entry point type and enabled flag have
        // already been set.
        setNamingSchemeProperties(dto.getDiscoveryConfig().getProperties());
        setNamingSchemeType(dto.getDiscoveryConfig().getNamingSchemeType());
    }

    @Override
    protected ServiceEndpointMatchConfig doToDTO() {
        ServiceEndpointMatchConfig config = new ServiceEndpointMatchConfig();
        super.populate(config);
        config.setEnabled(enabled);
        config.setEntryPointTypeString(entryPointType);
        // The component id is copied into the DTO only when the config is attached to an
        // APPLICATION_COMPONENT. For any other attached type, that DTO field is left at its
        // default.
        if (getHierarchicalConfigKey().getAttachedEntityType() == EntityType.APPLICATION_COMPONENT) {
            config.setApplicationComponentId(getHierarchicalConfigKey().getAttachedEntityId());
        }
        DiscoveryNamingConfig discoveryConfig = new DiscoveryNamingConfig();
        discoveryConfig.setNamingSchemeType(namingSchemeType);
        // The stored properties string is parsed back into name/value pairs, the reverse of
        // setNamingSchemeProperties.
        discoveryConfig.setProperties(NameValuePairFieldUtil.parseAndInternNameValuePairs(namingSchemeProperties));

        config.setDiscoveryConfig(discoveryConfig);
        return config;
    }
}
