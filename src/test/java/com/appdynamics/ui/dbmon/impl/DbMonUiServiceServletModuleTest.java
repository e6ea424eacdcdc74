package com.appdynamics.ui.dbmon.impl;

import static org.testng.Assert.assertTrue;

import com.appdynamics.ui.controllerWeb.exceptionHandlers.ServerExceptionMapper;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.UiServiceExceptionMapper;
import com.appdynamics.ui.dbmon.impl.services.collectors.CollectorsUiServiceImpl;
import com.google.inject.Binding;
import com.google.inject.servlet.InstanceFilterBinding;
import com.google.inject.servlet.InstanceServletBinding;
import com.google.inject.servlet.LinkedFilterBinding;
import com.google.inject.servlet.LinkedServletBinding;
import com.google.inject.servlet.ServletModuleTargetVisitor;
import com.google.inject.spi.DefaultBindingTargetVisitor;
import com.google.inject.spi.Element;
import com.google.inject.spi.Elements;
import com.sun.jersey.api.core.ResourceConfig;
import com.sun.jersey.spi.container.servlet.ServletContainer;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.testng.annotations.Test;

/**
 * The Jersey 1 container at /databasesui builds its resource config the way Jersey 1 does from the
 * container's init parameters: the resource config class named there, given the parameters.
 */
public class DbMonUiServiceServletModuleTest {

    @Test
    public void theDatabaseMonitoringServicesAreServedUnderDatabasesUi() throws Exception {
        Set<Class<?>> resources = resourceConfig().getRootResourceClasses();
        // The set's text is the failure message, so a missing class shows what was registered
        // instead.
        assertTrue(resources.contains(DbMonitoringUiServiceImpl.class), resources.toString());
        assertTrue(resources.contains(CollectorsUiServiceImpl.class), resources.toString());
    }

    /**
     * A service's checked error answers its status and message as JSON, by the mappers of /restui.
     */
    @Test
    public void checkedErrorsAreMappedAsAtRestUi() throws Exception {
        Set<Class<?>> providers = resourceConfig().getProviderClasses();
        assertTrue(providers.contains(ServerExceptionMapper.class), providers.toString());
        assertTrue(providers.contains(UiServiceExceptionMapper.class), providers.toString());
    }

    private static ResourceConfig resourceConfig() throws Exception {
        Map<String, String> initParams = initParamsOf(new DbMonUiServiceServletModule(), "/databasesui/*");
        // Loads the class named by the RESOURCE_CONFIG_CLASS parameter and builds it through its
        // Map constructor with a copy of all the init parameters. Reflection fails with
        // NoSuchMethodException if no such constructor exists.
        return (ResourceConfig) Class.forName(initParams.get(ServletContainer.RESOURCE_CONFIG_CLASS))
                .getConstructor(Map.class).newInstance(new HashMap<String, Object>(initParams));
    }

    /**
     * The init parameters of the servlet the module serves at the pattern (InfraServletModuleTest reads them too).
     */
    public static Map<String, String> initParamsOf(com.google.inject.Module module, String pattern) {
        // Only bindings are visited. The first one whose visitor answer is not null is returned,
        // so the module's order decides if two servlets share the pattern.
        for (Element element : Elements.getElements(module)) {
            if (element instanceof Binding) {
                Map<String, String> params = ((Binding<?>) element).acceptTargetVisitor(new ServletParams(pattern));
                if (params != null) {
                    return params;
                }
            }
        }
        // Reaching here means no servlet binding matched the pattern, which fails the calling
        // test.
        throw new AssertionError("nothing served at " + pattern);
    }

    /**
     * DefaultBindingTargetVisitor answers null for every ordinary binding, which initParamsOf
     * treats as no match; only servlet bindings are compared with the pattern.
     */
    private static class ServletParams extends DefaultBindingTargetVisitor<Object, Map<String, String>>
            implements ServletModuleTargetVisitor<Object, Map<String, String>> {
        private final String pattern;

        ServletParams(String pattern) {
            this.pattern = pattern;
        }

        @Override
        public Map<String, String> visit(LinkedServletBinding binding) {
            return pattern.equals(binding.getPattern()) ? binding.getInitParams() : null;
        }

        @Override
        public Map<String, String> visit(InstanceServletBinding binding) {
            return pattern.equals(binding.getPattern()) ? binding.getInitParams() : null;
        }

        @Override
        public Map<String, String> visit(LinkedFilterBinding binding) {
            // Filters are never taken as the match, whatever their pattern.
            return null;
        }

        @Override
        public Map<String, String> visit(InstanceFilterBinding binding) {
            return null;
        }
    }
}
