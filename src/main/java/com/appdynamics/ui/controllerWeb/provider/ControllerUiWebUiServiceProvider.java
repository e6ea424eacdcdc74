/*
 * Supplies class objects for a caller to register, seven UI service implementations followed by
 * five exception mappers. The class holds no state, so every call yields the same twelve entries
 * in the same order.
 */
package com.appdynamics.ui.controllerWeb.provider;

import com.appdynamics.ui.apm.impl.bt.BusinessTransactionUiServiceImpl;
import com.appdynamics.ui.common.impl.user.UserUiServiceImpl;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.JsonMappingExceptionMapper;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.NoDataFoundExceptionMapper;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.ServerExceptionMapper;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.UiServiceExceptionMapper;
import com.appdynamics.ui.controllerWeb.exceptionHandlers.UnauthorizedAccessExceptionMapper;
import com.appdynamics.ui.controllerWeb.services.admin.AdminUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.common.FileUploadUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.common.metrics.MetricUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.entitysearch.EntitySearchUiServiceImpl;
import com.appdynamics.ui.controllerWeb.services.test.TestUiServiceImpl;

import java.util.ArrayList;
import java.util.List;

/**
 * Has no fields and only the implicit no-argument constructor, so any instance behaves the same as
 * another.
 */
public class ControllerUiWebUiServiceProvider {

    /**
     * Builds a fresh list on each call, so a caller can change it without affecting later callers.
     * Order is insertion order and duplicates are not filtered, so list each class once.
     */
    public List<Class<?>> providers() {
        // The element type Class<?> accepts any class, and nothing checks that an added class is a
        // service or a mapper.
        List<Class<?>> providers = new ArrayList<Class<?>>();
        // Service implementation classes come first, through to MetricUiServiceImpl.
        providers.add(TestUiServiceImpl.class);
        providers.add(FileUploadUiServiceImpl.class);
        providers.add(BusinessTransactionUiServiceImpl.class);
        providers.add(EntitySearchUiServiceImpl.class);
        providers.add(UserUiServiceImpl.class);
        providers.add(AdminUiServiceImpl.class);
        providers.add(MetricUiServiceImpl.class);
        // Exception mapper classes follow the services as one group.
        providers.add(JsonMappingExceptionMapper.class);
        providers.add(NoDataFoundExceptionMapper.class);
        providers.add(ServerExceptionMapper.class);
        providers.add(UiServiceExceptionMapper.class);
        providers.add(UnauthorizedAccessExceptionMapper.class);
        // Returns a mutable ArrayList of twelve entries.
        return providers;
    }

}
