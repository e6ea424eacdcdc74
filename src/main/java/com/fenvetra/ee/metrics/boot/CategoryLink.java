/*
 * Represents one level of a metric path as an immutable category plus an optional instance name.
 * Equality and hashing cover both parts, so links can be map keys or be compared level by level.
 */
package com.fenvetra.ee.metrics.boot;

/**
 * One level of a metric path: a category, optionally with the name of an instance of it
 * (written "category:instance").
 */
public class CategoryLink
{
    private final String category;
    private final String instanceName;

    public CategoryLink(String category)
    {
        this(category, null);
    }

    public CategoryLink(String category, String instanceName)
    {
        this.category = category;
        this.instanceName = instanceName;
    }

    public String getCategory()
    {
        return category;
    }

    public String getInstanceName()
    {
        return instanceName;
    }

    public String getStringRepresentation()
    {
        // Category Disks with instance C gives Disks:C; with no instance it gives just Disks.
        return instanceName == null ? category : category + ":" + instanceName;
    }

    @Override
    public boolean equals(Object obj)
    {
        if (!(obj instanceof CategoryLink))
        {
            return false;
        }
        CategoryLink other = (CategoryLink) obj;
        // Null-safe comparison: two links are equal only when each field is equal in both or null
        // in both.
        return (category == null ? other.category == null : category.equals(other.category))
                && (instanceName == null ? other.instanceName == null : instanceName.equals(other.instanceName));
    }

    @Override
    public int hashCode()
    {
        // Matches equals: 31 times the category hash plus the instance hash, with 0 for a null
        // field, so a link with both fields null hashes to 0.
        return 31 * (category == null ? 0 : category.hashCode()) + (instanceName == null ? 0 : instanceName.hashCode());
    }

    @Override
    public String toString()
    {
        return getStringRepresentation();
    }
}
