/*
 * Builds the HTML and JavaScript snippet a site embeds to load the browser agent. init copies the
 * host option, agent URLs, geo URLs, custom config and cross-domain flag from an EUMConfiguration.
 * generateCodeSnippet then joins three parts: an inline script that fills window['adrum-config'],
 * the custom config text, and the code that loads the agent script. Call init first, or
 * generateCodeSnippet runs on the defaults (hostOption 0, null URLs). Both calls refresh the
 * beacon fields from the configuration manager.
 */
package com.appdynamics.ui.controllerWeb.dto.eum.web.configuration;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.annotations.VisibleForTesting;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.dto.EUMConfiguration;
import com.fenvetra.ee.controller.api.services.manage.IConfigurationManager;
import com.fenvetra.ee.controller.beans.model.AdrumJsLoader;
import com.fenvetra.ee.util.io.JSAgentDownloader;

import java.io.File;

import org.apache.commons.lang3.StringUtils;

@UiCodeGen
@TSCodeGen(exclude=true)
public class InstrumentationConfigData {

    /**
     * Scheme-relative prefix, so the browser loads the agent with the page's own scheme.
     */
    private static final String RELATIVE_PROTOCOL = "//";
    private static final String HTTP = "http://";
    private static final String HTTPS = "https://";

    /**
     * Agent script path used whenever hostOption is not 0.
     */
    private static final String ADRUM_JS = "/adrum/adrum.js";

    // xssc
    public boolean enableXssc;

    // js agent host option
    public int hostOption;

    // js agent url
    public String jsAgentUrlHttp;
    public String jsAgentUrlHttps;

    // geo url
    public String geoUrlHttp;
    public String geoUrlHttps;

    // custom config
    public String customConfig;
    
    // beacon server url
    public String beaconUrlHttp;
    /**
     * Filled by assignBeaconUrls. The snippet reads the beacon hosts straight from configMgr, so
     * these fields only expose those values.
     */
    public String beaconUrlHttps;
    

    // instrumentation code snippet
    public String codeSnippet;

    /**
     * Copies the stored settings into the public fields and empties codeSnippet. The beacon fields
     * are then overwritten from configMgr.
     */
    public void init(EUMConfiguration eumConfiguration, IConfigurationManager configMgr) {
        this.enableXssc = eumConfiguration.isEnableCrossDomainSessionCorrelation();
        this.hostOption = eumConfiguration.getHostOption();
        this.jsAgentUrlHttp = eumConfiguration.getEumJSUrl();
        this.jsAgentUrlHttps = eumConfiguration.getEumJSUrlHttps();
        this.geoUrlHttp = eumConfiguration.getExternalJSFetchURL();
        this.geoUrlHttps = eumConfiguration.getExternalJSFetchURLHttps();
        this.customConfig = eumConfiguration.getEumCustomConfig();
        this.codeSnippet = "";
        this.beaconUrlHttp = "";
        this.beaconUrlHttp = "";
        assignBeaconUrls(configMgr);
    }
    
    /**
     * Rebuilds codeSnippet from scratch. The order matters: the first part opens a script block
     * and leaves it open, the custom text sits inside that block, and the last part closes it.
     */
    public void generateCodeSnippet(String appKey, IConfigurationManager configMgr) {
        assignBeaconUrls(configMgr);
        StringBuilder sb = new StringBuilder();
        
        sb.append(buildStandardConfigSnippet(appKey, configMgr));
        sb.append(buildCustomConfigSnippet(configMgr));
        sb.append(buildAdrumScriptIncludeSnippet(configMgr));
        this.codeSnippet = sb.toString();
    }
    
    private String buildStandardConfigSnippet(String appKey, IConfigurationManager configMgr) {
        StringBuilder sb = new StringBuilder();
        String extUrlHttp = "";
        String extUrlHttps = "";
        switch (this.hostOption) {
            case 0:
                extUrlHttp = HTTP + configMgr.getEumJsAgentCdnHostHttp();
                extUrlHttps = HTTPS + configMgr.getEumJsAgentCdnHostHttps();
                break;
            case 1:
                extUrlHttp = HTTP + this.jsAgentUrlHttp;
                extUrlHttps = HTTPS + this.jsAgentUrlHttps;
                break;
            case 2:
                extUrlHttp = HTTP + configMgr.getEumJsAgentCdnHostHttp();
                extUrlHttps = HTTPS + configMgr.getEumJsAgentCdnHostHttps();
                break;
            default:
                throw new IllegalStateException("option should be [0,2] one of the choices");
        }
        // Records the start time before any config, then opens a function that is invoked at once
        // and writes into window['adrum-config']. The beacon hosts come straight from configMgr.
        sb.append("<script charset='UTF-8'>").append("\n").append("window['adrum-start-time'] = new Date().getTime();\n").append("(function(config){")
                .append("\n").append("    config.appKey = '" + appKey + "';").append("\n").append("    config.adrumExtUrlHttp = '" + extUrlHttp + "';").append("\n")
                .append("    config.adrumExtUrlHttps = '" + extUrlHttps + "';").append("\n")
                .append("    config.beaconUrlHttp = 'http://" + configMgr.getEumBeaconHostName() + "';").append("\n")
                .append("    config.beaconUrlHttps = 'https://" + configMgr.getEumBeaconHostNameHttps() + "';").append("\n");
        
        // A geo resolver line is written only for a value that is not blank, so a blank or null
        // geo URL leaves that property unset on the page.
        if (!StringUtils.isBlank(this.geoUrlHttp)) {
            sb.append("    config.geoResolverUrlHttp = 'http://" + this.geoUrlHttp + "';").append("\n");
        }
        
        if (!StringUtils.isBlank(this.geoUrlHttps)) {
            sb.append("    config.geoResolverUrlHttps = 'https://" + this.geoUrlHttps + "';").append("\n");
        }
                
        // enableXssc is printed as the JavaScript literal true or false.
        sb.append("    config.xd = {enable : " + enableXssc + "};").append("\n");
        
        // Passes in the existing adrum-config object, or a new empty one stored on window. The
        // script tag is left open for the later parts.
        sb.append("})(window['adrum-config'] || (window['adrum-config'] = {}));");
        return sb.toString();
    }
    
    /**
     * Wraps the custom config in line breaks so that it sits inside the still-open script block. A
     * blank or null value gives an empty string, and configMgr is not used.
     */
    private String buildCustomConfigSnippet(IConfigurationManager configMgr) {
        if(StringUtils.isNotBlank(customConfig))
        {
            return "\n\n"+customConfig +"\n";
        }
        else
        {
            return "";
        }
    }
    
    @VisibleForTesting
    public String buildAdrumScriptIncludeSnippet(IConfigurationManager configMgr) {
       // Only option 0 reads the versioned file name and uses the CDN hosts. Options 1 and 2 both
       // use /adrum/adrum.js with this object's agent URLs.
       final String adrumJsFile = this.hostOption == 0 ? readAdrumVersionJs() : ADRUM_JS;
       final String adrumUrlHttp = this.hostOption == 0 ? configMgr.getEumJsAgentCdnHostHttp() : this.jsAgentUrlHttp;
       final String adrumUrlHttps = this.hostOption == 0 ? configMgr.getEumJsAgentCdnHostHttps() : this.jsAgentUrlHttps;

       StringBuilder sb = new StringBuilder();
       
       // special case:
       //     1. httpsUrl not set, httpUrl set; or
       //     2. httpsUrl set, httpurl not set; or
       //     3. both set to the same url
       //    in this case we can use schemeless url 
       if ((StringUtils.isBlank(adrumUrlHttps) && StringUtils.isNotBlank(adrumUrlHttp))) {
           // Only the HTTP host is set. For example, host agent.example.com gives
           // src='//agent.example.com/adrum/adrum.js'.
           appendScriptIncludeStyleSnippet(sb, adrumUrlHttp, adrumJsFile);
       } else if(StringUtils.isBlank(adrumUrlHttp) && StringUtils.isNotBlank(adrumUrlHttps)) {
           appendScriptIncludeStyleSnippet(sb, adrumUrlHttps, adrumJsFile);
       } else if(StringUtils.isNotBlank(adrumUrlHttp)
               && StringUtils.isNotBlank(adrumUrlHttps)
               && adrumUrlHttps.equals(adrumUrlHttp)) {
           // Equal hosts need no scheme-specific URL either. Two different hosts, or both blank,
           // fall through to the document.write form.
           appendScriptIncludeStyleSnippet(sb, adrumUrlHttps, adrumJsFile);
       } else {
           // generic case
           appendDocumentWriteStyleSnippet(sb, adrumUrlHttps, adrumUrlHttp, adrumJsFile);
       }
       return sb.toString();
    }

    /**
     * Closes the config block and adds a separate scheme-relative script tag built from the host
     * and the file path.
     */
    private void appendScriptIncludeStyleSnippet(StringBuilder sb, String adrumUrl, String adrumJsFile) {
        sb.append("\n").append("</script>").append("\n").append("<script src='").append(RELATIVE_PROTOCOL).append(adrumUrl).append(adrumJsFile).append("'></script>"); 
    }

    /**
     * Keeps the config block open and adds code that chooses the HTTPS or HTTP URL from
     * document.location.protocol when the page loads, then closes the block. The script tags are
     * produced through unescape so that a literal closing script tag never appears inside the
     * outer block, where it would end that block early.
     */
    private void appendDocumentWriteStyleSnippet(StringBuilder sb, String httpsUrl, String httpUrl, String adrumJsFile) {
        final String adrumUrlHttps = HTTPS + httpsUrl + adrumJsFile;
        final String adrumUrlHttp = HTTP + httpUrl + adrumJsFile;
        
        sb.append("\n")
          .append("if ('https:' === document.location.protocol) {").append("\n")
          .append("    document.write(").append("unescape('%3Cscript')\n + ")
          .append("\" src='"+adrumUrlHttps+"' \"\n").append(" + \" type='text/javascript' charset='UTF-8'\" \n + unescape('%3E%3C/script%3E'));\n").append("} else {\n")
          .append("    document.write(").append("unescape('%3Cscript')\n + ")
          .append("\" src='"+adrumUrlHttp+"' \"\n").append(" + \" type='text/javascript' charset='UTF-8'\" \n + unescape('%3E%3C/script%3E'));\n}\n</script>\n");
    }

    /**
     * Reads jsagent/adrum-template.js under the controller home directory and derives the
     * versioned agent file name from its content. Any exception, such as a missing template,
     * yields /adrum/adrum-latest.js instead.
     */
    @VisibleForTesting
    protected String readAdrumVersionJs() {
        try {
            File controllerHomeDir = KAppServerConstants.getControllerHomeDir();
            File adrumTemplate = new File(controllerHomeDir, "/jsagent/adrum-template.js");
            AdrumJsLoader adrumJsLoader = new AdrumJsLoader(adrumTemplate);
            String adrumJs = adrumJsLoader.getAdrumJS();
            return "/adrum/" + JSAgentDownloader.getAdrumJsNameFromFileContent(adrumJs);
        } catch (Exception ex) {
            return "/adrum/adrum-latest.js";
        }
    }
    
    /**
     * Overwrites whatever beacon values init or an earlier call left behind.
     */
    private void assignBeaconUrls(IConfigurationManager configMgr)
    {
        this.beaconUrlHttp = configMgr.getEumBeaconHostName();
        this.beaconUrlHttps = configMgr.getEumBeaconHostNameHttps();
    }

    /**
     * Null before init, empty after init, and holding the full snippet only after
     * generateCodeSnippet has run.
     */
    public String getCodeSnippet() {
        return codeSnippet;
    }

}
