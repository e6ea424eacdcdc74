/*
 * Collects parameter values in call order as strings and wraps them in a FieldParameters on build.
 * Strings are stored as given, integers as decimal text, and arrays and other objects as JSON
 * text, so the matching FieldParameters getter can decode each position later.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class FieldParametersBuilder
{
    // Shared with FieldParameters for reading and writing parameter values as JSON
    static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    private List<String> parameters = new ArrayList<>();

    public FieldParametersBuilder add(final String arg)
    {
        // A null string is kept here and only becomes "" when build passes the list to the
        // FieldParameters constructor.
        this.parameters.add(arg);
        return this;
    }

    public FieldParametersBuilder add(final Integer arg)
    {
        // The Integer is unboxed, so a null argument throws NullPointerException.
        this.parameters.add(Integer.toString(arg));
        return this;
    }

    public FieldParametersBuilder add(final String[] arg)
    {
        try
        {
            // A String[] argument resolves to this overload over add(Object); {"a","b"} is stored
            // as ["a","b"], which getAsStringArray reads back.
            this.parameters.add(FieldParametersBuilder.OBJECT_MAPPER.writeValueAsString(arg));
        }
        catch (final JsonProcessingException ignored)
        {
            // An empty entry keeps the position filled, so the indexes of later parameters do not
            // shift.
            this.parameters.add("");
        }
        return this;
    }

    public FieldParametersBuilder add(final Object object)
    {
        try
        {
            this.parameters.add(FieldParametersBuilder.OBJECT_MAPPER.writeValueAsString(object));
        }
        catch (final JsonProcessingException ignored)
        {
            this.parameters.add("");
        }
        return this;
    }

    public FieldParameters build()
    {
        // Each call copies the current list, so build can be called again after further adds
        // without altering earlier results.
        return new FieldParameters(this.parameters);
    }
}
