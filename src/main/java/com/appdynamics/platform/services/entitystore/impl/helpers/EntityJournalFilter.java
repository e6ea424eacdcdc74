/*
 * Keeps only the entity journal items whose loaded entity, or whose referenced type when no entity
 * is loaded, implements Journalable. Reference types are resolved through the injected
 * EntityHelper.
 */
package com.appdynamics.platform.services.entitystore.impl.helpers;

import com.appdynamics.platform.services.entitystore.helpers.EntityHelper;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityJournalItem;
import com.appdynamics.platform.services.entitystore.model.entitylifecycle.journal.EntityRelationshipJournalItem;
import com.appdynamics.platform.services.entitystore.model.features.Journalable;
import com.google.inject.Inject;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * This entity is used to filter entities that can be used for journaling only.
 */
@Singleton
public class EntityJournalFilter
{
    private EntityHelper entityHelper;

    @Inject
    public EntityJournalFilter(final EntityHelper entityHelper)
    {
        this.entityHelper = entityHelper;
    }

    public List<EntityJournalItem> entityJournalTypeFilter(final List<EntityJournalItem> entityJournalItems)
    {
        // A new list is built, so the caller's list is left unchanged and the kept items stay in
        // input order; an empty input gives an empty list.
        List<EntityJournalItem> filteredItems = new ArrayList<>();

        for (EntityJournalItem item : entityJournalItems)
        {
           if (isJournable(item)) filteredItems.add(item);
        }
        return filteredItems;
    }

    public List<EntityRelationshipJournalItem> entityJournalRelationshipTypeFilter(List<EntityRelationshipJournalItem> entityRelationshipJournalItems) {
        return Collections.emptyList();
    }

    /**
     * A loaded entity decides the result directly: an item whose entity is present but not
     * Journalable is rejected even if it also has a reference, and an item with neither entity nor
     * reference is rejected.
     */
    private boolean isJournable(EntityJournalItem item)
    {
        if (item.getEntity() != null && item.getEntity() instanceof Journalable)
        {
            return true;
        }
        else if (item.getEntity() == null && item.getEntityReference() != null)
        {
            // Without a loaded entity, the reference's typeId is mapped to a class so the check
            // works on the type instead of an instance.
            Class<?> entityClass = entityHelper.extractClass(item.getEntityReference().getTypeId());
            // isAssignableFrom is true for Journalable itself and for any class implementing or
            // extending it.
            if (Journalable.class.isAssignableFrom(entityClass))
            {
                return true;
            }
        }
        return false;
    }
}
