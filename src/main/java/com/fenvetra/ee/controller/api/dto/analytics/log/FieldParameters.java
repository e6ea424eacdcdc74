/*
 * Holds an ordered list of string parameters and reads any position back as a string, integer,
 * string array or JSON-decoded object, and can turn the whole list into a JSON array of strings
 * and back. FieldParametersBuilder encodes non-string values as JSON text with the shared
 * OBJECT_MAPPER, and the getters here decode with that same mapper. A caller must therefore read
 * each position with the getter that matches how that value was added.
 */
package com.fenvetra.ee.controller.api.dto.analytics.log;

import com.appdynamics.ui.codegen.annotations.AS3CodeGen;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.google.common.collect.ImmutableList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@UiCodeGen
@TSCodeGen(exclude = true)
@AS3CodeGen(exclude = true)
public class FieldParameters
{
    private List<String> parameters = new ArrayList<>();

    /**
     * Copies the input into an immutable list and replaces each null entry with "", so the stored
     * list never holds null; a null input list throws NullPointerException in the loop.
     */
    public FieldParameters(final List<String> inputParameters)
    {
        final ImmutableList.Builder<String> listBuilder = ImmutableList.builder();
        for (final String param : inputParameters)
        {
            if (param == null)
            {
                listBuilder.add("");
                continue;
            }
            listBuilder.add(param);
        }

        this.parameters = listBuilder.build();
    }

    public String getAsString(final int order)
    {
        // An order outside 0 to size() - 1 throws IndexOutOfBoundsException, as do the other
        // getters that index the list.
        return this.parameters.get(order);
    }

    public int size()
    {
        return this.parameters.size();
    }

    public Integer getAsInteger(final int order)
    {
        // "42" gives 42, but any non-numeric text, including the "" that stands for a null entry,
        // throws NumberFormatException.
        return Integer.parseInt(this.parameters.get(order));
    }

    public String[] getAsStringArray(final int order)
    {
        try
        {
            return FieldParametersBuilder.OBJECT_MAPPER.readValue(this.getAsString(order), new TypeReference<String[]>() {});
        }
        catch (final IOException ignored)
        {
            // Text that does not parse as a JSON string array yields an empty array rather than an
            // exception.
            return new String[0];
        }
    }

    public <T> T getAsObject(final int order, final TypeReference<T> type)
    {
        try
        {
            return FieldParametersBuilder.OBJECT_MAPPER.readValue(this.getAsString(order), type);
        }
        catch (final IOException ignored)
        {
            // Null here means the text could not be decoded into the requested type.
            return null;
        }
    }

    public String serialize()
    {
        try
        {
            return FieldParametersBuilder.OBJECT_MAPPER.writeValueAsString(this.parameters);
        }
        catch (final JsonProcessingException ignored)
        {
        }

        // Writing failures fall back to the empty string.
        return "";
    }

    public static FieldParameters deserialize(final String serializedString)
    {
        try
        {
            final List<String> parameters = FieldParametersBuilder.OBJECT_MAPPER.readValue(serializedString, new TypeReference<List<String>>()
            {
            });
            return new FieldParameters(parameters);
        }
        catch (final IOException ignored)
        {
        }

        // Unparseable input gives a list with size 0, while "[\"a\",null]" gives ["a", ""] because
        // the constructor replaces null.
        return new FieldParameters(Collections.emptyList());
    }
}
