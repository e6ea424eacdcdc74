/*
 * Reads and writes per-application browser monitoring configuration through a controller REST
 * service, extending AControllerRestServiceClient. Each getter builds a relative path from an
 * operation name plus the application id and calls the inherited readGetUrl, passing a freshly
 * built empty value of the type it returns. Each setter posts its data object with readPostUrl to
 * the path of the same name. The class holds no fields of its own, so the calls need no set order.
 */
package com.appdynamics.restuiserviceclient.eum;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.ui.api.eum.web.configuration.PagesIFramesConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.AJAXConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.BrowserSettingsConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.ErrorDetectionConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.InstrumentationConfigData;
import com.appdynamics.ui.controllerWeb.dto.eum.web.configuration.VirtualPagesConfigData;

import javax.ws.rs.core.Response;

/**
 * No constructor is declared, so the implicit no-arg one calls super() without controller info.
 */
public class BrowserRUMConfigUiServiceClient extends AControllerRestServiceClient {

    /**
     * Overrides the base class to name this client's service; the paths built below hold only the
     * operation name and, for most calls, the application id, never this name.
     */
    @Override
    public String getServiceUrl() {
        return "browserRUMConfig";
    }

    /**
     * The reply is parsed as a decimal int, so an empty or non-numeric reply makes
     * Integer.parseInt throw NumberFormatException rather than return a value.
     */
    public int getWebSessionTimeoutInMins(final long applicationId) {
        // The applicationId is appended to the path, e.g. 42 gives
        // "getWebSessionTimeoutInMins/42".
        return Integer.parseInt(readGetUrl("getWebSessionTimeoutInMins/" + applicationId, ""));
    }

    /**
     * A zero-length String array is passed, matching the String[] result type.
     */
    public String[] getApmAppsTargetingEumWebApp(final long applicationId) {
        return readGetUrl("getApmAppsTargetingEumWebApp/" + applicationId, new String[0]);
    }

    /**
     * The second argument is a new empty PagesIFramesConfigData of the same type as the result;
     * the later config getters follow this pattern with their own data types.
     */
    public PagesIFramesConfigData getPagesAndFramesConfig(final long applicationId) {
        return readGetUrl("getPagesAndFramesConfig/" + applicationId, new PagesIFramesConfigData());
    }

    public void setPagesAndFramesConfig(final long applicationId, final PagesIFramesConfigData pagesIFramesConfigData) {
        // The reply is discarded. Each set method here posts to the path matching its get
        // counterpart.
        readPostUrl("setPagesAndFramesConfig/" + applicationId, pagesIFramesConfigData,"");
    }

    public VirtualPagesConfigData getVirtualPagesConfig(final long applicationId) {
        return readGetUrl("getVirtualPagesConfig/" + applicationId, new VirtualPagesConfigData());
    }

    public void setVirtualPagesConfig(final long applicationId, final VirtualPagesConfigData virtualPagesConfigData) {
        readPostUrl("setVirtualPagesConfig/" + applicationId, virtualPagesConfigData,"");
    }

    public AJAXConfigData getAJAXConfig(final long applicationId) {
        return readGetUrl("getAJAXConfig/" + applicationId, new AJAXConfigData());
    }

    public void setAJAXConfig(final long applicationId, final AJAXConfigData ajaxConfigData) {
        // The AJAX data object is sent as the post body, with an empty string as the third
        // argument, as in the other setters.
        readPostUrl("setAJAXConfig/" + applicationId, ajaxConfigData,"");
    }

    public ErrorDetectionConfigData getErrorDetectionConfig(final long applicationId) {
        return readGetUrl("getErrorDetectionConfig/" + applicationId, new ErrorDetectionConfigData());
    }

    public void setErrorDetectionConfig(final long applicationId, final ErrorDetectionConfigData errorDetectionConfigData) {
        readPostUrl("setErrorDetectionConfig/" + applicationId, errorDetectionConfigData, "");
    }

    public BrowserSettingsConfigData getSettingsConfig(final long applicationId) {
        return readGetUrl("getSettingsConfig/" + applicationId, new BrowserSettingsConfigData());
    }

    public void setSettingsConfig(final long applicationId, final BrowserSettingsConfigData settingsConfigDTO) {
        readPostUrl("setSettingsConfig/" + applicationId, settingsConfigDTO, "");
    }

    /**
     * Same pattern as the other getters, paired with the setter below, which is the only one that
     * passes the reply back.
     */
    public InstrumentationConfigData getInstrumentationConfig(final long applicationId) {
        return readGetUrl("getInstrumentationConfig/" + applicationId, new InstrumentationConfigData());
    }

    public String setInstrumentationConfig(final long applicationId, final InstrumentationConfigData instrumentationConfigData) {
        // Unlike the other setters, this one returns the reply string to the caller.
        return readPostUrl("setInstrumentationConfig/" + applicationId, instrumentationConfigData, "");
    }

    public double[] getPercentiles(final long applicationId) {
        // Passes an empty double array where other calls pass an object or string.
        return readGetUrl("getPercentiles/" + applicationId, new double[0]);
    }

    /**
     * This path has no application id, so the download is the same for every application.
     */
    public Response downloadJSAgentZip() {
        // Passes Response.class rather than an instance, so the caller gets the Response object
        // itself.
        return readGetUrl("downloadJSAgentZip", Response.class);
    }
}
