/*
 * A JPA entity for a named backend identity option owned by a discovery config. It holds an
 * enabled flag and two sorted name-to-value maps, each kept in its own collection table. doFromDTO
 * checks the name and then fills both maps through NameValuePairComponentUtil.fromDTOs. For the
 * maps and the flag it fires change events whose old value is null, so the audit records the
 * resulting state rather than a before-and-after pair. doToDTO turns the maps back into name/value
 * pair arrays.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.BackendIdentityOption;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.SortedMap;
import java.util.TreeMap;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MapKeyColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.ForeignKey;
import org.hibernate.annotations.Sort;
import org.hibernate.annotations.SortType;

@Entity
@Table(name = "backend_identity_option")
public class BackendIdentityOptionEntity extends APropertyChangeAuditingEntity<BackendIdentityOption>
{
    /**
     * Ids come from the "backend_identity_option" row of the shared sequence table.
     */
    @Id
    @TableGenerator(name = "backend_identity_option",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "backend_identity_option",
            allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "backend_identity_option")
    private Long id;

    @Column(nullable = false)
    private String name;

    /**
     * The owner loads lazily. The config entity sets it through setDiscoveryConfig before fromDTO
     * runs.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "backend_discovery_config_id", nullable = false)
    private BackendDiscoveryConfigEntity discoveryConfig;

    /**
     * Each entry is a row keyed by the option id and the name. The utf8_bin collation compares
     * names by their bytes, so "Host" and "host" are separate keys. Names allow up to 255
     * characters and values up to 5000.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "backend_identity_option_naming_option",
    joinColumns = @JoinColumn(name = "backend_identity_option_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_backend_identity_option_naming_option")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> namingOptions = new TreeMap<String, String>();

    /**
     * The layout matches namingOptions but uses its own table and foreign key, so options and
     * actions never share rows.
     */
    @ElementCollection(fetch = FetchType.LAZY)
    @CollectionTable(name = "backend_identity_option_naming_action",
    joinColumns = @JoinColumn(name = "backend_identity_option_id", columnDefinition = "integer", nullable = false))
    @ForeignKey(name = "FK_backend_identity_option_naming_action")
    @MapKeyColumn(name = "name", length = 255, nullable = false, columnDefinition = "varchar(255) COLLATE utf8_bin")
    @Sort(type = SortType.NATURAL)
    @Column(name = "value", length = 5000, nullable = false, columnDefinition = "varchar(5000)")
    private SortedMap<String, String> namingActions = new TreeMap<String, String>();

    @Column(nullable = false)
    private boolean enabled;

    @Override
    protected BackendIdentityOption doToDTO()
    {
        BackendIdentityOption identityOption = new BackendIdentityOption();
        identityOption.setId(id);
        identityOption.setName(name);
        identityOption.setNamingOptions(NameValuePairComponentUtil.toDTOs(namingOptions));
        identityOption.setNamingActions(NameValuePairComponentUtil.toDTOs(namingActions));
        identityOption.setEnabled(enabled);
        return identityOption;
    }

    @Override
    protected void doFromDTO(BackendIdentityOption dto, EntityManager em,
            Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        setName(dto.getName());
        setNamingOptions(dto.getNamingOptions());
        setNamingActions(dto.getNamingActions());
        setEnabled(dto.isEnabled());
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public void setName(String name)
    {
        // isEmpty rejects null and "" but accepts whitespace-only names.
        if (StringUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Name is not specified for "
                    + "one of the backend identity option");
        }
        firePropertyChange("name", this.name, name);
        this.name = name;
    }

    /**
     * The returned map is the live persistent collection. Callers who change it bypass the change
     * events.
     */
    public SortedMap<String, String> getNamingOptions()
    {
        return namingOptions;
    }

    private void setNamingOptions(NameValuePair[] namingOptionDTOs)
    {
        // The helper receives the map JPA already tracks instead of a replacement, so the same
        // collection instance is kept.
        NameValuePairComponentUtil.fromDTOs(namingOptions, namingOptionDTOs);
        // The event reports the whole map as it stands after the update, with null as the old
        // value.
        firePropertyChange("namingOptions", null, namingOptions);
    }

    public SortedMap<String, String> getNamingActions()
    {
        return namingActions;
    }

    private void setNamingActions(NameValuePair[] namingActionDTOs)
    {
        NameValuePairComponentUtil.fromDTOs(namingActions, namingActionDTOs);
        firePropertyChange("namingActions", null, namingActions);
    }

    public void setEnabled(boolean enabled)
    {
        // Because the old value is null, the enabled value is reported as a change even when it is
        // unchanged.
        firePropertyChange("enabled", null, enabled);
        this.enabled = enabled;
    }

    /**
     * Unlike the condition entity's setter, this one is public. It also rejects null to keep the
     * join column filled.
     */
    public void setDiscoveryConfig(BackendDiscoveryConfigEntity discoveryConfigEntity)
    {
        if (discoveryConfigEntity == null) {
            throw new IllegalArgumentException("Discovery config is not specified");
        }
        this.discoveryConfig = discoveryConfigEntity;
    }

}
