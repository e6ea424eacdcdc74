/*
 * Describes an object. objectType selects whether it comes from a static field, a POJO method, a
 * constructor or a class name. classField and pojoMethod hold those sources, and identifyingName
 * transforms the object into its name.
 */
package com.appdynamics.ui.api.apm.config.shared;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@TSCodeGen(exclude = true)
@UiCodeGen
public class UiPojoObjectConfiguration {
    public long id;
    public UiPojoObjectConfigurationType objectType;
    public UiClassFieldDefinition classField;
    public UiPojoMethodDefinition pojoMethod;
    public UiObjectDataTransformer identifyingName;
    public boolean isTrackInstanceCount;
}
