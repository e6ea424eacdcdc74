/*
 * Persists one search filter, made of a field name and a list of accepted values, and converts it
 * to and from SearchFilter. The values live in a separate collection table keyed by this filter's
 * id. They are fetched eagerly together with the filter, so doToDTO can copy them directly.
 */
package com.fenvetra.ee.controller.entity.analytics;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.SearchFilter;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.entity.AConfigEntity;

import java.util.Arrays;
import java.util.List;

import javax.persistence.CollectionTable;
import javax.persistence.Column;
import javax.persistence.ElementCollection;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "analytics_search_filter")
public class AnalyticsSearchFilterEntity
        extends AConfigEntity<SearchFilter>
{
    @Id
    @TableGenerator(name = "analytics_search_filter", table = "sequence", pkColumnName = "seq_name",
            valueColumnName = "seq_value", pkColumnValue = "analytics_search_filter", allocationSize = 1)
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "analytics_search_filter")
    private Long id;

    /**
     * Nullable column, so a filter may be stored without a field name.
     */
    @Column(name = "field_name")
    private String fieldName;

    /**
     * The values are plain strings with no identity of their own and are stored as rows of
     * analytics_search_filter_values.
     */
    @ElementCollection(fetch = FetchType.EAGER)
    @CollectionTable(name = "analytics_search_filter_values", joinColumns = @JoinColumn(name = "analytics_search_filter_id"))
    @Column(name = "field_value")
    private List<String> values;

    public AnalyticsSearchFilterEntity()
    {
    }

    @Override
    protected SearchFilter doToDTO()
    {
        SearchFilter dto = new SearchFilter();
        super.populate(dto);
        dto.setFieldName(this.getFieldName());
        // Null values leave the DTO's array unset, while an empty list gives an empty array.
        if (this.values != null) {
            dto.setValues(this.values.toArray(new String[0]));
        }
        return dto;
    }

    @Override
    protected void doFromDTO(SearchFilter dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        super.doFromDTO(dto, entityManager, AppOrComponentEntityForBatchInsert);
        this.fieldName = dto.getFieldName();
        // Arrays.asList wraps the DTO's array without copying it, so the list is fixed-size.
        // Adding or removing through getValues throws, and later writes to that array show
        // through. A null value array keeps the current values.
        if (dto.getValues() != null) {
            this.values = Arrays.asList(dto.getValues());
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

    public String getFieldName()
    {
        return this.fieldName;
    }

    public void setFieldName(String fieldName)
    {
        this.fieldName = fieldName;
    }

    public List<String> getValues()
    {
        return this.values;
    }

    public void setValues(List<String> values)
    {
        this.values = values;
    }
}
