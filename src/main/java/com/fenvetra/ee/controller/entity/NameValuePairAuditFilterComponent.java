/*
 * An embeddable name, value and type triple, saved inside the rows of the entity that contains it,
 * and converted to and from the AuditFilter DTO. The fields are filled by the constructor, by the
 * chaining setters or by doFromDTO. doToDTO copies them back out, and equalsDTO compares them with
 * a DTO field by field, where the DTO calls the type filterType.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.AuditFilter;
import com.fenvetra.ee.controller.api.dto.scheduledreports.AuditFilterType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Objects;

import javax.persistence.Column;
import javax.persistence.Embeddable;
import javax.persistence.EntityManager;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * NameValuePair specifically for use with audit feature, for use in embedded collections
 * within entities for saving as part of the contained entity.
 */
@Embeddable
public class NameValuePairAuditFilterComponent extends AComponent<AuditFilter> {

    @Column(nullable = false)
    private String name;

    @Column(nullable = true)
    private String value;

    /**
     * Stored by enum constant name, so renaming an AuditFilterType constant makes existing rows
     * unreadable, while reordering the constants does no harm.
     */
    @Enumerated(EnumType.STRING)
    @Column(name = "type", nullable = false)
    private AuditFilterType type;

    public NameValuePairAuditFilterComponent() {
    }

    public NameValuePairAuditFilterComponent(String name, String value, AuditFilterType type) {
        this.name = name;
        this.value = value;
        this.type = type;
    }

    public String getName() {
        return name;
    }

    /**
     * Each setter returns this so calls can chain, e.g. new
     * NameValuePairAuditFilterComponent().setName(n).setValue(v).setType(t).
     */
    public NameValuePairAuditFilterComponent setName(String name) {
        this.name = name;
        return this;
    }

    public String getValue() {
        return value;
    }

    public NameValuePairAuditFilterComponent setValue(String value) {
        this.value = value;
        return this;
    }

    public AuditFilterType getType() {
        return type;
    }

    public NameValuePairAuditFilterComponent setType(AuditFilterType type) {
        this.type = type;
        return this;
    }

    @Override
    protected AuditFilter doToDTO() {
        AuditFilter auditFilter = new AuditFilter();
        auditFilter.setName(name);
        auditFilter.setValue(value);
        auditFilter.setFilterType(type);
        return auditFilter;
    }

    @Override
    protected void doFromDTO(AuditFilter dto, EntityManager em) throws IllegalObjectStateException {
        setName(dto.getName());
        setValue(dto.getValue());
        setType(dto.getFilterType());
    }

    @Override
    protected boolean equalsDTO(AuditFilter dto) {
        // Objects.equals makes each field comparison null-safe, so a filter with a null value
        // equals a DTO whose value is also null. A null DTO is never equal.
        return dto != null
            && Objects.equals(getName(), dto.getName())
            && Objects.equals(getValue(), dto.getValue())
            && Objects.equals(getType(), dto.getFilterType());
    }
}
