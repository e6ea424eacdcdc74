/*
 * Maps policy match criteria that pick affected SIM entities by a type string, a set of machine
 * instances and a set of components. It is a joined subclass of
 * APolicyAffectedMatchCriteriaEntity, sharing the parent's id through the "id" column. doFromDTO
 * resolves machine instance ids through the EntityManager, and populate turns entities back into
 * id arrays. Changes to the type and to the machine instances are announced through
 * firePropertyChange, and the machine instances are logged by name.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.controller.audit.AuditLogHelper;
import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.SimAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.policies.SimAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Collectors;

import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.ManyToMany;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("sim_affected_match_criteria")
@Table(name = "sim_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class SimAffectedEntityMatchCriteriaEntity extends APolicyAffectedMatchCriteriaEntity<SimAffectedEntityMatchCriteria> {

    private static final long serialVersionUID = 1L;

    @Column(name = "type", nullable = false)
    private String type;

    /**
     * The machine instances are linked through a join table keyed by this criteria id and the
     * machine instance id. The collection starts empty, so it is never null on a new object.
     */
    @ManyToMany
    @JoinTable(name = "sim_affected_match_criteria_machine_mapping",
            joinColumns = {@JoinColumn(name = "sim_affected_match_criteria_id")},
            inverseJoinColumns = {@JoinColumn(name = "machine_instance_id")})
    private Collection<MachineInstanceEntity> machineInstanceEntities = new ArrayList<>();


    public Optional<SimAffectedEntityMatchCriteriaType> getType() {
        // The stored string becomes an enum through Guava, which gives an absent Optional when the
        // string names no constant of SimAffectedEntityMatchCriteriaType.
        return Enums.getIfPresent(SimAffectedEntityMatchCriteriaType.class, type);
    }

    @Override
    protected void populate(SimAffectedEntityMatchCriteria dto) {
        super.populate(dto);
        dto.setId(getId());
        // An unrecognised type string reaches the DTO as null, not as an error.
        dto.setType(Enums.getIfPresent(SimAffectedEntityMatchCriteriaType.class, type).orNull());
        dto.setMachineInstanceIds(getMachineInstanceIds());
        dto.setComponentIds(AEntity.getIds(getComponents()));
    }

    @Override
    protected void doFromDTO(SimAffectedEntityMatchCriteria dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        // dto.getType() must not be null, because toString() is called on it before setType's own
        // null check can run.
        setType(dto.getType().toString());
        setMachineInstanceIds(dto.getMachineInstanceIds(), entityManager);
        setComponents(entityManager, dto.getComponentIds());
    }

    public void setType(String type) {
        if (type == null) {
            throw new IllegalArgumentException("Sim match criteria type is not specified");
        }
        firePropertyChange("type", this.type, type);
        this.type = type;
    }

    /**
     * Returns null, not an empty array, when no machine instances are linked, so DTO readers must
     * handle null.
     */
    private long[] getMachineInstanceIds() {
        if(machineInstanceEntities.isEmpty()) {
            return null;
        }
        return AEntity.getIds(machineInstanceEntities);
    }

    /**
     * Each id is resolved with entityManager.find, and the first unknown id throws before anything
     * is replaced, so the existing links stay as they were. A null or empty array leaves an empty
     * collection, which clears all links. A repeated id adds the same instance twice.
     */
    private void setMachineInstanceIds(long[] machineInstanceIds, EntityManager entityManager) {
        Collection<MachineInstanceEntity> newMachineInstanceEntities = new ArrayList<>();
        if(!ArrayUtils.isEmpty(machineInstanceIds)) {
            for(long machineInstanceId : machineInstanceIds) {
                MachineInstanceEntity mie
                        = entityManager.find(MachineInstanceEntity.class, machineInstanceId);
                if(mie == null) {
                    throw new IllegalArgumentException("Invalid machine instance id: " + machineInstanceId + " has been specified.");
                }
                newMachineInstanceEntities.add(mie);
            }
        }
        setMachineInstanceEntities(newMachineInstanceEntities);
    }

    public Collection<MachineInstanceEntity> getMachineInstanceEntities() {
        return machineInstanceEntities;
    }

    public void setMachineInstanceEntities(Collection<MachineInstanceEntity> machineInstanceEntities) {
        // The audit values are machine instance names, not ids. Both the current and the new
        // collection are read, so the argument must not be null.
        List<String> oldMachineInstanceIds
                = this.machineInstanceEntities.stream().map(MachineInstanceEntity::getName).collect(Collectors.toList());
        List<String> newMachineInstanceIds
                = machineInstanceEntities.stream().map(MachineInstanceEntity::getName).collect(Collectors.toList());
        firePropertyChange("machineInstanceEntities",
                AuditLogHelper.convertCollectionToArray(oldMachineInstanceIds),
                AuditLogHelper.convertCollectionToArray(newMachineInstanceIds));
        // The given collection itself becomes the mapped collection, so later changes the caller
        // makes to it also change this entity's links.
        this.machineInstanceEntities = machineInstanceEntities;
    }
}
