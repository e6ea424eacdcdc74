/*
 * Maps policy conditions with JOINED inheritance: the shared id lives in
 * abstract_policy_condition, and each concrete subclass's table joins on it. Each insert draws one
 * id from the abstract_policy_condition row of the shared sequence table because allocationSize is
 * 1, and getId and setId override the superclass accessors over this field.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

/**
 * Stored in the "abstract_policy_condition" table, which holds the generated Id
 * and the other attributes of this class.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@Table(name = "abstract_policy_condition")
public abstract class APolicyConditionEntity<T extends APolicyCondition> extends
        APropertyChangeAuditingEntity<T> {


    private static final long serialVersionUID = 1L;

    /**
     * Primary keys come from a TABLE generator.
     */
    @TableGenerator(
            name = "abstract_policy_condition",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "abstract_policy_condition",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "abstract_policy_condition")
    private Long id;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        // Assigning the id records no property change, so it never appears among the audit events.
        this.id = id;
    }
}
