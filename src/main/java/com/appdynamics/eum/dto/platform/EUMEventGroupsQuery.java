/*
 * Names event groups by id for a lookup; unknown fields are ignored on read and a null ids set is
 * omitted on write.
 */
package com.appdynamics.eum.dto.platform;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import java.util.Set;

@JsonIgnoreProperties( ignoreUnknown = true )
@JsonInclude( JsonInclude.Include.NON_NULL )
public class EUMEventGroupsQuery {
    public static final String MEDIA_TYPE =
            "application/vnd.appd.eum.event.groups.query";
    public static final String MEDIA_TYPE_JSON =
            MEDIA_TYPE + "+json";
    public static final String MEDIA_TYPE_JSON_VERSION_LATEST =
        	MEDIA_TYPE_JSON + ";v=2.0";
    /**
     * A Set, so repeated ids in incoming JSON collapse to one entry.
     */
    public Set<String> ids;
}
