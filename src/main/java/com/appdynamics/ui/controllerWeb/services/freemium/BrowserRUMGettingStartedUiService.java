/*
 * Serves the browser RUM getting-started flow: an HTML page for an iframe that configures and
 * loads the JavaScript agent and then calls back into the parent window, plus endpoints for the
 * agent script URL, the beacon URL and whether the test page has been seen. getIframeHtml builds
 * the page from getAdrumContent, which loads the application's EUM configuration through
 * getEumConfiguration, and from getAdrumUrl. The page is named "getting_started_" plus the guid,
 * and isPageDiscovered looks up diagnostic data under the same name. The index argument only
 * decides whether errors and the generation message are logged: they are logged when it is 1.
 */
package com.appdynamics.ui.controllerWeb.services.freemium;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.appdynamics.ui.common.api.exception.UiServiceException;
import com.appdynamics.ui.controllerWeb.services.AUiService;
import com.google.common.escape.Escaper;
import com.google.common.html.HtmlEscapers;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.dto.Application;
import com.fenvetra.ee.controller.api.dto.ApplicationConfiguration;
import com.fenvetra.ee.controller.api.dto.ApplicationDiagnosticData;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.api.services.model.IApplicationManager;
import com.fenvetra.ee.controller.beans.ControllerFlags;
import com.fenvetra.ee.controller.beans.model.AdrumJsLoader;
import com.fenvetra.ee.controller.beans.model.JSAgentConfiguration;
import com.fenvetra.ee.util.io.JSAgentDownloader;
import com.fenvetra.ee.util.string.StringOperations;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.PathParam;
import javax.ws.rs.Produces;
import javax.ws.rs.core.Response;

/**
 * UI service for the Browser RUM getting-started flow.
 */
@UiCodeGen
@Path("browserRUMGettingStarted")
public class BrowserRUMGettingStartedUiService extends AUiService {
    private static final Logger logger = Logger.getLogger(BrowserRUMGettingStartedUiService.class.getName());
    /**
     * Scheme prefixes joined with host names by getAdrumUrl and getBeaconUrl.
     */
    private final String HTTP = "http://";
    private final String HTTPS = "https://";

    @Path("getIframeHtml/{applicationId}/{guid}/{isHttps}")
    @GET
    @Produces("text/html")
    @TSCodeGen(exclude = true)
    public Response getIframeHtml(@PathParam("applicationId") long applicationId, @PathParam("guid") String guid, @PathParam("isHttps") boolean isHttps) throws Exception {
        // Index 1 is the value that turns on logging in getAdrumContent and getEumConfiguration.
        return getIframeHtml(applicationId, guid, 1, isHttps);
    }


    @Path("/getIframeHtml/{applicationId}/{guid}/{index}/{isHttps}")
    @GET
    @Produces("text/html")
    @TSCodeGen(exclude = true)
    public Response getIframeHtml(@PathParam("applicationId") long applicationId, @PathParam("guid") String guid, @PathParam("index") long index, @PathParam("isHttps") boolean isHttps) {
        Escaper escaper = HtmlEscapers.htmlEscaper();
        // Guava's HTML escaper is applied before the guid is put into the page; a null guid
        // becomes an empty string.
        guid = guid != null ? escaper.escape(guid) : "";

        try {
            // The configuration script must come before the agent script tag so the agent finds
            // its settings, and the page-name command and parent callbacks run after both.
            String adrum = "<script>" + getAdrumContent(applicationId, guid, index) + "</script>"
                    + "<script src='" + getAdrumUrl(isHttps)  + "'></script>"
                    + "<script>ADRUM.command('setPageName','getting_started_" + guid + "');"
                    + "        window.parent.callBackFn('SUCCESS');"
                    + "        window.parent.tryDiscoverFn();"
                    + "</script>";
            return Response.ok().entity(adrum).build();
        } catch (Exception ex) {
            // Any failure, including a missing application or configuration, becomes an HTTP 500
            // whose body is the exception message.
            return Response.serverError().entity(ex.getMessage()).build();
        }
    }

    @GET
    @Path("/getAdrumJsUrl/{isHttps}")
    public String getAdrumUrl(@PathParam("isHttps") boolean isHttps) throws Exception {
        File controllerHomeDir = KAppServerConstants.getControllerHomeDir();
        File adrumTemplate = new File(controllerHomeDir, "/jsagent/adrum-template.js");
        AdrumJsLoader adrumJsLoader = new AdrumJsLoader(adrumTemplate);
        IConfigurationManager configMgr = getUIServiceLocator().getConfigurationManager();
        String adrumJs = adrumJsLoader.getAdrumJS();
        String adrumJsName = JSAgentDownloader.getAdrumJsNameFromFileContent(adrumJs);
        if (isHttps) {
            String eumJsAgentCdnHostHttps = configMgr.getEumJsAgentCdnHostHttps();
            return this.HTTPS + eumJsAgentCdnHostHttps + "/adrum/" + adrumJsName;
        } else {
            String eumJsAgentCdnHostHttp = configMgr.getEumJsAgentCdnHostHttp();
            return this.HTTP + eumJsAgentCdnHostHttp + "/adrum/" + adrumJsName;
        }
    }

    @GET
    @Path("/getBeaconUrl/{isHttps}")
    public String getBeaconUrl(@PathParam("isHttps") boolean isHttps) throws ServerException {
        IConfigurationManager configMgr = getUIServiceLocator().getConfigurationManager();
        // Returns only scheme plus configured host, with no path added.
        if (isHttps) {
            String eumBeaconHostNameHttps = configMgr.getEumBeaconHostNameHttps();
            return this.HTTPS + eumBeaconHostNameHttps;
        } else {
            String eumBeaconHostName = configMgr.getEumBeaconHostName();
            return this.HTTP + eumBeaconHostName;
        }
    }

    @Path("isPageDiscovered/{guid}")
    @GET
    @Produces("application/json")
    public Boolean isPageDiscovered(@PathParam("guid") String guid) throws ServerException {
        // Matches the page name that the iframe script sets, so the client passes the same guid it
        // used for getIframeHtml.
        String pageName = "getting_started_" + guid;
        ApplicationDiagnosticData[] result = getUIServiceLocator().getApplicationDiagnosticDataManager().getApplicationDiagnosticData(pageName);
        // A null or empty result means the page has not been discovered yet.
        return result != null && result.length != 0;
    }

    private String getAdrumContent(long applicationId, String guid, long index) throws ServerException {
        IApplicationManager appMgr = getUIServiceLocator().getApplicationManager();
        Application app = appMgr.getApplicationById(applicationId);
        if (app == null) {
            String message = "No Application by appId [" + applicationId + "] exists on this controller";
            // The exception is thrown for any index; only the log entry is limited to index 1.
            if (index == 1) {
                logger.log(Level.SEVERE, message);
            }
            throw new UiServiceException(message, true);
        }

        String appName = app.getName();
        EUMConfiguration eumConfiguration = getEumConfiguration(applicationId, index, appName, appMgr);
        String appKey = eumConfiguration.getEumCloudApplicationKey();
        String beaconHostName = eumConfiguration.getEumBeaconUrl();
        String adrumExtensionUrlTemplate = eumConfiguration.getExternalJSFetchURL();
        String adrumExtensionHttpsUrlTemplate = eumConfiguration.getExternalJSFetchURLHttps();
        String beaconHttpsHostName = eumConfiguration.getEumBeaconHttpsUrl();

        // Each of the four values falls back to its controller default on its own when empty, so
        // for example an empty HTTP beacon URL is replaced while a set HTTPS beacon URL is kept.
        if (StringOperations.isEmpty(beaconHostName)) {
            beaconHostName = appMgr.getEUMDefaultBeaconHostName();
        }
        if (StringOperations.isEmpty(adrumExtensionUrlTemplate)) {
            adrumExtensionUrlTemplate = appMgr.getEUMDefaultJsAgentCdnHostHttp();
        }
        if (StringOperations.isEmpty(adrumExtensionHttpsUrlTemplate)) {
            adrumExtensionHttpsUrlTemplate = appMgr.getEUMDefaultJsAgentCdnHostHttps();
        }
        if (StringOperations.isEmpty(beaconHttpsHostName)) {
            beaconHttpsHostName = appMgr.getEUMDefaultBeaconHostNameHttps();
        }

        String sendImageBeacon = ControllerFlags.getInstance().getEumSendImageBeacon();
        // Combines the application key, both beacon hosts, both extension URL templates, the
        // image-beacon flag, custom config and the cross-domain session correlation setting into
        // one agent configuration.
        JSAgentConfiguration jsAgentConfiguration = new JSAgentConfiguration(appKey)
                .withBeaconHostName(beaconHostName, beaconHttpsHostName)
                .withAdrumExtUrl(adrumExtensionUrlTemplate, adrumExtensionHttpsUrlTemplate)
                .withSendImageBeacon(sendImageBeacon)
                .withCustomConfig(eumConfiguration.getEumCustomConfig())
                .withEnableCDSC(eumConfiguration.isEnableCrossDomainSessionCorrelation());
        if (index == 1) {
            logger.log(Level.INFO, "IFrame named [getting_started_" + guid + "] is generated with appKey ["
                    + eumConfiguration.getEumCloudApplicationKey() + "] for app with appId [" + applicationId + "]");
        }
        // Returns the configuration as script text, which getIframeHtml wraps in its own script
        // tag.
        return jsAgentConfiguration.getConfigurationFunction();
    }

    private EUMConfiguration getEumConfiguration(long applicationId, long index, String appName, IApplicationManager appManager) throws ServerException {
        ApplicationConfiguration applicationConfiguration = appManager.getApplicationConfiguration(applicationId);
        // A missing configuration is logged only when index is 1 and is always thrown as
        // UiServiceException; the EUMConfiguration inside is returned without further checks.
        if (applicationConfiguration == null) {
            String message = "Failed to get ApplicationConfiguration for application [" + appName + "] by appId ["
                    + applicationId + "]";
            if (index == 1) {
                logger.log(Level.SEVERE, message);
            }
            throw new UiServiceException(message, true);
        }
        EUMConfiguration eumConfiguration = applicationConfiguration.getEumConfiguration();
        return eumConfiguration;
    }
}
