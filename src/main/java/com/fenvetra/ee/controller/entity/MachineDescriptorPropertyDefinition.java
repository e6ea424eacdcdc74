/*
 * Maps a compute center type to a property definition, optionally restricted to one OS type, as a
 * row keyed by the pair of their ids. The constructor persists whichever parent has no id yet, so
 * the key can be built from both ids. toPropertyDefinitions selects the definitions that apply to
 * a given OS type: mappings with no OS type apply to every OS. toConnectorDTO turns one mapping
 * into a connector object holding the OS type name and the converted property definition.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.connectors.entity.api.IOSTypedPropertyDefinition;
import com.fenvetra.ee.connectors.entity.impl.OSTypedPropertyDefinition;
import com.fenvetra.ee.controller.connectors.IConnectorDTOTransformable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EmbeddedId;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

@Entity
@Table(name = "compute_center_type_machine_descriptor_prop_def_mapping")
public class MachineDescriptorPropertyDefinition implements
        IConnectorDTOTransformable<IOSTypedPropertyDefinition>, Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Composite key of the two ids. equals and hashCode use both fields, so two keys match only
     * when both ids are equal.
     */
    @Embeddable
    public static class Id implements Serializable {
        private static final long serialVersionUID = 1L;
        @Column(name = "compute_center_type_id")
        private Long computeCenterTypeId;
        @Column(name = "property_definition_id")
        private Long propertyDefinitionId;

        public Id() {

        }

        /**
         * Both ids are checked here because equals and hashCode dereference both fields without
         * null checks.
         */
        public Id(Long computeCenterTypeId, Long propertyDefinitionId) {
            if (computeCenterTypeId == null) {
                throw new NullPointerException("compute center type id is null");
            }
            if (propertyDefinitionId == null) {
                throw new NullPointerException("property definition id is null");
            }

            this.computeCenterTypeId = computeCenterTypeId;
            this.propertyDefinitionId = propertyDefinitionId;
        }

        @Override
        public boolean equals(Object obj) {
            if (obj == this) {
                return true;
            }
            if (obj instanceof Id) {
                Id compare = (Id) obj;
                return this.computeCenterTypeId
                        .equals(compare.computeCenterTypeId)
                        && this.propertyDefinitionId
                                .equals(compare.propertyDefinitionId);
            }
            return false;
        }

        @Override
        public int hashCode() {
            // Example: ids 1 and 2 give 17*37+1 = 630, then 630*37+2 = 23312 (a small positive
            // Long hashes to its own value).
            int result = 17;
            result = 37 * result + computeCenterTypeId.hashCode();
            result = 37 * result + propertyDefinitionId.hashCode();
            return result;
        }

    }

    @EmbeddedId
    private Id id;

    /**
     * The join column is read-only (insertable and updatable false) because the same column is
     * written through the Id field; this association only reads it.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "compute_center_type_id", nullable = false, insertable = false, updatable = false)
    private ComputeCenterTypeEntity computeCenterType;

    /**
     * Persist, merge and remove on this mapping cascade to the property definition.
     */
    @ManyToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "property_definition_id", nullable = false, insertable = false, updatable = false)
    private PropertyDefinitionEntity propertyDefinition;

    /**
     * Null means the definition applies to all OS types (see toPropertyDefinitions).
     * updatable=false means the value is written only when the row is inserted.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "os_type_id", nullable = true, updatable = false)
    private OSTypeEntity osType;

    public MachineDescriptorPropertyDefinition() {

    }

    /**
     * The entityManager is used only to persist a parent whose id is still null; parents that
     * already have ids are referenced as they are.
     */
    public MachineDescriptorPropertyDefinition(
            ComputeCenterTypeEntity computeCenterType,
            PropertyDefinitionEntity propertyDefinition,
            EntityManager entityManager) {
        if (computeCenterType == null) {
            throw new NullPointerException("computer center type is null");
        }
        if (propertyDefinition == null) {
            throw new NullPointerException("property definition is null");
        }

        // persist new entities first so that their ids are available for the composite key
        if (computeCenterType.getId() == null) {
            entityManager.persist(computeCenterType);
            computeCenterType.setPersistedExplicitly();
        }
        if (propertyDefinition.getId() == null) {
            entityManager.persist(propertyDefinition);
            propertyDefinition.setPersistedExplicitly();
        }

        // Both ids must be non-null by now; otherwise the Id constructor throws
        // NullPointerException.
        id = new Id(computeCenterType.getId(), propertyDefinition.getId());
        this.computeCenterType = computeCenterType;
        this.propertyDefinition = propertyDefinition;
    }

    public Id getId() {
        return id;
    }

    public ComputeCenterTypeEntity getComputeCenterType() {
        return computeCenterType;
    }

    public PropertyDefinitionEntity getPropertyDefinition() {
        return propertyDefinition;
    }

    public OSTypeEntity getOsType() {
        return osType;
    }

    public void setOsType(OSTypeEntity osType) {
        // Null is rejected, so this setter cannot clear an OS type once one is set.
        if (osType == null) {
            throw new IllegalArgumentException("OS type is not specified");
        }
        this.osType = osType;
    }

    @Override
    public IOSTypedPropertyDefinition toConnectorDTO(
            EntityManager entityManager, AccountEntity account) {
        OSTypedPropertyDefinition rawType = new OSTypedPropertyDefinition();
        OSTypeEntity osType = getOsType();
        // With no OS type, the DTO's OS type stays unset.
        if (osType != null) {
            rawType.setOsType(osType.getName());
        }
        rawType.setPropertyDefinition(getPropertyDefinition().toConnectorDTO(
                entityManager, account));
        return rawType;
    }

    public static Collection<PropertyDefinitionEntity> toPropertyDefinitions(
            Collection<MachineDescriptorPropertyDefinition> macDescriptorPropertyDefinitions,
            OSTypeEntity osType) {
        if (macDescriptorPropertyDefinitions == null) {
            throw new NullPointerException(
                    "machine descriptor property definitions is null");
        }
        if (osType == null) {
            throw new NullPointerException("OS type is null");
        }

        Collection<PropertyDefinitionEntity> definitions = new ArrayList<>();
        // Keeps mappings with no OS type plus those whose OS type equals the argument. Example:
        // mappings (null, A), (Linux, B), (Windows, C) with Linux give [B's definition... A, B] in
        // input order, i.e. A then B; C is dropped. Duplicates are not removed.
        for (MachineDescriptorPropertyDefinition macPropDef : macDescriptorPropertyDefinitions) {
            if (macPropDef.getOsType() == null
                    || osType.equals(macPropDef.getOsType())) {
                definitions.add(macPropDef.getPropertyDefinition());
            }
        }
        return definitions;
    }

}
