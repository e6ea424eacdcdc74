/*
 * Names the resource classes an operator tab contributes, plain and singleton.
 */
package com.appdynamics.controller.operator.api;

import java.util.Collection;

public interface OperatorTab {

    Collection<? extends Class<?>> getResources();

    Collection<? extends Class<?>> getSingletonResources();
}
