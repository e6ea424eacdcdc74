package com.fenvetra.ee.controller.beans.analytics.slm;

import com.appdynamics.analytics.framework.adql.except.ADQLException;
import com.appdynamics.analytics.framework.adql.except.ADQLUnsupportedOperationException;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ExceptionThrowingValueReferenceVisitor;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Lists;

import java.util.List;

import lombok.AccessLevel;
import lombok.Getter;
import lombok.RequiredArgsConstructor;

/**
 * Produces a single {@link SlmFilter} for the like comparison.
 * @see FieldReference
 */
public class SlmLikeFilterVisitor extends ExceptionThrowingValueReferenceVisitor<List<SlmFilter>, SlmLikeFilterVisitor.XlmLikeFilterVisitorContext> {

    /**
     * Throws an unsupported operation exception.
     * @param likeFilterConvertingContext the exception throwing context
     * @return never returns; an unsupported operation exception is thrown.
     */
    @Override
    protected ADQLException exception(XlmLikeFilterVisitorContext likeFilterConvertingContext) {
        // Throws here instead of returning, so the caller never receives the exception object. A
        // like filter on anything but a field fails the conversion.
        throw new ADQLUnsupportedOperationException("XLM only supports filtering on fields");
    }

    /**
     * Visits the {@link FieldReference} and results in a single {@link SlmFilter} being returned.
     * The left hand side is set to the name of the field.  The right hand side is set to the value of the pattern.
     * @param fieldReference the field reference that represents the left hand side
     * @param context the context containing the filter
     * @return a comparison of the left and right sides filters
     */
    @Override
    public List<SlmFilter> visitFieldReference(FieldReference fieldReference, XlmLikeFilterVisitorContext context) {
        String lhs = fieldReference.getFieldName();
        // The pattern is copied as written, and its wildcards are not translated.
        String rhs = context.getFilter().getPattern();
        Operator operator = Operator.LIKE;
        SlmFilter filter = new SlmFilter()
            .setLhs(lhs)
            .setOperator(operator)
            .setRhs(ImmutableList.of(rhs));
        // A mutable list is returned so parent "and" and "or" visits can addAll into it.
        return Lists.newArrayList(filter);
    }

    /**
     * Contains the appropriate filter that we are converting.
     */
    @Getter @RequiredArgsConstructor(access = AccessLevel.PACKAGE)
    static class XlmLikeFilterVisitorContext {
        /**
         * Carries the like filter so the field visit can read its pattern.
         */
        private final LikeFilter filter;
    }
}
