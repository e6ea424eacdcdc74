/*
 * Writes one MetricData as a JSON object holding the shared definition fields and a "metricValues"
 * array with one object per usable timeslice. It relies on the caller's surrounding array, so
 * successive results become elements of that array.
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

public class JsonMetricDataWriter extends AMetricDataWriter {

    public JsonMetricDataWriter(Map<MetricDefinition, List<String>> metricDefVsPath, MetricDefinition[] metricDefs, JsonGenerator generator) {
		super(metricDefVsPath, metricDefs, generator);
	}

	@Override
    public void doWrite(MetricData md, int startIndex, String metricPath) throws IOException {
        // Opened here and closed on the last line, so each result forms exactly one element of the
        // caller's array.
        generator.writeStartObject();

        writeMetricDefinitionFields(generator, md, metricPath);

        generator.writeFieldName("metricValues");
        generator.writeStartArray();

		// A null timeslice list still yields an empty "metricValues" array.
		if (md.getDataTimeslices() != null) {
			for (MetricDataTimeslice slice : md.getDataTimeslices()) {
				// Null slices and slices without a value are dropped instead of written as empty
				// objects.
				if (slice != null && slice.getMetricValue() != null) {
					MetricValue mv = slice.getMetricValue();

					// If any of value, count or current is -1, a default MetricValue is written
					// instead, so the slice still appears with its start time.
					if(mv.getValue() == -1 || mv.getCount() == -1 || mv.getCurrent() == -1) {
						//Create a new metric value object if the one returned by the metric manager is invalid
						mv = new MetricValue();
					}

					generator.writeStartObject();
					writeMetricValue(generator, slice, mv);
					generator.writeEndObject();
				}
			}
		}

        // Closes the array before the object; reversing these calls would produce malformed JSON.
        generator.writeEndArray();
        generator.writeEndObject();
    }
}
