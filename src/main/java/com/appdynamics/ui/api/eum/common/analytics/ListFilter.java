/*
 * Adds a list condition on the field, built from string values and joined to the WHERE clause with
 * AND.
 */
package com.appdynamics.ui.api.eum.common.analytics;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.statement.Filters;
import com.appdynamics.analytics.framework.adql.statement.WhereClause;
import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;

import java.util.ArrayList;
import java.util.List;

/**
 * This filter applies list filter data application on given field name
 */
@UiCodeGen
@TSCodeGen(exclude = true)
public class ListFilter extends AbstractFilter {

    /* List of values to apply filter on */
    public List<String> values;

    @Override
    public WhereClause.Builder generateWhereClause(WhereClause.Builder whereClauseBuilder) {
        // Each string is wrapped as a ConstantReference, in list order, because Filters.list takes
        // constant references.
        List<ConstantReference> constantReferenceList = new ArrayList<>();
        // A null values list throws NullPointerException here; an empty list yields an empty
        // constant list.
        values.stream().forEach(value -> constantReferenceList.add(ConstantReference.of(value)));
        whereClauseBuilder.and(Filters.list(getFieldName(), constantReferenceList));
        return whereClauseBuilder;
    }
}
