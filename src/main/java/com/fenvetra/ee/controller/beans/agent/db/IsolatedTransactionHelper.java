/*
 * Runs a block of JDBC work through Hibernate's Isolater, apart from the caller's current
 * transaction, and returns its result or rethrows its exception with the original type. When only
 * a session factory is available, the helper builds a proxy SessionImplementor with itself as the
 * handler. That proxy answers getFactory and rejects every other call. The work object captures
 * the outcome so it can be inspected after Isolater returns.
 */
package com.fenvetra.ee.controller.beans.agent.db;

import com.fenvetra.ee.controller.beans.util.ReflectionHelpers;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.sql.Connection;

import org.hibernate.engine.SessionFactoryImplementor;
import org.hibernate.engine.SessionImplementor;
import org.hibernate.engine.transaction.IsolatedWork;
import org.hibernate.engine.transaction.Isolater;

public class IsolatedTransactionHelper implements InvocationHandler {
    private static final Class<?>[] SESSION_IMPLEMENTOR_IFACE = {SessionImplementor.class};

    private final SessionImplementor session;
    private final SessionFactoryImplementor sessionFactory;

    public IsolatedTransactionHelper(SessionImplementor session) {
        this.sessionFactory = session.getFactory();
        this.session = session;

    }

    public IsolatedTransactionHelper(SessionFactoryImplementor sessionFactory) {
        this.sessionFactory = sessionFactory;
        // sessionFactory is assigned before the proxy is created, so invoke can already answer
        // getFactory even though this constructor has not finished.
        this.session = ReflectionHelpers.castUnchecked(Proxy.newProxyInstance(IsolatedTransactionHelper.class.getClassLoader(),
                SESSION_IMPLEMENTOR_IFACE, this));
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // Any method other than the no-argument getFactory, when reached through the proxy, throws
        // UnsupportedOperationException carrying the method name.
        if (method.getName().equals("getFactory") && method.getParameterTypes().length == 0) {
            return this.sessionFactory;
        }
        throw new UnsupportedOperationException(method.getName());
    }

    public <R, E extends Exception> R runWithinIsolatedTransaction(IsolatedCallable<R,E> callBlock) throws E {
        IsolatedCallableWork<R, E> work = new IsolatedCallableWork<>(callBlock);
        Isolater.doIsolatedWork(work, this.session);
        // Error and RuntimeException are rethrown unchanged; any other Throwable is treated as the
        // declared type E and thrown through an unchecked cast.
        if (work.exception instanceof Error) {
            throw (Error) work.exception;
        } else if (work.exception instanceof RuntimeException) {
            throw (RuntimeException) work.exception;
        } else if (work.exception != null) {
            E exception = ReflectionHelpers.castUnchecked(work.exception);
            throw exception;
        } else {
            return work.result;
        }
    }

    static class IsolatedCallableWork<R, E extends Exception> implements IsolatedWork {
        final IsolatedCallable<R,E> callBlock;
        R result = null;
        Throwable exception = null;

        IsolatedCallableWork(IsolatedCallable<R,E> callBlock) {
            this.callBlock = callBlock;
        }

        public void doWork(Connection connection) {
            try {
                this.result = this.callBlock.call(connection);
            } catch (Throwable th) {
                // Catching Throwable keeps every failure inside the work object, so
                // runWithinIsolatedTransaction decides how to rethrow it.
                this.exception = th;
            }
        }
    }

    @FunctionalInterface
    public interface IsolatedCallable<R, E extends Exception> {
        R call(Connection connection) throws E;
    }
}
