/*
 * Carries a list of event groups under eventGroups; because of NON_NULL, a null list is dropped
 * from the written JSON entirely.
 */
package com.appdynamics.eum.dto.platform;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.List;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( JsonInclude.Include.NON_NULL )
public class EUMEventGroups {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.event.groups";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
    	    MEDIA_TYPE_JSON + ";v=2.0";
    public List<EUMEventGroup> eventGroups;
}
