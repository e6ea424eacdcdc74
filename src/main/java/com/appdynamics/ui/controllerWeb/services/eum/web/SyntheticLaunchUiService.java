/*
 * Serves the REST endpoints under synthetic/launch for on-demand synthetic measurements. The
 * view-data endpoint pairs the application with synthetic license usage. The options endpoint
 * builds browser and location pick lists from the application's synthetic configurations and
 * returns a snapshot query seeded with the application id. The generateLoad endpoint turns a
 * filled-in snapshot query into a measurement spec, fills in display names from the same
 * configurations, and returns a measurement id. The checkStatus endpoint takes that application id
 * and measurement id and reports the run's status along with any persisted snapshot id.
 */
package com.appdynamics.ui.controllerWeb.services.eum.web;

import com.appdynamics.eumcloud.event.dto.EUMCloudSynthMeasurementId;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthBrowser;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthConfiguration;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthLocation;
import com.appdynamics.eumcloud.synthetic.EUMCloudSynthMeasurementSpec;
import com.appdynamics.eumcloud.synthetic.EUMSyntheticEventStatus;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticOptionsData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticOptionsQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticSnapshotQuery;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticUsage;
import com.appdynamics.ui.controllerWeb.dto.eum.web.EUMSyntheticViewData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.waterfallChart.EUMUISyntheticRequestStatus;
import com.appdynamics.ui.controllerWeb.dto.filter.ChildSelectListParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectListParameter;
import com.appdynamics.ui.controllerWeb.dto.filter.SelectOption;
import com.appdynamics.ui.controllerWeb.dto.filter.TaggedSelectOption;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.appdynamics.ui.controllerWeb.util.EUMSyntheticUtil;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.beans.eumcloud.IEUMCloudManagerInternal;

import java.util.HashMap;

import javax.jws.WebService;
import javax.ws.rs.Consumes;
import javax.ws.rs.GET;
import javax.ws.rs.POST;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("synthetic/launch")
@WebService
@UiCodeGen
public class SyntheticLaunchUiService extends AUiService {
    @POST
    @Path("getSyntheticViewData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMSyntheticViewData getSyntheticViewData(EUMSyntheticOptionsQuery syntheticOptionsQuery) throws ServerException {
        // Only the application record and license usage are gathered here; synthetic
        // configurations are not read.
        EUMSyntheticViewData syntheticViewData = new EUMSyntheticViewData();
        Application application = getUIServiceLocator().getApplicationManager().getApplicationById(syntheticOptionsQuery.getApplicationId());
        syntheticViewData.setApplication(application);
        EUMSyntheticUsage syntheticUsage = EUMSyntheticUtil.getSyntheticLicenseInfo(getUIServiceLocator());
        syntheticViewData.setSyntheticUsage(syntheticUsage);
        return syntheticViewData;
    }

    @POST
    @Path("getSyntheticData")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMSyntheticData getSyntheticData(EUMSyntheticOptionsQuery syntheticOptionsQuery) throws ServerException {
        EUMSyntheticData syntheticData = new EUMSyntheticData();
        IEUMCloudManagerInternal manager = getUIServiceLocator().getEUMCloudManager();
        // The configurations are fetched once and passed to both pick-list builders, so the
        // browser and location lists come from the same data.
        EUMCloudSynthConfiguration[] allConfigurations = manager.getSynthConfigurations(syntheticOptionsQuery.getApplicationId());
        SelectListParameter locations = getLocations(allConfigurations);
        ChildSelectListParameter browsers = getBrowsers(allConfigurations);
        EUMSyntheticOptionsData syntheticOptionsData = new EUMSyntheticOptionsData();
        syntheticOptionsData.setBrowser(browsers);
        syntheticOptionsData.setLocation(locations);
        syntheticData.setOptions(syntheticOptionsData);
        // Only the application id is set; url, script, browser, location and timeout stay unset
        // until the caller fills them in before posting to generateLoad.
        EUMSyntheticSnapshotQuery snapshotQuery = new EUMSyntheticSnapshotQuery();
        snapshotQuery.setApplicationId(syntheticOptionsQuery.getApplicationId());
        syntheticData.setSnapshotQuery(snapshotQuery);
        return syntheticData;
    }

    /**
     * Works in two passes over the configurations and returns a browser list whose options are
     * tagged with their allowed location codes, linked to the "location" list. For example,
     * configurations (b1,l1), (b1,l2) and (b2,l1) give b1 the tag "l1|l2" and b2 the tag "l1".
     */
    private ChildSelectListParameter getBrowsers(EUMCloudSynthConfiguration[] allConfigurations) {
        HashMap<String, String> locationsByBrowser = new HashMap<>();
        for (EUMCloudSynthConfiguration config : allConfigurations) {
            // A configuration without both a browser and a location adds nothing to the tags; a
            // repeated browser/location pair appends its location code again.
            if (config.getBrowser() != null && config.getLocation() != null) {
                String browserCode = config.getBrowser().getCode();
                if (locationsByBrowser.get(browserCode) != null) {
                    locationsByBrowser.put(browserCode, locationsByBrowser.get(browserCode) + "|" + config.getLocation().getCode());
                } else {
                    locationsByBrowser.put(browserCode, config.getLocation().getCode());
                }
            }
        }

        HashMap<String, SelectOption> options = new HashMap<>();
        for (EUMCloudSynthConfiguration config : allConfigurations) {
            // This pass needs only a browser, so a browser that never appears with a location gets
            // a null tag.
            if (config.getBrowser() != null) {
                String browserCode = config.getBrowser().getCode();
                // This code is left out of the browser list, though its locations were still
                // gathered in the first pass.
                if (!"Chrome.DeviceEmulation".equals(browserCode)) {
                    // For each browser code, the first configuration seen supplies the display
                    // name.
                    if (options.get(browserCode) == null) {
                        options.put(browserCode, new TaggedSelectOption(config.getBrowser().getName(), browserCode, locationsByBrowser.get(browserCode)));
                    }
                }
            }
        }
        // Options are sorted by name, and the first becomes the default selection; with no
        // browsers, an empty SelectOption is selected instead.
        TaggedSelectOption[] selectOptions = (TaggedSelectOption[]) SelectOption.sortSelectOptionArrayByName(options.values().toArray(new TaggedSelectOption[options.size()]));
        SelectOption selected = selectOptions.length > 0 ?
                selectOptions[0] : new SelectOption();
        return new ChildSelectListParameter("browser", selected, "location", selectOptions);
    }

    /**
     * Builds one option per distinct location code, using the first configuration's name for each
     * code, sorted by name with the first preselected.
     */
    private SelectListParameter getLocations(EUMCloudSynthConfiguration[] allConfigurations){
        HashMap<String, SelectOption> options = new HashMap<>();
        for (EUMCloudSynthConfiguration config : allConfigurations) {
            if (config.getLocation() != null) {
                if (options.get(config.getLocation().getCode()) == null) {
                    options.put(config.getLocation().getCode(), new SelectOption(config.getLocation().getName(), config.getLocation().getCode()));
                }
            }
        }
        SelectOption[] selectOptions =  SelectOption.sortSelectOptionArrayByName(options.values().toArray(new SelectOption[options.size()]));
        SelectOption selected = selectOptions.length > 0 ?
                selectOptions[0] : new SelectOption();
        return new SelectListParameter("location", selected, selectOptions);
    }

    @POST
    @Path("generateLoad")
    @Produces(MediaType.APPLICATION_JSON)
    @Consumes(MediaType.APPLICATION_JSON)
    public EUMCloudSynthMeasurementId generateSyntheticLoad(EUMSyntheticSnapshotQuery snapshotQuery) throws ServerException {
        // The configurations are read again only to find display names for the browser and
        // location codes in the query.
        EUMCloudSynthConfiguration[] allConfigurations = getUIServiceLocator().getEUMCloudManager().getSynthConfigurations(snapshotQuery.getApplicationId());
        // The spec's browser and location hold only codes at first; their names and location
        // details are filled in by the loop below.
        EUMCloudSynthMeasurementSpec spec = new EUMCloudSynthMeasurementSpec();
        spec.withUrl(snapshotQuery.getUrl());
        spec.withScript(snapshotQuery.getScript());
        EUMCloudSynthBrowser browser = new EUMCloudSynthBrowser();
        browser.withCode(snapshotQuery.getBrowser());
        spec.withBrowser(browser);
        EUMCloudSynthLocation location = new EUMCloudSynthLocation();
        location.withCode(snapshotQuery.getLocation());
        spec.withLocation(location);
        spec.withTimeout(snapshotQuery.getTimeoutSeconds());
        // Matches are made by code, and a later configuration with the same code overwrites
        // earlier values. A code with no match leaves its names unset. The query's browser and
        // location are dereferenced whenever a configuration has that part, so both codes must be
        // set.
        for (int i = 0; i < allConfigurations.length ; i++) {
           if (allConfigurations[i].getBrowser() != null) {
               if (snapshotQuery.getBrowser().equals(allConfigurations[i].getBrowser().getCode()))
               {
                   browser.withName(allConfigurations[i].getBrowser().getName());
               }
           }
            if (allConfigurations[i].getLocation() != null) {
                if (snapshotQuery.getLocation().equals(allConfigurations[i].getLocation().getCode()))
                {
                    location.withName(allConfigurations[i].getLocation().getName());
                    location.withCity(allConfigurations[i].getLocation().getCity());
                    location.withCountry(allConfigurations[i].getLocation().getCountry());
                    location.withState(allConfigurations[i].getLocation().getState());
                }
            }
        }
        // The returned id is what checkStatus expects as its measurementId path segment.
        return getUIServiceLocator().getEUMCloudManager().requestSyntheticMeasurement(snapshotQuery.getApplicationId(), spec);
    }

    @GET
    @Path("checkStatus/{applicationId}/{measurementId}")
    public EUMUISyntheticRequestStatus checkStatusOf(@PathParam("applicationId") long applicationId,
            @PathParam("measurementId") String measurementId) throws ServerException {
        EUMSyntheticEventStatus status = getUIServiceLocator().getEUMCloudManager()
                .getOnDemandSyntheticEventStatus(applicationId, new EUMCloudSynthMeasurementId().withId(measurementId));
        // -1 means the run has no persisted event yet; otherwise it is the id of the stored
        // snapshot.
        long snapshotId = status.persisted() ? status.getPersistedEventId() : -1;
        return new EUMUISyntheticRequestStatus(status, snapshotId);
    }
}
