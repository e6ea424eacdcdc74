package com.appdynamics.analytics.log.shared.dynamic;

import com.appdynamics.analytics.pipeline.xform.field.FieldTransformationConfiguration;
import com.appdynamics.analytics.pipeline.xform.text.MatchType;

import java.util.List;
import java.util.Map;

import javax.validation.Valid;
import javax.validation.constraints.NotNull;

/**
 * What every version of a log job file configures: added fields, multi-line events, grok and
 * key-value extraction, field transformations and the event timestamp.
 */
public class DslBaseConfiguration {

    private Map<String, String> fields;
    private Map<MatchType, String> multiline;
    @Valid
    private Grok grok;
    @Valid
    private KeyValue keyValue;
    @Valid
    private Transform transform;
    @NotNull
    @Valid
    private EventTimestamp eventTimestamp;

    /**
     * @return the fields added to every event, by name
     */
    public Map<String, String> getFields() {
        return fields;
    }

    /**
     * @return how the first line of an event is recognized, and the text or expression to do so
     */
    public Map<MatchType, String> getMultiline() {
        return multiline;
    }

    public Grok getGrok() {
        return grok;
    }

    public KeyValue getKeyValue() {
        return keyValue;
    }

    public Transform getTransform() {
        return transform;
    }

    public EventTimestamp getEventTimestamp() {
        return eventTimestamp;
    }

    /**
     * The grok patterns the message is parsed with.
     */
    public static class Grok {
        private List<String> patterns;

        public List<String> getPatterns() {
            return patterns;
        }
    }

    /**
     * Key-value extraction from the source fields.
     */
    public static class KeyValue {
        private List<String> source;
        private String separator;
        private String split;
        @NotNull
        private List<String> trim;
        private List<String> include;

        public List<String> getSource() {
            return source;
        }

        public String getSeparator() {
            return separator;
        }

        public String getSplit() {
            return split;
        }

        public List<String> getTrim() {
            return trim;
        }

        public List<String> getInclude() {
            return include;
        }
    }

    /**
     * Type conversions and renames of fields.
     */
    public static class Transform {
        private List<FieldTransformationConfiguration> fields;

        public List<FieldTransformationConfiguration> getFields() {
            return fields;
        }
    }

    /**
     * How the time of an event is read from it.
     */
    public static class EventTimestamp {
        @NotNull
        private String pattern;
        private String overrideTimeZone;

        public String getPattern() {
            return pattern;
        }

        public String getOverrideTimeZone() {
            return overrideTimeZone;
        }
    }
}
