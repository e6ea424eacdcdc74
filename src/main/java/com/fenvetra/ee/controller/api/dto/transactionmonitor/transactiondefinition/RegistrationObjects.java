/*
 * Collects the objects of one registration pass into three lists, registered, unregistered and
 * invalid, with an optional message; the add methods append in call order and keep duplicates.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;

import java.util.Collection;
import java.util.Collections;
import java.util.LinkedList;

/**
 * Class which captures List of registered and unregistered interested objects(BusinessTransaction and/or transactionEntryPoints) of
 * a Cross-Application Tracing BusinessTransaction.
 */
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class RegistrationObjects<T>{

    private final Collection<T> registeredObjects;
    private final Collection<T> unRegisteredObjects;
    private final Collection<T> invalidObjects;
    /**
     * Not final, unlike the lists, so setMessage can replace it after construction.
     */
    private String message;

    /**
     * Starts all three lists empty; message may be null, as the no-argument constructor passes.
     */
    public RegistrationObjects(String message) {
        registeredObjects = new LinkedList<T>();
        unRegisteredObjects = new LinkedList<T>();
        invalidObjects = new LinkedList<T>();
        this.message = message;
    }

    public RegistrationObjects() {
        this(null);
    }

    public void addToRegisteredObjects(T bt){
        registeredObjects.add(bt);
    }

    public void addToUnregisteredObjects(T bt){
        unRegisteredObjects.add(bt);
    }

    /**
     * Returns a read-only view, so callers see later additions but must use addToRegisteredObjects
     * to change the contents.
     */
    public Collection<T> getRegisteredObjects() {
        return Collections.unmodifiableCollection(registeredObjects);
    }

    /**
     * Returns the backing list itself, so changes made through it alter this object's state.
     */
    public Collection<T> getUnRegisteredObjects() {
        return unRegisteredObjects;
    }

    public Collection<T> getInvalidObjects(){
        return Collections.unmodifiableCollection(invalidObjects);
    }

    public void addToInvalidObjects(T obj){
        invalidObjects.add(obj);
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
