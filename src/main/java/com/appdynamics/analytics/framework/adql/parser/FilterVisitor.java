/*
 * Declares one visit overload per filter node class, so code can walk a where-clause tree and
 * compute a value of type T. Each filter's accept calls visit(this), and Java picks the matching
 * overload from the concrete class at compile time.
 */
package com.appdynamics.analytics.framework.adql.parser;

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

public interface FilterVisitor<T> {

    /**
     * Child conditions are not visited automatically; an implementation recurses by calling accept
     * on the children it gets from the getters.
     */
    T visit(AndFilter filter);

    T visit(CompareFilter filter);

    T visit(ExistsFilter existsFilter);

    T visit(LikeFilter likeFilter);

    T visit(ListFilter listFilter);

    T visit(NotFilter notFilter);

    T visit(OrFilter orFilter);

    T visit(RangeFilter rangeFilter);

    T visit(RegExpFilter regExpFilter);

    T visit(NestedFilter nestedFilter);
}
