/*
 * Generic abstract base for stats that form a tree, where each node holds an entity definition and
 * an array of children of the same stats type. Subclasses turn a collection of children into that
 * array through collectionToArray.
 */
package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Collection;

public abstract class AHeirarchialStats<T extends AHeirarchialStats> implements Serializable
{
    private static final long serialVersionUID = 1L;

    private EntityDefinition entityDefinition;
    private T[] children;

    public EntityDefinition getEntityDefinition()
    {
        return entityDefinition;
    }

    public void setEntityDefinition(EntityDefinition entityDefinition)
    {
        this.entityDefinition = entityDefinition;
    }

    public T[] getChildren()
    {
        return children;
    }

    public void setChildren(T[] children)
    {
        this.children = children;
    }

    public abstract void setChildren(Collection<T> children);

    /**
     * A null collection gives null.
     */
    protected static <S> S[] collectionToArray(Collection<S> items, Class<S> type)
    {
        if (items == null)
        {
            return null;
        }
        // Array.newInstance builds an array of the real element class rather than Object[], so the
        // cast holds at runtime and toArray fills this array when the sizes match.
        @SuppressWarnings("unchecked")
        S[] array = (S[]) Array.newInstance(type, items.size());
        return items.toArray(array);
    }
}
