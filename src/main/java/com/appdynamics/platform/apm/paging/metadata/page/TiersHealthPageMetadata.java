/*
 * Declares the tier health page metadata as a Guice singleton whose initializeMetadata only maps
 * the tier name field to the general domain NAME column and attaches no backend path strings.
 */
package com.appdynamics.platform.apm.paging.metadata.page;

import com.appdynamics.platform.apm.paging.metadata.PageMetadata;
import com.appdynamics.platform.apm.paging.metadata.column.GeneralDomainColumn;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.dto.pages.tiers.TierHealthStatsFields;

@Singleton
public class TiersHealthPageMetadata extends PageMetadata<TierHealthStatsFields, String> {

    @Override
    protected void initializeMetadata() {

        registerFieldToBackendDomain(TierHealthStatsFields.TIER_NAME, GeneralDomainColumn.NAME);
    }
}
