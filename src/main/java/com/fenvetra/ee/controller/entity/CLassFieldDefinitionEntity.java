/*
 * Persists a pair of a class name and a static field name, copied in from and back out to a
 * ClassFieldDefinition DTO. doFromDTO sets the class name first, then the field name. Each setter
 * rejects blank input and reports the change through firePropertyChange, passing the value still
 * in the field and the new one, before storing the new value. doToDTO copies the generated id and
 * both names back out.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.ClassFieldDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "class_field_definition")
public class CLassFieldDefinitionEntity extends APropertyChangeAuditingEntity<ClassFieldDefinition>
{

    /**
     * Ids come from the shared sequence table, from the row whose seq_name is
     * class_field_definition; an allocation size of 1 means each new id reads and advances that
     * row once.
     */
    @TableGenerator(name = "class_field_definition",
                    table = "sequence",
                    pkColumnName = "seq_name",
                    valueColumnName = "seq_value",
                    pkColumnValue = "class_field_definition",
                    allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "class_field_definition")
    private Long id;

    @Column(name = "class_name", nullable = false)
    private String className;

    @Column(name = "static_field_name", nullable = false)
    private String staticFieldName;

    @Override
    protected void doFromDTO(ClassFieldDefinition dto,
                             EntityManager entityManager,
                             Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // If the class name is accepted but the field name is blank, the class name has already
        // changed when the exception leaves.
        this.setClassName(dto.getClassName());
        this.setStaticFieldName(dto.getStaticFieldName());
    }

    private void setClassName(String className)
    {
        // isBlank treats null, empty and whitespace-only names alike; this throws
        // IllegalArgumentException, not the IllegalObjectStateException that doFromDTO declares.
        if (StringUtils.isBlank(className))
        {
            throw new IllegalArgumentException("Class name is not specified for static field definition");
        }
        firePropertyChange("className", this.className, className);
        this.className = className;
    }

    private void setStaticFieldName(String staticFieldName)
    {
        if (StringUtils.isBlank(staticFieldName))
        {
            throw new IllegalArgumentException("static field name is not specified for static field definition");
        }
        firePropertyChange("staticFieldName", this.staticFieldName, staticFieldName);
        this.staticFieldName = staticFieldName;
    }

    @Override
    protected ClassFieldDefinition doToDTO()
    {
        ClassFieldDefinition dto = new ClassFieldDefinition();
        dto.setId(id);
        dto.setClassName(this.className);
        dto.setStaticFieldName(this.staticFieldName);
        return dto;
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

}
