package com.fenvetra.ee.metrics.boot;

import java.util.ArrayList;

/**
 * The levels of a metric path, in order.
 */
public class CategoryPath extends ArrayList<CategoryLink>
{
    private static final long serialVersionUID = 1L;

    /**
     * @return the last level, or null for an empty path
     */
    public CategoryLink getLast()
    {
        return isEmpty() ? null : get(size() - 1);
    }
}
