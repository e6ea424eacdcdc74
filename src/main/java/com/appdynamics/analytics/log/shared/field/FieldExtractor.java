/*
 * Derives the names and value types of the fields a log source configuration yields, without
 * running it on any text. Names come from grok references and named regex groups in the path and
 * extraction patterns, from key-value and regex extraction settings, and from add and rename field
 * configurations. extractFields collects these into an insertion-ordered set.
 * extractFieldsApplyingFieldTransformations instead replays the field configurations in order over
 * a multimap, so renames, removals and conversions change the result. A separate path reads field
 * types out of JSON schema text into dotted names. All members are static, and the only shared
 * state is the compiled patterns and one JSON mapper.
 */
package com.appdynamics.analytics.log.shared.field;

import com.appdynamics.analytics.log.shared.dto.AddFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.AutoRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.FieldInfo;
import com.appdynamics.analytics.log.shared.dto.FileConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.GrokFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.KeyValueExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.LogSourceConfigurationDTO;
import com.appdynamics.analytics.log.shared.dto.ManualRegexFieldExtractionConfiguration;
import com.appdynamics.analytics.log.shared.dto.RemoveFieldConfiguration;
import com.appdynamics.analytics.log.shared.dto.RenameConfiguration;
import com.appdynamics.analytics.log.shared.dto.TypeConversionConfiguration;
import com.appdynamics.common.util.type.ValueType;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.collect.LinkedHashMultimap;
import com.google.common.collect.SetMultimap;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Works out which fields, and of which types, a log source configuration produces.
 */
public final class FieldExtractor {

    /**
     * A grok reference, %{PATTERN}, %{PATTERN:field} or %{PATTERN:field:type}.
     */
    public static final Pattern GROK_REFERENCE = Pattern.compile("%\\{(\\w+)(?::([^:}]+))?(?::(\\w+))?\\}");
    /**
     * Matches the opening of a named group, (?<name>, and captures the name. The name must start
     * with a letter and hold only letters and digits, so lookbehinds such as (?<= and (?<! never
     * match.
     */
    private static final Pattern NAMED_GROUP = Pattern.compile("\\(\\?<([a-zA-Z][a-zA-Z0-9]*)>");
    /**
     * Shared mapper, used here only to parse schema text with readTree.
     */
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private FieldExtractor() {
    }

    /**
     * @return the fields the extractions, the file path pattern and the added and renamed fields
     * of the configuration produce
     */
    public static Set<FieldInfo> extractFields(LogSourceConfigurationDTO configuration) {
        // Insertion order lists fields from the file path first, then extractions, then field
        // configurations; the set drops any FieldInfo equal to one already present.
        Set<FieldInfo> fields = new LinkedHashSet<FieldInfo>();
        addFieldsFromFileConfig(configuration.getFileConfigurationDTO(), fields);
        addFieldsFromExtractions(configuration, fields);
        // Only add and rename configurations contribute here. Removals and type conversions are
        // ignored, so a removed field is still listed and a renamed field appears under both its
        // old and new names.
        if (configuration.getFieldConfigurations() != null) {
            for (FieldConfiguration config : configuration.getFieldConfigurations()) {
                if (config instanceof AddFieldConfiguration) {
                    AddFieldConfiguration add = (AddFieldConfiguration) config;
                    fields.add(new FieldInfo(add.getField(), typeOrString(add.getValueType())));
                } else if (config instanceof RenameConfiguration) {
                    // The new name is always reported as STRING, whatever the type of the
                    // original; extractFieldsApplyingFieldTransformations carries the original
                    // types over instead.
                    fields.add(new FieldInfo(((RenameConfiguration) config).getNewField(), ValueType.STRING));
                }
            }
        }
        return fields;
    }

    private static void addFieldsFromExtractions(LogSourceConfigurationDTO configuration, Set<FieldInfo> fields) {
        // A null extraction list means no extracted fields.
        if (configuration.getExtractionConfigurations() == null) {
            return;
        }
        for (FieldExtractionConfiguration config : configuration.getExtractionConfigurations()) {
            addFieldsFromExtraction(config, fields);
        }
    }

    /**
     * Dispatches on the concrete extraction class; any other class contributes no fields.
     */
    public static void addFieldsFromExtraction(FieldExtractionConfiguration config, Set<FieldInfo> fields) {
        if (config instanceof GrokFieldExtractionConfiguration) {
            addFieldsFromGrokConfig((GrokFieldExtractionConfiguration) config, fields);
        } else if (config instanceof KeyValueExtractionConfiguration) {
            addFieldsFromKeyValueConfig((KeyValueExtractionConfiguration) config, fields);
        } else if (config instanceof AutoRegexFieldExtractionConfiguration) {
            addFieldsFromAutoRegexConfig((AutoRegexFieldExtractionConfiguration) config, fields);
        } else if (config instanceof ManualRegexFieldExtractionConfiguration) {
            addFieldsFromManualRegexConfig((ManualRegexFieldExtractionConfiguration) config, fields);
        }
    }

    public static void addFieldsFromFileConfig(FileConfigurationDTO fileConfiguration, Set<FieldInfo> fields) {
        if (fileConfiguration != null) {
            // The path grok may be null, in which case nothing is added.
            addFieldsFromGrokPattern(fileConfiguration.getPathExtractedFieldsGrok(), fields);
        }
    }

    public static void addFieldsFromGrokConfig(GrokFieldExtractionConfiguration config, Set<FieldInfo> fields) {
        addFieldsFromGrokPattern(config.getPattern(), fields);
    }

    public static void addFieldsFromKeyValueConfig(KeyValueExtractionConfiguration config, Set<FieldInfo> fields) {
        // Only the mapped FieldInfo values count, since the keys are names as they appear in the
        // log text; null mappings are skipped.
        if (config.getKeyToField() != null) {
            for (FieldInfo field : config.getKeyToField().values()) {
                if (field != null) {
                    fields.add(field);
                }
            }
        }
    }

    public static void addFieldsFromAutoRegexConfig(AutoRegexFieldExtractionConfiguration config, Set<FieldInfo> fields) {
        if (config.getFields() != null) {
            fields.addAll(config.getFields());
        }
    }

    public static void addFieldsFromManualRegexConfig(ManualRegexFieldExtractionConfiguration config,
                                                      Set<FieldInfo> fields) {
        if (config.getField() != null) {
            fields.add(config.getField());
        }
    }

    /**
     * Adds the named captures of a grok pattern: %{PATTERN:field:type} and (?&lt;field&gt;...).
     */
    public static void addFieldsFromGrokPattern(String grokPattern, Set<FieldInfo> fields) {
        // A null pattern adds nothing.
        if (grokPattern == null) {
            return;
        }
        Matcher reference = GROK_REFERENCE.matcher(grokPattern);
        // References without a field name, such as %{WORD}, add nothing. For example,
        // %{INT:code:long} adds code as NUMBER, and %{IP:client} adds client as STRING.
        while (reference.find()) {
            if (reference.group(2) != null) {
                fields.add(new FieldInfo(reference.group(2), grokType(reference.group(3))));
            }
        }
        // Named groups carry no type suffix, so each one is added as STRING.
        Matcher namedGroup = NAMED_GROUP.matcher(grokPattern);
        while (namedGroup.find()) {
            fields.add(new FieldInfo(namedGroup.group(1), ValueType.STRING));
        }
    }

    /**
     * @return the value type of a grok type suffix such as int or float; STRING for none
     */
    public static ValueType grokType(String grokType) {
        if (grokType == null) {
            return ValueType.STRING;
        }
        // Locale.ROOT keeps lowercasing independent of the default locale. Unrecognised suffixes
        // fall back to STRING rather than failing.
        switch (grokType.toLowerCase(Locale.ROOT)) {
            case "int":
            case "long":
            case "float":
            case "double":
            case "number":
                return ValueType.NUMBER;
            case "boolean":
                return ValueType.BOOLEAN;
            case "timestamp":
            case "date":
                return ValueType.TIMESTAMP;
            default:
                return ValueType.STRING;
        }
    }

    /**
     * Reads the fields of the log event schema, whose JSON holds the field types by name, either
     * at its root or under "schema". Nested objects give dotted names.
     */
    public static Map<String, ValueType> extractFieldsFromLogEventSchema(String schemaJson) throws IOException {
        Map<String, ValueType> fields = new LinkedHashMap<String, ValueType>();
        // Null or empty text gives an empty map; other malformed JSON throws IOException from
        // readTree.
        if (schemaJson == null || schemaJson.isEmpty()) {
            return fields;
        }
        JsonNode root = MAPPER.readTree(schemaJson);
        // Unwraps a schema object when one is present; otherwise the root itself holds the field
        // types.
        if (root != null && root.has("schema") && root.get("schema").isObject()) {
            root = root.get("schema");
        }
        if (root != null) {
            addSchemaFields("", root, fields);
        }
        return fields;
    }

    private static void addSchemaFields(String prefix, JsonNode node, Map<String, ValueType> fields) {
        // For example, {"a":{"b":"long"},"c":"string"} yields a.b as NUMBER and c as STRING. A
        // name that repeats after flattening keeps the last type.
        Iterator<Map.Entry<String, JsonNode>> entries = node.fields();
        while (entries.hasNext()) {
            Map.Entry<String, JsonNode> entry = entries.next();
            String name = prefix + entry.getKey();
            if (entry.getValue().isObject()) {
                addSchemaFields(name + ".", entry.getValue(), fields);
            } else {
                // Non-object values, including arrays, are read through asText. An array gives
                // empty text and so UNKNOWN.
                fields.put(name, schemaType(entry.getValue().asText()));
            }
        }
    }

    /**
     * Unlike grokType, names it does not know map to UNKNOWN rather than STRING, and integer is
     * accepted where grok uses int.
     */
    private static ValueType schemaType(String type) {
        switch (type.toLowerCase(Locale.ROOT)) {
            case "string":
                return ValueType.STRING;
            case "integer":
            case "long":
            case "float":
            case "double":
            case "number":
                return ValueType.NUMBER;
            case "boolean":
                return ValueType.BOOLEAN;
            case "date":
            case "timestamp":
                return ValueType.TIMESTAMP;
            default:
                return ValueType.UNKNOWN;
        }
    }

    /**
     * @return the types each field can have once the field configurations, in their order, have
     * renamed, removed, added and converted the extracted fields
     */
    public static SetMultimap<String, ValueType> extractFieldsApplyingFieldTransformations(
            LogSourceConfigurationDTO configuration) {
        // Starts from the same extracted fields as extractFields, but not from add or rename
        // settings; those are replayed below in configuration order.
        Set<FieldInfo> extracted = new LinkedHashSet<FieldInfo>();
        addFieldsFromFileConfig(configuration.getFileConfigurationDTO(), extracted);
        addFieldsFromExtractions(configuration, extracted);
        // A multimap lets one name hold several types when different extractions type it
        // differently. LinkedHashMultimap keeps insertion order and stores each name-type pair
        // once.
        SetMultimap<String, ValueType> fields = LinkedHashMultimap.create();
        for (FieldInfo field : extracted) {
            fields.put(field.getFieldName(), typeOrString(field.getType()));
        }
        if (configuration.getFieldConfigurations() == null) {
            return fields;
        }
        for (FieldConfiguration config : configuration.getFieldConfigurations()) {
            if (config instanceof RenameConfiguration) {
                RenameConfiguration rename = (RenameConfiguration) config;
                // removeAll returns the removed types; they are copied before putAll moves them to
                // the new name. For example, code {NUMBER} renamed to status gives status
                // {NUMBER}. Renaming an absent field moves nothing, and types already under the
                // new name are kept beside the moved ones.
                Collection<ValueType> types = new ArrayList<ValueType>(fields.removeAll(rename.getField()));
                fields.putAll(rename.getNewField(), types);
            } else if (config instanceof RemoveFieldConfiguration) {
                fields.removeAll(((RemoveFieldConfiguration) config).getField());
            } else if (config instanceof AddFieldConfiguration) {
                AddFieldConfiguration add = (AddFieldConfiguration) config;
                // Adds a type without removing earlier ones, so a field added over an extracted
                // one can carry both types.
                fields.put(add.getField(), typeOrString(add.getValueType()));
            } else if (config instanceof TypeConversionConfiguration) {
                TypeConversionConfiguration conversion = (TypeConversionConfiguration) config;
                // A conversion replaces every type of the field with the single target type, and
                // creates the field if it is absent.
                fields.removeAll(conversion.getField());
                fields.put(conversion.getField(), typeOrString(conversion.getValueType()));
            }
        }
        return fields;
    }

    /**
     * Treats a missing type as STRING.
     */
    private static ValueType typeOrString(ValueType type) {
        return type == null ? ValueType.STRING : type;
    }

    /**
     * @return the strings of a list-valued setting, or an empty list
     */
    public static List<String> toStrings(Object setting) {
        List<String> strings = new ArrayList<String>();
        // For example, a list ["a", null, 3] gives [a, 3], a single string x gives [x], and null
        // gives an empty list.
        if (setting instanceof Collection) {
            for (Object item : (Collection<?>) setting) {
                if (item != null) {
                    strings.add(item.toString());
                }
            }
        } else if (setting instanceof Object[]) {
            for (Object item : (Object[]) setting) {
                if (item != null) {
                    strings.add(item.toString());
                }
            }
        } else if (setting != null) {
            strings.add(setting.toString());
        }
        return strings;
    }
}
