package com.fenvetra.ee.controller.api.services.manage;

import com.fenvetra.ee.controller.api.dto.AnalyticsHierarchicalConfiguration;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

public interface IAnalyticsHierarchicalConfigManager
{
    AnalyticsHierarchicalConfiguration getAnalyticsHierarchicalConfiguration(HierarchicalConfigKey hierarchicalConfigKey, boolean checkAncestors) throws ServerException;

    AnalyticsHierarchicalConfiguration updateAnalyticsHierarchicalConfiguration(AnalyticsHierarchicalConfiguration config) throws ServerException;
}
