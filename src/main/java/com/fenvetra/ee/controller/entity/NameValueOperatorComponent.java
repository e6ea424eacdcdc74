/*
 * Maps one embedded name/value/operator triple and converts it to and from the NameValueOperator
 * DTO. doFromDTO copies all three fields, and doToDTO passes them to the DTO constructor.
 * equalsDTO compares the component with a DTO field by field, so the owner can tell whether a
 * stored condition already matches an incoming one.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.constants.NameValueOperatorType;
import com.fenvetra.ee.controller.api.dto.NameValueOperator;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * Embedded name/value condition with its comparison operator, stored in the owning entity's
 * collection table. A null operator means no operator was given.
 */
@Embeddable
public class NameValueOperatorComponent extends AComponent<NameValueOperator> {

    private static final long serialVersionUID = 1L;

    @Column(name = "name", nullable = false)
    private String name;

    /**
     * Both value and operator may be null, unlike name.
     */
    @Column(name = "value", nullable = true)
    private String value;

    @Enumerated(value = EnumType.STRING)
    @Column(name = "operator_type", nullable = true)
    private NameValueOperatorType type;

    public NameValueOperatorComponent() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public NameValueOperatorType getType() {
        return type;
    }

    public void setType(NameValueOperatorType type) {
        this.type = type;
    }

    @Override
    public NameValueOperator doToDTO() {
        // Constructor argument order is name, value, operator.
        return new NameValueOperator(name, value, type);
    }

    @Override
    public void doFromDTO(NameValueOperator dto, EntityManager entityManager) throws IllegalObjectStateException {
        // Values are copied as given; a null name is accepted here but breaks the non-null name
        // column when the owner is written.
        setName(dto.getName());
        setValue(dto.getValue());
        setType(dto.getType());
    }

    /**
     * Matches when name, value and operator are all equal; a null dto never matches.
     */
    @Override
    protected boolean equalsDTO(NameValueOperator dto) {
        if (dto == null) {
            return false;
        }
        // Objects.equals treats two nulls as equal, and the operator is an enum, so == is enough.
        // For example, name "env" with value null and operator null matches a DTO of ("env", null,
        // null) but not ("env", "prod", null).
        return Objects.equals(name, dto.getName())
                && Objects.equals(value, dto.getValue())
                && type == dto.getType();
    }
}
