/*
 * Base for configuration entities that belong to one application component, held as a lazily
 * loaded foreign key that updates never change. When the entity is built from a DTO, the component
 * is either taken from an entity passed in for batch inserts or looked up by the DTO's component
 * id, and populate copies that id back onto a DTO. The setter rejects null. For an entity that
 * already has an id, it also rejects any component other than the one stored, which it loads
 * through the thread-local EntityManager. The remaining helpers compare component assignment and
 * account ownership.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

@SuppressWarnings("JpaObjectClassSignatureInspection")
@MappedSuperclass
public abstract class AAppComponentConfigEntity<T extends AAppComponentConfigObject> extends AConfigEntity<T>
{
    /**
     * updatable=false keeps updates from changing the column, matching the setter's rule that a
     * persisted entity keeps its component.
     */
    @ManyToOne(fetch = FetchType.LAZY)
    @JoinColumn(name = "application_component_id", nullable = false, updatable = false)
    private ApplicationComponentEntity applicationComponent;

    private static final long serialVersionUID = -890098919575740293L;

    public AAppComponentConfigEntity()
    {
    }

    /**
     * The superclass fields are filled first, then the component.
     */
    @Override
    protected void doFromDTO(T obj, EntityManager em, Optional AppOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        super.doFromDTO(obj, em, AppOrComponentEntityForBatchInsert);
        setApplicationComponentEntity(obj.getApplicationComponentId(), em, AppOrComponentEntityForBatchInsert);

    }

    /**
     * A present batch entity is cast to ApplicationComponentEntity and assigned directly, without
     * the checks in setApplicationComponent. Otherwise the component is looked up with em.find. An
     * unknown id gives null there, and the setter rejects null with IllegalArgumentException.
     */
    private void setApplicationComponentEntity(long cid, EntityManager em, Optional AppOrComponentEntityForBatchInsert)
    {
        if(AppOrComponentEntityForBatchInsert.isPresent())
        {
            this.applicationComponent = (ApplicationComponentEntity) AppOrComponentEntityForBatchInsert.get();
        }
        else
        {
            //we cannot allow this entity to become assigned to another component since the configuration will then refer to objects on the main app/component
            setApplicationComponent(em.find(ApplicationComponentEntity.class, cid));
        }
    }

    protected void populate(T dtoObj)
    {
        super.populate(dtoObj);

        //copy various persistence generated ids
        ApplicationComponentEntity component = getApplicationComponent();
        if(component != null)
        {
            dtoObj.setApplicationComponentId(component.getId());
        }
    }

    public ApplicationComponentEntity getApplicationComponent()
    {
        return this.applicationComponent;
    }

    public void setApplicationComponent(ApplicationComponentEntity component)
    {
        //we cannot allow this entity to become dissociated from the component
        if(component == null)
        {
            throw new IllegalArgumentException("applicationComponent is not specified");
        }

        this.applicationComponent = component;

        // Only a persisted entity, one with a non-null id, is compared with its stored row. A
        // missing row, or one with a different component, throws.
        if(getId() != null)
        {
            @SuppressWarnings("unchecked")
            AAppComponentConfigEntity<T> oldThis = ThreadLocalEntityManager.getEntityManager().find((Class<AAppComponentConfigEntity<T>>) this.getClass(), this.getId());

            if(!this.isAssignedToSameComponent(oldThis))
            {
                throw new IllegalArgumentException("Cannot update the component to a different component");
            }
        }
    }

    /**
     * Returns false for null. Otherwise it compares with equalsAssumeSameEntityClass, and this
     * entity's own component must be non-null or a NullPointerException follows.
     */
    public final boolean isAssignedToSameComponent(AAppComponentConfigEntity<?> otherEntity)
    {
        if(otherEntity == null)
        {
            return false;
        }

        return isAssignedToComponent(otherEntity.getApplicationComponent());
    }

    public final boolean isAssignedToComponent(ApplicationComponentEntity otherComponent)
    {
        if(otherComponent == null)
        {
            return false;
        }

        return getApplicationComponent().equalsAssumeSameEntityClass(otherComponent);
    }

    public boolean isAssignedToAccount(AccountEntity account)
    {
        return getApplicationComponent().isAssignedToAccount(account);
    }

    /**
     * Unlike isAssignedToSameComponent, this compares the components with equals.
     */
    protected final boolean isAssignedToApplicationComponent(AAppComponentConfigEntity<?> otherEntity)
    {
        if(otherEntity == null)
        {
            return false;
        }

        return getApplicationComponent().equals(otherEntity.getApplicationComponent());
    }

    /**
     * Returns false for a null entity instead of throwing.
     */
    public static <E extends AAppComponentConfigObject> boolean isEntityAssignedToAccount(AAppComponentConfigEntity<E> entity, AccountEntity account)
    {
        return entity != null && entity.isAssignedToAccount(account);
    }
}
