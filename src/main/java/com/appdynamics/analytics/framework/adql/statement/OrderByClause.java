/*
 * Holds an ordered, unmodifiable list of sort terms and writes them as one ORDER BY clause.
 */
package com.appdynamics.analytics.framework.adql.statement;

import com.appdynamics.analytics.framework.adql.parser.node.OrderBy;
import com.google.common.collect.ImmutableList;

import java.util.List;
import java.util.stream.Collectors;

public class OrderByClause {

    private final List<OrderBy> orderBys;

    private OrderByClause(List<OrderBy> orderBys) {
        this.orderBys = ImmutableList.copyOf(orderBys);
    }

    public static OrderByClause of(OrderBy... orderBys) {
        return new OrderByClause(ImmutableList.copyOf(orderBys));
    }

    public List<OrderBy> getOrderBys() {
        return orderBys;
    }

    /**
     * An empty clause gives an empty string, which Statement skips so no stray keyword or space
     * appears.
     */
    public String serializeToString() {
        if (orderBys.isEmpty()) {
            return "";
        }
        // Terms join in the order given, for example two terms become "ORDER BY a, b".
        return "ORDER BY " + orderBys.stream().map(OrderBy::serializeToString).collect(Collectors.joining(", "));
    }
}
