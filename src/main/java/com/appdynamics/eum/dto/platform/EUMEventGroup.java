/*
 * Describes one event group as a plain Jackson DTO with no methods: unknown properties are ignored
 * on read and null fields are left out on write.
 */
package com.appdynamics.eum.dto.platform;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( JsonInclude.Include.NON_NULL )
public class EUMEventGroup {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.event.group";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
    	    MEDIA_TYPE_JSON + ";v=2.0";
    public String groupId;
    /**
     * Boxed Long, so an unset timestamp stays null and is omitted from the JSON.
     */
    public Long firstSeenTimestamp;
    public Long lastSeenTimestamp;
    public String name;
    public String canonicalEventId;
    public String agentVersion;
}
