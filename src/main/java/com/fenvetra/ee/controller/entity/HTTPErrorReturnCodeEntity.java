package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.HttpErrorReturnCode;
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

/**
 * Persists a named, inclusive range of HTTP error status codes, from lowerBound to upperBound,
 * together with a disable flag. The setters are private, so values arrive only through doFromDTO.
 * Each setter validates its value, then fires a property change with the old and new values before
 * assigning. upperBound is set before lowerBound because the lower-bound check compares against
 * the upper bound already stored.
 */
@Entity
@Table(name = "http_error_return_code")
public class HTTPErrorReturnCodeEntity extends APropertyChangeAuditingEntity<HttpErrorReturnCode> {

    @TableGenerator(name = "http_error_return_code", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue="http_error_return_code", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "http_error_return_code")
    private Long id;

    @Column(nullable = false)
    private String name;

    @Column(name = "lower_bound", nullable = false)
    private int lowerBound;

    @Column(name = "upper_bound", nullable = false)
    private int upperBound;

    /**
     * When true, this code range is flagged as disabled; the entity itself only stores and audits
     * the flag.
     */
    @Column(nullable = false)
    private boolean disable;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    private void setName(String name) {
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("Name is not specified for http error return code");
        }
        // Fired before the assignment so the event carries the previous field value as its old
        // value.
        firePropertyChange("name", this.name, name);
        this.name = name;
    }

    public int getLowerBound() {
        return lowerBound;
    }

    /**
     * Example: a DTO with lower 400 and upper 499 first sets upperBound to 499, then 400 passes
     * the check against it. If the lower bound were set first on a new entity, upperBound would
     * still be 0 and the call would throw.
     */
    private void setLowerBound(int lowerBound) {
        //lower bound cannot be below 1 and not above the upper bound
        if (lowerBound < 1) {
            throw new IllegalArgumentException("lower bound is less than 1 for " + getName());
        }
        if (lowerBound > upperBound) {
            throw new IllegalArgumentException("Lower bound is greater than upper bound " + getName());
        }
        firePropertyChange("lowerBound", this.lowerBound, lowerBound);
        this.lowerBound = lowerBound;
    }

    public int getUpperBound() {
        return upperBound;
    }

    private void setUpperBound(int upperBound) {
        // Only the minimum is checked here; the pairing with lowerBound is enforced when
        // lowerBound is set afterwards.
        if(upperBound < 1) {
            throw new IllegalArgumentException("Upper bound is less than 1 for " + getName());
        }
        firePropertyChange("upperBound", this.upperBound, upperBound);
        this.upperBound = upperBound;
    }

    public boolean isDisable() {
        return disable;
    }

    private void setDisable(boolean disable) {
        firePropertyChange("disable", this.disable, disable);
        this.disable = disable;
    }

    @Override
    protected void doFromDTO(HttpErrorReturnCode dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        this.setName(dto.getName());
        // Must come before setLowerBound, which validates against this value.
        this.setUpperBound(dto.getUpperBound());
        this.setLowerBound(dto.getLowerBound());
        this.setDisable(dto.isDisable());
    }

    @Override
    protected HttpErrorReturnCode doToDTO() {
        HttpErrorReturnCode dto = new HttpErrorReturnCode();
        dto.setId(this.id);
        dto.setName(this.getName());
        dto.setUpperBound(this.getUpperBound());
        dto.setLowerBound(this.getLowerBound());
        dto.setDisable(isDisable());

        return dto;
    }
}
