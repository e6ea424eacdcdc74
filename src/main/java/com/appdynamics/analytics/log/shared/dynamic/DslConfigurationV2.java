/*
 * Extends the shared log job settings with a source map, an enabled flag, and blocks for
 * duplicate-timestamp correction, field masking, field removal and an age filter. Each setting is
 * a plain value read through a getter; this class applies none of them.
 */
package com.appdynamics.analytics.log.shared.dynamic;

import com.appdynamics.analytics.pipeline.xform.field.FieldMaskingConfiguration;

import java.util.List;
import java.util.Map;

public class DslConfigurationV2 extends DslBaseConfiguration {

    private static final long serialVersionUID = 1L;

    /**
     * Kept as an untyped map, so this class fixes no particular keys or value types for the
     * source.
     */
    private Map<String, Object> source;
    private boolean enabled;
    /**
     * Held as a plain Object, so any shape of value is accepted; nothing here interprets it.
     */
    private Object duplicateTimestampCorrection;
    private FieldMasking fieldMasking;
    private RemoveFields removeFields;
    private TimestampFilter timestampFilter;

    public Map<String, Object> getSource() {
        return source;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public Object getDuplicateTimestampCorrection() {
        return duplicateTimestampCorrection;
    }

    public FieldMasking getFieldMasking() {
        return fieldMasking;
    }

    public RemoveFields getRemoveFields() {
        return removeFields;
    }

    public TimestampFilter getTimestampFilter() {
        return timestampFilter;
    }

    /**
     * The masks applied to fields.
     */
    public static class FieldMasking {
        private List<FieldMaskingConfiguration> maskFields;

        public List<FieldMaskingConfiguration> getMaskFields() {
            return maskFields;
        }
    }

    /**
     * The fields removed from every event.
     */
    public static class RemoveFields {
        private List<String> fields;

        public List<String> getFields() {
            return fields;
        }
    }

    /**
     * Collects only the events of the last hours.
     */
    public static class TimestampFilter {
        /**
         * An int with no initializer, so it reads as 0 when the setting is absent.
         */
        private int collectLastNHours;

        public int getCollectLastNHours() {
            return collectLastNHours;
        }
    }
}
