/*
 * Streams metric query results through a shared Jackson JsonGenerator. write walks one chunk of
 * results and matches each result to its definition by its position in the full definition array.
 * It joins that definition's path segments with "|" and passes each non-null result to the
 * subclass doWrite. Subclasses use writeMetricDefinitionFields and writeMetricValue for the fields
 * that both formats share. Output goes to the generator in call order, so the caller opens the
 * enclosing container before write and closes it afterwards.
 */
package com.fenvetra.ee.controller.servlet.api.metric;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fenvetra.ee.controller.api.constants.MetricDataFrequency;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

public abstract class AMetricDataWriter {
    /**
     * Path segments per definition; a definition missing from this map gets a null metricPath.
     */
    protected final Map<MetricDefinition, List<String>> metricDefVsPath;
    /**
     * Must be in the same order the caller cut chunks from, because write indexes it as startIndex
     * + i.
     */
    protected final MetricDefinition[] metricDefs;
    protected final JsonGenerator generator;

    public AMetricDataWriter(Map<MetricDefinition, List<String>> metricDefVsPath, MetricDefinition[] metricDefs, JsonGenerator generator) {
        this.metricDefVsPath = metricDefVsPath;
        this.metricDefs = metricDefs;
        this.generator = generator;
    }

    /**
     * @param metricData - a full set or partial set based on chunking
     * @param startIndex - index of the first {@link com.fenvetra.ee.controller.api.dto.MetricData} to be written
     *                    in the output stream
     * @throws IOException If any error occurs while writing out the data.
     */
    public void write(MetricData[] metricData, int startIndex) throws IOException {
        // With startIndex 1000 and i 3, the path comes from metricDefs[1003]; a chunk longer than
        // the remaining definitions would index past the array.
        for (int i = 0; i < metricData.length; i ++) {
            MetricData md = metricData[i];
            // Null results emit nothing at all, not even an empty object.
            if (md != null) {
                List<String> paths = metricDefVsPath.get(metricDefs[startIndex + i]);
                String metricPath = concat(paths);
                doWrite(md, startIndex, metricPath);
            }
        }
    }

    protected abstract void doWrite(MetricData md, int startIndex, String metricPath) throws IOException;

    protected void writeMetricDefinitionFields(JsonGenerator generator, MetricData md, String metricPath) throws IOException {
        generator.writeNumberField("metricId", md.getMetricId());
        generator.writeStringField("metricName", md.getMetricName());
        generator.writeStringField("metricPath", metricPath);

        // A missing frequency is written as the name of NO_DATA rather than failing on null.
        MetricDataFrequency frequency = md.getFrequency() != null ? md.getFrequency() :
                MetricDataFrequency.NO_DATA;
        generator.writeStringField("frequency", frequency.name());
    }

    private String concat(List<String> strings) {
        if (strings != null) {
            // For example, segments ["App", "Tier", "Calls"] become "App|Tier|Calls".
            return strings.stream().collect(Collectors.joining("|"));
        }
        return null;
    }

    protected void writeMetricValue(JsonGenerator generator, MetricDataTimeslice slice, MetricValue mv) throws IOException {
        // A slice without a start time is reported at 0 milliseconds.
        long millis = slice.getStartTime() != null ? slice.getStartTime().getTime() : 0L;
        generator.writeNumberField("startTimeInMillis", millis);
        generator.writeNumberField("occurrences", mv.getOccurances());
        generator.writeNumberField("current", mv.getCurrent());
        generator.writeNumberField("min", mv.getMin());
        generator.writeNumberField("max", mv.getMax());
        generator.writeBooleanField("useRange", mv.isUseRange());
        generator.writeNumberField("count", mv.getCount());
        generator.writeNumberField("sum", mv.getSum());
        generator.writeNumberField("value", mv.getValue());
        // Math.round turns the double into a long, so 2.5 is written as 3.
        generator.writeNumberField("standardDeviation", Math.round(mv.getStandardDeviation()));
    }
}
