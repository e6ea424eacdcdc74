/*
 * Read-only entity for a role with a description and a display name, converted to the Role DTO.
 * Hibernate's @Immutable marks the entity as not updatable, and doFromDTO always throws
 * IllegalObjectStateException, so the DTO path cannot change a role. doToDTO calls populate on the
 * new DTO first, then copies the two strings.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.Role;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.Serializable;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;
import org.hibernate.annotations.Immutable;

@Immutable
@Entity
@Table(name = "role")
public class RoleEntity extends AConfigEntity<Role> implements Serializable {

    private static final long serialVersionUID = 1L;

    @TableGenerator(name = "role", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "role", initialValue = 0, allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "role")
    private Long id;

    private String description;

    @Column(name = "display_name")
    private String displayName;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        // isBlank rejects null, empty and whitespace-only text, so " " throws
        // IllegalArgumentException.
        if (StringUtils.isBlank(description)) {
            throw new IllegalArgumentException("description is not specified");
        }
        this.description = description;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        // Same rule as setDescription: null, empty or whitespace-only names throw.
        if (StringUtils.isBlank(displayName)) {
            throw new IllegalArgumentException("display name is not specified");
        }
        this.displayName = displayName;
    }

    @Override
    protected Role doToDTO() {
        Role dto = new Role();
        // populate runs before the role's own fields are copied, so the two values set below are
        // the last written.
        populate(dto);

        dto.setDisplayName(displayName);
        dto.setDescription(description);
        return dto;
    }

    @Override
    protected void doFromDTO(Role dto, EntityManager em, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Throws for every call, whatever the DTO holds.
        throw new IllegalObjectStateException("role state is immutable");
    }

}
