/*
 * Persists one event-type grant within an analytics data-access record, plus the search filters
 * that narrow it, and converts it to and from EventAccessFilter. doToDTO copies the event type and
 * turns each child AnalyticsSearchFilterEntity into a SearchFilter. doFromDTO copies the event
 * type, then passes the DTO's filter array to setSearchFiltersFromDTO, which rebuilds the child
 * list in place.
 */
package com.fenvetra.ee.controller.entity.analytics;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EventAccessFilter;
import com.fenvetra.ee.controller.api.dto.SearchFilter;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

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
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "analytics_event_access_filter")
public class AnalyticsEventAccessFilterEntity
        extends AConfigEntity<EventAccessFilter>
{
    /**
     * Ids come from this entity's own row in the shared sequence table, one value per insert.
     */
    @Id
    @TableGenerator(name = "analytics_event_access_filter", table = "sequence", pkColumnName = "seq_name",
            valueColumnName = "seq_value", pkColumnValue = "analytics_event_access_filter", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_event_access_filter")
    private Long id;

    @Column(name = "event_type", nullable = false)
    private String eventType;


    /**
     * The child table carries the foreign key. With orphanRemoval, search filters removed from
     * this list are deleted from the database.
     */
    @OneToMany(fetch = FetchType.LAZY, cascade = {CascadeType.ALL}, orphanRemoval = true)
    @JoinColumn(name = "analytics_event_access_filter_id")
    private List<AnalyticsSearchFilterEntity> searchFilters;

    public AnalyticsEventAccessFilterEntity()
    {
    }

    @Override
    protected EventAccessFilter doToDTO()
    {
        EventAccessFilter dto = new EventAccessFilter();
        super.populate(dto);
        dto.setEventType(this.getEventType());

        // With no search filters, the DTO's array is left unset instead of being set to an empty
        // array.
        if ((this.getSearchFilters() != null) && (this.getSearchFilters().size() > 0)) {
            List<SearchFilter> searchFilterList = new ArrayList<SearchFilter>();
            for (AnalyticsSearchFilterEntity filterEntity : this.getSearchFilters()) {
                searchFilterList.add(filterEntity.doToDTO());
            }
            dto.setSearchFilters(searchFilterList.toArray(new SearchFilter[0]));
        }
        return dto;
    }

    @Override
    protected void doFromDTO(EventAccessFilter dto, EntityManager entityManager, Optional optional)
            throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, optional);
        this.eventType = dto.getEventType();
        // Replaces the filters on every call, so a DTO without filters clears all stored ones.
        this.setSearchFiltersFromDTO(entityManager, dto.getSearchFilters());
    }

    /**
     * Unlike the parent, this always replaces the filters. A null or empty array leaves none,
     * so existing search filters are deleted through orphanRemoval.
     */
    void setSearchFiltersFromDTO(EntityManager entityManager, SearchFilter[] filters)
            throws IllegalObjectStateException
    {
        // The complete replacement list is built before the field is touched. If a child
        // conversion throws, the stored filters stay as they were.
        List<AnalyticsSearchFilterEntity> searchFilterEntities = new ArrayList<AnalyticsSearchFilterEntity>();
        if ((filters != null) && (filters.length > 0)) {
            for (SearchFilter sf : filters) {
                AnalyticsSearchFilterEntity searchFilterEntity = new AnalyticsSearchFilterEntity();
                // Search filters never receive a batch-import context, whatever this entity was
                // given.
                searchFilterEntity.doFromDTO(sf, entityManager, Optional.absent());
                searchFilterEntities.add(searchFilterEntity);
            }
        }
        // The list is null only on an entity whose filters were never set or loaded, so the new
        // list is adopted directly.
        if (this.searchFilters == null) {
            this.setSearchFilters(searchFilterEntities);
        } else {
            // Clearing and refilling keeps the collection instance the persistence provider
            // tracks, so orphanRemoval can see the removals. For example, three stored filters and
            // a DTO holding one lead to three deletes and one insert.
            this.searchFilters.clear();
            this.searchFilters.addAll(searchFilterEntities);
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

    public List<AnalyticsSearchFilterEntity> getSearchFilters()
    {
        return this.searchFilters;
    }

    public void setSearchFilters(List<AnalyticsSearchFilterEntity> searchFilters)
    {
        this.searchFilters = searchFilters;
    }

    public String getEventType()
    {
        return this.eventType;
    }

    public void setEventType(String eventType)
    {
        this.eventType = eventType;
    }
}
