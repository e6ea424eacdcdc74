package com.fenvetra.ee.controller.api.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public abstract class APersistentObject implements Serializable
{
    private static final long serialVersionUID = 1L;

    private long id;
    private int version;

    public long getId()
    {
        return id;
    }

    public void setId(long id)
    {
        this.id = id;
    }

    public int getVersion()
    {
        return version;
    }

    public void setVersion(int version)
    {
        this.version = version;
    }

    /**
     * Subclasses that support copying override this. The base form always throws.
     */
    public APersistentObject copy()
    {
        return PersistentObjectHelper.copyPersistentObject();
    }

    /**
     * Ids in array order. A null array gives an empty array.
     */
    public static long[] getIds(APersistentObject[] objects)
    {
        if (objects == null)
        {
            return new long[0];
        }
        long[] ids = new long[objects.length];
        for (int i = 0; i < objects.length; i++)
        {
            ids[i] = objects[i].getId();
        }
        return ids;
    }

    public static long[] getIds(Collection<? extends APersistentObject> objects)
    {
        if (objects == null)
        {
            return new long[0];
        }
        return getIds(objects.toArray(new APersistentObject[objects.size()]));
    }

    public static List<Long> getIdList(APersistentObject[] objects)
    {
        List<Long> ids = new ArrayList<Long>();
        if (objects != null)
        {
            for (APersistentObject object : objects)
            {
                ids.add(object.getId());
            }
        }
        return ids;
    }

    public static List<Long> getIdList(Collection<? extends APersistentObject> objects)
    {
        List<Long> ids = new ArrayList<Long>();
        if (objects != null)
        {
            for (APersistentObject object : objects)
            {
                ids.add(object.getId());
            }
        }
        return ids;
    }

    /**
     * The distinct ids of the given objects. A null collection gives an empty set.
     */
    public static Set<Long> getIdSet(Collection<? extends APersistentObject> objects)
    {
        return new HashSet<Long>(getIdList(objects));
    }

    /**
     * Combines the hash codes of the given values; null values count as 0.
     */
    public static int calculateHashCode(Object... values)
    {
        return Arrays.deepHashCode(values);
    }
}
