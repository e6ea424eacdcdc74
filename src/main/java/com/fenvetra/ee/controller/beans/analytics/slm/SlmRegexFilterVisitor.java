package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.framework.adql.except.ADQLException;
import com.appdynamics.analytics.framework.adql.except.ADQLUnsupportedOperationException;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ExceptionThrowingValueReferenceVisitor;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Produces a single {@link SlmFilter} for the regex comparison.
 * @see FieldReference
 */
public class SlmRegexFilterVisitor extends ExceptionThrowingValueReferenceVisitor<List<SlmFilter>, SlmRegexFilterVisitor.XlmRegexFilterVisitorContext> {

    /**
     * Throws an unsupported operation exception.
     * @param compareFilterConvertingContext the exception throwing context
     * @return never returns; an unsupported operation exception is thrown.
     */
    @Override
    protected ADQLException exception(XlmRegexFilterVisitorContext compareFilterConvertingContext) {
        // Throws here instead of returning, so a regex filter on anything but a field fails the
        // conversion.
        throw new ADQLUnsupportedOperationException("XLM only supports filtering on fields");
    }

    /**
     * Visits the {@link FieldReference} and results in a single {@link SlmFilter} being returned.
     * The left hand side is set to the name of the field.  The right hand side is set to the value of the regex.
     * @param fieldReference the field reference that represents the left hand side
     * @param context the context containing the filter
     * @return a comparison of the left and right sides filters
     */
    @Override
    public List<SlmFilter> visitFieldReference(FieldReference fieldReference, XlmRegexFilterVisitorContext context) {
        String lhs = fieldReference.getFieldName();
        // The expression is passed on as written, and it is not compiled or checked here.
        String rhs = context.getFilter().getRegexp();
        SlmFilter filter = new SlmFilter()
            .setLhs(lhs)
            .setOperator(Operator.REGEX)
            .setRhs(ImmutableList.of(rhs));
        // A mutable list is returned so parent "and" and "or" visits can addAll into it.
        return Lists.newArrayList(filter);
    }

    /**
     * Contains the appropriate filter that we are converting.
     */
    @Getter @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    static class XlmRegexFilterVisitorContext {
        /**
         * Carries the regex filter so the field visit can read its expression.
         */
        private final RegExpFilter filter;
    }
}
