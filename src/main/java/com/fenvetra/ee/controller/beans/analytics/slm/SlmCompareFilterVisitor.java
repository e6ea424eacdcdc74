/*
 * Turns one ADQL compare filter whose compared reference is a field into a list of SLM filters.
 * The visitor is applied to that reference, with a context that carries the CompareFilter, so it
 * can read the constant value and the comparison. Any reference other than a field throws an
 * unsupported-operation exception. EQ and NEQ become one filter, and other comparisons give an
 * empty list.
 */
package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.framework.adql.except.ADQLException;
import com.appdynamics.analytics.framework.adql.except.ADQLUnsupportedOperationException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ExceptionThrowingValueReferenceVisitor;
import com.google.common.collect.ImmutableList;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SlmCompareFilterVisitor extends ExceptionThrowingValueReferenceVisitor<List<SlmFilter>, SlmCompareFilterVisitor.XlmCompareFilterVisitorContext> {

    private static final Logger log = LoggerFactory.getLogger(SlmCompareFilterVisitor.class);

    @Override
    protected ADQLException exception(XlmCompareFilterVisitorContext compareFilterConvertingContext) {
        // Throws instead of returning the exception, so a non-field reference aborts the
        // conversion at once.
        throw new ADQLUnsupportedOperationException("XLM only supports filtering on fields");
    }

    @Override
    public List<SlmFilter> visitFieldReference(FieldReference fieldReference, XlmCompareFilterVisitorContext context) {
        final String lhs = fieldReference.getFieldName();
        final ConstantReference constantReference = context.getFilter().getValue();

        // The constant is stored as its toString form in a one-element list, e.g. the number 5
        // becomes "5".
        final Object rhs = constantReference.getValue();
        final Comparison comparison = context.getFilter().getComparison();
        final ArrayList<SlmFilter> filters = new ArrayList<>();
        Operator operator;
        switch (comparison) {
            case EQ:
                operator = Operator.EQUALS;
                break;
            case NEQ:
                operator = Operator.NOT_EQUALS;
                break;
            default:
                log.debug("The comparison operator [" + comparison + "] is not supported for filtering mandatory subtypes");
                // An unsupported comparison such as greater-than is dropped with an empty list
                // instead of failing the parse.
                return filters;
        }
        SlmFilter filter = new SlmFilter()
                .setLhs(lhs)
                .setOperator(operator)
                .setRhs(ImmutableList.of(rhs.toString()));
        filters.add(filter);
        return filters;
    }


    /**
     * Holds the compare filter being converted, so that visitFieldReference can read its value and
     * comparison.
     */
    static class XlmCompareFilterVisitorContext {
        private final CompareFilter filter;

        XlmCompareFilterVisitorContext(CompareFilter filter) {
            this.filter = filter;
        }

        public CompareFilter getFilter() {
            return filter;
        }
    }
}
