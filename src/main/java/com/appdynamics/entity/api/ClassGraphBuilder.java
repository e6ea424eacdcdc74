/*
 * Contract for obtaining the ClassGraph that describes a given class.
 */
package com.appdynamics.entity.api;

import com.appdynamics.entity.impl.ClassGraph;

public interface ClassGraphBuilder {

    ClassGraph getOrBuildClassGraph(Class<?> clazz);

}
