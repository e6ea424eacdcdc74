/*
 * Converts a compute center type between its API DTO, its stored JPA form and the form handed to
 * connectors. doFromDTO copies the scalar fields through setters that reject blank strings, then
 * replaces the plain property definitions, then validates the machine descriptor definitions and
 * rebuilds them. Those definitions are one link row each, tagged with an OS type or none. doToDTO
 * reverses this by regrouping the stored links into one array entry per OS type. toConnectorDTO
 * builds a connector object from the getters, and its collection conversions use the caller's
 * entity manager and account.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.util.entity.dto.DTOUtils;
import com.google.common.base.Optional;
import com.fenvetra.ee.connectors.entity.api.IComputeCenterType;
import com.fenvetra.ee.connectors.entity.api.IOSTypedPropertyDefinition;
import com.fenvetra.ee.connectors.entity.api.IPropertyDefinition;
import com.fenvetra.ee.controller.api.dto.ComputeCenterType;
import com.fenvetra.ee.controller.api.dto.OSType;
import com.fenvetra.ee.controller.api.dto.OSTypedPropertyDefinitions;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.OptimisticLock;

/**
 * Persisted compute center type. Plain property definitions are linked through a join table.
 * Machine descriptor definitions are grouped by OS type, with a null OS type meaning the untyped
 * group.
 */
@Entity
@Table(name = "compute_center_type")
public class ComputeCenterTypeEntity extends AScopedConfigEntity<ComputeCenterType> implements
        IConnectorDTOTransformable<IComputeCenterType>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * With allocationSize 1, every insert reads and bumps the "compute_center_type" row in the
     * sequence table.
     */
    @TableGenerator(
            name = "compute_center_type",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "compute_center_type",
            allocationSize = 1
        )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "compute_center_type")
    private Long id;

    private String description;

    /**
     * The schema makes this column non-null, and setConnectorImplClassName also refuses blank
     * strings. doToDTO reads the field directly.
     */
    @Column(name = "connector_impl_class_name", nullable = false)
    private String connectorImplClassName;

    /**
     * Each of the four flags is copied unchanged by doFromDTO, doToDTO and toConnectorDTO. No
     * other shown code reads them.
     */
    @Column(name = "machine_create_disabled", nullable = false)
    private boolean machineCreateDisabled;

    @Column(name = "machine_terminate_disabled", nullable = false)
    private boolean machineTerminateDisabled;

    @Column(name = "machine_restart_disabled", nullable = false)
    private boolean machineRestartDisabled;

    @Column(name = "machine_image_save_disabled", nullable = false)
    private boolean machineImageSaveDisabled;

    /**
     * Orphan removal deletes any definition dropped from this collection, not just its mapping
     * row.
     */
    @OneToMany(cascade = { CascadeType.ALL }, orphanRemoval = true)
    @JoinTable(name = "compute_center_type_property_definition_mapping", joinColumns = @JoinColumn(name = "compute_center_type_id"), inverseJoinColumns = @JoinColumn(name = "property_definition_id"))
    private Collection<PropertyDefinitionEntity> propertyDefinitions;

    /**
     * Changes to this collection do not bump the entity version. The definition side owns the
     * link. The list starts empty, so clear() never sees null.
     */
    @OneToMany(cascade = { CascadeType.ALL }, mappedBy = "computeCenterType", orphanRemoval = true)
    @OptimisticLock(excluded = true)
    private Collection<MachineDescriptorPropertyDefinition> machineDescriptorDefinitions = new ArrayList<MachineDescriptorPropertyDefinition>();

    @Override
	public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return this.description;
    }

    /**
     * Null, empty or whitespace-only values throw IllegalArgumentException, so a DTO with a blank
     * description fails in doFromDTO.
     */
    public void setDescription(String description) {
        if (StringUtils.isBlank(description)) {
            throw new IllegalArgumentException("description is not specified");
        }
        this.description = description;
    }

    /**
     * A null, empty or whitespace-only name throws IllegalArgumentException, the same rule as
     * setDescription.
     */
    public void setConnectorImplClassName(String cc) {
        if (StringUtils.isBlank(cc)) {
            throw new IllegalArgumentException("connector class is not specified");
        }

        this.connectorImplClassName = cc;
    }

    public boolean isMachineCreateDisabled() {
        return this.machineCreateDisabled;
    }

    public void setMachineCreateDisabled(boolean machineCreateDisabled) {
        this.machineCreateDisabled = machineCreateDisabled;
    }

    public boolean isMachineTerminateDisabled() {
        return this.machineTerminateDisabled;
    }

    public void setMachineTerminateDisabled(boolean machineTerminateDisabled) {
        this.machineTerminateDisabled = machineTerminateDisabled;
    }

    public boolean isMachineRestartDisabled() {
        return this.machineRestartDisabled;
    }

    public void setMachineRestartDisabled(boolean machineRestartDisabled) {
        this.machineRestartDisabled = machineRestartDisabled;
    }

    public boolean isMachineImageSaveDisabled() {
        return this.machineImageSaveDisabled;
    }

    public void setMachineImageSaveDisabled(boolean machineImageSaveDisabled) {
        this.machineImageSaveDisabled = machineImageSaveDisabled;
    }
    
    /**
     * This field has no initializer, unlike machineDescriptorDefinitions, so on a new entity it
     * stays null until doFromDTO assigns it or JPA loads it.
     */
    public Collection<PropertyDefinitionEntity> getPropertyDefinitions() {
        return propertyDefinitions;
    }

    /**
     * The live managed list is returned. Entries added or removed through it are persisted or
     * deleted by the cascade and orphan removal on the mapping.
     */
    public Collection<MachineDescriptorPropertyDefinition> getMachineDescriptorDefinitions() {
        return machineDescriptorDefinitions;
    }

    /**
     * super.doFromDTO runs first. getAccount() must be non-null by the time the property
     * definitions are converted below.
     */
    @Override
    protected void doFromDTO(ComputeCenterType dto, EntityManager entityManager,
            com.google.common.base.Optional batchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, batchInsert);
        // The setters run one after another and any of them may throw. A blank connector class,
        // for example, leaves the new description already set on this entity.
        setDescription(dto.getDescription());
        setConnectorImplClassName(dto.getConnectorImplClassName());
        setMachineCreateDisabled(dto.isMachineCreateDisabled());
        setMachineTerminateDisabled(dto.isMachineTerminateDisabled());
        setMachineRestartDisabled(dto.isMachineRestartDisabled());
        setMachineImageSaveDisabled(dto.isMachineImageSaveDisabled());
        // The collection reference is replaced with a newly converted one, whereas the machine
        // descriptor definitions below are cleared and refilled in place.
        setPropertyDefinitions(PropertyDefinitionEntity.fromDTOs(dto.getPropertyDefinitions(),
                getAccount().getId(), entityManager));
        // This runs last, so a duplicate OS type or a duplicate name fails only after every other
        // field and the plain definitions have been updated.
        setMachineDescriptorDefinitions(dto, entityManager);
    }
    
    /**
     * Only doFromDTO calls this in the shown code, so the plain definitions change only as a
     * whole.
     */
    private void setPropertyDefinitions(Collection<PropertyDefinitionEntity> propertyDefinitions) {
        this.propertyDefinitions = propertyDefinitions;
    }

    /**
     * Clears first, so null or empty input leaves no definitions. A validation failure also leaves
     * the collection empty.
     */
    private void setMachineDescriptorDefinitions(ComputeCenterType computeCenterType,
            EntityManager em) throws IllegalObjectStateException {
        // Clearing the managed list, rather than replacing it, lets orphan removal delete the old
        // link rows at flush.
        machineDescriptorDefinitions.clear();

        OSTypedPropertyDefinitions[] osTypedPropertyDefinitions = computeCenterType
                .getMachineDescriptorPropertyDefinitions();
        if (osTypedPropertyDefinitions == null || osTypedPropertyDefinitions.length == 0) {
            return;
        }
        
        // Set.add returns false on a repeat, so at most one group per OS type is allowed. A second
        // null-typed group is the untyped duplicate.
        Set<OSType> uniqueOSTypes = new HashSet<OSType>();
        // With groups ordered Linux, untyped, Linux, the third entry fails and the message names
        // Linux.
        for (OSTypedPropertyDefinitions typedDefs : osTypedPropertyDefinitions) {
        	OSType osType = typedDefs.getOsType();
        	if (!uniqueOSTypes.add(osType)) {
        		if (osType == null) {
        			throw new IllegalObjectStateException("Duplicate untyped machine descriptor property definition");
        		}
        		throw new IllegalObjectStateException("Duplicate machine descriptor property definition with OS type [" + osType.getName() + "]");
        	}
        }

        PropertyDefinition[] untypedPropertyDefinitions = computeCenterType
                .getUntypedMachineDescriptorPropertyDefinitions();
        // Untyped names are checked alone, then each typed group is checked together with them.
        // With untyped {a}, Linux {b} and Windows {b} pass; Linux {a} throws.
        verifyUniquePropertyDefinitionNames(untypedPropertyDefinitions, null);
        OSTypedPropertyDefinitions[] onlyTypedDefs = computeCenterType
                .getTypedMachineDescriptorPropertyDefinitions();
        for (OSTypedPropertyDefinitions typedDefs : onlyTypedDefs) {
            PropertyDefinition[] typedPropertyDefinitions = typedDefs.getPropertyDefinitions();
            verifyUniquePropertyDefinitionNames(untypedPropertyDefinitions,
                    typedPropertyDefinitions);
        }

        // Entities are built only after all checks pass, so a rejected DTO adds nothing.
        for (OSTypedPropertyDefinitions typedDefs : osTypedPropertyDefinitions) {

            // The conversion uses the same account id as the plain definitions, so the account
            // must still be set at this point.
            Collection<PropertyDefinitionEntity> definitions = PropertyDefinitionEntity.fromDTOs(
                    typedDefs.getPropertyDefinitions(), getAccount().getId(), em);
            // Groups that yield no definitions add nothing, so doToDTO never returns them.
            if (definitions == null || definitions.isEmpty()) {
                continue;
            }

            OSType osType = typedDefs.getOsType();
            for (PropertyDefinitionEntity definition : definitions) {
                // One link is created for each converted definition, and this entity is passed in
                // as its owner. The computeCenterType side holds the relationship because the
                // collection is mappedBy it.
                MachineDescriptorPropertyDefinition macPropDef = new MachineDescriptorPropertyDefinition(
                        this, definition, em);
                if (osType != null) {
                    // The OS type is looked up by id for every definition. If em.find finds no row
                    // it returns null, so that link is stored and later read back as untyped.
                    OSTypeEntity osTypeEntity = em.find(OSTypeEntity.class, osType.getId());
                    macPropDef.setOsType(osTypeEntity);
                }
                // Adding to the managed list is enough to persist the link, because the mapping
                // cascades all operations.
                machineDescriptorDefinitions.add(macPropDef);
            }
        }
    }

    /**
     * Null arrays are skipped. A repeated name within either array, or across both, throws.
     */
    private void verifyUniquePropertyDefinitionNames(PropertyDefinition[] untypedDefinitions,
            PropertyDefinition[] typedDefinitions) throws IllegalObjectStateException {

        // A fresh set is built on each call, so names are compared only within one untyped and
        // typed pair. With untyped {x, y} and typed {y}, the second loop throws "Duplicate
        // property y".
        Set<String> uniqueNames = new HashSet<String>();
        if (untypedDefinitions != null) {
            for (PropertyDefinition propertyDefinition : untypedDefinitions) {
                // HashSet accepts one null element, so one unnamed definition passes and a second
                // one throws "Duplicate property null".
                if (!uniqueNames.add(propertyDefinition.getName())) {
                    throw new IllegalObjectStateException("Duplicate property "
                            + propertyDefinition.getName());
                }
            }
        }
        if (typedDefinitions != null) {
            for (PropertyDefinition propertyDefinition : typedDefinitions) {
                if (!uniqueNames.add(propertyDefinition.getName())) {
                    throw new IllegalObjectStateException("Duplicate property "
                            + propertyDefinition.getName());
                }
            }
        }
    }

    /**
     * Definitions are regrouped by OS type. HashMap order means the groups need not come back in
     * the order they were given.
     */
    @Override
    protected ComputeCenterType doToDTO() {
        ComputeCenterType dto = new ComputeCenterType();
        populate(dto);
        dto.setDescription(this.description);
        dto.setConnectorImplClassName(this.connectorImplClassName);
        dto.setMachineCreateDisabled(this.machineCreateDisabled);
        dto.setMachineTerminateDisabled(this.machineTerminateDisabled);
        dto.setMachineRestartDisabled(this.machineRestartDisabled);
        dto.setMachineImageSaveDisabled(this.machineImageSaveDisabled);
        dto.setPropertyDefinitions(AEntity.toDTOs(this.propertyDefinitions, PropertyDefinition.class));
        
        // Grouping depends on how OSTypeEntity implements equals and hashCode. HashMap allows the
        // single null key that collects the untyped links.
        Map<OSTypeEntity, List<PropertyDefinition>> osType2PropDefs = new HashMap<OSTypeEntity, List<PropertyDefinition>>();
        // Stored links (Linux, a), (untyped, b) and (Linux, c) become two groups: Linux with [a,
        // c] and untyped with [b]. Definitions keep their collection order within each group.
        for (MachineDescriptorPropertyDefinition macPropDef : machineDescriptorDefinitions) {
            
            OSTypeEntity osType = macPropDef.getOsType();
            List<PropertyDefinition> propDefs = osType2PropDefs.get(osType);
            // A list is created the first time an OS type is seen, so every emitted group holds at
            // least one definition.
            if (propDefs == null) {
                propDefs = new ArrayList<PropertyDefinition>();
                if (osType == null) {
                    osType2PropDefs.put(null, propDefs);
                } else {
                    osType2PropDefs.put(osType, propDefs);
                }
            }
            // Each link is turned back into the API form of the definition it wraps.
            propDefs.add(macPropDef.getPropertyDefinition().toDTO());
        }
        
        List<OSTypedPropertyDefinitions> macDescPropDefs = new ArrayList<OSTypedPropertyDefinitions>();
        for (Map.Entry<OSTypeEntity, List<PropertyDefinition>> entry : osType2PropDefs.entrySet()) {
            OSTypedPropertyDefinitions typedDefs = new OSTypedPropertyDefinitions();
            
            OSTypeEntity osType = entry.getKey();
            // The untyped group is emitted without an OS type, which is the same shape doFromDTO
            // accepts as untyped.
            if (osType != null) {
                typedDefs.setOsType(osType.toDTO());
            }
            
            List<PropertyDefinition> propDefs = entry.getValue();
            // Each array is sized exactly to its group's list.
            typedDefs.setPropertyDefinitions(propDefs.toArray(new PropertyDefinition[propDefs.size()]));
            
            macDescPropDefs.add(typedDefs);
        }
        // With no machine descriptor links this sets an empty array rather than null, and
        // doFromDTO treats that as having no definitions.
        dto.setMachineDescriptorPropertyDefinitions(macDescPropDefs.toArray(new OSTypedPropertyDefinitions[macDescPropDefs.size()]));
        return dto;
    }

    @Override
    public IComputeCenterType toConnectorDTO(EntityManager entityManager, AccountEntity account) {
        // Each call builds a new connector object and fills it from this entity's getters.
        com.fenvetra.ee.connectors.entity.impl.ComputeCenterType rawType = new com.fenvetra.ee.connectors.entity.impl.ComputeCenterType();
        rawType.setName(getName());
        rawType.setDescription(getDescription());
        rawType.setMachineCreateDisabled(isMachineCreateDisabled());
        rawType.setMachineTerminateDisabled(isMachineTerminateDisabled());
        rawType.setMachineRestartDisabled(isMachineRestartDisabled());
        rawType.setMachineImageSaveDisabled(isMachineImageSaveDisabled());
        // Both collections are converted through DTOUtils with the caller's entity manager and
        // account argument, not with this entity's own account.
        rawType.setMachineDescriptorPropertyDefinitions(DTOUtils.toConnectorDTOs(getMachineDescriptorDefinitions(), IOSTypedPropertyDefinition.class, entityManager, account));
        rawType.setPropertyDefinitions(DTOUtils.toConnectorDTOs(getPropertyDefinitions(), IPropertyDefinition.class, entityManager, account));
        return rawType;
    }
}
