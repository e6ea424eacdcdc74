package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.Data;
import lombok.extern.slf4j.Slf4j;

/**
 * A filter visitor that visits filters and produces corresponding XLM filters.
 */
@Data
@Slf4j
public class SlmFilterVisitor implements FilterVisitor<List<SlmFilter>> {

    /**
     * Visits the "and" operation.
     * The result is the union of the current values and new filters resulting from the nested left and right visits.
     * @param filter the "and" filter
     * @return a list of XLM filters that represent this filter.
     */
    @Override
    public List<SlmFilter> visit(AndFilter filter) {
        // Both branches are flattened into one list. The result does not record whether they were
        // joined by "and" or "or", and visit(OrFilter) builds the same shape.
        List<SlmFilter> left = filter.getLeft().accept(this);
        List<SlmFilter> right = filter.getRight().accept(this);
        // addAll changes the left list in place, so every branch must return a mutable list. The
        // visits in this class return new ArrayLists for that reason.
        left.addAll(right);
        return left;
    }

    /**
     * The compare filter visitor.  Delegates to {@link SlmCompareFilterVisitor} to handle compare filters.
     * @param filter the compare filter visitor
     * @return all filters the result in the branch that this filter resides.
     * @see SlmCompareFilterVisitor
     */
    @Override
    public List<SlmFilter> visit(CompareFilter filter) {
        // The left side chooses the handling through double dispatch. A new visitor and context
        // are made per call, so no state carries over between filters.
        return filter.getLeftSide()
            .accept(
                new SlmCompareFilterVisitor(),
                new SlmCompareFilterVisitor.XlmCompareFilterVisitorContext(filter)
            );
    }

    /**
     * Visits the "exists" operation.  This method returns an empty list of {@link SlmFilter}.
     * @param existsFilter the "exists" filter
     * @return always returns an empty list as this operation is not supported.
     */
    @Override
    public List<SlmFilter> visit(ExistsFilter existsFilter) {
        log.debug("The [exists] filter is not supported for filtering mandatory subtypes");
        // Returns a fresh mutable list so a parent "and" or "or" can still addAll into it. The
        // condition is dropped from the result, not rejected.
        return Lists.newArrayList();
    }

    /**
     * The like filter visitor.  Delegates to {@link SlmLikeFilterVisitor} to handle like filters.
     * @param likeFilter the like filter visitor
     * @return all filters the result in the branch that this filter resides.
     * @see SlmLikeFilterVisitor
     */
    @Override
    public List<SlmFilter> visit(LikeFilter likeFilter) {
        return likeFilter.getLeftSide()
            .accept(
                new SlmLikeFilterVisitor(),
                new SlmLikeFilterVisitor.XlmLikeFilterVisitorContext(likeFilter)
            );
    }

    /**
     * The list filter visitor.  Delegates to {@link SlmListFilterVisitor} to handle list filters.
     * @param listFilter the list filter visitor
     * @return all filters the result in the branch that this filter resides.
     * @see SlmListFilterVisitor
     */
    @Override
    public List<SlmFilter> visit(ListFilter listFilter) {
        return listFilter.getLeftSide()
            .accept(
                new SlmListFilterVisitor(),
                new SlmListFilterVisitor.XlmListFilterVisitorContext(listFilter)
            );
    }

    /**
     * The "not" operator.  The nested operation yields a collection of {@link SlmFilter} which are then updated
     * with the inverse "not" of the current operation.
     * @param notFilter the "not" filter
     * @return a collection of {@link SlmFilter} with the current {@link SlmFilter#operator} set as the logical inverse.
     */
    @Override
    public List<SlmFilter> visit(NotFilter notFilter) {
        // Each filter from the inner branch is changed in place, not copied.
        List<SlmFilter> filters = notFilter.getFilter().accept(this);
        for (SlmFilter filter : filters) {
            Operator operator = filter.getOperator();
            // The checks run in this order and the first match wins.
            if (Operator.isNotOperator(operator)) {
                operator = Operator.NOT;
            }
            else if (Operator.isLikeOperator(operator)) {
                operator = Operator.NOT_LIKE;
            }
            else if (Operator.isListOperator(operator)) {
                operator = Operator.NOT_IN;
            }
            else {
                // An operator that matches none of the three checks is written back unchanged, so
                // the "not" is lost for it.
                log.debug(
                    "The [not] filter is not supported for filtering mandatory subtypes with operator [{}]",
                    operator
                );
            }
            filter.setOperator(operator);
        }
        return filters;
    }

    /**
     * Visits the "or" operation.  The nested left and right parts result in a union between each collection of
     * {@link SlmFilter}.
     * @param orFilter the "or" filter
     * @return the result of the union between nested left and right visits.
     */
    @Override
    public List<SlmFilter> visit(OrFilter orFilter) {
        List<SlmFilter> left = orFilter.getLeft().accept(this);
        List<SlmFilter> right = orFilter.getRight().accept(this);
        left.addAll(right);
        return left;
    }

    /**
     * Visits the "range" operation.  This method returns an empty list of {@link SlmFilter}.
     * @param rangeFilter the "range" filter
     * @return always returns an empty list as this operation is not supported.
     */
    @Override
    public List<SlmFilter> visit(RangeFilter rangeFilter) {
        log.debug("The [range] filter is not supported for filtering mandatory subtypes");
        // Like "exists", a range condition is dropped and a mutable empty list keeps parent merges
        // working.
        return Lists.newArrayList();
    }

    /**
     * Visits the "regexp" operation.  Delegates to {@link SlmRegexFilterVisitor} to handle regex filters.
     * @param regExpFilter the "regexp" filter
     * @return a list of XLM filters that represent this filter.
     * @see SlmRegexFilterVisitor
     */
    @Override
    public List<SlmFilter> visit(RegExpFilter regExpFilter) {
        return regExpFilter.getLeftSide()
            .accept(
                new SlmRegexFilterVisitor(),
                new SlmRegexFilterVisitor.XlmRegexFilterVisitorContext(regExpFilter)
            );
    }

    /**
     * Visits the "nested" operation.  This is currently not supported.
     * @param nestedFilter the nested filter
     * @throws UnsupportedOperationException always
     */
    @Override
    public List<SlmFilter> visit(NestedFilter nestedFilter) {
        // Unlike "exists" and "range", this aborts the whole conversion instead of dropping the
        // condition.
        throw new UnsupportedOperationException("The [nested] filter is not supported for filtering mandatory subtypes");
    }
}
