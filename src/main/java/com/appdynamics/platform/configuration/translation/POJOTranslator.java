/*
 * Converts transaction match rules between the controller's DTO objects and protobuf config
 * messages, in both directions. Going out, getMatchConditions turns a POJOMatchRule's class match
 * type, class name condition and method match into one INSTRUMENTATION_PROBE match condition.
 * getActions turns the rule's basic split operation, advanced split configs and excludes into one
 * POJO_SPLIT action. Coming back, getMatchPointRule picks a rule class from the entry point type
 * string, and populatePOJORulesHierarchy fills it from the first match condition and the first
 * action of the custom rule. String and method match conversion is handed to TranslationUtils. Bad
 * input mostly leads to a logged warning and a null result or an unset field rather than an
 * exception.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Common;
import appdynamics.pb.Config;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.binary.remoting.BinaryRemotingMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.poco.POCOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.dotnet.remoting.DotNetRemotingMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.POJOMatchType;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.pojo.SplitConfig;

import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class POJOTranslator implements IConfigTranslator {
    private static final Logger logger = LoggerFactory.getLogger(POJOTranslator.class.getName());

    /**
     * Adds the "Warning: " prefix and logs at warn level; a null message is dropped without
     * logging anything.
     */
    private void LogWarning(String msg) {
        if (msg != null) {
            logger.warn("Warning: " + msg);
        }
    }

    /**
     * Maps the controller match type to the protobuf class match type. Only two values change
     * name: INHERITS_FROM_CLASS becomes INHERITS_CLASS and HAS_CLASS_ANNOTATION becomes
     * HAS_ANNOTATION. Null or any other value is logged and returns null, which the caller treats
     * as "leave the type unset". getPOJOMatchType performs the reverse mapping, so a value added
     * to one switch needs a matching case in the other to survive a round trip.
     */
    private Instrumentation.ClassMatch.Type getTypeForPOJOMatchType(POJOMatchType pojoMatchType) {
        if (pojoMatchType == null) {
            LogWarning("POJO Match Type is NULL");
            return null;
        }
        switch (pojoMatchType) {
            case MATCHES_CLASS:
                return Instrumentation.ClassMatch.Type.MATCHES_CLASS;
            case IMPLEMENTS_INTERFACE:
                return Instrumentation.ClassMatch.Type.IMPLEMENTS_INTERFACE;
            case INHERITS_FROM_CLASS:
                return Instrumentation.ClassMatch.Type.INHERITS_CLASS;
            case HAS_CLASS_ANNOTATION:
                return Instrumentation.ClassMatch.Type.HAS_ANNOTATION;
            default:
                LogWarning("Un Recognozed POJO match type: " + pojoMatchType.name());
                return null;
        }
    }

    /**
     * Returns a one-element list, or null when the rule is missing or is not a POJOMatchRule. The
     * class match type and the class name condition are optional: if either fails to convert, only
     * that field stays unset and the condition is still produced. For example, a rule with an
     * unknown match type still yields a probe that carries only its class name condition. The list
     * comes from Arrays.asList, so it has a fixed size and callers cannot add to it.
     */
    @Override
    public Collection<Config.MatchCondition> getMatchConditions(IMatchPointRule matchPointRule) {
        // If the match point rule is null or is not an instance of POJO match rule, return null.
        if (matchPointRule == null || !(matchPointRule instanceof POJOMatchRule)) {
            LogWarning("Match point rule is null or not an instance of POJOMatchRule");
            return null;
        }
        POJOMatchRule pojoMatchRule = (POJOMatchRule) matchPointRule;
        // The builders nest as match condition, then instrumentation probe, then Java definition,
        // then class match. Each inner message is built and set into its parent before the parent
        // is built, so the steps below run from the innermost level outward.
        Config.MatchCondition.Builder builder = Config.MatchCondition.newBuilder();
        builder.setType(Config.MatchCondition.Type.INSTRUMENTATION_PROBE);
        Instrumentation.InstrumentationProbe.Builder builderProbe = Instrumentation.InstrumentationProbe.newBuilder();
        Instrumentation.InstrumentationProbe.Java.Builder builderJava = Instrumentation.InstrumentationProbe.Java.newBuilder();

        // For applying class match, first read part of the rule which is in ClassMatch.
        Instrumentation.ClassMatch.Builder builderClassMatch = Instrumentation.ClassMatch.newBuilder();
        // Check if we are able to get a valid type for POJO match type. If yes, set it in builderClassMatch.
        Instrumentation.ClassMatch.Type type = getTypeForPOJOMatchType(pojoMatchRule.getMatchClassType());
        if (type != null) {
            builderClassMatch.setType(type);
        }
        // Now, first extract string match condition from class match part of the rule, and set that condition in class
        // name condition inside the builder of class match.
        Common.StringMatchCondition classMatchCondition =
                TranslationUtils.getStringMatch(pojoMatchRule.getClassMatch());
        if (classMatchCondition != null) {
            builderClassMatch.setClassNameCondition(classMatchCondition);
        } else {
            LogWarning("String Match is null for class name after translation in POJO match rule");
        }
        // Now that class match has been populated, set it in corresponding Java builder ...
        builderJava.setClassMatch(builderClassMatch.build());

        // Translate method match part, if any.
        Instrumentation.MethodMatch builderMethodMatch = TranslationUtils.getMethodMatch(pojoMatchRule.getMethodMatch());
        if (builderMethodMatch != null) {
            builderJava.setMethodMatch(builderMethodMatch);
        }
        builderProbe.setJavaDefinition(builderJava.build());
        builder.setInstrumentionProbe(builderProbe.build());
        return Arrays.asList(builder.build());
    }

    /**
     * Builds one split config. The operation type is always set, but a null operation string is
     * left unset, because generated protobuf setters reject null.
     */
    private Config.POJOSplitConfig getPOJOSplitConfig(int splitOperationType, String splitOperation) {
        Config.POJOSplitConfig.Builder builder = Config.POJOSplitConfig.newBuilder();
        builder.setSplitOperationType(splitOperationType);
        if (splitOperation != null) {
            builder.setSplitOperation(splitOperation);
        }
        return builder.build();
    }

    /*
    This will read a POJO match rule, and produce a collection containing one POJO split action if match rule is of
    correct type, or null in all other cases.
     */
    @Override
    public Collection<Config.Action> getActions(IMatchPointRule matchPointRule) {
        // if the match rule is null or not a POJO match rule, return null.
        if (matchPointRule == null || !(matchPointRule instanceof POJOMatchRule)) return null;
        POJOMatchRule pojoMatchRule = (POJOMatchRule) matchPointRule;
        Config.Action.Builder builder = Config.Action.newBuilder();
        builder.setType(Config.Action.Type.POJO_SPLIT);
        Config.POJOSplitAction.Builder builderPOJOSPlitAction = Config.POJOSplitAction.newBuilder();
        // First retrieve the basic split config and add it into builder.
        Config.POJOSplitConfig basicSplitConfig = getPOJOSplitConfig(
                pojoMatchRule.getSplitOperationType(), pojoMatchRule.getSplitOperation());
        // The rule's top-level split operation and type become the basic config. This config is
        // set even when the operation string is null.
        builderPOJOSPlitAction.setBasicSplitConfig(basicSplitConfig);
        // Now retrieve list of advanced split configs and add each of them into builder.
        SplitConfig[] splitConfigs = pojoMatchRule.getSplitConfig();
        // Null entries in the advanced array are skipped and order is kept. For example, an array
        // of {a, null, b} gives an action with two advanced configs, a then b.
        if (splitConfigs != null && splitConfigs.length > 0) {
            for (SplitConfig splitConfig : splitConfigs) {
                if (splitConfig != null) {
                    int splitOpType = splitConfig.getSplitOperationType();
                    String splitOp = splitConfig.getSplitOperation();
                    builderPOJOSPlitAction.addAdvancedSplitConfig(getPOJOSplitConfig(splitOpType, splitOp));
                }
            }
        }
        // Now set the excludes in builder, if any.
        Common.StringMatchCondition excludes = TranslationUtils.getStringMatch(pojoMatchRule.getExcludes());
        // Excludes go through the same string-match conversion as class names; a null result
        // leaves the field unset.
        if (excludes != null) {
            builderPOJOSPlitAction.setExcludes(excludes);
        }
        builder.setPojoSplit(builderPOJOSPlitAction.build());
        return Arrays.asList(builder.build());
    }

    /**
     * Chooses the rule class by an exact, case-sensitive match on "POJO", "BINARY_REMOTING",
     * "DOTNET_REMOTING" or "POCO"; any other value returns null. The entry point type must not be
     * null, because equals is called on it. All four kinds are filled by
     * populatePOJORulesHierarchy, so they share the POJO rule's fields.
     */
    @Override
    public IMatchPointRule getMatchPointRule(Config.TxCustomRule txCustomRule, String entryPointType) {
        if (entryPointType.equals("POJO")) {
            return getPOJOMatchRule(txCustomRule);
        } else if (entryPointType.equals("BINARY_REMOTING")) {
            return getBinaryRemotingMatchRule(txCustomRule);
        } else if (entryPointType.equals("DOTNET_REMOTING")) {
            return getDotNetRemotingMatchRule(txCustomRule);
        } else if (entryPointType.equals("POCO")) {
            return getPOCOMatchRule(txCustomRule);
        }
        return null;
    }

    /**
     * Returns null only for a null custom rule. Otherwise the new rule is returned even when
     * population logged problems and left fields unset.
     */
    private POCOMatchRule getPOCOMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("Tx Custom Rule is null");
            return null;
        }
        POCOMatchRule pocoMatchRule = new POCOMatchRule();
        populatePOJORulesHierarchy(pocoMatchRule, txCustomRule);
        return pocoMatchRule;
    }

    /**
     * Same contract as the POCO variant: null in gives null out, and anything else returns a
     * possibly partly filled rule.
     */
    private DotNetRemotingMatchRule getDotNetRemotingMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("Tx Custom Rule is null");
            return null;
        }
        DotNetRemotingMatchRule dotNetRemotingMatchRule = new DotNetRemotingMatchRule();
        populatePOJORulesHierarchy(dotNetRemotingMatchRule, txCustomRule);
        return dotNetRemotingMatchRule;
    }

    /**
     * Same contract as the POCO variant: null in gives null out, and anything else returns a
     * possibly partly filled rule.
     */
    private BinaryRemotingMatchRule getBinaryRemotingMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("Tx Custom Rule is null");
            return null;
        }
        BinaryRemotingMatchRule binaryRemotingMatchRule = new BinaryRemotingMatchRule();
        populatePOJORulesHierarchy(binaryRemotingMatchRule, txCustomRule);
        return binaryRemotingMatchRule;
    }


    /*
    This will read the instrumentation definition for java defined in match condition, and set it into the POJO match
    rule passed into this function ;
     */
    private void populatePOJOMatchConditions(POJOMatchRule pojoMatchRule, Config.MatchCondition matchConditionPOJO) {
        if (pojoMatchRule == null || matchConditionPOJO == null) {
            LogWarning("POJO match rule or match condition is empty");
            return;
        }
        // Only a condition of type INSTRUMENTATION_PROBE that actually carries a probe is
        // accepted. Any other condition leaves the rule untouched.
        if (!matchConditionPOJO.hasType() ||
                !matchConditionPOJO.getType().equals(Config.MatchCondition.Type.INSTRUMENTATION_PROBE) ||
                !matchConditionPOJO.hasInstrumentionProbe()) {
            LogWarning("Match condition has incorrect type");
            return;
        }
        Instrumentation.InstrumentationProbe instrumentationProbe = matchConditionPOJO.getInstrumentionProbe();
        if (!instrumentationProbe.hasJavaDefinition()) {
            LogWarning("No java definition found");
            return;
        }
        Instrumentation.InstrumentationProbe.Java javaProbe = instrumentationProbe.getJavaDefinition();
        if (javaProbe == null) {
            LogWarning("Java probe is null");
            return;
        }
        // First populate the class match part.
        if (javaProbe.hasClassMatch()) {
            populatePOJORuleFromClassMatch(pojoMatchRule, javaProbe.getClassMatch());
        } else {
            LogWarning("Class match not found for POJO match rule");
        }
        // Read if any part of the method match condition was set, and translate it.
        if (javaProbe.hasMethodMatch()) {
            Instrumentation.MethodMatch methodMatch = javaProbe.getMethodMatch();
            if (methodMatch != null) {
                pojoMatchRule.setMethodMatch(TranslationUtils.getMethodMatchData(methodMatch));
            } else {
                LogWarning("Method match is null");
            }
        }
    }

    /**
     * Reverse of getTypeForPOJOMatchType. An unrecognised value is logged and returns null, and
     * that null is then written into the rule's match class type.
     */
    private POJOMatchType getPOJOMatchType(Instrumentation.ClassMatch.Type type) {
        if (type == null) {
            LogWarning("POJO match type is null");
            return null;
        }
        switch (type) {
            case MATCHES_CLASS:
                return POJOMatchType.MATCHES_CLASS;
            case IMPLEMENTS_INTERFACE:
                return POJOMatchType.IMPLEMENTS_INTERFACE;
            case INHERITS_CLASS:
                return POJOMatchType.INHERITS_FROM_CLASS;
            case HAS_ANNOTATION:
                return POJOMatchType.HAS_CLASS_ANNOTATION;
            default:
                LogWarning("Un recognized pojo match type: " + type.name());
                return null;
        }
    }

    /**
     * The match type is required. A class match without one is rejected as a whole, so its class
     * name condition is not copied either.
     */
    private void populatePOJORuleFromClassMatch(POJOMatchRule pojoMatchRule, Instrumentation.ClassMatch classMatch) {
        if (pojoMatchRule == null || classMatch == null || !classMatch.hasType()) {
            LogWarning("POJO match rule or class match is null");
            return;
        }
        if (classMatch.hasType()) {
            pojoMatchRule.setMatchClassType(getPOJOMatchType(classMatch.getType()));
        } else {
            LogWarning("POJO maych type does not have type");
        }
        if (classMatch.hasClassNameCondition()) {
            pojoMatchRule.setClassMatch(TranslationUtils.getStringMatch(classMatch.getClassNameCondition()));
        } else {
            LogWarning("POJO maych type does not have class name condition");
        }
    }

    /**
     * Reads only element 0 of each list, so a custom rule with two match conditions contributes
     * only the first. An empty condition list is logged, but an empty action list is skipped
     * without a warning. Conditions are applied before actions, and each writes to different
     * fields of the rule.
     */
    private void populatePOJORulesHierarchy(POJOMatchRule pojoMatchRule, Config.TxCustomRule txCustomRule) {
        if (pojoMatchRule == null || txCustomRule == null) {
            LogWarning("POJO match rule or tx custom rule are null");
            return;
        }
        List<Config.MatchCondition> matchConditionList = txCustomRule.getMatchConditionsList();
        if (matchConditionList == null || matchConditionList.isEmpty()) {
            LogWarning("POJO match conditions are null or empty");
        } else {
            // Only the first match condition in the list is used to set the match point rule.
            populatePOJOMatchConditions(pojoMatchRule, matchConditionList.get(0));
        }
        List<Config.Action> actionList = txCustomRule.getActionsList();
        if (actionList != null && !actionList.isEmpty()) {
            populatePOJOSplitActions(pojoMatchRule, actionList.get(0));
        }
    }

    /*
    First check if the action passed as part of the function is of correct type (POJO_SPLIT) or not. If not, then
    return from the function. Otherwise extract different portions of the action message and set it pojo match rule.
     */
    private void populatePOJOSplitActions(POJOMatchRule pojoMatchRule, Config.Action action) {
        if (pojoMatchRule == null || action == null) {
            LogWarning("POJO match rule or action is null");
            return;
        }
        if (!action.hasType() || !action.getType().equals(Config.Action.Type.POJO_SPLIT) || !action.hasPojoSplit()) {
            LogWarning("Action has incorrect type for pojo acito");
            return;
        }
        Config.POJOSplitAction pojoSplitAction = action.getPojoSplit();
        if (pojoSplitAction.hasExcludes()) {
            // If excludes are present, set the excludes in pojo match rule.
            pojoMatchRule.setExcludes(TranslationUtils.getStringMatch(pojoSplitAction.getExcludes()));
        }
        // The basic config sets the rule's top-level split operation and type. For any field the
        // message lacks, the rule receives whatever the new SplitConfig holds by default.
        if (pojoSplitAction.hasBasicSplitConfig()) {
            SplitConfig splitConfig = getSplitConfig(pojoSplitAction.getBasicSplitConfig());
            if (splitConfig != null) {
                pojoMatchRule.setSplitOperation(splitConfig.getSplitOperation());
                pojoMatchRule.setSplitOperationType(splitConfig.getSplitOperationType());
            }
        }
        List<Config.POJOSplitConfig> pojoSplitConfigList = pojoSplitAction.getAdvancedSplitConfigList();
        // A null entry is skipped and the remaining entries keep their order in the array. An
        // empty list leaves the rule's advanced split configs unchanged.
        if (pojoSplitConfigList != null && !pojoSplitConfigList.isEmpty()) {
            List<SplitConfig> splitConfigList = new LinkedList<>();
            for (Config.POJOSplitConfig pojoSplitConfig : pojoSplitConfigList) {
                if (pojoSplitConfig == null) continue;
                splitConfigList.add(getSplitConfig(pojoSplitConfig));
            }
            pojoMatchRule.setSplitConfig(splitConfigList.toArray(new SplitConfig[splitConfigList.size()]));
        }
    }

    /**
     * Copies only the fields whose presence the message reports. Any other field keeps the new
     * SplitConfig's default value.
     */
    private SplitConfig getSplitConfig(Config.POJOSplitConfig pojoSplitConfig) {
        if (pojoSplitConfig == null) return null;
        SplitConfig splitConfig = new SplitConfig();
        if (pojoSplitConfig.hasSplitOperation()) {
            splitConfig.setSplitOperation(pojoSplitConfig.getSplitOperation());
        }
        if (pojoSplitConfig.hasSplitOperationType()) {
            splitConfig.setSplitOperationType(pojoSplitConfig.getSplitOperationType());
        }
        return splitConfig;
    }

    /**
     * Returns null only for a null custom rule. Otherwise the new rule is returned even when
     * population logged problems and left fields unset.
     */
    private POJOMatchRule getPOJOMatchRule(Config.TxCustomRule txCustomRule) {
        if (txCustomRule == null) {
            LogWarning("Tx Custom Rule is null");
            return null;
        }
        POJOMatchRule pojoMatchRule = new POJOMatchRule();
        populatePOJORulesHierarchy(pojoMatchRule, txCustomRule);
        return pojoMatchRule;
    }
}
