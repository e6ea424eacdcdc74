package com.fenvetra.ee.controller.beans.manage;

import com.fenvetra.ee.controller.api.dto.APersistentObject;

/**
 * Looks up an application when isApp is set. Otherwise it handles a numeric component id or a
 * delimited unresolved backend identifier.
 */
public interface MetricPathComponentService
{
    /**
     * Converts either an Application Component ID or an unresolved backend to DTO.  If resolved is true, then the dto for the
     * resolved application component will be returned.
     */
    APersistentObject getDtoForMetricPathComponent(String identifier, boolean resolved, boolean isApp);
}
