package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.framework.adql.except.ADQLException;
import com.appdynamics.analytics.framework.adql.except.ADQLUnsupportedOperationException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ExceptionThrowingValueReferenceVisitor;
import com.google.common.collect.Lists;

import java.util.List;
import java.util.stream.Collectors;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Produces a single {@link SlmFilter} for the list comparison.
 * @see FieldReference
 */
public class SlmListFilterVisitor extends ExceptionThrowingValueReferenceVisitor<List<SlmFilter>, SlmListFilterVisitor.XlmListFilterVisitorContext> {
    /**
     * Throws an unsupported operation exception.
     * @param listFilterConvertingContext the exception throwing context
     * @return never returns; an unsupported operation exception is thrown.
     */
    @Override
    protected ADQLException exception(XlmListFilterVisitorContext listFilterConvertingContext) {
        // Throws here instead of returning, so a list filter on anything but a field fails the
        // conversion.
        throw new ADQLUnsupportedOperationException("XLM only supports filtering on fields");
    }

    /**
     * Visits the {@link FieldReference} and results in a single {@link SlmFilter} being returned.
     * The left hand side is set to the name of the field.  The right hand side is set to a list of string values.
     * @param fieldReference the field reference that represents the left hand side
     * @param context the context containing the filter
     * @return a comparison of the left and right sides filters
     */
    @Override
    public List<SlmFilter> visitFieldReference(FieldReference fieldReference, XlmListFilterVisitorContext context) {
        String lhs = fieldReference.getFieldName();
        List<ConstantReference> constantReferences = context.getFilter().getValues();
        // Each value becomes its toString form, so the number 5 and the string "5" both give "5".
        // Order and duplicates are kept, an empty value list gives an IN with no values, and a
        // null value throws.
        List<String> rhs = constantReferences.stream().map(x -> x.getValue().toString()).collect(Collectors.toList());
        Operator operator = Operator.IN;
        SlmFilter filter = new SlmFilter()
            .setLhs(lhs)
            .setOperator(operator)
            .setRhs(rhs);
        // A new ArrayList is returned so parent "and" and "or" visits can addAll into it.
        return Lists.newArrayList(filter);
    }

    /**
     * Contains the appropriate filter that we are converting.
     */
    @Getter @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    static class XlmListFilterVisitorContext {
        /**
         * Carries the list filter so the field visit can read its values.
         */
        private final ListFilter filter;
    }
}
