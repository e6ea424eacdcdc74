/*
 * Stores a copy of a master task for workflow use: the master's id and version, together with this
 * copy's own input properties and output property bindings, each kept in its own mapping table.
 * updateStateFromMasterTask reloads the master through the EntityManager and copies its name,
 * version, properties and bindings, refusing masters that hold a file property whose upload is
 * still pending. The DTO conversions add to the base ATaskEntity mapping: reading resolves the
 * application first, and writing marks the result as a non-master copy that points back to the
 * master id.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;
import java.util.Collection;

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

/**
 * TaskSnapshot, a copy of a master task's state.
 */
@Entity
@Table(name = "task_snapshot")
public class TaskSnapshotEntity extends ATaskEntity {

    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "task_snapshot",
        table = "sequence",
        pkColumnName = "seq_name",
        valueColumnName = "seq_value",
        pkColumnValue = "task_snapshot",
        allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "task_snapshot")
    private Long id;

    /**
     * The Id of the master task
     */
    @Column(name = "task_id", nullable = false)
    private Long taskId;

    /**
     * The version of the master task
     */
    @Column(name = "task_version", nullable = false)
    private int taskVersion;


    /**
     * Properties, represented by name and their values, to make the task environment specific
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "task_snapshot_property_mapping",
            joinColumns = @JoinColumn(name = "task_snapshot_id"),
            inverseJoinColumns = @JoinColumn(name = "property_id"))
    private Collection<PropertyEntity> inputProperties = new ArrayList<PropertyEntity>();

    /**
     * The property bindings defined by this task
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "task_snapshot_output_property_binding_mapping",
            joinColumns = @JoinColumn(name = "task_snapshot_id"),
            inverseJoinColumns = @JoinColumn(name = "property_binding_id"))
    private Collection<PropertyBindingEntity> outputPropertyBindings = new ArrayList<PropertyBindingEntity>();


    /**
     * The snapshot has no account column of its own; the account is read through the application,
     * so the application must be set before this is called.
     */
    @Override
    public AccountEntity getAccount() {
        return getApplication().getAccount();
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public Long getTaskId() {
        return taskId;
    }

    public void setTaskId(Long taskId) {
        this.taskId = taskId;
    }

    public int getTaskVersion() {
        return taskVersion;
    }

    public void setTaskVersion(int taskVersion) {
        this.taskVersion = taskVersion;
    }

    @Override
    public Collection<PropertyEntity> getInputProperties() {
        return inputProperties;
    }

    @Override
    protected Collection<PropertyBindingEntity> getOutputPropertyBindings() {
        return outputPropertyBindings;
    }

    /**
     * Needs taskId to be set, since it is the key used to look up the master task.
     */
    public void updateStateFromMasterTask(EntityManager entityManager) throws IllegalObjectStateException {

        TaskEntity masterTaskEntity = entityManager.find(TaskEntity.class, getTaskId());

        // Name and version are copied before the file check below, so if that check throws they
        // have already been changed on this snapshot.
        this.setName(masterTaskEntity.getName());
        this.setTaskVersion(masterTaskEntity.getVersion());

        // Every master input property is checked before any property or binding is copied; a
        // single file property with a pending upload stops the whole refresh with
        // IllegalObjectStateException.
        for (PropertyEntity property : masterTaskEntity.getInputProperties()) {
            FileEntity file = property.getFile();
            if (file != null && file.isUploadPending()) {
                throw new IllegalObjectStateException("Task [" + masterTaskEntity.getName() + "] contains a file property "
                        + "without content; file id:" + file.getId());
            }
        }
        // The master's properties and bindings go through the DTO form and are passed to
        // PropertyCopyUtil.resetProperties and AEntity.setObjectsStateAsNew, and only then are
        // they turned back into entities attached to this snapshot.
        Task masterTask = masterTaskEntity.toDTO();
        PropertyCopyUtil.resetProperties(masterTask.getInputProperties(), false);
        AEntity.setObjectsStateAsNew(masterTask.getOutputPropertyBindings());
        // Property conversion uses this snapshot's own definition and account id, so the
        // definition and application must already be set.
        this.setInputProperties(PropertyEntity.fromDTOs(masterTask.getInputProperties(),
                this.getDefinition().getInputPropertyDefinitions(), this.getAccount().getId(), entityManager));
        this.setOutputPropertyBindings(masterTask.getOutputPropertyBindings(), entityManager);
    }


    @Override
    protected void doFromDTO(Task dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        // The application is resolved from the DTO's application id before the base conversion
        // runs, so getAccount, which reads through it, works from this point on.
        this.setApplication(entityManager.find(ApplicationEntity.class, dto.getApplicationId()));
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
    }

    @Override
    protected Task doToDTO() {
        // Reuses the base task DTO and then marks it as a copy whose master is getTaskId.
        Task task = super.doToDTO();
        task.setMasterCopy(false);
        task.setMasterCopyId(this.getTaskId());
        return task;
    }

}
