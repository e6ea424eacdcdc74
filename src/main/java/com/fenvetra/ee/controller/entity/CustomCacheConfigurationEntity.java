/*
 * Maps a custom cache configuration to the custom_cache_configuration table and converts it to and
 * from the CustomCacheConfiguration DTO. doFromDTO runs the private setters in turn; each one
 * reports a property change and builds fresh child entities from the incoming DTOs rather than
 * editing the existing children. When id is already set, setCacheObject and setElementCountMethod
 * load the stored row through the EntityManager and reject a DTO whose child ids differ from the
 * stored ones. doToDTO reads the same fields back and expects cacheObject to be present.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.memory.CustomCacheConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.Collection;
import java.util.LinkedList;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.ArrayUtils;

@Entity
@javax.persistence.Table(name = "custom_cache_configuration")
@MappedEntityType(EntityType.CUSTOM_CACHE_CONFIGURATION)
public class CustomCacheConfigurationEntity extends AAppComponentConfigEntity<CustomCacheConfiguration>
{

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    /**
     * Ids come from the row keyed "custom_cache_configuration" in the shared "sequence" table;
     * with allocationSize 1, each new entity takes the next single value from that row.
     */
    @TableGenerator(name = "custom_cache_configuration",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "custom_cache_configuration",
            allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "custom_cache_configuration")
    private Long                         id;


    /**
     * Required link to the object that is cached; cascade ALL means persisting or removing this
     * configuration does the same to that POJO configuration.
     */
    @OneToOne(cascade = CascadeType.ALL,
            optional = false,
            fetch = FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "cache_object_id",
            nullable = false,
            updatable = true)
    private POJOObjectConfigurationEntity cacheObject;

    /**
     * Each of the two method collections has its own join table; orphanRemoval deletes a method
     * definition once it leaves the collection, as happens when the setter clears it.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @javax.persistence.JoinTable(name = "custom_cache_configuration_get_from_cache_method_mapping", joinColumns = @javax.persistence.JoinColumn(name = "custom_cache_configuration_id"), inverseJoinColumns = @javax.persistence.JoinColumn(name = "method_definition_id"))
    private Collection<MethodDefinitionEntity> getFromCacheMethods = new LinkedList<MethodDefinitionEntity>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @javax.persistence.JoinTable(name = "custom_cache_configuration_set_to_cache_method_mapping", joinColumns = @javax.persistence.JoinColumn(name = "custom_cache_configuration_id"), inverseJoinColumns = @javax.persistence.JoinColumn(name = "method_definition_id"))
    private Collection<MethodDefinitionEntity> setToCacheMethods = new LinkedList<MethodDefinitionEntity>();

    @Column(name = "use_get_method_response_for_hit_miss_calculation",
            nullable = false)
    private boolean                useGetMethodResponseForHitMissCalculation;

    /**
     * Optional, unlike cacheObject: a null column means no element count method is configured.
     */
    @OneToOne(cascade = CascadeType.ALL,
            fetch = FetchType.LAZY)
    @javax.persistence.JoinColumn(name = "element_count_method_id",
            nullable = true)
    private MethodDefinitionEntity elementCountMethod;

    @Column(nullable = false)
    private boolean enabled;

    @Override
    protected void doFromDTO(CustomCacheConfiguration dto,
                             EntityManager em,
                             @SuppressWarnings("rawtypes") Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        // The superclass state is filled first; any exception thrown by a later setter stops the
        // remaining steps and leaves the fields already set in place.
        super.doFromDTO(dto, em, AppOrComponentEntityForBatchInsert);
        this.setCacheObject(dto.getCacheObject(), em);
        this.setGetFromCacheMethods(dto.getGetFromCacheMethods(), em);
        this.setElementCountMethod(dto.getElementCountMethod(), em);
        this.setSetToCacheMethods(dto.getSetToCacheMethods(), em);
        this.setUseGetMethodResponseForHitMissCalculation(dto.isUseGetMethodResponseForHitMissCalculation());
    	this.setEnabled(dto.isEnabled());
    }

    private void setEnabled(boolean enabled)
    {
        firePropertyChange("enabled", this.enabled, enabled);
        this.enabled = enabled;
    }

    @Override
    protected CustomCacheConfiguration doToDTO()
    {
        CustomCacheConfiguration out = new CustomCacheConfiguration();
        super.populate(out);

        // Unguarded because cacheObject is required: setCacheObject refuses a null DTO and the
        // join column is non-nullable.
        out.setCacheObject(cacheObject.toDTO());
        // With no element count method, the DTO's element count method is left unset.
        if (elementCountMethod != null)
        {
            out.setElementCountMethod(elementCountMethod.toDTO());
        }
        out.setGetFromCacheMethods(AEntity.<MethodDefinitionEntity, POJOMethodDefinition> toDTOs(getFromCacheMethods,
                POJOMethodDefinition.class));
        out.setSetToCacheMethods(AEntity.<MethodDefinitionEntity, POJOMethodDefinition> toDTOs(setToCacheMethods,
                POJOMethodDefinition.class));
        out.setUseGetMethodResponseForHitMissCalculation(useGetMethodResponseForHitMissCalculation);
        out.setEnabled(enabled);
        return out;
    }

    /**
     * A null DTO is rejected. For an entity that already has an id, the stored cache object id
     * must equal dto.getId() through Long.equals, so stored 7 and incoming 8 (or null) throws. A
     * new child entity is then built even when the ids match.
     */
    private void setCacheObject(POJOObjectConfiguration dto,
                                EntityManager em) throws IllegalObjectStateException
    {
        if (dto == null)
        {
            throw new IllegalObjectStateException("pojo class is not specified");
        }

        if (id != null)
        {
            CustomCacheConfigurationEntity entity = em.find(CustomCacheConfigurationEntity.class, id);
            if (!entity.cacheObject.getId().equals(dto.getId()))
            {
                throw new IllegalObjectStateException("Cache object id cannot change");
            }
        }

        POJOObjectConfigurationEntity cacheObject = new POJOObjectConfigurationEntity();
        cacheObject.fromDTO(dto, em);
        // The event's old value is null and its new value is the child's own recorded changes, not
        // a before/after pair.
        firePropertyChange("cacheObject", null, cacheObject.getPropertyChanges());
        this.cacheObject = cacheObject;

    }

    /**
     * Clearing comes first, so a null or empty array leaves no get-from-cache methods. A null
     * element throws IllegalArgumentException, and the entities added before it stay in the list.
     * Each element adds one new entity and fires one event.
     */
    private void setGetFromCacheMethods(POJOMethodDefinition[] dtos,
                                        EntityManager em) throws IllegalObjectStateException
    {
        getFromCacheMethods.clear();

        if (ArrayUtils.isEmpty(dtos))
        {
            return;
        }

        for (POJOMethodDefinition m : dtos)
        {

            if (m == null)
            {
                throw new IllegalArgumentException("One of the get from methods is not specified");
            }
            MethodDefinitionEntity entity = new MethodDefinitionEntity();
            entity.fromDTO(m, em);
            firePropertyChange("getFromCacheMethods", null, entity.getPropertyChanges());
            getFromCacheMethods.add(entity);
        }

    }

    /**
     * Works the same way as setGetFromCacheMethods, applied to the set-to-cache collection.
     */
    private void setSetToCacheMethods(POJOMethodDefinition[] dtos,
                                      EntityManager em) throws IllegalObjectStateException
    {
        setToCacheMethods.clear();

        if (ArrayUtils.isEmpty(dtos))
        {
            return;
        }

        for (POJOMethodDefinition m : dtos)
        {

            if (m == null)
            {
                throw new IllegalArgumentException("One of the set to  methods is not specified");
            }
            MethodDefinitionEntity entity = new MethodDefinitionEntity();
            entity.fromDTO(m, em);
            firePropertyChange("setToCacheMethods", null, entity.getPropertyChanges());
            setToCacheMethods.add(entity);
        }

    }

    private void setUseGetMethodResponseForHitMissCalculation(boolean useGetMethodResponseForHitMissCalculation)
    {
        firePropertyChange("useGetMethodResponseForHitMissCalculation",
                this.useGetMethodResponseForHitMissCalculation,
                useGetMethodResponseForHitMissCalculation);
        this.useGetMethodResponseForHitMissCalculation = useGetMethodResponseForHitMissCalculation;
    }

    /**
     * A null DTO removes the element count method, and this is allowed for stored entities as
     * well. Example: stored method id 3 with incoming id 5 throws; stored null with incoming id 5
     * passes and the new method is attached.
     */
    private void setElementCountMethod(POJOMethodDefinition dto,
                                       EntityManager em) throws IllegalObjectStateException
    {
        if (dto == null)
        {
            elementCountMethod = null;
            return;
        }

        if (id != null)
        {
            CustomCacheConfigurationEntity infoPoint = em.find(CustomCacheConfigurationEntity.class, id);
            // a stored configuration without an element count method may get one added
            if (infoPoint.elementCountMethod != null && !infoPoint.elementCountMethod.getId().equals(dto.getId()))
            {
                throw new IllegalObjectStateException("element method definition id cannot change");
            }
        }

        // Like the other child setters, this always creates a new MethodDefinitionEntity from the
        // DTO instead of updating the stored one.
        MethodDefinitionEntity entity = new MethodDefinitionEntity();
        entity.fromDTO(dto, em);
        firePropertyChange("elementCountMethod", null, entity.getPropertyChanges());
        elementCountMethod = entity;

    }

}
