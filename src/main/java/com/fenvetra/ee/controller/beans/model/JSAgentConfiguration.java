package com.fenvetra.ee.controller.beans.model;

import com.fenvetra.ee.util.string.StringOperations;

public class JSAgentConfiguration {
    /**
     * These two prefixes are used both to strip an incoming protocol and to add the outgoing one.
     */
    private final String HTTP="http://";
    private final String HTTPS="https://";
    private String appKey;
    private String beaconUrlHttp;
    private String beaconUrlHttps;
    private String adrumExtUrlHttp;
    private String adrumExtUrlHttps;
    private String geoResolverUrlHttp;
    private String geoResolverUrlHttps;
    /**
     * Kept as text rather than a boolean; only the exact value "true" adds the beacon section.
     */
    private String sendImageBeacon;
    private boolean enableCDSC;
    private String eumCustomConfig;

    public JSAgentConfiguration(String appKey) {
        this.appKey = appKey;
    }

    public JSAgentConfiguration withBeaconHostName(String beaconHostName, String beaconHostNameHttps) {
        beaconHostName = removePrefixProtocol(beaconHostName);
        beaconHostNameHttps = removePrefixProtocol(beaconHostNameHttps);
        this.beaconUrlHttp = getHttpURL(beaconHostName,false);
        this.beaconUrlHttps = getHttpsURL(beaconHostName, beaconHostNameHttps);
        return this;
    }

    public JSAgentConfiguration withAdrumExtUrl(String adrumExtUrlHttp,String adrumExtUrlHttps) {
        adrumExtUrlHttp = removePrefixProtocol(adrumExtUrlHttp);
        adrumExtUrlHttps = removePrefixProtocol(adrumExtUrlHttps);
        this.adrumExtUrlHttp = getHttpURL(adrumExtUrlHttp,false);
        this.adrumExtUrlHttps = getHttpsURL(adrumExtUrlHttp,adrumExtUrlHttps);
        return this;
    }

    public JSAgentConfiguration withGeoResolverUrl(String geoResolverHostName, String geoResolverHttpsHostName) {
        geoResolverHostName = removePrefixProtocol(geoResolverHostName);
        geoResolverHttpsHostName = removePrefixProtocol(geoResolverHttpsHostName);
        this.geoResolverUrlHttp = getHttpURL(geoResolverHostName,false);
        this.geoResolverUrlHttps = getHttpsURL(geoResolverHostName, geoResolverHttpsHostName);
        return this;
    }

    public JSAgentConfiguration withSendImageBeacon(String sendImageBeacon){
        // A null argument is stored as "false", so the beacon section stays out of the snippet.
        this.sendImageBeacon = (sendImageBeacon!=null ? sendImageBeacon : "false");
        return this;
    }

    public JSAgentConfiguration withEnableCDSC(boolean enableCDSC){
        this.enableCDSC = enableCDSC;
        return this;
    }

    public JSAgentConfiguration withCustomConfig(String customConfig){
        this.eumCustomConfig = customConfig;
        return this;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getBeaconUrlHttp() {
        return beaconUrlHttp;
    }

    public String getBeaconUrlHttps() {
        return beaconUrlHttps;
    }

    public String getAdrumExtUrlHttp() {
        return adrumExtUrlHttp;
    }

    public String getAdrumExtUrlHttps() {
        return adrumExtUrlHttps;
    }

    public String getGeoResolverUrlHttp() {
        return geoResolverUrlHttp;
    }

    public String getGeoResolverUrlHttps() {
        return geoResolverUrlHttps;
    }

    /**
     * Returns "true" or "false" so the value can be written into the script as a bare boolean
     * literal.
     */
    public String getEnableCDSC(){
        return (enableCDSC ? "true":"false");
    }

    public String getEumCustomConfig(){
        return eumCustomConfig;
    }


    public String getSendImageBeacon(){
        return sendImageBeacon;
    }

    public String getConfigurationFunction(){
        StringBuilder sb =  new StringBuilder();
        sb.append(";(function(config){\n");
        sb.append("config.appKey = '" + getAppKey()+"';\n")
                .append("config.beaconUrlHttp = '"+getBeaconUrlHttp()+"';\n")
                .append("config.beaconUrlHttps = '"+getBeaconUrlHttps()+"';\n")
                .append("config.adrumExtUrlHttp = '"+getAdrumExtUrlHttp()+"';\n")
                .append("config.adrumExtUrlHttps = '"+getAdrumExtUrlHttps()+"';\n")
                .append("config.xd = {enable : "+getEnableCDSC()+"};\n");
        // The geo lines depend only on the plain URL, so a secure geo host given without a plain
        // one leaves both lines out.
        if(getGeoResolverUrlHttp()!=null && !getGeoResolverUrlHttp().isEmpty()){
            sb.append("config.geoResolverUrlHttp = '"+getGeoResolverUrlHttp()+"';\n")
                    .append("config.geoResolverUrlHttps = '"+getGeoResolverUrlHttps()+"';\n");

        }
        if("true".equals(getSendImageBeacon())){
            // Reuses config.beacon when it already exists, so its other properties are kept.
            sb.append("config.beacon = config.beacon || {};\n").append("config.beacon.sendImageBeacon = "+getSendImageBeacon()+";\n");
        }
        // Passes the existing window['adrum-config'] object when there is one, so earlier settings
        // are added to rather than replaced.
        sb.append("})(window['adrum-config'] || (window['adrum-config'] = {}));");
        // Custom config goes after the function call, on its own lines, and runs as separate
        // script.
        if(eumCustomConfig!=null && !eumCustomConfig.isEmpty()){
            sb.append("\n"+getEumCustomConfig()+"\n");
        }

        return sb.toString();
    }

    private String removePrefixProtocol(String url){
        if(StringOperations.isEmpty(url)){
            return "";
        }

        if(url.startsWith(HTTP)){
            return url.replaceFirst(HTTP,"");
        }

        if(url.startsWith(HTTPS)){
            return url.replaceFirst(HTTPS,"");
        }

        return url;
    }

    private String getHttpsURL(String httpUrl, String httpsUrl){
        if(StringOperations.isEmpty(httpsUrl)){
            return getHttpURL(httpUrl,true);
        }

        return HTTPS + httpsUrl;
    }

    private String getHttpURL(String httpUrl,boolean isSecure){
        String protocol = (isSecure ? HTTPS : HTTP);
        // Returns an empty host as "" rather than as a bare protocol string.
        return (StringOperations.isEmpty(httpUrl) ? "" : protocol + httpUrl);
    }
}
