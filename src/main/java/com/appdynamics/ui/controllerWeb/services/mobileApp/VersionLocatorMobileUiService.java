/*
 * Exposes three JAX-RS endpoints under "mobileApp". A POST sets or clears an emulated maximum API
 * version. A GET lists the supported version names, cut off at that emulated maximum. A second GET
 * returns beacon URLs, the push server URL and an app key for the mobile agent. The emulated
 * maximum lives in a static field, so the POST affects later version listings from every instance
 * and request until it is changed again. The configuration endpoint starts from controller-wide
 * defaults and overrides them with the EUM configuration of the application named "AppDynamics
 * Controller" when that application and its settings exist.
 */
package com.appdynamics.ui.controllerWeb.services.mobileApp;

import com.appdynamics.mobileapp.dto.v1.PushServerAndAgentConfigurationV1;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("mobileApp")
@TSCodeGen(exclude = true)
public class VersionLocatorMobileUiService extends AUiService {
    private static Logger logger = Logger.getLogger(VersionLocatorMobileUiService.class.getName());
    /**
     * A null value means no cap, and getVersions returns every enum constant. Otherwise it holds
     * the highest version that getVersions reports.
     */
    private static MobileServiceVersion testMaxVersion = null;

    /**
     * Declaration order matters because getVersions walks values() in this order. A new version
     * must be appended after v7 to be listed last and to be cut off correctly by the cap.
     */
    enum MobileServiceVersion {
        v4, v5, v6, v7
    }

    @POST
    @Path("setMaxSupportedVersion/{maxVersion}")
    public void setMaxSupportedVersion(@PathParam("maxVersion") String maxVersion) throws ServerException {
        try {
            // Enum.valueOf needs the exact constant name. "v6" matches, but "V6" or "6" throw
            // IllegalArgumentException.
            testMaxVersion = MobileServiceVersion.valueOf(maxVersion);
            logger.info("Mobile App API version emulation set to " + testMaxVersion.name());
        } catch (Exception e) {
            // Any failed parse clears the cap. Posting a name that is not a constant is therefore
            // the way to turn emulation off and list all versions again.
            testMaxVersion = null;
            logger.info("Disabling Mobile App API version emulation");
        }
    }

    @GET
    @Path("version")
    @Produces({MediaType.APPLICATION_JSON})
    public String[] getVersions() throws ServerException {
        List<String> versionNames = new ArrayList<>();

        // Example: with the cap set to v5, the loop adds "v4", adds "v5", then breaks, returning
        // ["v4","v5"]. With no cap, all four names are returned.
        for (MobileServiceVersion version : MobileServiceVersion.values()) {
            String versionName = version.name();
            versionNames.add(versionName);

            // The break comes after the add, so the capped version itself is included in the
            // result.
            if (testMaxVersion != null && testMaxVersion.equals(version)) {
                break;
            }
        }

        return versionNames.toArray(new String[versionNames.size()]);
    }


    @GET
    @Path("mobileagentconfig")
    @Produces({MediaType.APPLICATION_JSON})
    public PushServerAndAgentConfigurationV1 getConfiguration() throws ServerException {

        // Defaults are filled in first. The lookups below only overwrite them, so any early exit
        // still returns usable URLs.
        PushServerAndAgentConfigurationV1 pushServerAndAgentConfiguration = new PushServerAndAgentConfigurationV1();

        // Default EUM Beacon URL and push server
        pushServerAndAgentConfiguration.setEumBeaconUrl(getUIServiceLocator()
            .getApplicationManager()
            .getEUMDefaultBeaconHostName());

        pushServerAndAgentConfiguration.setEumBeaconHttpsUrl(getUIServiceLocator()
            .getApplicationManager()
            .getEUMDefaultBeaconHostNameHttps());

        pushServerAndAgentConfiguration.setPushServerUrl(getUIServiceLocator()
            .getConfigurationManager().getPushNotificationServiceURI());

        // Mobile SDK app key
        pushServerAndAgentConfiguration
            .setEumAppKey(null);

        // A ServerException from any of the lookups below is swallowed. Values set before the
        // failure remain in the result.
        try {
            // EUM configuration 
            Application controllerApplication = getUIServiceLocator()
                .getApplicationManager()
                .getApplicationByName("AppDynamics Controller");

            // A missing application, missing configuration or missing EUM configuration each leave
            // the defaults as they are.
            if (controllerApplication != null) {
                ApplicationConfiguration applicationConfiguration = getUIServiceLocator()
                    .getApplicationManager()
                    .getApplicationConfiguration(controllerApplication.getId());

                if (applicationConfiguration != null) {
                    EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();

                    if (eumConfiguration != null) {
                        // A null or empty beacon URL in the EUM configuration does not replace the
                        // default. The HTTPS URL below follows the same rule.
                        if (eumConfiguration.getEumBeaconUrl() != null &&
                            eumConfiguration.getEumBeaconUrl().length() > 0) {
                            pushServerAndAgentConfiguration.setEumBeaconUrl(eumConfiguration.getEumBeaconUrl());
                        }

                        if (eumConfiguration.getEumBeaconHttpsUrl() != null &&
                            eumConfiguration.getEumBeaconHttpsUrl().length() > 0) {
                            pushServerAndAgentConfiguration.setEumBeaconHttpsUrl(eumConfiguration.getEumBeaconHttpsUrl());
                        }

                        // Unlike the URLs, the app key is copied without a null or empty check.
                        pushServerAndAgentConfiguration
                            .setEumAppKey(eumConfiguration.getEumCloudApplicationKey());
                    }
                }
            }
        } catch (ServerException e) {
            // Ignored: the defaults set above are returned
        }

        return pushServerAndAgentConfiguration;
    }
}
