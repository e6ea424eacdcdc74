package com.appdynamics.platform.configuration.translation;

import appdynamics.pb.Config;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;

import java.util.Collection;

/**
 * Interface which each Rule Type has to implement
 */
public interface IConfigTranslator {
    /**
    * Translate to Protobuf match conditions
    */
    Collection<Config.MatchCondition> getMatchConditions(IMatchPointRule matchPointRule);


    /**
     * Actions for the match point
     */
    Collection<Config.Action> getActions(IMatchPointRule matchPointRule);

    /**
     * Reverse of getMatchConditions: builds a match-point rule from a protobuf custom rule for the
     * given entry point type.
     */
    IMatchPointRule getMatchPointRule(Config.TxCustomRule txCustomRule, String entryPointType);
}
