/*
 * Abstract mutable base for ADQL query results. It carries shared result metadata that subclasses
 * fill through public setters and that serializers read through the matching getters.
 */
package com.appdynamics.ui.api.analytics.adql.response;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

@UiCodeGen
@TSCodeGen( exclude = true )
public abstract class ADQLResponse {
    protected String label;

    protected String error;

    protected ADQLResponseField[] fields;

    /**
     * Typed as Number, so both integer and floating counts fit. It stays null until set.
     */
    protected Number total;

    protected boolean moreData;

    /**
     * Unlike the other fields it starts at 1.0 instead of the type's zero, and it keeps that value
     * unless setProgress is called.
     */
    protected double progress = 1.0;

    protected String schema;

    public String getLabel () {
        return label;
    }

    public void setLabel (String label) {
        this.label = label;
    }

    public String getError () {
        return error;
    }

    public void setError (String error) {
        this.error = error;
    }

    public ADQLResponseField[] getFields () {
        return fields;
    }

    public void setFields (ADQLResponseField[] fields) {
        this.fields = fields;
    }

    public Number getTotal () {
        return total;
    }

    public void setTotal (Number total) {
        this.total = total;
    }

    public boolean isMoreData () {
        return moreData;
    }

    public void setMoreData (boolean moreData) {
        this.moreData = moreData;
    }

    public double getProgress () {
        return progress;
    }

    public void setProgress (double progress) {
        this.progress = progress;
    }

    public String getSchema () {
        return schema;
    }

    public void setSchema (String schema) {
        this.schema = schema;
    }
}
