package com.appdynamics.platform.apm.paging.metadata;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/*
 * Metadata for each page. This supports 2 maintained indexes. (1) From page fields to domain columns and (BT metric type).
 * (2)From BT metric types to BT metric fields. Each field should be defined to have mapping from backend domain
 * column or BT metric type.
 */
public abstract class PageMetadata<E extends Enum,T>
{
    //Base field mapping to the backend domain column.This basically defines what the field from the page means
    //from the backend.
    protected final Map<E,DomainColumn> fieldToDomainColumn = new HashMap<E,DomainColumn>();

    //Base metric type mapping to fields. This defines the fields from a page to fetch a particular metric type.
    //A metric type could be mapped to multiple metric field.
    protected final Map<T,Set<E>> backendTypeVsFieldsMapping = new HashMap<T,Set<E>>();

    /**
     * Add mapping of a field to a domain column.
     *
     * @param field : page field
     * @param domainColumn : backend domain column
     */
    protected void registerFieldToBackendDomain(E field, DomainColumn domainColumn)
    {
        // A second registration for the same field replaces the earlier column.
        fieldToDomainColumn.put(field, domainColumn);
    }

    /**
     * Adds mapping from a BT metric type to one or more page fields.
     * @param backendType: BT metric type
     * @param fields: page fields
     */
    protected void addFieldsToBackendType(T backendType, E...fields)
    {
        // The set is created on first use, so repeated calls for one type merge. Repeated fields
        // collapse, and empty varargs still leave an empty set.
        Set<E> fieldSet = backendTypeVsFieldsMapping.get(backendType);
        if(fieldSet == null)
        {
            fieldSet = new HashSet<E>();
            backendTypeVsFieldsMapping.put(backendType,fieldSet);
        }
        for(E field : fields)
        {
            fieldSet.add(field);
        }
    }

    /**
     * Add mapping from a single field to one or more BT metric types. The method works similar to the
     * addFieldsToBackendType(), the input is passed in reverse order only.
     *
     * @param field :page field
     * @param types :mapped BT metric type
     */
    protected void addBackendTypesToField(E field, T...types)
    {
        // This fills only the field-to-types index. backendTypeVsFieldsMapping is not updated, so
        // getMappedFields never sees these entries.
        Set<T> backendTypeSet = fieldVsBackendTypesMapping.get(field);
        if(backendTypeSet == null)
        {
            backendTypeSet = new HashSet<T>();
            fieldVsBackendTypesMapping.put(field,backendTypeSet);
        }
        for(T backendType : types)
        {
            backendTypeSet.add(backendType);
        }
    }

    /**
     * Runs from the base constructor before subclass field initializers, so implementations may
     * only touch the base maps.
     */
    protected abstract void initializeMetadata();

    public boolean shouldFetchResultColumns(List<E> resultColumns, E fetchingField)
    {
        return shouldFetchResultColumns(resultColumns,new HashSet<E>(Arrays.asList(fetchingField)));
    }

    /**
     * True when at least one fetching field appears in resultColumns. A null or empty result list,
     * or a null set, gives false.
     */
    public boolean shouldFetchResultColumns(List<E> resultColumns, Set<E> fetchingFields)
    {
        if(resultColumns==null || resultColumns.isEmpty())
        {
            return false;
        }

        if(fetchingFields == null)
        {
            return false;
        }

        for(E fetchingField:fetchingFields)
        {
            if(resultColumns.contains(fetchingField))
            {
                return true;
            }
        }
        return false;
    }

    //Maintain reverse mapping of a metric type.
    protected final Map<E, Set<T>> fieldVsBackendTypesMapping = new HashMap<E,Set<T>>();

    /**
     * Field initializers run before this body, including fieldVsBackendTypesMapping declared below
     * the methods, so every base map exists when initializeMetadata is called.
     */
    protected PageMetadata()
    {
        initializeMetadata();
    }



    /**
     * Search for mapped domain column for the give page field.
     * @param field :page field
     * @return :DomainColumn for the input field
     */
    public DomainColumn getMappedDomainColumn(E field)
    {
        return fieldToDomainColumn.get(field);
    }

    /**
     * Search for mapped page fields to a given BT metric type.
     *
     * @param backendType: BT metric type
     * @return: corresponding set of page fields.
     */
    public Set<E> getMappedFields(T backendType)
    {
        // Returns the stored set itself, or null for an unregistered type; changes made through it
        // alter the mapping.
        return backendTypeVsFieldsMapping.get(backendType);
    }

    /**
     *
     * @param field :page field
     * @return :Corresponding BT metric type.
     */
    public Set<T> getMappedBackendTypes(E field)
    {
        // Only entries added through addBackendTypesToField appear here; null when the field has
        // none.
        return fieldVsBackendTypesMapping.get(field);
    }
}
