/*
 * Writes one MetricData as XML through the same generator calls as JSON: field names become
 * element names. Each result becomes a "metric-data" element with the definition fields. It holds
 * a "metricValues" element containing one "metric-value" element per usable timeslice.
 */
package com.fenvetra.ee.controller.servlet.api.metric;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fenvetra.ee.controller.api.dto.MetricData;
import com.fenvetra.ee.controller.api.dto.MetricDataTimeslice;
import com.fenvetra.ee.controller.api.dto.MetricDefinition;
import com.fenvetra.ee.controller.api.dto.MetricValue;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class XmlMetricDataWriter extends AMetricDataWriter {
    public XmlMetricDataWriter(Map<MetricDefinition, List<String>> metricDefVsPath,
                               MetricDefinition[] metricDefs, JsonGenerator generator) {
        super(metricDefVsPath, metricDefs, generator);
    }
    @Override
    protected void doWrite(MetricData md, int startIndex, String metricPath) throws IOException {
        // Opens a named element instead of an anonymous object, because XML has no unnamed array
        // entries; the final writeEndObject closes it.
        generator.writeObjectFieldStart("metric-data");
        writeMetricDefinitionFields(generator, md, metricPath);
        // An object rather than an array, so each slice is a repeated "metric-value" child
        // element.
        generator.writeObjectFieldStart("metricValues");

        if (md.getDataTimeslices() != null) {
            for (MetricDataTimeslice slice : md.getDataTimeslices()) {
                // Null slices and slices without a value are skipped.
                if (slice != null && slice.getMetricValue() != null) {
                    MetricValue mv = slice.getMetricValue();
                    // Any -1 in value, count or current is replaced with a default MetricValue,
                    // keeping the slice's start time.
                    if(mv.getValue() == -1 || mv.getCount() == -1 || mv.getCurrent() == -1) {
                        //Create a new metric value object if the one returned by the metric manager is invalid
                        mv = new MetricValue();
                    }
                    generator.writeObjectFieldStart("metric-value");
                    writeMetricValue(generator, slice, mv);
                    generator.writeEndObject();
                }
            }
        }

        // The first call closes "metricValues"; the second closes "metric-data".
        generator.writeEndObject();
        generator.writeEndObject();
    }
}
