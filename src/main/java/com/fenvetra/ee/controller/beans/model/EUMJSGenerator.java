/*
 * Builds the HTML and JavaScript snippets that inject the EUM JS agent into pages. One method
 * emits two script tags: an inline one that stores the page start time on window, and an external
 * one that loads the agent from a given URL or a relative default. The other method checks its
 * required inputs and then prepends a configuration function, built through JSAgentConfiguration's
 * chained setters, to a caller-supplied script template.
 */
package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.util.string.StringOperations;

public class EUMJSGenerator {
    /**
     * This relative path is used when no agent URL is given, so the browser loads the agent from
     * the page's own host.
     */
    private static final String DEFAULT_ADRUM_URL_RELATIVE = "/adrum.js";
    /**
     * This inline script is emitted before the agent's script tag, so the recorded time precedes
     * the agent download.
     */
    private static final String FIRSTBYTE_JS = "window['adrum-start-time'] = new Date().getTime();";

    /**
     * Generates the script tags that record the start time and load the EUM JS agent.
     *
     * @param adrumUrl If empty fallback to relative url
     */
    public static String generateInjectedHTMLExternalScript(String adrumUrl) {
        if (StringOperations.isEmpty(adrumUrl)) {
            adrumUrl = DEFAULT_ADRUM_URL_RELATIVE;
        }

        // For example, an empty URL yields an inline start-time script followed by <script
        // src="/adrum.js"></script>; a supplied URL is inserted as is.
        return "<script>" + FIRSTBYTE_JS + "</script>" +
                "<script src=\"" + adrumUrl + "\"></script>";
    }

    public static String generateInjectedJSControllerSide(String injectedJSTemplate,
                                                          String appKey,
                                                          String beaconHostName,
                                                          String beaconHostNameHttps,
                                                          String adrumExtensionUrl,
                                                          String adrumExtensionHttpsUrl,
                                                          String geoResolverHostName,
                                                          String geoResolverHttpsHostName,
                                                          boolean enableCDSC,
                                                          String eumCustomConfig,
                                                          String sendImageBeacon) {

        // Only the template, app key, HTTP beacon host and HTTP extension URL are required; the
        // HTTPS variants, geo resolver hosts, custom config and image beacon value are passed on
        // without checks.
        if (StringOperations.isEmpty(injectedJSTemplate)) {
            throw new IllegalArgumentException("injectedJSTemplate is required");
        }
        if (StringOperations.isEmpty(appKey)) {
            throw new IllegalArgumentException("appKey is required");
        }
        if (StringOperations.isEmpty(beaconHostName)) {
            throw new IllegalArgumentException("beaconHostName is required");
        }

        // After these checks the configuration function is placed before the template and a
        // newline is appended, so in the returned script the configuration text always comes ahead
        // of the template code.
        if (StringOperations.isEmpty(adrumExtensionUrl)) {
            throw new IllegalArgumentException("adrumExtensionUrlTemplate is required");
        }

        // generate config
        JSAgentConfiguration jsAgentConfiguration = new JSAgentConfiguration(appKey)
                .withBeaconHostName(beaconHostName, beaconHostNameHttps)
                .withAdrumExtUrl(adrumExtensionUrl, adrumExtensionHttpsUrl)
                .withGeoResolverUrl(geoResolverHostName, geoResolverHttpsHostName)
                .withEnableCDSC(enableCDSC)
                .withCustomConfig(eumCustomConfig)
                .withSendImageBeacon(sendImageBeacon);

        // prepend config to template
        return jsAgentConfiguration.getConfigurationFunction() + injectedJSTemplate + '\n';
    }


}
