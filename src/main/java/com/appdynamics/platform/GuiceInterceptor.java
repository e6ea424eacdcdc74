package com.appdynamics.platform;

import com.fenvetra.ee.controller.beans.AControllerBean;

import javax.annotation.PostConstruct;
import javax.interceptor.AroundInvoke;
import javax.interceptor.AroundTimeout;
import javax.interceptor.InvocationContext;

/**
 * EJB interceptor that injects the Guice managed fields of an EJB instance once the container has
 * built it with its no-arg constructor. A bean first called while the injector is still being built
 * (a singleton of the injector calling a bean) gets its fields at its first call or timer callback after that. A
 * controller bean's own set-up (postConstruct) runs once its fields are in.
 */
public class GuiceInterceptor {

    /** One interceptor instance belongs to one bean instance. */
    private boolean injected;

    @PostConstruct
    public void injectMembers(InvocationContext ctx) throws Exception {
        injectOnce(ctx.getTarget());
        ctx.proceed();
    }

    @AroundInvoke
    public Object injectBeforeCall(InvocationContext ctx) throws Exception {
        injectOnce(ctx.getTarget());
        return ctx.proceed();
    }

    /** A timer's callback is no business method call, so it gets its fields here. */
    @AroundTimeout
    public Object injectBeforeTimeout(InvocationContext ctx) throws Exception {
        injectOnce(ctx.getTarget());
        return ctx.proceed();
    }

    private void injectOnce(Object bean) {
        if (!injected && GuiceEJBInjectorHolder.isInitialized()) {
            GuiceEJBInjectorHolder.getInjector().injectMembers(bean);
            injected = true;
            if (bean instanceof AControllerBean) {
                ((AControllerBean) bean).postConstruct();
            }
        }
    }
}
