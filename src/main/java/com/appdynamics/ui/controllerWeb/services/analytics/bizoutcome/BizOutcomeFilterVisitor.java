/*
 * Walks an ADQL filter tree and flattens it into a list of bizoutcome Filters, one per comparison.
 * Only AND nodes and comparisons are accepted. An AND visits both children and concatenates their
 * lists, and a comparison is handed to a new BizOutcomeCompareFilterVisitor. Every other filter
 * kind throws UnsupportedOperationException, so each entry in a returned list comes from a chain
 * of ANDs.
 */
package com.appdynamics.ui.controllerWeb.services.analytics.bizoutcome;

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
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Filter;
import lombok.Data;

import java.util.List;

@Data
public class BizOutcomeFilterVisitor implements FilterVisitor<List<Filter>> {

    /**
     * Left entries come first, then right; for example (a = 1 AND b > 2) AND c < 3 yields [a
     * EQUALS 1, b GREATER_THAN 2, c LESS_THAN 3].
     */
    @Override
    public List<Filter> visit(AndFilter filter) {
        List<Filter> left = filter.getLeft().accept(this);
        List<Filter> right = filter.getRight().accept(this);
        // Extends the left child's list in place and returns it, which relies on the compare
        // visitor returning a mutable list.
        left.addAll(right);
        return left;
    }

    /**
     * The left side of the comparison is dispatched to the value-reference visitor, and the
     * context hands it the whole filter so it can read the comparison and constant.
     */
    @Override
    public List<Filter> visit(CompareFilter filter) {
        return filter.getLeftSide().accept(new BizOutcomeCompareFilterVisitor(),
                new BizOutcomeCompareFilterVisitor.BizOutcomeCompareFilterVisitorContext(filter));
    }

    @Override
    public List<Filter> visit(ExistsFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [exists] is not supported");
    }

    @Override
    public List<Filter> visit(LikeFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [like] is not supported");
    }

    @Override
    public List<Filter> visit(ListFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [list] is not supported");
    }

    @Override
    public List<Filter> visit(NotFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [not] is not supported");
    }

    @Override
    public List<Filter> visit(OrFilter filter) {
        // A single OR anywhere in the tree aborts the whole conversion, because the exception
        // propagates out through every enclosing AND.
        throw new UnsupportedOperationException("Filtering events using [or] is not supported");
    }

    @Override
    public List<Filter> visit(RangeFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [range] is not supported");
    }

    @Override
    public List<Filter> visit(RegExpFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [regex] is not supported");
    }

    @Override
    public List<Filter> visit(NestedFilter filter) {
        throw new UnsupportedOperationException("Filtering events using [nested] is not supported");
    }
}
