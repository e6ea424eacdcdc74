/*
 * Collects naming-scheme properties for a URI-based transaction naming config through chained
 * setters, then checks the collected choices in build(). Partial-URI and dynamic setters append
 * name/value pairs to one shared list. Each dynamic setter also raises a counter, while setFullUri
 * only raises a flag. build() rejects full and partial URI together, any dynamic scheme without a
 * partial URI, and more than one dynamic scheme. It then copies the list into the config.
 */
package com.appdynamics.controllercommander.entities;

import com.fenvetra.ee.controller.api.dto.NameValuePair;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.DiscoveryNamingConfig;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.util.ArrayList;

public class DiscoveryNamingConfigBuilder {

    /*
    * Naming Schemes for the TxRule
    * */
    protected DiscoveryNamingConfig discoveryNamingConfig = new DiscoveryNamingConfig();
    /**
     * Pairs are kept in call order. Each dynamic scheme adds a "uri-suffix-scheme" entry, and most
     * also add a "suffix-key" entry.
     */
    protected ArrayList<NameValuePair> properties = new ArrayList<NameValuePair>();
    /**
     * Holds only the "URI" scheme type that the constructor sets, and build() copies that type
     * into the returned config.
     */
    DiscoveryNamingConfig naming = new DiscoveryNamingConfig();
    protected boolean fullUri = false;
    protected boolean partialUri = false;
    /**
     * Counts calls to the dynamic setters. build() accepts 0 or 1, and a value of 1 also needs
     * setPartialUri.
     */
    protected int dynamicCount = 0;

    public DiscoveryNamingConfigBuilder(){
        naming.setNamingSchemeType("URI");
    }

    public DiscoveryNamingConfigBuilder setFullUri(){
        this.fullUri = true;
        return this;
    }

    /**
     * firstN true gives "first-n-segments" and false gives "last-n-segments"; a null firstN throws
     * when it is unboxed. Calling this twice appends a second pair of entries.
     */
    public DiscoveryNamingConfigBuilder setPartialUri(Integer segments, Boolean firstN){

        this.partialUri = true;
        String position = "first-n-segments";
        if(!firstN){
            position = "last-n-segments";
        }

        NameValuePair uriLength = new NameValuePair("uri-length",position);
        NameValuePair segmentLength = new NameValuePair("segment-length",segments);

        properties.add(uriLength);
        properties.add(segmentLength);

        return this;
    }

    /**
     * Joins the segment numbers with commas, so (1, 3) gives the suffix key "1,3" and no arguments
     * give an empty one. The key is passed to NameValuePair as the StringBuilder itself.
     */
    public DiscoveryNamingConfigBuilder setUriSegments(Integer ... segments){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","uri-segment-number");
        StringBuilder suffix = new StringBuilder();
        for(int i = 0;i < segments.length; i++){
            suffix.append(segments[i]);
            if(i!=segments.length-1){
                suffix.append(",");
            }
        }
        NameValuePair uriSuffixKey = new NameValuePair("suffix-key",suffix);

        properties.add(uriSuffixScheme);
        properties.add(uriSuffixKey);

        return this;
    }

    public DiscoveryNamingConfigBuilder setParameterValue(String parameterName){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","param-value");
        NameValuePair pair = new NameValuePair("suffix-key",parameterName);
        properties.add(uriSuffixScheme);
        properties.add(pair);
        return this;
    }

    public DiscoveryNamingConfigBuilder setHeaderValue(String headerName){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","header-value");
        NameValuePair header = new NameValuePair("suffix-key",headerName);
        properties.add(uriSuffixScheme);
        properties.add(header);
        return this;
    }

    public DiscoveryNamingConfigBuilder setCookieValue(String cookieName){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","cookie-value");
        NameValuePair cookie = new NameValuePair("suffix-key",cookieName);
        properties.add(uriSuffixScheme);
        properties.add(cookie);
        return this;
    }

    public DiscoveryNamingConfigBuilder setSessionAttributeKey(String sessionKey){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","session-key");
        NameValuePair session = new NameValuePair("suffix-key",sessionKey);
        properties.add(uriSuffixScheme);
        properties.add(session);
        return this;
    }

    /**
     * Method, remote host and originating address add only the scheme entry, with no suffix-key.
     */
    public DiscoveryNamingConfigBuilder setRequestMethod(){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","method");

        properties.add(uriSuffixScheme);

        return this;
    }

    public DiscoveryNamingConfigBuilder setRequestHost(){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","remote-host");
        properties.add(uriSuffixScheme);
        return this;
    }

    public DiscoveryNamingConfigBuilder setOriginatingRequest(){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","remote-addr");
        properties.add(uriSuffixScheme);
        return this;
    }

    public DiscoveryNamingConfigBuilder setCustomExpression(String customExpression){
        this.dynamicCount+=1;
        NameValuePair uriSuffixScheme = new NameValuePair("uri-suffix-scheme","custom-expression");
        NameValuePair custom = new NameValuePair("suffix-key",customExpression);
        properties.add(uriSuffixScheme);
        properties.add(custom);
        return this;
    }

    /**
     * The checks run in order, so a dynamic scheme without a partial URI is reported before a
     * count above one. The list is not cleared, and each call returns the same config object built
     * from everything added so far.
     */
    public DiscoveryNamingConfig build() throws IllegalObjectStateException {
      if(this.fullUri&&this.partialUri){
          throw new IllegalObjectStateException("Cannot Instantiate this object, full uri and partial URI cannot be part of the same config");
      }
      if(dynamicCount>0&&!this.partialUri){
          throw new IllegalObjectStateException("Cannot instantiate this object, a dynamic naming scheme cannot be selected without specifying a partial uri");
      }
      if(dynamicCount>1){
          throw new IllegalObjectStateException("Cannot instantiate this object, more than one dynamic naming scheme cannot be specified");
      }

        discoveryNamingConfig.setProperties(properties.toArray(new NameValuePair[properties.size()]));
        discoveryNamingConfig.setNamingSchemeType(naming.getNamingSchemeType());
        return discoveryNamingConfig;
    }
}
