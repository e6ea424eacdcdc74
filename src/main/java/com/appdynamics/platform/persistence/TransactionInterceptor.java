/*
 * Method interceptor that runs each intercepted call inside a transaction chosen from the method's
 * TransactionAttribute annotation, handing the scoping to the injected IPersistenceManager.
 */
package com.appdynamics.platform.persistence;

import com.google.inject.Inject;

import java.lang.reflect.Method;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;

import org.aopalliance.intercept.MethodInterceptor;
import org.aopalliance.intercept.MethodInvocation;

public class TransactionInterceptor implements MethodInterceptor {

    @Inject
    private IPersistenceManager persistenceManager;

    @Override
    public Object invoke(final MethodInvocation methodInvocation) throws Throwable {
        TransactionAttributeType transactionAttributeType = getTransactionAttributeType(methodInvocation);

        // The lambda is an IPersistenceCallable whose exception type is Exception, so checked
        // exceptions from proceed pass through unchanged.
        return persistenceManager.runWithinTransactionAttributeBlock(transactionAttributeType, () -> {
            try {
                return methodInvocation.proceed();
            } catch (final Exception e) {
                throw e;
            } catch (final Throwable throwable) {
                // Errors and other throwables that are not Exceptions cannot leave the callable as
                // they are, so they are wrapped.
                throw new RuntimeException(throwable);
            }
        });
    }

    private TransactionAttributeType getTransactionAttributeType(MethodInvocation methodInvocation) {
        final Method method = methodInvocation.getMethod();
        final TransactionAttribute annotation = method.getAnnotation(TransactionAttribute.class);

        // Only the method's own annotation is read, and without one REQUIRED is used.
        return annotation == null ? TransactionAttributeType.REQUIRED : annotation.value();
    }
}
