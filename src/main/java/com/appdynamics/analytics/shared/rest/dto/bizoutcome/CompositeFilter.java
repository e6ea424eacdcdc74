/*
 * Groups several Filter conditions into one unit. There is no setter, so the list stays null
 * unless deserialization fills it.
 */
package com.appdynamics.analytics.shared.rest.dto.bizoutcome;

import java.io.Serializable;
import java.util.List;

public class CompositeFilter implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<Filter> filters;

    public List<Filter> getFilters() {
        return filters;
    }
}
