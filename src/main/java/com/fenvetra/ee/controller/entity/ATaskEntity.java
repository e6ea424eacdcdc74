/*
 * Maps a task that points to a task definition and holds input properties and output property
 * bindings. doFromDTO sets the name, loads the definition, and then builds the inputs and bindings
 * against that definition's property definitions, so the definition must be set before either
 * collection is filled. A definition is accepted only when it is built in or assigned to the
 * task's account. Output bindings are checked against the definition's outputs and for unique
 * names. doToDTO reverses the mapping on top of the common fields filled by populate.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Property;
import com.fenvetra.ee.controller.api.dto.PropertyBinding;
import com.fenvetra.ee.controller.api.dto.Task;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.Serializable;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@MappedSuperclass
public abstract class ATaskEntity extends AAppConfigEntity<Task> implements Serializable {
    private static final long serialVersionUID = 1L;

    @JoinColumn(name = "definition_id")
    @ManyToOne(fetch = FetchType.LAZY)
    private TaskDefinitionEntity definition;


    public ATaskEntity() {
    }

    public TaskDefinitionEntity getDefinition() {
        return this.definition;
    }

    protected abstract AccountEntity getAccount();

    /**
     * Null also covers an id that EntityManager.find did not resolve in doFromDTO, so a missing
     * definition surfaces as IllegalArgumentException.
     */
    public void setDefinition(TaskDefinitionEntity definition) {
        if (definition == null) {
            throw new IllegalArgumentException("task definition is not specified for task " + getName());
        }
        if (definition.isBuiltIn() || isAssignedToAccount(definition.getAccount())) {
            this.definition = definition;
        } else {
            throw new IllegalArgumentException("task definition is not specified for task :" + getName());
        }
    }

    public abstract Collection<PropertyEntity> getInputProperties();

    /**
     * Null leaves the current inputs untouched. Otherwise the subclass's own collection is emptied
     * and refilled in place, keeping the same collection instance.
     */
    protected final void setInputProperties(Collection<PropertyEntity> properties) {
        if (properties == null) return;
        Collection<PropertyEntity> inputProperties = getInputProperties();
        inputProperties.clear();
        inputProperties.addAll(properties);
    }

    protected abstract Collection<PropertyBindingEntity> getOutputPropertyBindings();

    protected final void setOutputPropertyBindings(PropertyBinding[] outputPropertyBindings,
                                                   EntityManager entityManager) throws IllegalObjectStateException {
        // Null leaves the bindings as they are, while an empty array clears them.
        if (outputPropertyBindings == null) return;
        Collection<PropertyBindingEntity> bindings = getOutputPropertyBindings();
        // The bindings are cleared before validation, so an exception partway through leaves only
        // the bindings accepted so far.
        bindings.clear();
        final Set<String> uniqueFromNames = new HashSet<String>();
        final Set<String> uniqueToNames = new HashSet<String>();
        Collection<PropertyDefinitionEntity> outputPropertyDefinitions = getDefinition().getOutputPropertyDefinitions();

        for (PropertyBinding dto : outputPropertyBindings) {
            PropertyBindingEntity entity = new PropertyBindingEntity();
            entity.doFromDTO(dto, entityManager, Optional.absent());
            // The check runs on the converted entity, so its from definition must be among the
            // task definition's output property definitions; getDefinition must be set before this
            // runs.
            if (!outputPropertyDefinitions.contains(entity.getFromPropertyDefinition())) {
                throw new IllegalArgumentException("Invalid from property definition specified in output property bindings. It MUST be in the output property definitions of task definition");
            }
            String fromPropertyName = dto.getFromPropertyDefinition().getName();
            // Set.add returns false on a repeat. Two bindings from the same output property fail
            // with IllegalObjectStateException, and two that target the same name, say "x", fail
            // with IllegalArgumentException.
            if (!uniqueFromNames.add(fromPropertyName)) {
                throw new IllegalObjectStateException("Output property " + fromPropertyName + " is already defined as output binding property");
            }

            if (!uniqueToNames.add(dto.getToPropertyName())) {
                throw new IllegalArgumentException(dto.getToPropertyName() + " is already used in output binding property");
            }
            bindings.add(entity);
        }
    }

    @Override
    protected void doFromDTO(Task dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        setName(dto.getName());
        // find returns null for an unknown id, which setDefinition turns into
        // IllegalArgumentException.
        setDefinition(entityManager.find(TaskDefinitionEntity.class, dto.getDefinitionId()));
        // Reads the definition field set on the line above; getAccount must be non-null to supply
        // the account id.
        setInputProperties(PropertyEntity.fromDTOs(dto.getInputProperties(),
                definition.getInputPropertyDefinitions(),
                getAccount().getId(),
                entityManager));
        setOutputPropertyBindings(dto.getOutputPropertyBindings(), entityManager);
    }

    @Override
    protected Task doToDTO() {
        Task task = new Task();
        populate(task);
        // A task without a definition throws NullPointerException here.
        task.setDefinitionId(getDefinition().getId());
        task.setInputProperties(toDTOs(getInputProperties(), Property.class));
        task.setOutputPropertyBindings(toDTOs(getOutputPropertyBindings(), PropertyBinding.class));
        return task;
    }
}
