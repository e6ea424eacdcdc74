/*
 * Stores a policy's database server match criteria: the criteria type and an optional server type,
 * both kept as enum-name strings, plus a set of database server ids in a separate mapping table.
 * Reads turn the strings back into enums with Guava's Enums.getIfPresent, so unknown names become
 * absent rather than errors. doFromDTO and populate mirror each other. Ids travel as a long array
 * in the DTO and as a Long collection in the entity, with null standing for an empty collection on
 * the way out.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Enums;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.DBServerAffectedEntityMatchCriteriaType;
import com.fenvetra.ee.controller.api.dto.dbmon.DBServerType;
import com.fenvetra.ee.controller.api.dto.policies.DBServerAffectedEntityMatchCriteria;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.DiscriminatorValue;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.JoinColumn;
import javax.persistence.PrimaryKeyJoinColumn;
import javax.persistence.Table;

import org.apache.commons.lang.ArrayUtils;

@Entity
@DiscriminatorValue("db_server_affected_match_criteria")
@Table(name = "db_server_affected_match_criteria")
@PrimaryKeyJoinColumn(name = "id")
public class DBServerAffectedEntityMatchCriteriaEntity extends
        APolicyAffectedMatchCriteriaEntity<DBServerAffectedEntityMatchCriteria> {

    private static final long serialVersionUID = 1L;

    /**
     * Holds the enum constant's name. The column is not null.
     */
    @Column(name = "match_criteria_type", nullable = false)
    private String type;

    @Column(name = "db_server_type")
    private String dbServerType;
    
    
    /**
     * Ids of the db servers used for matching the affected entity.
     */
    @ElementCollection
    @CollectionTable(name = "db_server_affected_match_criteria_db_server_mapping", joinColumns = @JoinColumn(name = "db_server_affected_match_criteria_id"))
    @Column(name = "db_server_id")
    private Collection<Long> dbServerIds;

    public Optional<DBServerAffectedEntityMatchCriteriaType> getType() {
        // Returns absent when the stored string names no DBServerAffectedEntityMatchCriteriaType
        // constant.
        return Enums.getIfPresent(DBServerAffectedEntityMatchCriteriaType.class, type);
    }

    public void setType(String type) {
        this.firePropertyChange("type", this.type, type);
        this.type = type;
    }

    public Optional<DBServerType> getDbServerType() {
        // A null is mapped to absent before the lookup, because Enums.getIfPresent needs a
        // non-null name.
        if (dbServerType == null) {
            return Optional.absent();
        }
        return Enums.getIfPresent(DBServerType.class, dbServerType);
    }

    public void setDbServerType(String dbServerType) {
        this.firePropertyChange("dbServerType", this.dbServerType, dbServerType);
        this.dbServerType = dbServerType;
    }
    
    private void setDbServerIdPrimitives(long[] dbServerIdArr) {
        // Duplicates collapse in the HashSet, and a null array gives an empty set. For example,
        // {3, 3, 7} becomes {3, 7}.
        Set<Long> newDbServerIds = new HashSet<Long>();
        if (dbServerIdArr != null) {
            for(long dbServerId: dbServerIdArr) {
                newDbServerIds.add(dbServerId);
            }
        }
        this.firePropertyChange("dbServerIds", this.dbServerIds, newDbServerIds);
        this.dbServerIds = newDbServerIds;
    }

    private long[] getDbServerIdPrimitives() {
        // Null and empty collections both come out as null, so an empty set is sent back as a null
        // array, not as a zero-length one.
        if (dbServerIds == null || dbServerIds.isEmpty()) {
            return null;
        }
        return ArrayUtils.toPrimitive(dbServerIds.toArray(new Long[dbServerIds.size()]));
    }
    
    public Collection<Long> getDbServerIds() {
        return dbServerIds;
    }

    public void setDbServerIds(Collection<Long> dbServerIds) {
        this.firePropertyChange("dbServerIds", this.dbServerIds, dbServerIds);
        this.dbServerIds = dbServerIds;
    }

    @Override
    protected void populate(final DBServerAffectedEntityMatchCriteria dto) {
        super.populate(dto);
        dto.setId(getId());
        // A type name with no matching constant sets a null type on the DTO.
        dto.setType(Enums.getIfPresent(DBServerAffectedEntityMatchCriteriaType.class, type).orNull());
        dto.setComponentIds(AEntity.getIds(getComponents()));
        dto.setDbServerIds(getDbServerIdPrimitives());
        // Empty strings are treated like null here, since getIfPresent would otherwise be asked
        // for a constant named "".
        if (dbServerType == null || dbServerType.isEmpty()) {
            dto.setDbServerType(null);
        } else {
            dto.setDbServerType(Enums.getIfPresent(DBServerType.class, dbServerType).orNull());
        }
    }

    @Override
    protected void doFromDTO(final DBServerAffectedEntityMatchCriteria dto, final EntityManager entityManager,
            final Optional appOrComponentEntity) throws IllegalObjectStateException {

        super.doFromDTO(dto, entityManager, appOrComponentEntity);
        // The DTO's type is stored through toString(), so the DTO must carry a type.
        setType(dto.getType().toString());
        setComponents(entityManager, dto.getComponentIds());
        setDbServerIdPrimitives(dto.getDbServerIds());
        // A missing server type clears the stored value through the same audited setter.
        if (dto.getDbServerType() != null) {
            setDbServerType(dto.getDbServerType().toString());
        } else {
            setDbServerType(null);
        }
    }

}
