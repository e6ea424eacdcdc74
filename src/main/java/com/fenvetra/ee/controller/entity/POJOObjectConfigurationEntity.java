/*
 * Persists how an object is located for POJO data gathering: a type string decides whether a
 * static field definition or a method definition is stored, plus an optional identifying-name
 * transformer. doFromDTO sets the type first because the static field and method setters both
 * branch on it. Each of those setters keeps its child only for matching types and clears it
 * otherwise. doToDTO applies the same type rules when copying back. Every setter feeds this
 * entity's audit trail, either by firing a property change or by merging generated events.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AuditHelper;
import com.fenvetra.ee.controller.api.dto.ClassFieldDefinition;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.beans.PropertyChangeEvent;
import java.util.Collection;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "pojo_object_configuration")
public class POJOObjectConfigurationEntity extends APropertyChangeAuditingEntity<POJOObjectConfiguration> {

    /**
     * Ids come from the row named pojo_object_configuration in the shared sequence table,
     * advancing by one value per insert.
     */
    @TableGenerator(name = "pojo_object_configuration",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "pojo_object_configuration",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "pojo_object_configuration")
    private Long id;

    @Column(name = "object_type", nullable = false)
    private String objectType;

    /**
     * Filled only when the type is STATIC_FIELD_OBJECT_TYPE; the cascade saves and removes the
     * child with this entity.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "static_field_id", nullable = true)
    private CLassFieldDefinitionEntity staticField;

    /**
     * Filled only for the constructor, POJO method and class name types.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name = "method_definition_id", nullable = true)
    private MethodDefinitionEntity pojoMethod;

    @Embedded
    private ObjectDataTransformerEmbeddable identifyingName;

    // Known object types
    private static final Set<String> objectTypes = new HashSet<String>();

    static {
        objectTypes.add("STATIC_FIELD_OBJECT_TYPE");
        objectTypes.add("POJO_METHOD_OBJECT_TYPE");
        objectTypes.add("CONSTRUCTOR_OBJECT_TYPE");
        objectTypes.add("CLASS_NAME_OBJECT_TYPE");
    }

    @Override
    protected void doFromDTO(POJOObjectConfiguration dto,
                             EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Must run first: the two setters after it call equals on objectType, which this call
        // guarantees is non-blank.
        this.setObjectType(dto.getObjectType());
        this.setPojoMethod(dto.getPojoMethod(), entityManager);
        this.setStaticField(dto.getClassField(), entityManager);
        this.setIdentifyingName(dto.getIdentifyingName());
    }

    private void setObjectType(String objectType) {
        // Null, empty and whitespace-only values are rejected; any other string is accepted, and a
        // name outside the four known types ends with both the method and the static field
        // cleared.
        if (StringUtils.isBlank(objectType)) {
            throw new IllegalArgumentException("Object type is not specified");
        }
        this.firePropertyChange("objectType", this.objectType, objectType);
        this.objectType = objectType;
    }

    private void setStaticField(ClassFieldDefinition staticField, EntityManager entityManager) throws IllegalObjectStateException {
        if (!objectType.equals("STATIC_FIELD_OBJECT_TYPE")) {
            // Clearing here fires no property change, so dropping a previous static field is not
            // audited.
            this.staticField = null;
        } else {
            if (staticField == null) {
                throw new IllegalArgumentException("Static field definition is not specified");
            }
            CLassFieldDefinitionEntity staticFieldEntity = new CLassFieldDefinitionEntity();
            staticFieldEntity.fromDTO(staticField, entityManager);
            this.firePropertyChange("staticField", null, staticFieldEntity.getPropertyChanges());
            this.staticField = staticFieldEntity;
        }
    }

    private void setPojoMethod(POJOMethodDefinition pojoMethod, EntityManager entityManager) throws IllegalObjectStateException {
        // For example, type CLASS_NAME_OBJECT_TYPE with a null method definition throws, while
        // STATIC_FIELD_OBJECT_TYPE ignores the method definition, clears pojoMethod and leaves the
        // null check to setStaticField.
        if (objectType.equals("CONSTRUCTOR_OBJECT_TYPE")
                || objectType.equals("POJO_METHOD_OBJECT_TYPE")
                || objectType.equals("CLASS_NAME_OBJECT_TYPE")) {
            if (pojoMethod == null) {
                throw new IllegalArgumentException("Pojo method definition is not specified");
            }

            MethodDefinitionEntity methodDefinitionEntity = new MethodDefinitionEntity();
            methodDefinitionEntity.fromDTO(pojoMethod, entityManager);
            this.firePropertyChange("pojoMethod", null, methodDefinitionEntity.getPropertyChanges());
            this.pojoMethod = methodDefinitionEntity;
        } else {
            this.pojoMethod = null;
        }
    }

    @Override
    protected POJOObjectConfiguration doToDTO() {
        POJOObjectConfiguration dto = new POJOObjectConfiguration();
        dto.setId(id);
        dto.setObjectType(this.objectType);

        // Reads the child that doFromDTO requires for the matching type; a type outside the known
        // ones sets neither the class field nor the method in the DTO.
        if (objectType.equals("STATIC_FIELD_OBJECT_TYPE")) {
            dto.setClassField(staticField.toDTO());
        } else if (objectType.equals("CONSTRUCTOR_OBJECT_TYPE")
                || objectType.equals("POJO_METHOD_OBJECT_TYPE")
                || objectType.equals("CLASS_NAME_OBJECT_TYPE")) {
            dto.setPojoMethod(pojoMethod.toDTO());
        }
        dto.setIdentifyingName(identifyingName == null ? null : identifyingName.getObjectDataTransformer());
        return dto;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    private void setIdentifyingName(ObjectDataTransformer identifyingName) {
        // The previous transformer is captured before the field is replaced, so its audit map can
        // be compared with the new one.
        ObjectDataTransformer prevTransformer = this.identifyingName == null ? null : this.identifyingName.getObjectDataTransformer();

        if (identifyingName == null) {
            this.identifyingName = null;
        } else {
            this.identifyingName = new ObjectDataTransformerEmbeddable();
            this.identifyingName.setObjectDataTransformer(identifyingName);
        }

        ObjectDataTransformer newTransformer = this.identifyingName == null ? null : this.identifyingName.getObjectDataTransformer();
        // Events are produced only when a transformer is set, so clearing the identifying name
        // records nothing; with no previous transformer the old map is null, so every field shows
        // as new.
        if (newTransformer != null) {
            Map<String,Object> oldAuditMap = prevTransformer == null ? null : prevTransformer.toAuditMap();
            Map<String,Object> newAuditMap = newTransformer.toAuditMap();
            Collection<PropertyChangeEvent> events = AuditHelper.generatePropertyChangeEvents(newTransformer, oldAuditMap, newAuditMap);
            this.setPropertyChanges(AuditHelper.mergePropertyChangeEvents(this.getPropertyChanges(), events));
        }
    }
}
