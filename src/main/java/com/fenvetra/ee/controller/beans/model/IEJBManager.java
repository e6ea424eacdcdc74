/*
 * Local bean interface for running a persistence callable under one of six transaction modes,
 * named after the standard EJB transaction attribute types. Each method returns the callable's
 * value of type V and declares only the callable's own exception type E, so callers handle just
 * that checked exception.
 */
package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.platform.persistence.IPersistenceCallable;

import javax.ejb.Local;

@Local
public interface IEJBManager {
    <V, E extends Exception> V runWithinRequiredTransaction(IPersistenceCallable<V, E> callable) throws E;

    <V, E extends Exception> V runWithinSupportsTransaction(IPersistenceCallable<V, E> callable) throws E;

    <V, E extends Exception> V runWithinMandatoryTransaction(IPersistenceCallable<V, E> callable) throws E;

    <V, E extends Exception> V runWithinNotSupportedTransaction(IPersistenceCallable<V, E> callable) throws E;

    <V, E extends Exception> V runWithinRequiresNewTransaction(IPersistenceCallable<V, E> callable) throws E;

    <V, E extends Exception> V runWithinNeverTransaction(IPersistenceCallable<V, E> callable) throws E;
}
