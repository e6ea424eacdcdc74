/*
 * Implements the V4 mobile custom dashboard API by turning dashboard DTOs into summary DTOs. The
 * full dashboard list comes from the custom dashboard service with type flag false and is copied
 * field by field. Tier and node dashboards come from the template service, with a boolean choosing
 * tier or node, and are converted with the summary's copy constructor. Each method builds a new
 * array per call. An empty source list yields an empty array.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.CustomDashboardMobileUiServiceV4;
import com.appdynamics.mobileapp.dto.v1.CustomDashboardSummaryV1;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.CustomDashboardV2;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;

@TSCodeGen(exclude = true)
public class CustomDashboardMobileUiServiceV4Impl  extends AUiService
        implements CustomDashboardMobileUiServiceV4 {

    /**
     * Copies nine fields one by one, including the security token and the creation and
     * modification metadata. Fields not listed here are not carried over.
     */
    private CustomDashboardSummaryV1[] getCustomDashboardSummariesV1() throws ServerException {

        // The false argument is passed unchanged to getAllDashboardsByType. This method adds no
        // filtering of its own.
        CustomDashboardV2[] dashboardList =
                getUIServiceLocator().getCustomDashboardUiService().getAllDashboardsByType(false);
        List<CustomDashboardSummaryV1> customDashboardSummaries = new ArrayList<CustomDashboardSummaryV1>();
        for (CustomDashboardV2 dshBoard : dashboardList) {
            CustomDashboardSummaryV1 customDashboardSummary = new CustomDashboardSummaryV1();
            customDashboardSummary.setName(dshBoard.getName());
            customDashboardSummary.setId(dshBoard.getId());
            customDashboardSummary.setBuiltIn(dshBoard.isBuiltIn());
            customDashboardSummary.setCreatedOn(dshBoard.getCreatedOn());
            customDashboardSummary.setCreatedBy(dshBoard.getCreatedBy());
            customDashboardSummary.setDescription(dshBoard.getDescription());
            customDashboardSummary.setModifiedBy(dshBoard.getModifiedBy());
            customDashboardSummary.setModifiedOn(dshBoard.getModifiedOn());
            customDashboardSummary.setSecurityToken(dshBoard.getSecurityToken());
            customDashboardSummaries.add(customDashboardSummary);
        }
        return customDashboardSummaries
                .toArray(new CustomDashboardSummaryV1[customDashboardSummaries.size()]);
    }

    @Override
    public CustomDashboardSummaryV1[] getTierCustomDashboardSummariesV4(long tierId) throws ServerException {
        return getDashBoardSummaries(tierId, true);
    }

    /**
     * The same id is passed on with isTier false, so node dashboards are looked up from the
     * template service by this id.
     */
    @Override
    public CustomDashboardSummaryV1[] getNodeCustomDashboardSummariesV4(long tierId) throws ServerException {
        return getDashBoardSummaries(tierId, false);
    }

    /**
     * The id and flag go straight to getAllDashboardTemplatesByTier. Results keep the order that
     * service returns.
     */
    private CustomDashboardSummaryV1[] getDashBoardSummaries(long id, boolean isTier) throws ServerException {

        CustomDashboardV2[] dashboardList =
            getUIServiceLocator().getDashboardTemplateUiService().getAllDashboardTemplatesByTier(
                id, isTier);
        List<CustomDashboardSummaryV1> customDashboardSummaries = new ArrayList<CustomDashboardSummaryV1>();
        for (CustomDashboardV2 dshBoard : dashboardList) {
            // The copy constructor does the conversion here, unlike the field-by-field copy in
            // getCustomDashboardSummariesV1.
            CustomDashboardSummaryV1 customDashboardSummary = new CustomDashboardSummaryV1(dshBoard);
            customDashboardSummaries.add(customDashboardSummary);
        }
        return customDashboardSummaries
            .toArray(new CustomDashboardSummaryV1[customDashboardSummaries.size()]);
    }


    @Override
    public CustomDashboardSummaryV1[] getCustomDashboardSummariesV4()
            throws ServerException {
        return getCustomDashboardSummariesV1();
    }
}
