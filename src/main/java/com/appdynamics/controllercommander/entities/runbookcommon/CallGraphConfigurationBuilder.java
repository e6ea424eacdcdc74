/*
 * Starts from the Java agent default call graph configuration. Sampling, JDBC duration, raw SQL
 * and slow-snapshot settings are written onto it at once. Extra excluded and always-shown packages
 * are held in two lists and merged into the default arrays only when build runs.
 */
package com.appdynamics.controllercommander.entities.runbookcommon;

import com.fenvetra.ee.controller.api.dto.CallGraphConfiguration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CallGraphConfigurationBuilder {
    /**
     * Holds the object returned by getJavaAgentDefaultValue; every scalar setter below changes it
     * immediately.
     */
    CallGraphConfiguration config = CallGraphConfiguration.getJavaAgentDefaultValue();
    List<String> newExcludedPackages = new ArrayList<>();
    List<String> newIncludedPackages = new ArrayList<>();

    public CallGraphConfigurationBuilder setMethodCallFilter(int samplingRateInMS) {
        this.config.setSamplingRateInMilliSeconds(samplingRateInMS);
        return this;
    }

    /**
     * Whatever the parameter name says, the value is stored as the minimum duration, in
     * milliseconds, for JDBC calls.
     */
    public CallGraphConfigurationBuilder setSQLCallFilter(int samplingRateInMS) {
        this.config.setMinDurationForJDBCCallsInMilliSeconds(samplingRateInMS);
        return this;
    }

    public CallGraphConfigurationBuilder addCustomPackageExclude(String newPackage) {
        this.newExcludedPackages.add(newPackage);
        return this;
    }

    public CallGraphConfigurationBuilder addAlwaysShownPackageOrClass(String packOrClass) {
        this.newIncludedPackages.add(packOrClass);
        return this;
    }

    public CallGraphConfigurationBuilder captureRawSQL(Boolean raw) {
        this.config.setRawSQL(raw);
        return this;
    }

    public CallGraphConfigurationBuilder enableSlowSnapshotCollection(Boolean enabled) {
        this.config.setHotspotsEnabled(enabled);
        return this;
    }


    public CallGraphConfiguration build() {

        // The merge runs only when something was queued, so otherwise the default array is left as
        // it was. For example, three default excludes plus two queued packages give a five-element
        // array, with the defaults first and the new ones after them in the order added.
        if (this.newExcludedPackages.size() > 0) {
            List<String> existingExcludes = new ArrayList<>(Arrays.asList(this.config.getExcludedPackages()));
            existingExcludes.addAll(this.newExcludedPackages);
            this.config.setExcludedPackages(existingExcludes.toArray(new String[existingExcludes.size()]));
        }

        if (this.newIncludedPackages.size() > 0) {
            List<String> existingIncludes = new ArrayList<>(Arrays.asList(this.config.getIncludedPackages()));
            existingIncludes.addAll(this.newIncludedPackages);
            this.config.setIncludedPackages(existingIncludes.toArray(new String[existingIncludes.size()]));
        }

        return this.config;
    }
}
