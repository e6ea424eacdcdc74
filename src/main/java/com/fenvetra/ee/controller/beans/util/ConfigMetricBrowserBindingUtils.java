/*
 * Adds one more element to the Guice set of IMetricBrowserFilter bindings. The caller completes
 * the returned builder, for example with to(...), to choose which implementation joins the set.
 */
package com.fenvetra.ee.controller.beans.util;

import com.appdynamics.metricbrowser.api.IMetricBrowserFilter;
import com.google.inject.Binder;
import com.google.inject.binder.LinkedBindingBuilder;
import com.google.inject.multibindings.Multibinder;

public class ConfigMetricBrowserBindingUtils {

    public static LinkedBindingBuilder<IMetricBrowserFilter> bindMetricBrowserFilter(Binder binder) {
        return Multibinder.newSetBinder(binder, IMetricBrowserFilter.class)
                .addBinding();
    }

}
