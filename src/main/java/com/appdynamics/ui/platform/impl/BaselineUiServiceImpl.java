/*
 * Lists, creates, updates, deletes and marks as default the metric baselines of an application by
 * passing each call to the metric baseline manager. The manager is looked up from the UI service
 * locator on every call. Both list methods return the manager's array, since the boxed-id one
 * forwards to the primitive one. The default baseline is found by scanning that full list here,
 * while marking a baseline as default is left to the manager.
 */
package com.appdynamics.ui.platform.impl;

import com.appdynamics.ui.api.platform.BaselineUiService;
import com.appdynamics.ui.common.api.baseline.CommonBaselineUiService;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.MetricBaseline;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IMetricBaselineManager;

/**
 * Lists and edits the metric baselines of an application through the baseline manager; it serves
 * the common baseline service of the same path too.
 */
public class BaselineUiServiceImpl extends AUiService implements BaselineUiService, CommonBaselineUiService {

    @Override
    public MetricBaseline[] getAllBaselines(long applicationId) throws ServerException {
        return getMetricBaselineManager().getAllMetricBaselines(applicationId);
    }

    @Override
    public MetricBaseline[] getAllMetricBaselines(Long applicationId) throws ServerException {
        // The boxed id is unboxed when it is passed on, so this method needs a non-null id.
        return getAllBaselines(applicationId);
    }

    /**
     * The baseline of the application marked as default, or null when none is marked.
     */
    @Override
    public MetricBaseline getDefaultBaseline(long applicationId) throws ServerException {
        // The whole list is fetched and searched here. Null entries are skipped and the first
        // marked baseline in array order wins, so if two were marked only the earlier one is
        // returned.
        MetricBaseline[] baselines = getMetricBaselineManager().getAllMetricBaselines(applicationId);
        if (baselines != null) {
            for (MetricBaseline baseline : baselines) {
                if (baseline != null && baseline.isDefaultBaseline()) {
                    return baseline;
                }
            }
        }
        return null;
    }

    @Override
    public MetricBaseline createBaseline(MetricBaseline baseline) throws ServerException {
        return getMetricBaselineManager().createMetricBaseline(baseline);
    }

    @Override
    public MetricBaseline updateBaseline(MetricBaseline baseline) throws ServerException {
        return getMetricBaselineManager().updateMetricBaseline(baseline);
    }

    @Override
    public void deleteBaseline(long baselineId) throws ServerException {
        getMetricBaselineManager().deleteMetricBaseline(baselineId);
    }

    @Override
    public MetricBaseline markMetricBaselineAsDefault(long baselineId) throws ServerException {
        return getMetricBaselineManager().markMetricBaselineAsDefault(baselineId);
    }

    /**
     * No reference to the manager is kept in a field; each call asks the locator again.
     */
    private IMetricBaselineManager getMetricBaselineManager() {
        return getUIServiceLocator().getMetricBaselineManager();
    }
}
