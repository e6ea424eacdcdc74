/*
 * Tracks an editable copy of business-transaction discovery rules for one session, guarded by a
 * read-write lock. setRules loads the starting set into both the rules message and existingRules.
 * addRule, updateRule and removeRule then rebuild the immutable rules message and keep newRules,
 * existingRules and deletedRules in step, so callers can tell which rules were added, changed or
 * removed. toDTO converts the current rules to the pre-4.3 TransactionMatchPointConfig form. The
 * old-format, new-format and timestamp fields are plain holders that callers set and read outside
 * the lock.
 */
package com.appdynamics.controller.mds.config;

import appdynamics.pb.Config.Rule;
import appdynamics.pb.Config.RuleScopeSummaryMapping;
import appdynamics.pb.Config.RuleScopeSummaryMappingArr;

import com.appdynamics.platform.configuration.translation.Translate4_3ToPre4_3;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectShortSummary;
import com.appdynamics.platform.services.common.dto.CommonModel.ObjectSummary;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.TransactionMatchPointConfig;
import com.fenvetra.ee.controller.api.dto.transientoperations.TransientBTDiscoveryConfig;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.locks.ReentrantReadWriteLock;

public class TransientRulesHolder {
    /**
     * This is null until setRules runs, and updateRule, removeRule, getRule, getRuleScopeMapping
     * and toDTO all dereference it, so setRules must be called first.
     */
    private RuleScopeSummaryMappingArr rules;
    private List<RuleScopeSummaryMapping> newRules = new ArrayList<>();
    private List<RuleScopeSummaryMapping> existingRules = new ArrayList<>();
    /**
     * Records only ids removed from existingRules; deleting a rule that was added during the
     * session leaves no entry here.
     */
    private List<String> deletedRules = new ArrayList<>();

    private RulesInOldFormat rulesInOldFormat;
    private RulesInNewFormat rulesInNewFormat;

    private long lastChangedTimestamp;

    /**
     * Mutators take the write lock and rule readers take the read lock; the three list getters
     * return the live lists, so iterating a list after its getter returns happens outside the
     * lock.
     */
    private ReentrantReadWriteLock rwLock = new ReentrantReadWriteLock();
    private ReentrantReadWriteLock.ReadLock readLock = rwLock.readLock();
    private ReentrantReadWriteLock.WriteLock writeLock = rwLock.writeLock();

    public void setRules(RuleScopeSummaryMappingArr rules) {
        try {
            writeLock.lock();

            this.rules = rules;
            // existingRules is appended to and never cleared, so a second setRules call keeps the
            // entries from the first.
            for (RuleScopeSummaryMapping ruleScopeSummaryMapping: rules.getRuleScopeSummaryMappingsList()) {
                existingRules.add(ruleScopeSummaryMapping);
            }
        }
        finally {
            writeLock.unlock();
        }
    }

    public void addRule(RuleScopeSummaryMapping ruleScopeSummaryMapping) {
        try {
            writeLock.lock();

            // rules
            RuleScopeSummaryMappingArr.Builder ruleScopeMappingArrBuilder = RuleScopeSummaryMappingArr.newBuilder(rules);

            RuleScopeSummaryMapping.Builder ruleScopeMappingBuilder = RuleScopeSummaryMapping.newBuilder();

            // rule
            Rule rule = ruleScopeSummaryMapping.getRule();
            Rule.Builder ruleBuilder = Rule.newBuilder(rule);

            ObjectSummary.Builder summary = ObjectSummary.newBuilder(rule.getSummary());
            // The incoming id is discarded and a random UUID is assigned, so callers must read the
            // id back through getRules to refer to the new rule later.
            summary.setId(UUID.randomUUID().toString());
            ruleBuilder.setSummary(summary.build());

            rule = ruleBuilder.build();
            ruleScopeMappingBuilder.setRule(rule);

            // scopes
            for (ObjectShortSummary scopeSummary: ruleScopeSummaryMapping.getScopeSummariesList()) {
                // Each scope summary is copied into the new mapping in order; other fields of the
                // incoming mapping are not carried over, because the builder starts empty.
                ObjectShortSummary.Builder scopeSummaryBuilder = ObjectShortSummary.newBuilder(scopeSummary);

                ruleScopeMappingBuilder.addScopeSummaries(scopeSummaryBuilder);
            }

            ruleScopeMappingArrBuilder.addRuleScopeSummaryMappings(ruleScopeMappingBuilder);
            rules = ruleScopeMappingArrBuilder.build();

            // The same mapping, with the generated id, is tracked as new, so removing it later
            // drops it from newRules without recording a deletion.
            newRules.add(ruleScopeMappingBuilder.build());
        }
        finally {
            writeLock.unlock();
        }

    }

    public void updateRule(RuleScopeSummaryMapping updatedRule) {

        try {
            writeLock.lock();

            RuleScopeSummaryMappingArr.Builder ruleScopeMappingArrBuilder = RuleScopeSummaryMappingArr.newBuilder();

            for (RuleScopeSummaryMapping ruleScopeSummaryMapping: rules.getRuleScopeSummaryMappingsList()) {
                RuleScopeSummaryMapping.Builder ruleScopeSummaryMappingBuilder = RuleScopeSummaryMapping.newBuilder(ruleScopeSummaryMapping);

                // Matching is by rule summary id: a matching mapping is replaced at the same
                // position, and if no id matches, the rules message is rebuilt unchanged.
                if (ruleScopeSummaryMapping.getRule().getSummary().getId().equals(updatedRule.getRule().getSummary().getId())) {
                    ruleScopeSummaryMappingBuilder = RuleScopeSummaryMapping.newBuilder(updatedRule);
                }

                ruleScopeMappingArrBuilder.addRuleScopeSummaryMappings(ruleScopeSummaryMappingBuilder);
            }

            rules = ruleScopeMappingArrBuilder.build();

            // A rule added during this session stays classified as new; otherwise it is replaced
            // in existingRules, and if it is found in neither list, no tracking list changes.
            if (!updateRule(newRules, updatedRule)) {
                updateRule(existingRules, updatedRule);
            }
        }
        finally {
            writeLock.unlock();
        }

    }

    /**
     * Replacing removes the first entry with the id and appends the update, so the edited rule
     * moves to the end of that list.
     */
    private boolean updateRule(List<RuleScopeSummaryMapping> rules, RuleScopeSummaryMapping updatedRule) {
        if (removeIfPresent(rules, updatedRule.getRule().getSummary().getId())) {
            rules.add(updatedRule);
            return true;
        }

        return false;
    }

    public void removeRule(List<String> idsToDelete) {
        try {
            writeLock.lock();

            RuleScopeSummaryMappingArr.Builder ruleScopeMappingArrBuilder = RuleScopeSummaryMappingArr.newBuilder();

            for (RuleScopeSummaryMapping ruleScopeSummaryMapping : rules.getRuleScopeSummaryMappingsList()) {
                String ruleId = ruleScopeSummaryMapping.getRule().getSummary().getId();

                // Ids to delete that match no rule are ignored. For example, with existing rules A
                // and B and added rule C, removing [C, A] leaves only B, drops C from newRules and
                // A from existingRules, and adds only A to deletedRules.
                if (!idsToDelete.contains(ruleId)) {

                    RuleScopeSummaryMapping.Builder ruleScopeMappingBuilder = RuleScopeSummaryMapping.newBuilder(ruleScopeSummaryMapping);
                    ruleScopeMappingArrBuilder.addRuleScopeSummaryMappings(ruleScopeMappingBuilder);

                } else {
                    if (!removeIfPresent(newRules, ruleId)) {
                        if (removeIfPresent(existingRules, ruleId)) {
                            deletedRules.add(ruleId);
                        }
                    }
                }
            }

            rules = ruleScopeMappingArrBuilder.build();
        }
        finally {
            writeLock.unlock();
        }
    }

    /**
     * Removes only the first mapping whose rule id equals id and reports whether one was found.
     */
    private boolean removeIfPresent(List<RuleScopeSummaryMapping> rules, String id) {
        Iterator<RuleScopeSummaryMapping> ruleIterator = rules.iterator();
        while (ruleIterator.hasNext()) {
            Rule rule = ruleIterator.next().getRule();
            if (rule.getSummary().getId().equals(id)) {
                ruleIterator.remove();
                return true;
            }
        }

        return false;
    }


    public Rule getRule(String ruleId) {
        try {
            readLock.lock();

            // Returns the first rule with the id, or null when none matches.
            for (RuleScopeSummaryMapping ruleScopeSummaryMapping : rules.getRuleScopeSummaryMappingsList()) {
                if (ruleScopeSummaryMapping.getRule().getSummary().getId().equals(ruleId)) {
                    return ruleScopeSummaryMapping.getRule();
                }
            }
            return null;
        }
        finally {
            readLock.unlock();
        }
    }

    public RuleScopeSummaryMapping getRuleScopeMapping(String ruleId) {
        try {
            readLock.lock();
            // Same lookup as getRule, but returns the whole mapping including its scope summaries;
            // null when no rule has the id.
            for (RuleScopeSummaryMapping ruleScopeSummaryMapping : rules.getRuleScopeSummaryMappingsList()) {
                if (ruleScopeSummaryMapping.getRule().getSummary().getId().equals(ruleId)) {
                    return ruleScopeSummaryMapping;
                }
            }
            return null;
        }
        finally {
            readLock.unlock();
        }
    }

    public RuleScopeSummaryMappingArr getRules() {
        try {
            readLock.lock();
            // Protobuf messages are immutable, so rules can be handed out without a copy; later
            // changes build a new message and leave this one as it was.
            return rules;
        }
        finally {
            readLock.unlock();
        }
    }

    public List<RuleScopeSummaryMapping> getNewRules() {
        try {
            readLock.lock();
            // The internal list itself is returned, not a copy.
            return newRules;
        }
        finally {
            readLock.unlock();
        }
    }

    public List<RuleScopeSummaryMapping> getExistingRules() {
        try {
            readLock.lock();
            return existingRules;
        }
        finally {
            readLock.unlock();
        }
    }

    public List<String> getDeletedRules() {
        try {
            readLock.lock();
            return deletedRules;
        }
        finally {
            readLock.unlock();
        }
    }

    public RulesInOldFormat getRulesInOldFormat() {
        return rulesInOldFormat;
    }

    public void setRulesInOldFormat(RulesInOldFormat rulesInOldFormat) {
        this.rulesInOldFormat = rulesInOldFormat;
    }

    public RulesInNewFormat getRulesInNewFormat() {
        return rulesInNewFormat;
    }

    public void setRulesInNewFormat(RulesInNewFormat rulesInNewFormat) {
        this.rulesInNewFormat = rulesInNewFormat;
    }

    public long getLastChangedTimestamp() {
        return lastChangedTimestamp;
    }

    public void setLastChangedTimestamp(long lastChangedTimestamp) {
        this.lastChangedTimestamp = lastChangedTimestamp;
    }

    public TransientBTDiscoveryConfig toDTO() {
        try {
            readLock.lock();

            TransientBTDiscoveryConfig result = new TransientBTDiscoveryConfig();
            List<Rule> discoveryRules = new ArrayList<>();

            // Only each mapping's Rule is passed on, in order; scope summaries are not part of the
            // converted DTO.
            for (RuleScopeSummaryMapping ruleScopeSummaryMapping : rules.getRuleScopeSummaryMappingsList()) {
                discoveryRules.add(ruleScopeSummaryMapping.getRule());
            }
            Collection<TransactionMatchPointConfig> configs = Translate4_3ToPre4_3.getOldDTOs(discoveryRules);

            // Sized to the translated collection so that toArray fills this array in place instead
            // of allocating another.
            TransactionMatchPointConfig[] configurations = new TransactionMatchPointConfig[configs.size()];
            configs.toArray(configurations);
            result.setConfigurations(configurations);
            return result;
        }
        finally {
            readLock.unlock();
        }
    }

    /**
     * Plain holder for rules already in the pre-4.3 configuration objects; no method of the
     * enclosing holder builds or reads its contents.
     */
    public static class RulesInOldFormat {
        private Collection<TransactionMatchPointConfig> configurations = new ArrayList<>();

        public Collection<TransactionMatchPointConfig> getConfigurations() {
            return configurations;
        }

        public void setConfigurations(Collection<TransactionMatchPointConfig> configurations) {
            this.configurations = configurations;
        }
    }

    public static class RulesInNewFormat {
        private List<Rule> ruleList = new ArrayList<>();

        public List<Rule> getRuleList() {
            return ruleList;
        }

        public void setRuleList(List<Rule> ruleList) {
            this.ruleList = ruleList;
        }
    }
}
