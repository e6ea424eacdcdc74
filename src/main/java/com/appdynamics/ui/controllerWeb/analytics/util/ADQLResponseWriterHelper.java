/*
 * Writes ADQL results to a string OutputWriter: either one object serialized to JSON, or a JSON
 * array built piecewise by calling begin, then separate between each pair of written results, then
 * end.
 */
package com.appdynamics.ui.controllerWeb.analytics.util;

import com.appdynamics.ui.controllerWeb.util.OutputWriter;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

/**
 * Helper util class to write ADQLResponse as JSON string to output stream
 * 
 */
public class ADQLResponseWriterHelper
{

    private ADQLResponseWriterHelper()
    {
    }

    /**
     * One static Jackson mapper is shared by all calls.
     */
    private static final ObjectMapper OBJECT_MAPPER = new ObjectMapper();

    public static void writeADQLResults(OutputWriter<String> adqlResultWriter, Object adqlResultContainer)
            throws IOException
    {
        // write result
        String resultJson = OBJECT_MAPPER.writeValueAsString(adqlResultContainer);
        adqlResultWriter.write(resultJson);
    }

    /**
     * Writes the opening bracket only; callers must close it with endChunkResults for the output
     * to be valid JSON.
     */
    public static void beginChunkResults(OutputWriter<String> adqlResultWriter) throws IOException
    {
        // write start chunk
        adqlResultWriter.write(AnalyticsUtil.JSON_START_ARRAY);
    }

    public static void separateChunkResults(OutputWriter<String> adqlResultWriter) throws IOException
    {
        // write results separator
        adqlResultWriter.write(AnalyticsUtil.JSON_OBJECT_SEPARATOR);
    }

    public static void endChunkResults(OutputWriter<String> adqlResultWriter) throws IOException
    {
        // write end chunk
        adqlResultWriter.write(AnalyticsUtil.JSON_END_ARRAY);
    }
}
