/*
 * Converts EJB entry-point rules in both directions between the controller's match-point rule
 * objects and the protobuf configuration messages. getMatchConditions builds one EJB
 * MatchCondition from an EJBMatchRule: the bean type, a name condition, up to three class-match
 * entries and an optional method match. getMatchPointRule does the reverse for the "EJB" entry
 * point, reading only the first match condition of a TxCustomRule. Bad or unrecognized input is
 * logged as a warning and yields null or an unset field rather than an exception. String and
 * method match conversion is delegated to TranslationUtils.
 */
package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Common;
import appdynamics.pb.Config;
import appdynamics.pb.Instrumentation;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.StringMatch;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBMatchRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ejb.EJBType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Translates to/from EJB MatchPoint Rules
 */
public class EJBTranslator implements IConfigTranslator
{
    private static final Logger logger = LoggerFactory.getLogger(EJBTranslator.class.getName());


    /**
     * Adds the "Warning: " prefix to each message; a null message is dropped without logging.
     */
    private void LogWarning(String errorMessage) {
        if (errorMessage != null)
            logger.warn("Warning: " + errorMessage);
    }


    /**
     * Maps the rule's bean type to the protobuf enum. Null or unlisted values log a warning and
     * return null, and the caller then leaves the protobuf type unset.
     */
    private Config.EJBMatch.Type getEJBMatchType(EJBType eType) {
        if (eType == null) {
            LogWarning("EJB Type is null");
            return null;
        }
        switch (eType) {
            case MESSAGEDRIVEN:
                return Config.EJBMatch.Type.MESSAGE_DRIVEN;
            case ENTITY:
                return  Config.EJBMatch.Type.ENTITY;
            case SESSION:
                return Config.EJBMatch.Type.SESSION;
            default :
                // There is no return here, so control falls through to the null return below.
                LogWarning("Un recognized EJB type: " + eType.name());
        }
        return null;
    }

    /**
     * Appends one ClassMatch of the given kind only when the rule field is set. If
     * TranslationUtils cannot convert the string match, the entry is still added, but with no
     * class name condition, and getEJBMatchRule later skips entries like that.
     */
    private void addClassMatchForEJBRule(Instrumentation.ClassMatch.Type type, StringMatch
            sm, Collection<Instrumentation.ClassMatch> cmData) {
        if (sm == null) return;
        Instrumentation.ClassMatch.Builder  CMBuilder = Instrumentation.ClassMatch.newBuilder();
        CMBuilder.setType(type);
        Common.StringMatchCondition smc = TranslationUtils.getStringMatch(sm);
        if (smc != null) {
            CMBuilder.setClassNameCondition(smc);
        }
        cmData.add(CMBuilder.build());
    }


    @Override
    public Collection<Config.MatchCondition> getMatchConditions(IMatchPointRule rule)
    {
        // The instanceof test alone already rejects null. Wrong input returns null, not an empty
        // collection.
        if (rule == null || !(rule instanceof EJBMatchRule)) {
            LogWarning("Match Point rule is null or not an instance of EJBMatch Rule");
            return null;
        }
        EJBMatchRule ejbMatchRule = (EJBMatchRule)rule;

        Config.MatchCondition.Builder  matchCondBuilder = Config.MatchCondition.newBuilder();
        matchCondBuilder.setType(Config.MatchCondition.Type.EJB);
        Config.EJBMatch.Builder  ejbMatchBuilder = Config.EJBMatch.newBuilder();
        Config.EJBMatch.Type type = getEJBMatchType(ejbMatchRule.getEjbType());
        // A missing type leaves the EJBMatch type unset instead of aborting the whole conversion.
        if (type != null) {
            ejbMatchBuilder.setType(type);
        } else {
            LogWarning("Null type for EJB match type");
        }
        // EJB name
        Common.StringMatchCondition smc = TranslationUtils.getStringMatch(ejbMatchRule.getEjbName());
        if (smc != null)
        {
            ejbMatchBuilder.setName(smc);
        }

        // Class Match
        List<Instrumentation.ClassMatch> cmData = new ArrayList<Instrumentation.ClassMatch>();
        // These three calls fix the entry order as interface, superclass, class name. For example,
        // a rule with only a business interface and a class name yields [IMPLEMENTS_INTERFACE,
        // MATCHES_CLASS].
        addClassMatchForEJBRule(Instrumentation.ClassMatch.Type.IMPLEMENTS_INTERFACE, ejbMatchRule.getBusinessIntf(), cmData);
        addClassMatchForEJBRule(Instrumentation.ClassMatch.Type.INHERITS_CLASS, ejbMatchRule.getExtendsFromClass(), cmData);
        addClassMatchForEJBRule(Instrumentation.ClassMatch.Type.MATCHES_CLASS, ejbMatchRule.getClassName(), cmData);

        if (!cmData.isEmpty())
            ejbMatchBuilder.addAllClassMatchData(cmData);

        // Method Match
        Instrumentation.MethodMatch mmData = TranslationUtils.getMethodMatch(ejbMatchRule.getMethodMatchData());
        if (mmData != null) {
            ejbMatchBuilder.setMethodMatchData(mmData);
        }
        matchCondBuilder.setEjbMatch(ejbMatchBuilder.build());
        // The result always holds exactly one condition. It is a fixed-size Arrays.asList list, so
        // callers cannot add to it.
        return Arrays.asList(matchCondBuilder.build());
    }

    
    @Override
    public Collection<Config.Action> getActions(IMatchPointRule rule) {

        // EJB rules produce no actions; the result is an immutable empty list, not null.
        return Collections.emptyList();
    }


    @Override
    public IMatchPointRule getMatchPointRule(Config.TxCustomRule txCustomRule, String entryPointType)
    {
        // A null entryPointType throws NullPointerException here. Any value other than "EJB"
        // yields null.
        if (entryPointType.equals("EJB")) {
            return getEJBMatchRule(txCustomRule);
        }
        return null;
    }


    /**
     * Inverse of getEJBMatchType, with the same handling of null and unlisted values.
     */
    private EJBType getEJBType(Config.EJBMatch.Type eType) {
        if (eType == null) {
            LogWarning("EJB type is null");
            return null;
        }

        switch (eType) {
            case MESSAGE_DRIVEN:
                return EJBType.MESSAGEDRIVEN;
            case ENTITY:
                return  EJBType.ENTITY;
            case SESSION:
                return EJBType.SESSION;
            default :
                LogWarning("Un recognized EJB type: " + eType.name());
        }
        return null;
    }


    private EJBMatchRule getEJBMatchRule(Config.TxCustomRule txRule) {

        if (txRule == null) {
            LogWarning("Tx Custom Rule is null for EJB match");
            return null;
        }

        List<Config.MatchCondition> matchCondList = txRule.getMatchConditionsList();

        if (matchCondList == null || matchCondList.isEmpty())
        {
            LogWarning("Match conditions are null or empty for EJB match");
            return null;
        }

        // Only the first condition is translated; any further conditions in the list are ignored.
        Config.MatchCondition matchCond = matchCondList.get(0);
        if (matchCond == null || !matchCond.hasType()
                || !matchCond.getType().equals(Config.MatchCondition.Type.EJB)
                || !matchCond.hasEjbMatch()) {
            LogWarning("Incorrect match condition type for EJB match");
            return null;
        }
        Config.EJBMatch ejbMatch = matchCond.getEjbMatch();
        EJBMatchRule ejbMatchRule = new EJBMatchRule();
        // Match Type
        if (ejbMatch.hasType()) {
            ejbMatchRule.setEjbType(getEJBType(ejbMatch.getType()));
        }

        // Name match
        if (ejbMatch.hasName()) {
            ejbMatchRule.setEjbName(TranslationUtils.getStringMatch(ejbMatch.getName()));
        }

        // Class match
        List<Instrumentation.ClassMatch> classMatches = ejbMatch.getClassMatchDataList();
        if (classMatches != null && !classMatches.isEmpty())
        {
            for (Instrumentation.ClassMatch cm : classMatches)
            {
                // Entries without a name condition or type are skipped, including those written
                // without a condition by addClassMatchForEJBRule.
                if (cm == null || !cm.hasClassNameCondition() || !cm.hasType()) continue;
                StringMatch name = TranslationUtils.getStringMatch(cm.getClassNameCondition());
                if (name == null) continue;
                Instrumentation.ClassMatch.Type type = cm.getType();
                // Each setter overwrites its field, so if two entries share a type, the later one
                // in the list wins.
                switch (type) {
                    case IMPLEMENTS_INTERFACE:
                        ejbMatchRule.setBusinessIntf(name);
                        break;
                    case INHERITS_CLASS:
                        ejbMatchRule.setExtendsFromClass(name);
                        break;
                    case MATCHES_CLASS :
                        ejbMatchRule.setClassName(name);
                        break;
                    default:
                        break;
                }
            }
        }

        // Method Match Data
        if (ejbMatch.hasMethodMatchData()) {
            ejbMatchRule.setMethodMatchData(TranslationUtils.
                    getMethodMatchData(ejbMatch.getMethodMatchData()));
        }
        // Fields absent from the message keep whatever defaults EJBMatchRule gives them.
        return ejbMatchRule;
    }
}
