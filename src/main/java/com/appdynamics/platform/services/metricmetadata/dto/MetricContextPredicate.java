/*
 * Holds a metric-context filter made of category names with a match mode, metric names and
 * associated entity ids. The constructor turns each input list into a set once, and equals and
 * hashCode compare all four values. Because sets are compared, two predicates built from lists
 * with the same elements in a different order, or with repeated elements, are equal. A null list
 * and an empty list also give equal predicates, since both become empty sets.
 */
package com.appdynamics.platform.services.metricmetadata.dto;

import com.google.common.base.Objects;
import lombok.Getter;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MetricContextPredicate {
    @Getter
    private final Set<String> categoryNameSet;
    @Getter
    private MatchCriteria categoryMatchCriteria;
    @Getter
    private final Set<String> metricNameSet;
    @Getter
    private final Set<String> associatedEntityIdSet;

    public MetricContextPredicate(List<String> categoryNameList, 
                                  MatchCriteria categoryMatchCriteria, 
                                  List<String> associatedEntityIdList, 
                                  List<String> metricNameList) {
        // A null list becomes an immutable empty set, and a non-null list is copied into a new
        // HashSet. Later changes to the caller's list therefore never reach this object, and
        // duplicates collapse, so ["a","a"] is stored as {"a"}.
        this.categoryNameSet = categoryNameList == null ? Collections.emptySet() : new HashSet<>(categoryNameList);
        this.categoryMatchCriteria = categoryMatchCriteria;
        this.metricNameSet = metricNameList == null ? Collections.emptySet() : new HashSet<>(metricNameList);
        this.associatedEntityIdSet = associatedEntityIdList == null ? Collections.emptySet() : new HashSet<>(associatedEntityIdList);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        MetricContextPredicate predicate = (MetricContextPredicate) o;
        return Objects.equal(categoryNameSet, predicate.categoryNameSet) &&
                Objects.equal(categoryMatchCriteria, predicate.categoryMatchCriteria) &&
                Objects.equal(metricNameSet, predicate.metricNameSet) &&
                Objects.equal(associatedEntityIdSet, predicate.associatedEntityIdSet);
    }

    @Override
    public int hashCode() {
        // The fields are listed in a different order than in equals; the hash stays consistent
        // with equals because every instance hashes them in this same order.
        return Objects.hashCode(categoryMatchCriteria, categoryNameSet, metricNameSet, associatedEntityIdSet);
    }
}
