/*
 * Pairs a field name with its ValueTypeDTO value type and can be built by Jackson from JSON
 * through its annotated constructor.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class LogField
{
    private String fieldName;
    private ValueTypeDTO type;

    /**
     * The class has no no-argument constructor, so Jackson uses this one, matching the JSON
     * properties "fieldName" and "type" to its parameters.
     */
    @JsonCreator
    public LogField(@JsonProperty("fieldName") final String fieldName, @JsonProperty("type") final ValueTypeDTO type)
    {
        this.fieldName = fieldName;
        this.type = type;
    }

    public void setFieldName(final String name)
    {
        this.fieldName = name;
    }

    public String getFieldName()
    {
        return this.fieldName;
    }

    public ValueTypeDTO getType()
    {
        return this.type;
    }

    public void setType(final ValueTypeDTO type)
    {
        this.type = type;
    }

    @Override
    public String toString()
    {
        // Only the name is printed, so two fields of different types read the same, and a null
        // name prints as "null".
        return this.fieldName;
    }

}
