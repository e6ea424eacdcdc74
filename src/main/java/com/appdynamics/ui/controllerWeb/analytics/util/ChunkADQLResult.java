/*
 * Holds one chunk of ADQL responses; the constructor property lets serializers map a "chunk" key
 * to it.
 */
package com.appdynamics.ui.controllerWeb.analytics.util;

import com.appdynamics.ui.api.analytics.adql.response.ADQLResponse;

import java.beans.ConstructorProperties;

public class ChunkADQLResult {

    public ADQLResponse[] chunk;

    @ConstructorProperties({ "chunk" })
    public ChunkADQLResult(ADQLResponse[] chunk) {
        this.chunk = chunk;
    }
}
