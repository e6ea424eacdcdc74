/*
 * Describes, as a persistent object, one value a data collector reads from a method call. It holds
 * a name, a gatherer type string, the argument position or return-value flag, an optional
 * transformer and an analytics type setting. It only stores these values.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.controller.api.dto.APersistentObject;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;

/**
 * What a data collector reads from one argument or the return value of a method.
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class MethodInvocationDataGathererConfig extends APersistentObject {
    private static final long serialVersionUID = 1L;

    private String name;
    /**
     * This is kept as a free-form string, so any type name is accepted without checking.
     */
    private String gathererType;
    /**
     * This int starts at 0. Nothing here checks it against an argument count or ties it to
     * returnValue, so both can be set at once.
     */
    private int position;
    private boolean returnValue;
    private ObjectDataTransformer objectDataTransformer;
    private AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig;

    public MethodInvocationDataGathererConfig() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGathererType() {
        return gathererType;
    }

    public void setGathererType(String gathererType) {
        this.gathererType = gathererType;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isReturnValue() {
        return returnValue;
    }

    public void setReturnValue(boolean returnValue) {
        this.returnValue = returnValue;
    }

    public ObjectDataTransformer getObjectDataTransformer() {
        return objectDataTransformer;
    }

    public void setObjectDataTransformer(ObjectDataTransformer objectDataTransformer) {
        this.objectDataTransformer = objectDataTransformer;
    }

    public AnalyticsBTTypeConversionPersistenceConfig getAnalyticsTypeConfig() {
        return analyticsTypeConfig;
    }

    public void setAnalyticsTypeConfig(AnalyticsBTTypeConversionPersistenceConfig analyticsTypeConfig) {
        this.analyticsTypeConfig = analyticsTypeConfig;
    }

}
