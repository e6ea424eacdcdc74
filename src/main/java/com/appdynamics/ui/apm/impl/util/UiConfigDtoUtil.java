/*
 * Converts APM configuration between the UI's field-based objects and the controller's DTOs, with
 * one method pair per type: entities, config keys, string matches, data transformers,
 * method-invocation gatherers, match conditions, POJO method definitions and POJO object
 * configurations. Enum values cross by constant name through byName, and a name the target enum
 * lacks becomes null. The converters nest, so a POJO object configuration converts its method,
 * whose match conditions convert their string match and gatherer, and the gatherer converts its
 * transformer. Single converters map null to null; list converters map null to an empty array or
 * list.
 */
package com.appdynamics.ui.apm.impl.util;

import com.appdynamics.ui.api.apm.config.shared.UiClassFieldDefinition;
import com.appdynamics.ui.api.apm.config.shared.UiExtendedStringMatchType;
import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataGathererConfig;
import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataGathererConfigType;
import com.appdynamics.ui.api.apm.config.shared.UiMethodInvocationDataMatchCondition;
import com.appdynamics.ui.api.apm.config.shared.UiObjectDataTransformer;
import com.appdynamics.ui.api.apm.config.shared.UiObjectDataTransformerType;
import com.appdynamics.ui.api.apm.config.shared.UiPojoGathererType;
import com.appdynamics.ui.api.apm.config.shared.UiPojoMatchType;
import com.appdynamics.ui.api.apm.config.shared.UiPojoMethodDefinition;
import com.appdynamics.ui.api.apm.config.shared.UiPojoObjectConfiguration;
import com.appdynamics.ui.api.apm.config.shared.UiPojoObjectConfigurationType;
import com.appdynamics.ui.api.apm.config.shared.UiStringMatch;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiSimpleStringMatch;
import com.appdynamics.ui.api.apm.config.userExperienceAppIntegration.businessTransactionEumCorrelation.UiStringMatchType;
import com.appdynamics.ui.common.api.config.UiAgentType;
import com.appdynamics.ui.common.api.config.UiHierarchicalConfigKey;
import com.appdynamics.ui.common.api.entity.UiEntityDefinition;
import com.appdynamics.ui.common.api.entity.UiEntityType;
import com.fenvetra.ee.controller.api.constants.AgentType;
import com.fenvetra.ee.controller.api.constants.EntityType;
import com.fenvetra.ee.controller.api.dto.AnalyticsBTTypeConversionPersistenceConfig;
import com.fenvetra.ee.controller.api.dto.ClassFieldDefinition;
import com.fenvetra.ee.controller.api.dto.EntityDefinition;
import com.fenvetra.ee.controller.api.dto.HierarchicalConfigKey;
import com.fenvetra.ee.controller.api.dto.POJOObjectConfiguration;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataMatchCondition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ObjectDataTransformer;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOGathererType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the UI forms of the APM configuration services into the controller's DTOs and back. Enum
 * values travel by name; a value the other side does not know becomes null.
 */
public final class UiConfigDtoUtil {

    private UiConfigDtoUtil() {
    }

    /**
     * Looks up the target constant by the source constant's name, so constants of two enum types
     * map to each other where their names match; a null value returns null without a lookup.
     */
    public static <E extends Enum<E>> E byName(Class<E> type, Enum<?> value) {
        return value == null ? null : byName(type, value.name());
    }

    /**
     * Scans every constant and compares names exactly, so case matters; a name the type lacks, or
     * null, gives null instead of the exception Enum.valueOf would throw.
     */
    public static <E extends Enum<E>> E byName(Class<E> type, String name) {
        if (name == null) {
            return null;
        }
        for (E constant : type.getEnumConstants()) {
            if (constant.name().equals(name)) {
                return constant;
            }
        }
        return null;
    }

    /**
     * An agent type whose name AgentType lacks comes out null.
     */
    public static AgentType toAgentType(UiAgentType agentType) {
        return byName(AgentType.class, agentType);
    }

    public static UiAgentType toUiAgentType(AgentType agentType) {
        return byName(UiAgentType.class, agentType);
    }

    public static EntityDefinition toEntityDefinition(UiEntityDefinition entity) {
        // The entity type maps by name; the id is copied as it stands.
        return entity == null ? null : new EntityDefinition(byName(EntityType.class, entity.entityType), entity.entityId);
    }

    public static UiEntityDefinition toUiEntityDefinition(EntityDefinition entity) {
        if (entity == null) {
            return null;
        }
        UiEntityDefinition ui = new UiEntityDefinition();
        ui.entityType = byName(UiEntityType.class, entity.getEntityType());
        ui.entityId = entity.getEntityId();
        return ui;
    }

    public static HierarchicalConfigKey toHierarchicalConfigKey(UiHierarchicalConfigKey key) {
        // A null attached entity or agent type inside the key gives a key with a null part, since
        // both helpers map null to null.
        return key == null ? null : new HierarchicalConfigKey(toEntityDefinition(key.attachedEntity), toAgentType(key.agentType));
    }

    /**
     * The UI's operator goes into the extended match type, and into the plain match type when that
     * knows it too.
     */
    public static StringMatch toStringMatch(UiStringMatch match) {
        if (match == null) {
            return null;
        }
        // Only the extended fields of the UI match are read; stringMatch derives the plain match
        // type from them.
        return stringMatch(match.extendedMatchType, match.extendedMatchPattern, match.isInverse);
    }

    public static UiStringMatch toUiStringMatch(StringMatch match) {
        if (match == null) {
            return null;
        }
        // Type name and pattern prefer the extended fields, so a type the plain enum lacks still
        // comes back; a name missing from UiExtendedStringMatchType gives a null type.
        return new UiStringMatch(byName(UiExtendedStringMatchType.class, matchTypeName(match)), matchPattern(match),
                match.isInverse());
    }

    public static StringMatch toStringMatch(UiSimpleStringMatch match) {
        if (match == null) {
            return null;
        }
        // Same path as the UI string match, reading the simple match's inverse flag.
        return stringMatch(match.extendedMatchType, match.extendedMatchPattern, match.inverse);
    }

    public static UiSimpleStringMatch toUiSimpleStringMatch(StringMatch match) {
        if (match == null) {
            return null;
        }
        // Same name lookup as above but into UiStringMatchType; a name that enum lacks gives a
        // null type.
        return new UiSimpleStringMatch(byName(UiStringMatchType.class, matchTypeName(match)), matchPattern(match),
                match.isInverse());
    }

    private static StringMatch stringMatch(Enum<?> type, String pattern, boolean inverse) {
        // The plain type is the StringMatchType constant of the same name, or null when there is
        // none, while the extended type always keeps the name as text. Example: a UI type named X
        // that StringMatchType lacks gives a plain type of null and an extended type of "X", which
        // matchTypeName later reads back.
        StringMatch stringMatch = new StringMatch(byName(StringMatchType.class, type), pattern, inverse);
        stringMatch.setExtendedMatchType(type == null ? null : type.name());
        // The pattern goes into both the plain slot, through the constructor, and the extended
        // slot.
        stringMatch.setExtendedMatchPattern(pattern);
        return stringMatch;
    }

    /**
     * Prefers the extended type name and falls back to the plain enum's name, so a DTO without
     * extended fields still maps.
     */
    private static String matchTypeName(StringMatch match) {
        if (match.getExtendedMatchType() != null) {
            return match.getExtendedMatchType();
        }
        return match.getMatchType() == null ? null : match.getMatchType().name();
    }

    private static String matchPattern(StringMatch match) {
        // Same preference for the pattern: extended first, then plain.
        return match.getExtendedMatchPattern() != null ? match.getExtendedMatchPattern() : match.getMatchPattern();
    }

    public static ObjectDataTransformer toObjectDataTransformer(UiObjectDataTransformer transformer) {
        if (transformer == null) {
            return null;
        }
        // The transformer type crosses as its name string; a null type stays null.
        ObjectDataTransformer dto = new ObjectDataTransformer(transformer.transformerType == null ? null
                : transformer.transformerType.name());
        dto.setUseToString(transformer.isUseToString);
        dto.setObjectStateGetterMethods(transformer.objectStateGetterMethods);
        dto.setFieldName(transformer.fieldName);
        dto.setUserDefinedName(transformer.userDefinedName);
        dto.setRegex(transformer.regex);
        return dto;
    }

    public static UiObjectDataTransformer toUiObjectDataTransformer(ObjectDataTransformer transformer) {
        if (transformer == null) {
            return null;
        }
        UiObjectDataTransformer ui = new UiObjectDataTransformer();
        // Read back by name into the UI enum, giving null for a name it lacks.
        ui.transformerType = byName(UiObjectDataTransformerType.class, transformer.getTransformerType());
        ui.isUseToString = transformer.isUseToString();
        ui.objectStateGetterMethods = transformer.getObjectStateGetterMethods();
        ui.fieldName = transformer.getFieldName();
        ui.userDefinedName = transformer.getUserDefinedName();
        ui.regex = transformer.getRegex();
        return ui;
    }

    /**
     * The analytics type is the field type of the gatherer's analytics conversion, under the
     * gatherer's name.
     */
    public static MethodInvocationDataGathererConfig toMethodInvocationDataGathererConfig(UiMethodInvocationDataGathererConfig gatherer) {
        if (gatherer == null) {
            return null;
        }
        MethodInvocationDataGathererConfig dto = new MethodInvocationDataGathererConfig();
        // A null UI id becomes 0 in the DTO; the reverse conversion does not turn 0 back into
        // null.
        dto.setId(gatherer.id == null ? 0 : gatherer.id);
        dto.setVersion(gatherer.version);
        dto.setName(gatherer.name);
        // The gatherer type crosses as its name string, null when unset.
        dto.setGathererType(gatherer.gathererType == null ? null : gatherer.gathererType.name());
        dto.setPosition(gatherer.position);
        dto.setReturnValue(gatherer.isReturnValue);
        dto.setObjectDataTransformer(toObjectDataTransformer(gatherer.objectDataTransformer));
        // The analytics config exists only when the UI sets an analytics type, and its field name
        // is the gatherer's name, so renaming the gatherer also renames the analytics field.
        if (gatherer.analyticsType != null) {
            AnalyticsBTTypeConversionPersistenceConfig analytics = new AnalyticsBTTypeConversionPersistenceConfig();
            analytics.setFieldName(gatherer.name);
            analytics.setFieldType(gatherer.analyticsType);
            dto.setAnalyticsTypeConfig(analytics);
        }
        return dto;
    }

    public static UiMethodInvocationDataGathererConfig toUiMethodInvocationDataGathererConfig(MethodInvocationDataGathererConfig gatherer) {
        if (gatherer == null) {
            return null;
        }
        UiMethodInvocationDataGathererConfig ui = new UiMethodInvocationDataGathererConfig();
        ui.id = gatherer.getId();
        ui.version = gatherer.getVersion();
        ui.name = gatherer.getName();
        ui.gathererType = byName(UiMethodInvocationDataGathererConfigType.class, gatherer.getGathererType());
        ui.position = gatherer.getPosition();
        ui.isReturnValue = gatherer.isReturnValue();
        ui.objectDataTransformer = toUiObjectDataTransformer(gatherer.getObjectDataTransformer());
        // Only the field type comes back; the config's field name is not read back.
        ui.analyticsType = gatherer.getAnalyticsTypeConfig() == null ? null : gatherer.getAnalyticsTypeConfig().getFieldType();
        return ui;
    }

    public static MethodInvocationDataGathererConfig[] toMethodInvocationDataGathererConfigs(List<UiMethodInvocationDataGathererConfig> gatherers) {
        if (gatherers == null) {
            return new MethodInvocationDataGathererConfig[0];
        }
        // The array matches the list position by position, and a null element converts to null.
        MethodInvocationDataGathererConfig[] dtos = new MethodInvocationDataGathererConfig[gatherers.size()];
        for (int i = 0; i < dtos.length; i++) {
            dtos[i] = toMethodInvocationDataGathererConfig(gatherers.get(i));
        }
        return dtos;
    }

    public static List<UiMethodInvocationDataGathererConfig> toUiMethodInvocationDataGathererConfigs(MethodInvocationDataGathererConfig[] gatherers) {
        // A null array gives an empty list; a null element gives a null entry.
        List<UiMethodInvocationDataGathererConfig> uis = new ArrayList<UiMethodInvocationDataGathererConfig>();
        if (gatherers != null) {
            for (MethodInvocationDataGathererConfig gatherer : gatherers) {
                uis.add(toUiMethodInvocationDataGathererConfig(gatherer));
            }
        }
        return uis;
    }

    public static MethodInvocationDataMatchCondition[] toMatchConditions(List<UiMethodInvocationDataMatchCondition> conditions) {
        if (conditions == null) {
            return new MethodInvocationDataMatchCondition[0];
        }
        MethodInvocationDataMatchCondition[] dtos = new MethodInvocationDataMatchCondition[conditions.size()];
        for (int i = 0; i < dtos.length; i++) {
            // Each element is read directly, so the list must hold no nulls; a null id becomes 0,
            // and the string match and gatherer go through the single converters.
            UiMethodInvocationDataMatchCondition condition = conditions.get(i);
            MethodInvocationDataMatchCondition dto = new MethodInvocationDataMatchCondition();
            dto.setId(condition.id == null ? 0 : condition.id);
            dto.setMatch(toStringMatch(condition.stringMatch));
            dto.setMethodDataGathererConfig(toMethodInvocationDataGathererConfig(condition.methodInvocationDataGathererConfig));
            dtos[i] = dto;
        }
        return dtos;
    }

    public static List<UiMethodInvocationDataMatchCondition> toUiMatchConditions(MethodInvocationDataMatchCondition[] conditions) {
        List<UiMethodInvocationDataMatchCondition> uis = new ArrayList<UiMethodInvocationDataMatchCondition>();
        if (conditions != null) {
            // Each element is dereferenced, so the array must hold no nulls.
            for (MethodInvocationDataMatchCondition condition : conditions) {
                UiMethodInvocationDataMatchCondition ui = new UiMethodInvocationDataMatchCondition();
                ui.id = condition.getId();
                ui.stringMatch = toUiStringMatch(condition.getMatch());
                ui.methodInvocationDataGathererConfig = toUiMethodInvocationDataGathererConfig(condition.getMethodDataGathererConfig());
                uis.add(ui);
            }
        }
        return uis;
    }

    public static POJOMethodDefinition toPojoMethodDefinition(UiPojoMethodDefinition method) {
        if (method == null) {
            return null;
        }
        // The match type goes into the constructor by name; a name POJOMatchType lacks becomes
        // null.
        POJOMethodDefinition dto = new POJOMethodDefinition(byName(POJOMatchType.class, method.pojoMatchType), method.className,
                method.methodName, method.methodParameterTypes);
        dto.setId(method.id);
        dto.setVersion(method.version);
        POJOGathererType gathererType = byName(POJOGathererType.class, method.gathererType);
        // The gatherer type is set only when POJOGathererType knows its name, so an unknown or
        // null type leaves whatever value the DTO starts with.
        if (gathererType != null) {
            dto.setGathererType(gathererType);
        }
        dto.setFileName(method.fileName);
        dto.setStartLineNo(method.startLineNo);
        dto.setEndLineNo(method.endLineNo);
        // Match conditions always become an array, empty for a null list.
        dto.setMatchConditions(toMatchConditions(method.methodInvocationDataMatchConditions));
        return dto;
    }

    public static UiPojoMethodDefinition toUiPojoMethodDefinition(POJOMethodDefinition method) {
        if (method == null) {
            return null;
        }
        UiPojoMethodDefinition ui = new UiPojoMethodDefinition();
        ui.id = method.getId();
        ui.version = method.getVersion();
        ui.pojoMatchType = byName(UiPojoMatchType.class, method.getMatchType());
        ui.gathererType = byName(UiPojoGathererType.class, method.getGathererType());
        ui.className = method.getClassName();
        ui.methodName = method.getMethodName();
        ui.methodParameterTypes = method.getMethodParameterTypes();
        ui.fileName = method.getFileName();
        ui.startLineNo = method.getStartLineNo();
        ui.endLineNo = method.getEndLineNo();
        // Conditions come back as a list, empty when the DTO holds none.
        ui.methodInvocationDataMatchConditions = toUiMatchConditions(method.getMatchConditions());
        return ui;
    }

    public static POJOMethodDefinition[] toPojoMethodDefinitions(List<UiPojoMethodDefinition> methods) {
        if (methods == null) {
            return new POJOMethodDefinition[0];
        }
        // Position by position, with null elements staying null.
        POJOMethodDefinition[] dtos = new POJOMethodDefinition[methods.size()];
        for (int i = 0; i < dtos.length; i++) {
            dtos[i] = toPojoMethodDefinition(methods.get(i));
        }
        return dtos;
    }

    /**
     * Returns an ArrayList, empty for a null array.
     */
    public static ArrayList<UiPojoMethodDefinition> toUiPojoMethodDefinitions(POJOMethodDefinition[] methods) {
        ArrayList<UiPojoMethodDefinition> uis = new ArrayList<UiPojoMethodDefinition>();
        if (methods != null) {
            for (POJOMethodDefinition method : methods) {
                uis.add(toUiPojoMethodDefinition(method));
            }
        }
        return uis;
    }

    public static POJOObjectConfiguration toPojoObjectConfiguration(UiPojoObjectConfiguration object) {
        if (object == null) {
            return null;
        }
        POJOObjectConfiguration dto = new POJOObjectConfiguration();
        dto.setId(object.id);
        // The object type crosses as its name string, null when unset.
        dto.setObjectType(object.objectType == null ? null : object.objectType.name());
        // A class field is copied into a fresh DTO only when the UI sets one; otherwise the DTO's
        // class field is left unset.
        if (object.classField != null) {
            ClassFieldDefinition field = new ClassFieldDefinition();
            field.setId(object.classField.id);
            field.setClassName(object.classField.className);
            field.setStaticFieldName(object.classField.staticFieldName);
            dto.setClassField(field);
        }
        // The nested method and identifying name go through the converters above, each of which
        // maps null to null.
        dto.setPojoMethod(toPojoMethodDefinition(object.pojoMethod));
        dto.setIdentifyingName(toObjectDataTransformer(object.identifyingName));
        dto.setTrackInstanceCount(object.isTrackInstanceCount);
        return dto;
    }

    public static UiPojoObjectConfiguration toUiPojoObjectConfiguration(POJOObjectConfiguration object) {
        if (object == null) {
            return null;
        }
        UiPojoObjectConfiguration ui = new UiPojoObjectConfiguration();
        ui.id = object.getId();
        // Read back by name into the UI enum, null for a name it lacks.
        ui.objectType = byName(UiPojoObjectConfigurationType.class, object.getObjectType());
        // The class field is rebuilt field by field only when present; otherwise the UI object's
        // class field is left untouched.
        if (object.getClassField() != null) {
            ui.classField = new UiClassFieldDefinition();
            ui.classField.id = object.getClassField().getId();
            ui.classField.className = object.getClassField().getClassName();
            ui.classField.staticFieldName = object.getClassField().getStaticFieldName();
        }
        ui.pojoMethod = toUiPojoMethodDefinition(object.getPojoMethod());
        ui.identifyingName = toUiObjectDataTransformer(object.getIdentifyingName());
        ui.isTrackInstanceCount = object.isTrackInstanceCount();
        return ui;
    }
}
