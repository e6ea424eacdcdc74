/*
 * Guice module that binds the annotated string-keyed entity lock helper to its implementation as
 * one shared singleton.
 */
package com.fenvetra.ee.controller.beans.manage;

import com.appdynamics.util.EntityLockHelper;
import com.appdynamics.util.EntityLockHelperImpl;
import com.google.inject.AbstractModule;
import com.google.inject.Scopes;
import com.google.inject.TypeLiteral;

public class EntityLockHelperModule extends AbstractModule {

    @Override
    protected void configure() {
        // Type literals keep the String type argument in the binding key.
        bind(new TypeLiteral<EntityLockHelper<String>>() {
                 })
                .annotatedWith(ApplicationDiagnosticDataCreateEntityLockHelper.class)
                .to(new TypeLiteral<EntityLockHelperImpl<String>>() {
                }).in(Scopes.SINGLETON);
    }

}
