package com.appdynamics.platform;

import javax.annotation.PostConstruct;
import javax.interceptor.InvocationContext;

/**
 * EJB interceptor that injects the Guice managed fields of an EJB instance once the container has
 * built it with its no-arg constructor.
 */
public class GuiceInterceptor {

    @PostConstruct
    public void injectMembers(InvocationContext ctx) throws Exception {
        GuiceEJBInjectorHolder.getInjector().injectMembers(ctx.getTarget());
        ctx.proceed();
    }
}
