/*
 * Persists a task definition scoped like other config entities, holding a description, a required
 * file, an optional custom task handler, and input and output property definitions kept in two
 * join tables. doFromDTO runs the base conversion first, then builds the description, both
 * property-definition collections and a fresh file entity. Both the collections and the file are
 * tied to the id returned by getAccount() after that base step. Related rows cascade from this
 * entity, and property definitions dropped from either collection are deleted as orphans. doToDTO
 * reverses the mapping through populate, the file's own toDTO and AEntity.toDTOs.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.PropertyDefinition;
import com.fenvetra.ee.controller.api.dto.TaskDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.JoinTable;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "task_definition")
@SuppressWarnings("unchecked")
public class TaskDefinitionEntity extends AScopedConfigEntity<TaskDefinition>
{

    /**
     * Ids come from the sequence table row keyed "task_definition", advanced by one per new id.
     */
    @TableGenerator(name = "task_definition", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "task_definition", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "task_definition")
    private Long id;

    /**
     * Lazily loaded and cascaded for all operations, so persisting or removing the definition does
     * the same to its file.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "file_id")
    private FileEntity file;

    private String description;

    @Column(name = "custom_task_handler", nullable = true)
    private String customTaskHandler;

    /**
     * With orphanRemoval, a property definition taken out of this collection is deleted rather
     * than just unlinked.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "task_definition_property_definition_mapping",
            joinColumns = @JoinColumn(name = "task_definition_id"),
            inverseJoinColumns = @JoinColumn(name = "property_definition_id"))
    private Collection<PropertyDefinitionEntity> inputPropertyDefinitions;

    /**
     * Output definitions use a separate join table, so one definition row belongs to only one of
     * the two roles through this mapping.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinTable(name = "task_definition_output_property_definition_mapping",
            joinColumns = @JoinColumn(name = "task_definition_id"),
            inverseJoinColumns = @JoinColumn(name = "property_definition_id"))
    private Collection<PropertyDefinitionEntity> outputPropertyDefinitions;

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

    public Collection<PropertyDefinitionEntity> getInputPropertyDefinitions()
    {
        return inputPropertyDefinitions;
    }

    public void setInputPropertyDefinitions(final Collection<PropertyDefinitionEntity> propertyDefinitions)
    {
        this.inputPropertyDefinitions = propertyDefinitions;
    }

    private void setOutputPropertyDefinitions(final Collection<PropertyDefinitionEntity> outputPropertyDefinitions)
    {
        this.outputPropertyDefinitions = outputPropertyDefinitions;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public FileEntity getFile() {
        return file;
    }

    public void setFile(FileEntity file) {
        this.file = file;
    }

    private String getCustomTaskHandler() {
        return customTaskHandler;
    }

    private void setCustomTaskHandler(String customTaskHandler) {
        // A blank handler is rejected; example: a DTO handler of "  " throws here, while a null
        // handler is never passed in by doFromDTO and leaves the field unchanged.
        if ( StringUtils.isBlank(customTaskHandler) ) {
            throw new IllegalArgumentException("custom task handler is not specified");
        }
        this.customTaskHandler = customTaskHandler;
    }

    @Override
    protected void doFromDTO(TaskDefinition dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // Runs before the account lookups below, which call getAccount().
        super.doFromDTO(dto, entityManager, appOrComponentEntityForBatchInsert);

        setDescription(dto.getDescription());

        // The account id is passed so the converted definitions are tied to the same account as
        // this definition.
        final Collection<PropertyDefinitionEntity> inputPropertyDefinitions = PropertyDefinitionEntity.fromDTOs(
                dto.getInputPropertyDefinitions(), getAccount().getId(), entityManager);

        setInputPropertyDefinitions(inputPropertyDefinitions);

        final Collection<PropertyDefinitionEntity> outputPropertyDefinitions = PropertyDefinitionEntity.fromDTOs(
                dto.getOutputPropertyDefinitions(), getAccount().getId(), entityManager);

        setOutputPropertyDefinitions(outputPropertyDefinitions);

        // The file check comes after both property collections have already been replaced, so a
        // missing file throws with those changes in place.
        if (dto.getFile() == null) {
            throw new IllegalObjectStateException("task definition file is not specified");
        }

        // A new file entity is built on every conversion and replaces the previous reference; it
        // takes this definition's account id.
        FileEntity file = new FileEntity();
        file.fromDTO(dto.getFile(), entityManager);
        file.setAccountId(getAccount().getId());

        setFile(file);

        String customTaskHandler = dto.getCustomTaskHandler();
        // Only a non-null handler reaches the validating setter, so absence in the DTO is allowed
        // but an empty value is not.
        if ( customTaskHandler != null ) {
            setCustomTaskHandler(customTaskHandler);
        }
    }

    @Override
    protected TaskDefinition doToDTO()
    {
        TaskDefinition task = new TaskDefinition();
        populate(task);

        task.setDescription(description);
        // Relies on a file being present, which doFromDTO ensures by throwing when the DTO has
        // none.
        task.setFile(file.toDTO());

        task.setInputPropertyDefinitions(AEntity.toDTOs(inputPropertyDefinitions, PropertyDefinition.class));
        task.setOutputPropertyDefinitions(AEntity.toDTOs(outputPropertyDefinitions, PropertyDefinition.class));

        task.setCustomTaskHandler(getCustomTaskHandler());

        return task;
    }

    public Collection<PropertyDefinitionEntity> getOutputPropertyDefinitions() {
        return outputPropertyDefinitions;
    }
}
