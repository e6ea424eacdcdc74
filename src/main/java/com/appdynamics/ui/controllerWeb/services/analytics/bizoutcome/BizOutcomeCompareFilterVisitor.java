/*
 * Turns one ADQL comparison into a bizoutcome Filter. It is entered with a context holding the
 * CompareFilter whose left side is being visited. Only a field on that side gives a result: its
 * name, the mapped comparison and the constant become a one-element list, while any other
 * reference kind ends in exception(), which throws.
 */
package com.appdynamics.ui.controllerWeb.services.analytics.bizoutcome;

import com.appdynamics.analytics.framework.QueryConstants;
import com.appdynamics.analytics.framework.adql.except.ADQLException;
import com.appdynamics.analytics.framework.adql.except.ADQLUnsupportedOperationException;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.visitor.reference.ExceptionThrowingValueReferenceVisitor;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.Filter;
import com.appdynamics.analytics.shared.rest.dto.bizoutcome.expression.Operator;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unchecked")
class BizOutcomeCompareFilterVisitor extends ExceptionThrowingValueReferenceVisitor<List<Filter>, BizOutcomeCompareFilterVisitor.BizOutcomeCompareFilterVisitorContext> {

    /**
     * Throws here instead of returning the exception, so any left side that is not a field fails
     * with this message.
     */
    @Override
    protected ADQLException exception(
            BizOutcomeCompareFilterVisitorContext compareFilterConvertingContext) {
        throw new ADQLUnsupportedOperationException("Biz Outcomes only supports filtering on fields");
    }

    @Override
    public List<Filter> visitFieldReference(FieldReference fieldReference,
                                     BizOutcomeCompareFilterVisitorContext context) {
        String lhs = fieldReference.getFieldName();
        Comparison comparison = context.getFilter().getComparison();
        ConstantReference constantReference = context.getFilter().getValue();
        Object rhs = constantReference.getValue();
        // The value is sent as a string, so this name for the constant's output type, taken from
        // QueryConstants.FIELD_TYPE_NAMES, is the only type information the Filter carries.
        String rhsType = QueryConstants.FIELD_TYPE_NAMES.get(constantReference.getOutputFieldType());
        Operator operator;

        // Only EQ and the four ordering comparisons map to an Operator; any other Comparison
        // throws before a Filter is built.
        switch (comparison) {
            case EQ:
                operator = Operator.EQUALS;
                break;
            case GTE:
                operator = Operator.GREATER_THAN_EQUALS;
                break;
            case GT:
                operator = Operator.GREATER_THAN;
                break;
            case LTE:
                operator = Operator.LESS_THAN_EQUALS;
                break;
            case LT:
                operator = Operator.LESS_THAN;
                break;
            default:
                throw new UnsupportedOperationException(
                        "Filter conditions with comparison operator ["
                                + comparison
                                + "] is not supported for filtering events");
        }

        // Example: amount >= 100 gives lhs "amount", operator GREATER_THAN_EQUALS, rhs "100" and
        // the type name mapped for the constant.
        Filter filter = new Filter();
        filter.setLhs(lhs);
        filter.setOperator(operator);
        filter.setRhs(rhs.toString());
        filter.setRhsType(rhsType);

        // A mutable list is returned because BizOutcomeFilterVisitor appends an AND's right-branch
        // entries to its left-branch list.
        ArrayList<Filter> filters = new ArrayList<>();
        filters.add(filter);

        return filters;
    }

    /**
     * Carries the whole CompareFilter into the field visit, since the visited field alone lacks
     * the comparison and the constant.
     */
    static class BizOutcomeCompareFilterVisitorContext {

        private final CompareFilter filter;

        BizOutcomeCompareFilterVisitorContext(CompareFilter filter) {
            this.filter = filter;
        }

        public String getEsFieldName(FieldReference field) {
            return null;
        }

        public CompareFilter getFilter() {
            return this.filter;
        }

    }

}
