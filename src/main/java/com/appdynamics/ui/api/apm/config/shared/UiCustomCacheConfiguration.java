/*
 * Holds one custom cache configuration for an application component: the cached object, the
 * methods that get from and set to the cache, a method for the element count, a hit/miss flag and
 * an enabled flag.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiCustomCacheConfiguration {
    public long id;
    public long applicationComponentId;
    public String name;
    public boolean enabled;

    public UiPojoObjectConfiguration cacheObject;
    public ArrayList<UiPojoMethodDefinition> getFromCacheMethods;
    public ArrayList<UiPojoMethodDefinition> setToCacheMethods;

    public boolean useGetMethodResponseForHitMissCalculation;

    public UiPojoMethodDefinition elementCountMethod;
}
