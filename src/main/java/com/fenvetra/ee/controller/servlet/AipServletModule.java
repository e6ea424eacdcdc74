/*
 * Guice servlet module that routes requests under /mds to a Jersey 1 container built on the Guice
 * injector. The container's init parameters carry the resource classes found by scanning a package
 * for an annotation, plus an Application class for exception mappers, GZIP request and response
 * filters, and POJO JSON mapping. The module also binds a singleton Jackson provider and the
 * resource interfaces the container serves, each to its implementation. The resource scan runs
 * when the module is configured.
 */
package com.fenvetra.ee.controller.servlet;

import com.appdynamics.platform.services.common.annotation.AipControllerResource;
import com.appdynamics.platform.services.dashboard.impl.exceptions.DashboardServiceExceptionMapper;
import com.appdynamics.platform.services.entitygraph.api.EntityGraphResource;
import com.appdynamics.platform.services.entitygraph.impl.EntityGraphResourceImpl;
import com.appdynamics.platform.services.license.AccountLicenseResource;
import com.appdynamics.platform.services.license.EnterpriseLicenseResource;
import com.appdynamics.platform.services.license.LicenseEnforcerResource;
import com.appdynamics.platform.services.license.LicenseRuleResource;
import com.appdynamics.platform.services.license.impl.AccountLicenseResourceImpl;
import com.appdynamics.platform.services.license.impl.EnterpriseLicenseResourceImpl;
import com.appdynamics.platform.services.license.impl.LicenseEnforcerResourceImpl;
import com.appdynamics.platform.services.license.impl.LicenseRuleResourceImpl;
import com.appdynamics.platform.services.license.impl.LicenseValidationExceptionMapper;
import com.appdynamics.platform.services.metricmetadata.CategoryResource;
import com.appdynamics.platform.services.metricmetadata.MetricContextResource;
import com.appdynamics.platform.services.metricmetadata.MetricMetadataResource;
import com.appdynamics.platform.services.metricmetadata.MetricResource;
import com.appdynamics.platform.services.metricmetadata.impl.CategoryResourceImpl;
import com.appdynamics.platform.services.metricmetadata.impl.MetricContextResourceImpl;
import com.appdynamics.platform.services.metricmetadata.impl.MetricMetadataResourceImpl;
import com.appdynamics.platform.services.metricmetadata.impl.MetricResourceImpl;
import com.fasterxml.jackson.jaxrs.json.JacksonJsonProvider;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.servlet.ServletModule;
import com.sun.jersey.api.container.filter.GZIPContentEncodingFilter;
import com.sun.jersey.guice.spi.container.servlet.GuiceContainer;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.ws.rs.core.Application;

import org.apache.commons.lang3.StringUtils;
import org.reflections.Reflections;

public class AipServletModule extends ServletModule
{
    /**
     * Prefix of the servlet mapping; everything below it goes to the container.
     */
    private static final String MDS_PATH = "/mds";
    /**
     * Root package searched for annotated resource classes.
     */
    private static final String AIP_RESOURCE_PACKAGE = "com.appdynamics.platform.services";

    @Override
    protected void configureServlets()
    {
        // The value under the packages key is the comma-joined list of class names built by
        // getAipResources. The same GZIP filter class handles both request decoding and response
        // encoding.
        Map<String, String> initParams = ImmutableMap.of(
            "com.sun.jersey.config.property.packages", getAipResources(),
            "javax.ws.rs.Application", AipJerseyApp.class.getName(),
            "com.sun.jersey.spi.container.ContainerRequestFilters", GZIPContentEncodingFilter.class.getName(),
            "com.sun.jersey.spi.container.ContainerResponseFilters", GZIPContentEncodingFilter.class.getName(),
            "com.sun.jersey.api.json.POJOMappingFeature", "true");

        // Guice servlet instantiates the container class from the injector and passes these init
        // parameters to it.
        serve(MDS_PATH + "/*").with(AipGuiceContainer.class, initParams);
        // The Jersey 1 containers of the injector register the bound providers: they read and write JSON with
        // Jackson 2, the library of the DTOs' annotations
        bind(JacksonJsonProvider.class).in(Singleton.class);

        // The resources the container serves from the bindings: those no metadata service module binds.
        bind(AccountLicenseResource.class).to(AccountLicenseResourceImpl.class);
        bind(CategoryResource.class).to(CategoryResourceImpl.class);
        bind(EnterpriseLicenseResource.class).to(EnterpriseLicenseResourceImpl.class);
        bind(EntityGraphResource.class).to(EntityGraphResourceImpl.class);
        bind(LicenseEnforcerResource.class).to(LicenseEnforcerResourceImpl.class);
        bind(LicenseRuleResource.class).to(LicenseRuleResourceImpl.class);
        bind(MetricContextResource.class).to(MetricContextResourceImpl.class);
        bind(MetricMetadataResource.class).to(MetricMetadataResourceImpl.class);
        bind(MetricResource.class).to(MetricResourceImpl.class);
    }

    /**
     * The point of this class is to register exception mappers.
     */
    public static class AipJerseyApp extends Application
    {
        /**
         * Jersey reads this set because the Application init parameter names this class. It adds
         * exactly two exception mappers.
         */
        @Override
        public Set<Class<?>> getClasses()
        {
            return ImmutableSet.<Class<?>>builder()
                .add(DashboardServiceExceptionMapper.class)
                .add(LicenseValidationExceptionMapper.class)
                .build();
        }
    }

    /**
     * Guice servlet requires a served servlet class to be bound as a singleton. The injector is
     * handed to GuiceContainer so Jersey resolves resources and providers from this module's
     * bindings.
     */
    @Singleton
    static class AipGuiceContainer extends GuiceContainer
    {
        @Inject
        AipGuiceContainer(Injector injector)
        {
            super(injector);
        }
    }

    /**
     * Scans the package when the module is configured and joins the class names with commas. Two
     * matches A and B give "A,B", and no match gives an empty string. The order follows the set's
     * iteration.
     */
    private static String getAipResources()
    {
        Reflections reflections = new Reflections(AIP_RESOURCE_PACKAGE);

        Set<Class<?>> subTypes = reflections.getTypesAnnotatedWith(AipControllerResource.class);
        Iterator<String> it = subTypes.stream().map(Class::getName).iterator();

        return StringUtils.join(it, ",");
    }
}
