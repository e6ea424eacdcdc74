/*
 * Turns a metric correlation result from the analytics client into a view object for the UI,
 * holding the selected metric, its keywords and the correlated metrics ordered by rank. The
 * constructor does all the work once, and the getters then return that fixed state. Three lists of
 * app ids, entity types and entity ids are kept parallel to the ranked correlated list, index for
 * index, by looking each metric up in two tables keyed by app id and metric id. It also builds
 * three histograms of correlation scores scaled to whole percentages.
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
import java.util.Comparator;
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
    private long selectedMetricAppId;
    private EntityType selectedMetricEntityType;
    private long selectedMetricEntityId;
    /**
     * These three lists share the order of correlated, so index i in each one describes the metric
     * at index i there and at index i of getSortedAllMetricIds.
     */
    private List<Long> sortedAllMetricAppIds;
    private List<EntityType> sortedAllMetricEntityTypes;
    private List<Long> sortedAllMetricEntityIds;

    /**
     * Each map goes from a score scaled to a whole percent to how many correlated metrics have it.
     * Each key of scoreCount appears, with the same count, in exactly one of the positive and
     * negative maps.
     */
    private Map<Integer, Integer> scoreCount;
    private Map<Integer, Integer> positiveScoreCount;
    private Map<Integer, Integer> negativeScoreCount;

    public AnalyticsCorrelatedMetricResults(MetricCorrelationClient.CorrelatedMetricResults results, long selectedMetricAppId, EntityType selectedMetricEntityType, long selectedMetricEntityId, Table<Long, Long, EntityType> allMetricEntityTypes, Table<Long, Long, Long> allMetricEntityIds) {
        // The selected metric always gets rank 0.
        this.metric = new AnalyticsCorrelatedMetricResultsMetric(results.getMetric(), 0);

        this.selectedMetricAppId = selectedMetricAppId;
        this.selectedMetricEntityType = selectedMetricEntityType;
        this.selectedMetricEntityId = selectedMetricEntityId;

        this.sortedAllMetricAppIds = new ArrayList<>(allMetricEntityTypes.size());
        this.sortedAllMetricEntityTypes = new ArrayList<>(allMetricEntityTypes.size());
        this.sortedAllMetricEntityIds = new ArrayList<>(allMetricEntityTypes.size());

        this.keywords = new ArrayList<AnalyticsCorrelatedMetricResultsKeywords>(results.getKeywords().size());
        for(MetricCorrelationClient.CorrelatedMetricResultsKeywords keyword: results.getKeywords()) {
            this.keywords.add(new AnalyticsCorrelatedMetricResultsKeywords(keyword));
        }

        this.correlated = new ArrayList<AnalyticsCorrelatedMetricResultsMetric>(results.getCorrelated().size());
        // The map key from the client becomes the rank, so the list starts in the map's iteration
        // order and gets its ranked order only from the sort below.
        for (Map.Entry<Integer, MetricCorrelationClient.CorrelatedMetricResultsMetric> entry : results.getCorrelated().entrySet()) {
            this.correlated.add(new AnalyticsCorrelatedMetricResultsMetric(entry.getValue(), entry.getKey()));
        }

        // Sort the correlated metrics by their ranking
        Collections.sort(correlated, new Comparator<AnalyticsCorrelatedMetricResultsMetric>() {
            public int compare(AnalyticsCorrelatedMetricResultsMetric o1,
                               AnalyticsCorrelatedMetricResultsMetric o2) {
                // Sorts ascending by rank, so lower ranks come first; ties keep their relative
                // order because Collections.sort is stable.
                return o1.getRank() - o2.getRank();
            }
        });

        // Initialize the arrays with unused dummy data temporarily so that they may be accessed by their indices and set in the below loop
        IntStream.range(0,  correlated.size()).forEach(index -> {
            // ArrayList.set throws IndexOutOfBoundsException at any index not below size, and the
            // capacity given above does not count, so each correlated metric needs a placeholder
            // first.
            sortedAllMetricAppIds.add((long) 0);
            sortedAllMetricEntityTypes.add(EntityType.APPLICATION);
            sortedAllMetricEntityIds.add((long) 0);
        });

        // Now that the correlated metrics are ranked, we can save the other details (entity info) in the same order
        IntStream.range(0, correlated.size()).forEach(index -> {
            long appId = correlated.get(index).getAppId();
            // getId returns an int, and holding it in a long makes it box to Long as the table
            // keys need, since a boxed Integer never equals a Long and the lookup would find
            // nothing.
            long metricId = correlated.get(index).getId();
            sortedAllMetricAppIds.set(index, appId);
            // Table.get returns null when the pair is absent, so a metric missing from either
            // table leaves a null entity type or entity id at its index.
            sortedAllMetricEntityTypes.set(index, allMetricEntityTypes.get(appId, metricId));
            sortedAllMetricEntityIds.set(index, allMetricEntityIds.get(appId, metricId));
        });


        this.positiveScoreCount = new HashMap<>();
        this.negativeScoreCount = new HashMap<>();
        this.scoreCount = new HashMap<>();
        for(AnalyticsCorrelatedMetricResultsMetric resultsMetric : correlated) {
            // Scales the correlation to a whole percent; for example, 0.874 gives 87.4 and rounds
            // to 87, while -0.125 gives -12.5, which Math.round takes up to -12.
            int scaledScore = Math.round(100 * resultsMetric.getPearsonCorrelationScore());
            this.scoreCount.put(scaledScore, scoreCount.getOrDefault(scaledScore, 0) + 1);

            // A scaled score of zero counts as positive, so a metric whose correlation rounds to
            // 0, such as -0.004, lands in positiveScoreCount.
            if (scaledScore >= 0) {
                this.positiveScoreCount.put(scaledScore, positiveScoreCount.getOrDefault(scaledScore, 0) + 1);
            } else {
                this.negativeScoreCount.put(scaledScore, negativeScoreCount.getOrDefault(scaledScore, 0) + 1);
            }
        }
    }

    /**
     * With no entity details, the selected entity type is null and its id is 0, and the empty
     * tables make every entry of the sorted entity type and entity id lists null.
     */
    public AnalyticsCorrelatedMetricResults(MetricCorrelationClient.CorrelatedMetricResults results, long selectedMetricAppId) {
        this(results, selectedMetricAppId, null, 0L, HashBasedTable.<Long, Long, EntityType>create(), HashBasedTable.<Long, Long, Long>create());
    }

    public long getSelectedMetricId() {
        return metric.getId();
    }
    /**
     * Builds a fresh list on each call from correlated, so the ids follow rank order and line up
     * with the three sorted lists.
     */
    public List<Long> getSortedAllMetricIds() {
        return correlated.stream().map(AnalyticsCorrelatedMetricResultsMetric::getId).map(Long::valueOf).collect(Collectors.toList());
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
