/*
 * Builds a view of a metric correlation result. It wraps the selected metric and each correlated
 * metric, sorts the correlated metrics by rank, and fills three parallel lists of app id, entity
 * type and entity id that line up index for index with the sorted list. Entity type and id are
 * looked up in tables keyed by (app id, metric id). It then counts how many correlated metrics
 * share each Pearson score rounded to hundredths, both overall and split by sign. All of this is
 * computed once in the constructor, and the getters hand back the held lists and maps themselves,
 * not copies.
 */
package com.appdynamics.ui.controllerWeb.dto.analytics;

import com.appdynamics.analytics.shared.rest.client.metric.MetricCorrelationClient;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.google.common.collect.HashBasedTable;
import com.google.common.collect.Table;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

@UiCodeGen
@TSCodeGen(exclude = true)
public class AnalyticsCorrelatedMetricResults {

    private List<AnalyticsCorrelatedMetricResultsKeywords> keywords;
    private AnalyticsCorrelatedMetricResultsMetric metric;
    private List<AnalyticsCorrelatedMetricResultsMetric> correlated;

    /**
     * The selected metric's app, entity type and entity id come from the caller, not from the
     * result. The short constructor leaves the type null and the id 0.
     */
    private long selectedMetricAppId;
    private EntityType selectedMetricEntityType;
    private long selectedMetricEntityId;

    // App id, entity type and entity id of each correlated metric, in rank order
    private List<Long> sortedAllMetricAppIds;
    private List<EntityType> sortedAllMetricEntityTypes;
    private List<Long> sortedAllMetricEntityIds;

    // Number of correlated metrics per Pearson score scaled to -100..100
    private Map<Integer, Integer> scoreCount;
    private Map<Integer, Integer> positiveScoreCount;
    private Map<Integer, Integer> negativeScoreCount;

    public AnalyticsCorrelatedMetricResults(MetricCorrelationClient.CorrelatedMetricResults correlatedMetricResults, long selectedMetricAppId,
                                            EntityType selectedMetricEntityType, long selectedMetricEntityId,
                                            Table<Long, Long, EntityType> allMetricEntityTypes,
                                            Table<Long, Long, Long> allMetricEntityIds) {
        // The selected metric always gets rank 0, while each correlated metric takes its map key
        // as its rank.
        this.metric = new AnalyticsCorrelatedMetricResultsMetric(correlatedMetricResults.getMetric(), 0);
        this.selectedMetricAppId = selectedMetricAppId;
        this.selectedMetricEntityId = selectedMetricEntityId;
        this.selectedMetricEntityType = selectedMetricEntityType;

        sortedAllMetricAppIds = new ArrayList<>(allMetricEntityTypes.size());
        sortedAllMetricEntityTypes = new ArrayList<>(allMetricEntityTypes.size());
        sortedAllMetricEntityIds = new ArrayList<>(allMetricEntityTypes.size());

        this.keywords = new ArrayList<>(correlatedMetricResults.getKeywords().size());
        for (MetricCorrelationClient.CorrelatedMetricResultsKeywords keyword : correlatedMetricResults.getKeywords()) {
            this.keywords.add(new AnalyticsCorrelatedMetricResultsKeywords(keyword));
        }

        this.correlated = new ArrayList<>(correlatedMetricResults.getCorrelated().size());
        // Each map key becomes that metric's rank, which the sort below orders by.
        for (Map.Entry<Integer, MetricCorrelationClient.CorrelatedMetricResultsMetric> correlatedMetric : correlatedMetricResults.getCorrelated().entrySet()) {
            this.correlated.add(new AnalyticsCorrelatedMetricResultsMetric(correlatedMetric.getValue(), correlatedMetric.getKey()));
        }

        // Sorting by ascending rank puts correlated.get(i) at the same index i that the parallel
        // lists fill below.
        Collections.sort(this.correlated, (AnalyticsCorrelatedMetricResultsMetric o1, AnalyticsCorrelatedMetricResultsMetric o2) -> o1.getRank() - o2.getRank());

        // Placeholder entries come first because List.set on an empty ArrayList throws
        // IndexOutOfBoundsException. They are all overwritten in the next loop.
        IntStream.range(0, this.correlated.size()).forEach(i -> {
            sortedAllMetricAppIds.add(0L);
            sortedAllMetricEntityTypes.add(EntityType.APPLICATION);
            sortedAllMetricEntityIds.add(0L);
        });

        IntStream.range(0, this.correlated.size()).forEach(i -> {
            long correlatedAppId = this.correlated.get(i).getAppId();
            long correlatedMetricId = this.correlated.get(i).getId();

            sortedAllMetricAppIds.set(i, correlatedAppId);
            // Table.get returns null when no cell exists for the pair, so entity types and ids may
            // be null for metrics absent from the tables. With the short constructor's empty
            // tables, every entry is null.
            sortedAllMetricEntityTypes.set(i, allMetricEntityTypes.get(correlatedAppId, correlatedMetricId));
            sortedAllMetricEntityIds.set(i, allMetricEntityIds.get(correlatedAppId, correlatedMetricId));
        });

        this.positiveScoreCount = new HashMap<>();
        this.negativeScoreCount = new HashMap<>();
        this.scoreCount = new HashMap<>();

        for (AnalyticsCorrelatedMetricResultsMetric correlatedMetricResultsMetric : this.correlated) {
            // The score is scaled by 100 and rounded, so 0.873 gives 87 and -0.456 gives -45.6,
            // which Math.round turns into -46. Equal rounded scores share one map key.
            final int pearsonCorrelationScore = Math.round(100.0F * correlatedMetricResultsMetric.getPearsonCorrelationScore());

            this.scoreCount.put(pearsonCorrelationScore,
                this.scoreCount.getOrDefault(pearsonCorrelationScore, 0) + 1);

            // A score of exactly 0 is counted in the positive map, so the two sign maps together
            // always add up to scoreCount.
            if (pearsonCorrelationScore >= 0) {
                this.positiveScoreCount.put(pearsonCorrelationScore,
                    this.positiveScoreCount.getOrDefault(pearsonCorrelationScore, 0) + 1);
            } else {
                this.negativeScoreCount.put(pearsonCorrelationScore,
                    this.negativeScoreCount.getOrDefault(pearsonCorrelationScore, 0) + 1);
            }
        }
    }

    public AnalyticsCorrelatedMetricResults(MetricCorrelationClient.CorrelatedMetricResults correlatedMetricResults, long selectedMetricAppId) {
        // This constructor has no entity data: the entity type is null, the entity id is 0, and
        // the tables are empty, so every entry in the parallel entity lists is null.
        this(correlatedMetricResults, selectedMetricAppId, null, 0L, HashBasedTable.create(), HashBasedTable.create());
    }

    public long getSelectedMetricId() {
        return metric.getId();
    }

    /**
     * The list is rebuilt from the sorted correlated list on each call, so it lines up with the
     * sortedAll lists, and each call returns a fresh list.
     */
    public List<Long> getSortedAllMetricIds() {
        return correlated.stream()
            .map(AnalyticsCorrelatedMetricResultsMetric::getId)
            .map(metricId -> Long.valueOf(metricId))
            .collect(Collectors.toList());
    }

    public List<AnalyticsCorrelatedMetricResultsKeywords> getKeywords() {
        return keywords;
    }

    public AnalyticsCorrelatedMetricResultsMetric getMetric() {
        return metric;
    }

    public List<AnalyticsCorrelatedMetricResultsMetric> getCorrelated() {
        return correlated;
    }

    public long getSelectedMetricAppId() {
        return selectedMetricAppId;
    }

    public EntityType getSelectedMetricEntityType() {
        return selectedMetricEntityType;
    }

    public long getSelectedMetricEntityId() {
        return selectedMetricEntityId;
    }

    /**
     * This returns the live list, so a caller that changes it also changes this object's state.
     */
    public List<Long> getSortedAllMetricAppIds() {
        return sortedAllMetricAppIds;
    }

    public List<EntityType> getSortedAllMetricEntityTypes() {
        return sortedAllMetricEntityTypes;
    }

    public List<Long> getSortedAllMetricEntityIds() {
        return sortedAllMetricEntityIds;
    }

    public Map<Integer, Integer> getScoreCount() {
        return scoreCount;
    }

    public Map<Integer, Integer> getPositiveScoreCount() {
        return positiveScoreCount;
    }

    public Map<Integer, Integer> getNegativeScoreCount() {
        return negativeScoreCount;
    }
}
