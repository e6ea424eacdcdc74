/*
 * Holds one XStream instance, created by the inherited intialize method when the private
 * constructor builds the single INSTANCE. The two overridden hooks return an empty set of
 * annotated classes and a fixed two-entry alias map.
 */
package com.fenvetra.ee.controller.beans;

import com.google.common.collect.ImmutableMap;
import com.fenvetra.ee.controller.api.dto.TimeRangeSpecifier;
import com.fenvetra.ee.controller.api.dto.customdashboard.CustomDashboardUIState;
import com.thoughtworks.xstream.XStream;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public class XStreamFactory extends SecureXStreamFactory {

    /**
     * Declared above INSTANCE, so static initialization assigns it before INSTANCE is constructed;
     * placed below INSTANCE, it would still be null while that constructor runs.
     */
    private static Map<String, Class<?>> ALIASES = ImmutableMap.of("timerangespecifier", TimeRangeSpecifier.class,
            "custom-dashboard", CustomDashboardUIState.class);

    private final XStream xstream = intialize();

    private XStreamFactory() {
        // private to enforce singleton pattern
    }

    @Override
    protected Set<Class<?>> getAnnotatedClasses() {
        return Collections.emptySet();
    }

    @Override
    protected Map<String, Class<?>> getAliases() {
        return ALIASES;
    }

    protected static final XStreamFactory INSTANCE = new XStreamFactory();

    public XStream getXStream() {
        return xstream;
    }

    public static XStreamFactory getInstance() {
        return INSTANCE;
    }
}
