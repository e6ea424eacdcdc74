/*
 * Describes one monitored cache of the application as a component configuration object. It holds
 * the object holding the cache, the method that reports its element count, the methods that read
 * from it and write to it, and a flag for how hits and misses are counted. An enabled flag
 * switches the whole definition on or off, and every object and method is given through
 * POJOObjectConfiguration or POJOMethodDefinition.
 */
package com.fenvetra.ee.controller.api.dto.memory;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.AAppComponentConfigObject;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;

/**
 * A cache of the application that is monitored: the object holding it and the methods that read it, write it and count its elements.
 */
@AS3CodeGen(exclude = true)
@UiCodeGen
@TSCodeGen(exclude = true)
public class CustomCacheConfiguration extends AAppComponentConfigObject {
    private static final long serialVersionUID = 1L;

    /**
     * Defaults to false, so a new definition is off until setEnabled(true) is called.
     */
    private boolean enabled;
    private POJOObjectConfiguration cacheObject;
    /**
     * A single method, while the read and write methods below are arrays that may hold several.
     * Each array is stored and returned by reference and stays null until set.
     */
    private POJOMethodDefinition elementCountMethod;
    private POJOMethodDefinition[] getFromCacheMethods;
    private POJOMethodDefinition[] setToCacheMethods;
    /**
     * A plain flag defaulting to false; nothing in this class acts on it.
     */
    private boolean useGetMethodResponseForHitMissCalculation;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public POJOObjectConfiguration getCacheObject() {
        return cacheObject;
    }

    public void setCacheObject(POJOObjectConfiguration cacheObject) {
        this.cacheObject = cacheObject;
    }

    public POJOMethodDefinition getElementCountMethod() {
        return elementCountMethod;
    }

    public void setElementCountMethod(POJOMethodDefinition elementCountMethod) {
        this.elementCountMethod = elementCountMethod;
    }

    public POJOMethodDefinition[] getGetFromCacheMethods() {
        return getFromCacheMethods;
    }

    public void setGetFromCacheMethods(POJOMethodDefinition[] getFromCacheMethods) {
        this.getFromCacheMethods = getFromCacheMethods;
    }

    public POJOMethodDefinition[] getSetToCacheMethods() {
        return setToCacheMethods;
    }

    public void setSetToCacheMethods(POJOMethodDefinition[] setToCacheMethods) {
        this.setToCacheMethods = setToCacheMethods;
    }

    public boolean isUseGetMethodResponseForHitMissCalculation() {
        return useGetMethodResponseForHitMissCalculation;
    }

    public void setUseGetMethodResponseForHitMissCalculation(boolean useGetMethodResponseForHitMissCalculation) {
        this.useGetMethodResponseForHitMissCalculation = useGetMethodResponseForHitMissCalculation;
    }
}
