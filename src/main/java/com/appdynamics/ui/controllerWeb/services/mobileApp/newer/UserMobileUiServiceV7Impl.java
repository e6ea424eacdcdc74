/*
 * Builds the current user's details for the mobile app's V7 API by extending the V5 result.
 * getUserDetails gets the V5 details from the V5 helper and wraps them in a V7 object. It then
 * adds ad hoc features when anomaly detection is enabled, sets the entity search status, and
 * attaches tracking metadata when UI usage is enabled. Tracking metadata combines customer and
 * host fields from the user service's init data with traits read from the current user.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp.newer;

import com.appdynamics.mobileapp.api.newerapi.UserMobileUiServiceV7;
import com.appdynamics.mobileapp.dto.v5.MobileAppUserDetailsV5;
import com.appdynamics.mobileapp.dto.v7.MobileAppUserDetailsV7;
import com.appdynamics.mobileapp.dto.v7.tracking.TrackingMetadataV7;
import com.appdynamics.mobileapp.dto.v7.tracking.UserTraitsV7;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.common.api.user.InitData;
import com.appdynamics.ui.common.api.user.UserUiService;
import com.appdynamics.ui.controllerWeb.dto.mobileApp.UiToMobileAppDtoBridge;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.services.entitysearch.EntitySearchUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.mobileApp.v5.UserMobileUiServiceV5Impl;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;

/**
 * A mobile user API impl. returning the current user's details.
 */
@TSCodeGen(exclude = true)
public class UserMobileUiServiceV7Impl extends AUiService implements UserMobileUiServiceV7 {

    /**
     * Each instance creates its own entity search service, and its status is converted into the
     * mobile DTO on every getUserDetails call.
     */
    private EntitySearchUiServiceImpl entitySearchUiService = new EntitySearchUiServiceImpl();

    /**
     * The V5 details are built first and passed to the V7 constructor, so the V7 result carries
     * the V5 fields plus those set below.
     */
    @Override
    public MobileAppUserDetailsV7 getUserDetails() throws ServerException {
        final UserUiService userUiService = getUIServiceLocator().getUserUiService();
        final IConfigurationManager configurationManager = getUIServiceLocator().getConfigurationManager();
        final MobileAppUserDetailsV5 mobileAppUserDetailsV5 = UserMobileUiServiceV5Impl.getUserDetailsUtil(userUiService, configurationManager);
        MobileAppUserDetailsV7 mobileAppUserDetailsV7 = new MobileAppUserDetailsV7(mobileAppUserDetailsV5);
        // The three feature names are added together, and only when anomaly detection is enabled;
        // otherwise none of them is added.
        if (configurationManager.isAnomalyDetectionEnabled()) {
            mobileAppUserDetailsV7.addAdhocFeature("MobileRCA");
            mobileAppUserDetailsV7.addAdhocFeature("MobileRCA_ImpactedEntitiesAPI");
            mobileAppUserDetailsV7.addAdhocFeature("MobileRCA_BT_TimeSeriesAPI");
        }
        mobileAppUserDetailsV7.setEntitySearchStatus(UiToMobileAppDtoBridge.convert(entitySearchUiService.getEntitySearchStatus()));
        // With UI usage disabled, tracking is left as the V7 constructor set it, and neither init
        // data nor user traits are fetched.
        if (configurationManager.getUiUsageEnabled()) {
            mobileAppUserDetailsV7.setTrackingEnabled(true);
            TrackingMetadataV7 trackingMetadata = getTrackingMetadataFromUserUiService(userUiService);
            mobileAppUserDetailsV7.setTrackingMetadata(trackingMetadata);
        }
        mobileAppUserDetailsV7.setMetricQueryServiceEnabledWithGranularity(configurationManager.isMetricQueryServiceEnabledWithGranularity());
        return mobileAppUserDetailsV7;
    }

    /**
     * The username comes from the service directly, while the email and display name are read from
     * two separate calls to getCurrentUserObject.
     */
    private UserTraitsV7 getUserTraitsFromUserUiService(UserUiService userUiService) throws ServerException {
        String userName = userUiService.getCurrentUsername();
        String email = userUiService.getCurrentUserObject().getEmail();
        String name = userUiService.getCurrentUserObject().getDisplayName();
        return UserTraitsV7.builder().userName(userName).email(email).name(name).build();
    }

    /**
     * The init data's customer id becomes the billing account, its customer name the billing
     * account name, and its unique user UUID the user, alongside the host name and user traits.
     */
    private TrackingMetadataV7 getTrackingMetadataFromUserUiService(UserUiService userUiService) throws ServerException {
        InitData initData = userUiService.getInitData();
        String billingAccount = initData.customerId;
        String billingAccountName = initData.customerName;
        String hostName = initData.hostName;
        String user = initData.uniqueUserUuid;
        UserTraitsV7 userTraits =  getUserTraitsFromUserUiService(userUiService);
        return TrackingMetadataV7.builder().billingAccount(billingAccount).billingAccountName(billingAccountName).hostName(hostName).user(user).userTraits(userTraits).build();
    }
}
