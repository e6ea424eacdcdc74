/*
 * Persists which analytics event types one account role may read, and converts that record to and
 * from the AnalyticsDataAccess DTO. Two flags grant all internal or all custom event types at
 * once. Finer grants are kept as a child list of AnalyticsEventAccessFilterEntity rows, and each
 * of those owns its own search filters, so conversion recurses three levels deep in both
 * directions. doToDTO needs a non-null account role. doFromDTO looks up the role by id through the
 * supplied EntityManager and builds a new child entity for each filter in the DTO.
 */
package com.fenvetra.ee.controller.entity.analytics;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AnalyticsDataAccess;
import com.fenvetra.ee.controller.api.dto.EventAccessFilter;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AScopedConfigEntity;
import com.fenvetra.ee.controller.entity.AccountRoleEntity;

import java.util.ArrayList;
import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "analytics_data_access")
public class AnalyticsDataAccessEntity
        extends AScopedConfigEntity<AnalyticsDataAccess>
{
    /**
     * Ids come from the row keyed analytics_data_access in the shared sequence table. With
     * allocationSize 1, each insert reads and bumps that row and no block of ids is reserved
     * ahead.
     */
    @Id
    @TableGenerator(name = "analytics_data_access", table = "sequence", pkColumnName = "seq_name",
            valueColumnName = "seq_value", pkColumnValue = "analytics_data_access", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_data_access")
    private Long id;

    /**
     * Loaded lazily, so the role is only fetched when it is dereferenced, as doToDTO does to read
     * its id.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "account_role_id")
    private AccountRoleEntity accountRole;

    /**
     * Both flags default to false, so a new entity grants nothing in bulk until one of them is
     * set.
     */
    @Column(name = "access_to_internal_events", nullable = false)
    private boolean accessToAllInternalEventTypes = false;

    @Column(name = "access_to_custom_events", nullable = false)
    private boolean accessToAllCustomEventTypes = false;

    /**
     * The foreign key sits on the child table. Cascade ALL with orphanRemoval means filters added
     * to this list are inserted with the parent, and filters dropped from it are deleted.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "analytics_data_access_id")
    private List<AnalyticsEventAccessFilterEntity> eventAccessFilterEntities;

    /**
     * JPA requires a no-argument constructor to build instances when loading rows.
     */
    public AnalyticsDataAccessEntity()
    {
    }

    @Override
    public AnalyticsDataAccess doToDTO()
    {
        AnalyticsDataAccess dto = new AnalyticsDataAccess();
        // The base class fields are copied first, then the fields specific to this class.
        super.populate(dto);
        dto.setAccessToAllCustomEventTypes(this.isAccessToAllCustomEventTypes());
        dto.setAccessToAllInternalEventTypes(this.isAccessToAllInternalEventTypes());
        // Dereferences the role unconditionally, so a record without a role cannot be converted.
        dto.setAccountRoleId(this.getAccountRole().getId());

        // A null or empty filter list leaves the DTO's filter array unset rather than setting it
        // to an empty array.
        if ((this.getEventAccessFilterEntities() != null) && (this.getEventAccessFilterEntities().size() > 0)) {
            List<EventAccessFilter> eventAccessFilters = new ArrayList<EventAccessFilter>();
            for (AnalyticsEventAccessFilterEntity eventAccessFilterEntity : this.getEventAccessFilterEntities()) {
                eventAccessFilters.add(eventAccessFilterEntity.doToDTO());
            }
            // Passing a zero-length array makes toArray allocate an array of exactly the list's
            // size.
            dto.setEventAccessFilters(eventAccessFilters.toArray(new EventAccessFilter[0]));
        }
        return dto;
    }

    @Override
    protected void doFromDTO(AnalyticsDataAccess dto, EntityManager entityManager, Optional entityForBatchImport)
            throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, entityForBatchImport);
        // EntityManager.find returns null when no role has this id, and that result is what gets
        // stored.
        this.accountRole = entityManager.find(AccountRoleEntity.class, dto.getAccountRoleId());
        this.accessToAllCustomEventTypes = dto.isAccessToAllCustomEventTypes();
        this.accessToAllInternalEventTypes = dto.isAccessToAllInternalEventTypes();

        // A null filter array keeps the current children. Any non-null array, even an empty one,
        // replaces them. For example, two stored filters and a DTO holding one filter leave one
        // newly built child.
        if (dto.getEventAccessFilters() != null) {
            List<AnalyticsEventAccessFilterEntity> filterEntities = new ArrayList<AnalyticsEventAccessFilterEntity>();
            for (EventAccessFilter eventAccessFilterDTO : dto.getEventAccessFilters()) {
                AnalyticsEventAccessFilterEntity entity = new AnalyticsEventAccessFilterEntity();
                // The batch-import context received by this method is passed on unchanged to each
                // child filter.
                entity.doFromDTO(eventAccessFilterDTO, entityManager, entityForBatchImport);
                filterEntities.add(entity);
            }
            this.eventAccessFilterEntities = filterEntities;
        }
    }

    @Override
    public Long getId()
    {
        return this.id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    public AccountRoleEntity getAccountRole()
    {
        return this.accountRole;
    }

    public void setAccountRole(AccountRoleEntity accountRole)
    {
        this.accountRole = accountRole;
    }

    public List<AnalyticsEventAccessFilterEntity> getEventAccessFilterEntities()
    {
        return this.eventAccessFilterEntities;
    }

    public void setEventAccessFilterEntities(List<AnalyticsEventAccessFilterEntity> eventAccessFilterEntities)
    {
        this.eventAccessFilterEntities = eventAccessFilterEntities;
    }

    public boolean isAccessToAllCustomEventTypes()
    {
        return this.accessToAllCustomEventTypes;
    }

    public void setAccessToAllCustomEventTypes(boolean accessToAllCustomEventTypes)
    {
        this.accessToAllCustomEventTypes = accessToAllCustomEventTypes;
    }

    public boolean isAccessToAllInternalEventTypes()
    {
        return this.accessToAllInternalEventTypes;
    }

    public void setAccessToAllInternalEventTypes(boolean accessToAllInternalEventTypes)
    {
        this.accessToAllInternalEventTypes = accessToAllInternalEventTypes;
    }
}
