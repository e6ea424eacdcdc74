/*
 * Simulates a log source on sample lines. Each line becomes a record map holding the line under
 * message. Every extraction then runs in configuration order, reading its source field and writing
 * fields into the same record. Afterwards the field configurations rename, remove, add, convert or
 * mask values, also in order. Grok patterns are turned into plain regexes through a small built-in
 * pattern table and the reference syntax shared with FieldExtractor. Values are cast through
 * FieldValueHelper, keeping the raw text when the cast gives null. Extractions are compiled once
 * per call and reused for all lines, and later steps can read and overwrite the output of earlier
 * ones.
 */
package com.appdynamics.analytics.log.shared.preview;

import com.appdynamics.analytics.log.shared.dto.AddFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldInfo;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskConfiguration;
import com.appdynamics.analytics.log.shared.dto.MaskTypeDTO;
import com.appdynamics.analytics.log.shared.dto.RemoveFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.RenameConfiguration;
import com.appdynamics.analytics.log.shared.dto.TypeConversionConfiguration;
import com.appdynamics.analytics.log.shared.field.FieldExtractor;
import com.appdynamics.analytics.pipeline.util.FieldValueHelper;
import com.appdynamics.common.util.type.ValueType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs sample log lines through the extractions and field configurations of a log source, so the
 * user sees the fields each line would give.
 */
public final class PreviewLogLinesHelper {

    /**
     * Key under which each raw line is stored, and the source for any extraction whose own source
     * is null.
     */
    public static final String MESSAGE_FIELD = "message";

    /**
     * Only names listed here can be used in grok references; any other name makes compileGrok
     * throw. References inside these patterns are not expanded.
     */
    private static final Map<String, String> GROK_PATTERNS;

    static {
        Map<String, String> patterns = new HashMap<String, String>();
        patterns.put("WORD", "\\b\\w+\\b");
        patterns.put("NOTSPACE", "\\S+");
        patterns.put("SPACE", "\\s*");
        patterns.put("DATA", ".*?");
        patterns.put("GREEDYDATA", ".*");
        patterns.put("INT", "[+-]?\\d+");
        patterns.put("POSINT", "\\b[1-9]\\d*\\b");
        patterns.put("NONNEGINT", "\\b\\d+\\b");
        patterns.put("NUMBER", "[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)");
        patterns.put("BASE10NUM", "[+-]?(?:\\d+(?:\\.\\d*)?|\\.\\d+)");
        patterns.put("IP", "(?:\\d{1,3}\\.){3}\\d{1,3}");
        patterns.put("IPV4", "(?:\\d{1,3}\\.){3}\\d{1,3}");
        patterns.put("HOSTNAME", "\\b[0-9A-Za-z][0-9A-Za-z.-]*\\b");
        patterns.put("USERNAME", "[a-zA-Z0-9._-]+");
        patterns.put("USER", "[a-zA-Z0-9._-]+");
        patterns.put("EMAILADDRESS", "[a-zA-Z0-9._%+-]+@[a-zA-Z0-9.-]+");
        patterns.put("UUID", "[A-Fa-f0-9]{8}-(?:[A-Fa-f0-9]{4}-){3}[A-Fa-f0-9]{12}");
        patterns.put("JAVACLASS", "(?:[a-zA-Z$_][a-zA-Z$_0-9]*\\.)*[a-zA-Z$_][a-zA-Z$_0-9]*");
        patterns.put("PATH", "(?:/[^/\\s]*)+|(?:[A-Za-z]:)?(?:\\\\[^\\\\\\s]*)+");
        patterns.put("URIPATHPARAM", "\\S+");
        patterns.put("QUOTEDSTRING", "\"(?:[^\"\\\\]|\\\\.)*\"|'(?:[^'\\\\]|\\\\.)*'");
        patterns.put("LOGLEVEL", "(?i:alert|trace|debug|notice|info|warn(?:ing)?|err(?:or)?|crit(?:ical)?|fatal|severe)");
        patterns.put("TIMESTAMP_ISO8601",
                "\\d{4}-\\d{2}-\\d{2}[T ]\\d{2}:\\d{2}(?::\\d{2}(?:[.,]\\d+)?)?(?:Z|[+-]\\d{2}:?\\d{2})?");
        // Wrapped as unmodifiable, so the shared table cannot change after class initialisation.
        GROK_PATTERNS = Collections.unmodifiableMap(patterns);
    }

    private PreviewLogLinesHelper() {
    }

    /**
     * @return for each line, in order, the fields it gives by name; the line itself is the
     * "message" field
     * @throws IllegalArgumentException when a pattern of the configuration is not valid
     */
    public static List<Map<String, Object>> preview(LogSourceConfigurationDTO configuration, List<String> lines) {
        // Compiled before any line is read, so an invalid pattern fails the whole call even for an
        // empty line list; PatternSyntaxException is an IllegalArgumentException.
        List<CompiledExtraction> extractions = compile(configuration.getExtractionConfigurations());
        List<Map<String, Object>> records = new ArrayList<Map<String, Object>>(lines.size());
        for (String line : lines) {
            Map<String, Object> record = new LinkedHashMap<String, Object>();
            // The line goes in first so that extractions with no source find it; an extraction may
            // overwrite message itself.
            record.put(MESSAGE_FIELD, line);
            for (CompiledExtraction extraction : extractions) {
                extraction.apply(record);
            }
            // Field configurations run only after all extractions, so they see every extracted
            // field of the line.
            if (configuration.getFieldConfigurations() != null) {
                for (FieldConfiguration fieldConfiguration : configuration.getFieldConfigurations()) {
                    applyFieldConfiguration(fieldConfiguration, record);
                }
            }
            records.add(record);
        }
        return records;
    }

    private static List<CompiledExtraction> compile(List<FieldExtractionConfiguration> configurations) {
        List<CompiledExtraction> extractions = new ArrayList<CompiledExtraction>();
        if (configurations == null) {
            return extractions;
        }
        for (FieldExtractionConfiguration config : configurations) {
            if (config instanceof GrokFieldExtractionConfiguration) {
                GrokFieldExtractionConfiguration grok = (GrokFieldExtractionConfiguration) config;
                // Grok, auto regex and manual regex become the regex-with-field-list form.
                // Key-value keeps its configuration for applyKeyValue, and other extraction types
                // are ignored.
                extractions.add(compileGrok(grok.getSource(), grok.getPattern()));
            } else if (config instanceof AutoRegexFieldExtractionConfiguration) {
                AutoRegexFieldExtractionConfiguration regex = (AutoRegexFieldExtractionConfiguration) config;
                // Capture groups map to this field list by position.
                List<FieldInfo> fields = regex.getFields() == null ? new ArrayList<FieldInfo>() : regex.getFields();
                extractions.add(new CompiledExtraction(regex.getSource(), Pattern.compile(regex.getRegex()), fields));
            } else if (config instanceof ManualRegexFieldExtractionConfiguration) {
                ManualRegexFieldExtractionConfiguration regex = (ManualRegexFieldExtractionConfiguration) config;
                // Manual regex has at most one field; with no capture groups it takes the whole
                // match, as apply shows.
                List<FieldInfo> fields = new ArrayList<FieldInfo>();
                if (regex.getField() != null) {
                    fields.add(regex.getField());
                }
                extractions.add(new CompiledExtraction(regex.getSource(), Pattern.compile(regex.getRegex()), fields));
            } else if (config instanceof KeyValueExtractionConfiguration) {
                extractions.add(new CompiledExtraction((KeyValueExtractionConfiguration) config));
            }
        }
        return extractions;
    }

    private static CompiledExtraction compileGrok(String source, String grokPattern) {
        List<FieldInfo> fields = new ArrayList<FieldInfo>();
        // StringBuffer is the type that Matcher.appendReplacement accepts here.
        StringBuffer regex = new StringBuffer();
        Matcher reference = FieldExtractor.GROK_REFERENCE.matcher(grokPattern);
        while (reference.find()) {
            String pattern = GROK_PATTERNS.get(reference.group(1));
            if (pattern == null) {
                throw new IllegalArgumentException("Unknown grok pattern " + reference.group(1));
            }
            String replacement;
            // Named references become capturing groups in the order their fields are added, so
            // field i maps to group i+1. Unnamed references become non-capturing so they do not
            // shift that count. For example, %{WORD:user} %{INT} becomes (\b\w+\b) (?:[+-]?\d+)
            // with the single field user.
            if (reference.group(2) != null) {
                fields.add(new FieldInfo(reference.group(2), FieldExtractor.grokType(reference.group(3))));
                replacement = "(" + pattern + ")";
            } else {
                replacement = "(?:" + pattern + ")";
            }
            // quoteReplacement stops $ and backslashes in the expanded pattern from being read as
            // group references.
            reference.appendReplacement(regex, Matcher.quoteReplacement(replacement));
        }
        // Copies the text after the last reference, or the whole pattern when it has no
        // references.
        reference.appendTail(regex);
        return new CompiledExtraction(source, Pattern.compile(regex.toString()), fields);
    }

    private static void applyFieldConfiguration(FieldConfiguration config, Map<String, Object> record) {
        if (config instanceof RenameConfiguration) {
            RenameConfiguration rename = (RenameConfiguration) config;
            // Renames only when the old key exists, so a missing field does not create the new
            // name with a null value. An existing value under the new name is overwritten.
            if (record.containsKey(rename.getField())) {
                record.put(rename.getNewField(), record.remove(rename.getField()));
            }
        } else if (config instanceof RemoveFieldConfiguration) {
            record.remove(((RemoveFieldConfiguration) config).getField());
        } else if (config instanceof AddFieldConfiguration) {
            AddFieldConfiguration add = (AddFieldConfiguration) config;
            // The added value is cast to its declared type, falling back to the raw text.
            record.put(add.getField(), castOrText(add.getField(), add.getValue(), add.getValueType()));
        } else if (config instanceof TypeConversionConfiguration) {
            TypeConversionConfiguration conversion = (TypeConversionConfiguration) config;
            Object value = record.get(conversion.getField());
            // Absent or null fields are left alone. The current value is converted from its string
            // form, so a value an extraction already cast is cast again from its text.
            if (value != null) {
                record.put(conversion.getField(),
                        castOrText(conversion.getField(), value.toString(), conversion.getValueType()));
            }
        } else if (config instanceof MaskConfiguration) {
            MaskConfiguration mask = (MaskConfiguration) config;
            Object value = record.get(mask.getField());
            if (value != null) {
                record.put(mask.getField(), mask(value.toString(), mask));
            }
        }
    }

    /**
     * Masks the characters from startIndex up to endIndex (exclusive, or the end when it is not
     * after startIndex): REPEAT puts the replacement for each character, REPLACE puts it once.
     */
    private static String mask(String value, MaskConfiguration mask) {
        // For example, value 123456789 with start 2 and end 5 gives 12***6789 under REPEAT with *,
        // and 12X6789 under REPLACE with X.
        int start = Math.max(0, Math.min(mask.getStartIndex(), value.length()));
        int end = mask.getEndIndex() > start ? Math.min(mask.getEndIndex(), value.length()) : value.length();
        // A null replacement deletes the masked range.
        String replacement = mask.getReplaceString() == null ? "" : mask.getReplaceString();
        StringBuilder masked = new StringBuilder(value.substring(0, start));
        if (mask.getMaskType() == MaskTypeDTO.REPEAT) {
            for (int i = start; i < end; i++) {
                masked.append(replacement);
            }
        } else {
            // Any mask type other than REPEAT, including null, replaces the whole range once.
            masked.append(replacement);
        }
        return masked.append(value.substring(end)).toString();
    }

    private static Object castOrText(String field, String text, ValueType type) {
        // A null cast result keeps the original text in the record, so the value is not lost.
        Object value = FieldValueHelper.cast(field, text, type);
        return value == null ? text : value;
    }

    /**
     * One extraction, ready to run on records.
     */
    private static final class CompiledExtraction {
        /**
         * Either pattern and fields are set, for the regex form, or keyValue is set, for the
         * key-value form; apply chooses the form by whether keyValue is null.
         */
        private final String source;
        private final Pattern pattern;
        private final List<FieldInfo> fields;
        private final KeyValueExtractionConfiguration keyValue;

        CompiledExtraction(String source, Pattern pattern, List<FieldInfo> fields) {
            // A null source defaults to the message field.
            this.source = source == null ? MESSAGE_FIELD : source;
            this.pattern = pattern;
            this.fields = fields;
            this.keyValue = null;
        }

        CompiledExtraction(KeyValueExtractionConfiguration keyValue) {
            this.source = keyValue.getSource() == null ? MESSAGE_FIELD : keyValue.getSource();
            this.pattern = null;
            this.fields = null;
            this.keyValue = keyValue;
        }

        void apply(Map<String, Object> record) {
            Object sourceValue = record.get(source);
            // A missing source field, removed or never extracted, skips this extraction for the
            // record.
            if (sourceValue == null) {
                return;
            }
            String text = sourceValue.toString();
            if (keyValue != null) {
                applyKeyValue(text, record);
                return;
            }
            Matcher matcher = pattern.matcher(text);
            // Only the first match in the text is used.
            if (!matcher.find()) {
                return;
            }
            for (int i = 0; i < fields.size(); i++) {
                // With no capture groups, group 0, the whole match, is used for every field.
                // Otherwise field i takes group i+1, and fields beyond the group count are
                // dropped. For example, (\d+)-(\d+) on a 12-34 with fields x and y gives x=12 and
                // y=34.
                int group = matcher.groupCount() == 0 ? 0 : i + 1;
                if (group > matcher.groupCount()) {
                    break;
                }
                String value = matcher.group(group);
                // Groups that did not take part in the match yield null and leave the record
                // unchanged.
                if (value != null) {
                    FieldInfo field = fields.get(i);
                    record.put(field.getFieldName(), castOrText(field.getFieldName(), value, field.getType()));
                }
            }
        }

        private void applyKeyValue(String text, Map<String, Object> record) {
            List<String> splits = FieldExtractor.toStrings(keyValue.getSplits());
            List<String> separators = FieldExtractor.toStrings(keyValue.getSeparators());
            List<String> trims = FieldExtractor.toStrings(keyValue.getTrim());
            // Defaults: pairs are split on a single space, and key is separated from value by =.
            if (splits.isEmpty()) {
                splits = Collections.singletonList(" ");
            }
            if (separators.isEmpty()) {
                separators = Collections.singletonList("=");
            }
            Map<String, FieldInfo> keyToField = keyValue.getKeyToField();
            // For example, text a=1 b:=2 with separators = and := splits into pairs a=1 and b:=2.
            // In b:=2, = is at 2 and := at 1, so := wins as the earliest, giving key b and value
            // 2.
            for (String pair : split(text, splits)) {
                int at = -1;
                String separator = null;
                for (String candidate : separators) {
                    int index = pair.indexOf(candidate);
                    // index > 0 requires a non-empty key, so a pair that starts with a separator
                    // is skipped. On a tie, the separator listed first is kept.
                    if (index > 0 && (at < 0 || index < at)) {
                        at = index;
                        separator = candidate;
                    }
                }
                if (at < 0) {
                    continue;
                }
                String key = trim(pair.substring(0, at), trims);
                String value = trim(pair.substring(at + separator.length()), trims);
                // With a key mapping, only mapped keys are kept, stored under the mapped name and
                // cast to its type. Without one, every non-empty key is stored with its raw text.
                if (keyToField != null && !keyToField.isEmpty()) {
                    FieldInfo field = keyToField.get(key);
                    if (field != null) {
                        record.put(field.getFieldName(), castOrText(field.getFieldName(), value, field.getType()));
                    }
                } else if (!key.isEmpty()) {
                    record.put(key, value);
                }
            }
        }

        /**
         * Each split string is quoted and joined with |, so all of them match literally and any of
         * them splits the text.
         */
        private static List<String> split(String text, List<String> splits) {
            StringBuilder regex = new StringBuilder();
            for (String split : splits) {
                if (regex.length() > 0) {
                    regex.append('|');
                }
                regex.append(Pattern.quote(split));
            }
            List<String> parts = new ArrayList<String>();
            for (String part : text.split(regex.toString())) {
                // Empty parts left by adjacent or leading delimiters are dropped.
                if (!part.isEmpty()) {
                    parts.add(part);
                }
            }
            return parts;
        }

        /**
         * Strips trim strings from both ends repeatedly until none match, trimming whitespace
         * before and after. For example, trim " on a "abc" value gives abc.
         */
        private static String trim(String text, List<String> trims) {
            String trimmed = text.trim();
            boolean changed = true;
            while (changed) {
                changed = false;
                for (String trim : trims) {
                    // An empty trim string would always match startsWith and keep the loop running
                    // forever.
                    if (trim.isEmpty()) {
                        continue;
                    }
                    if (trimmed.startsWith(trim)) {
                        trimmed = trimmed.substring(trim.length());
                        changed = true;
                    }
                    if (trimmed.endsWith(trim)) {
                        trimmed = trimmed.substring(0, trimmed.length() - trim.length());
                        changed = true;
                    }
                }
            }
            return trimmed.trim();
        }
    }
}
