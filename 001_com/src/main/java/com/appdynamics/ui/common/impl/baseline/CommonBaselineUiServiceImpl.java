package com.appdynamics.ui.common.impl.baseline;

import com.appdynamics.ui.common.api.baseline.CommonBaselineUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

/**
 * The metric baselines of an application.
 */
public class CommonBaselineUiServiceImpl extends AUiService implements CommonBaselineUiService {

    @Override
    public MetricBaseline[] getAllMetricBaselines(Long applicationId) throws ServerException {
        return getUIServiceLocator().getMetricBaselineManager().getAllMetricBaselines(applicationId);
    }
}
