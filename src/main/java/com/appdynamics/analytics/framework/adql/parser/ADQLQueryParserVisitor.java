/*
 * Builds the filter tree of an ADQL query from its ANTLR parse tree. visitQuery resolves the event
 * type through the resolver, then visits the where clause. The boolean-expression visitors return
 * Filter nodes, recursing through filter() for their operands, and the constant visitors return
 * ConstantReferences, which the predicate visitors combine with field references. NOT forms of
 * predicates become the plain filter wrapped in a NotFilter. String literals and quoted
 * identifiers are unquoted by the two static helpers at the end.
 */
package com.appdynamics.analytics.framework.adql.parser;

import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.ParsedQuery;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Comparison;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;

import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

/**
 * Turns the parse tree of an ADQL query into a {@link ParsedQuery.Builder}: visiting the tree of a
 * query returns the builder, with the where clause as its filter. The visitor holds no state of a
 * parse, so one instance serves any number of queries and threads.
 */
public class ADQLQueryParserVisitor extends ADQLBaseVisitor<Object> {

    /**
     * Used only by visitEventType.
     */
    private final FuzzyEventTypeResolver eventTypeResolver;

    private ADQLQueryParserVisitor(FuzzyEventTypeResolver eventTypeResolver) {
        this.eventTypeResolver = eventTypeResolver;
    }

    public static ADQLQueryParserVisitor createADQLQueryParserVisitor(FuzzyEventTypeResolver eventTypeResolver) {
        return new ADQLQueryParserVisitor(eventTypeResolver);
    }

    @Override
    public Object visitQuery(ADQLParser.QueryContext ctx) {
        // The event type goes through the resolver, which may reject it; the parsed query keeps
        // only the filter.
        visit(ctx.eventType());
        ParsedQuery.Builder builder = ParsedQuery.newBuilder();
        // A query without a where clause yields a builder with no filter set.
        if (ctx.booleanExpression() != null) {
            builder.setFilter(filter(ctx.booleanExpression()));
        }
        return builder;
    }

    @Override
    public Object visitEventType(ADQLParser.EventTypeContext ctx) {
        // Back quotes are stripped before the name goes to the resolver.
        return eventTypeResolver.resolve(name(ctx.identifier()));
    }

    @Override
    public Object visitNestedExpression(ADQLParser.NestedExpressionContext ctx) {
        // brackets only group: the visitors of the filters see the conditions inside
        return filter(ctx.booleanExpression());
    }

    @Override
    public Object visitNotExpression(ADQLParser.NotExpressionContext ctx) {
        return new NotFilter(filter(ctx.booleanExpression()));
    }

    @Override
    public Object visitAndExpression(ADQLParser.AndExpressionContext ctx) {
        // Each AND or OR node holds exactly two operands, so a longer chain becomes nested nodes
        // shaped like the parse tree.
        return new AndFilter(filter(ctx.booleanExpression(0)), filter(ctx.booleanExpression(1)));
    }

    @Override
    public Object visitOrExpression(ADQLParser.OrExpressionContext ctx) {
        return new OrFilter(filter(ctx.booleanExpression(0)), filter(ctx.booleanExpression(1)));
    }

    @Override
    public Object visitPredicateExpression(ADQLParser.PredicateExpressionContext ctx) {
        return visit(ctx.predicate());
    }

    @Override
    public Object visitComparePredicate(ADQLParser.ComparePredicateContext ctx) {
        // The operator text is mapped through Comparison.fromStringValue, with the field on the
        // left and the constant on the right.
        return new CompareFilter(field(ctx.fieldName()), Comparison.fromStringValue(ctx.comparisonOperator().getText()),
                constant(ctx.constant()));
    }

    @Override
    public Object visitInPredicate(ADQLParser.InPredicateContext ctx) {
        // The values keep the order in which they are written; NOT IN wraps the list filter in a
        // NotFilter.
        List<ConstantReference> values = new ArrayList<>(ctx.constant().size());
        for (ADQLParser.ConstantContext constant : ctx.constant()) {
            values.add(constant(constant));
        }
        return negatedIf(ctx.NOT() != null, ListFilter.from(field(ctx.fieldName()), values));
    }

    @Override
    public Object visitLikePredicate(ADQLParser.LikePredicateContext ctx) {
        // The pattern is unquoted but otherwise passed on as written.
        return negatedIf(ctx.NOT() != null, new LikeFilter(field(ctx.fieldName()), unquote(ctx.STRING().getText())));
    }

    @Override
    public Object visitRegexpPredicate(ADQLParser.RegexpPredicateContext ctx) {
        return negatedIf(ctx.NOT() != null, new RegExpFilter(field(ctx.fieldName()), unquote(ctx.STRING().getText())));
    }

    /**
     * The first constant is the lower bound and the second the upper bound, in the order written.
     */
    @Override
    public Object visitBetweenPredicate(ADQLParser.BetweenPredicateContext ctx) {
        // BETWEEN includes both bounds.
        return negatedIf(ctx.NOT() != null,
                new RangeFilter(field(ctx.fieldName()), constant(ctx.constant(0)), constant(ctx.constant(1)), true, true));
    }

    @Override
    public Object visitNullPredicate(ADQLParser.NullPredicateContext ctx) {
        // "IS NOT NULL" is the field existing; "IS NULL" is its negation.
        return negatedIf(ctx.NOT() == null, new ExistsFilter(field(ctx.fieldName())));
    }

    @Override
    public Object visitStringConstant(ADQLParser.StringConstantContext ctx) {
        // For example, 'it''s' becomes it's.
        return ConstantReference.of(unquote(ctx.STRING().getText()));
    }

    @Override
    public Object visitIntegerConstant(ADQLParser.IntegerConstantContext ctx) {
        // A value outside the long range, such as 9223372036854775808, makes Long.parseLong throw
        // NumberFormatException.
        return ConstantReference.of(Long.parseLong(ctx.INTEGER().getText()));
    }

    @Override
    public Object visitDecimalConstant(ADQLParser.DecimalConstantContext ctx) {
        return ConstantReference.of(Double.parseDouble(ctx.DECIMAL().getText()));
    }

    @Override
    public Object visitBooleanConstant(ADQLParser.BooleanConstantContext ctx) {
        // True only when the TRUE token is present; anything else in this rule is false.
        return ConstantReference.of(ctx.TRUE() != null);
    }

    /**
     * The cast relies on every boolean-expression visitor returning a Filter.
     */
    private Filter filter(ADQLParser.BooleanExpressionContext ctx) {
        return (Filter) visit(ctx);
    }

    /**
     * The cast relies on every constant visitor returning a ConstantReference.
     */
    private ConstantReference constant(ADQLParser.ConstantContext ctx) {
        return (ConstantReference) visit(ctx);
    }

    private static ValueReference field(ADQLParser.FieldNameContext ctx) {
        // Each part is unquoted, then the parts are joined with dots; for example, `a b`.c becomes
        // "a b.c".
        return FieldReference.named(ctx.identifier().stream().map(ADQLQueryParserVisitor::name)
                .collect(Collectors.joining(".")));
    }

    private static Filter negatedIf(boolean negated, Filter filter) {
        return negated ? new NotFilter(filter) : filter;
    }

    /**
     * @return the identifier without the back quotes it may be written in
     */
    private static String name(ADQLParser.IdentifierContext ctx) {
        String text = ctx.getText();
        // Only a quoted identifier loses its first and last characters; for example, `segment`
        // becomes segment.
        return ctx.QUOTED_IDENTIFIER() != null ? text.substring(1, text.length() - 1) : text;
    }

    /**
     * @return the string literal without its quotes, a backslash standing for the character after it
     * and a doubled quote for one quote
     */
    private static String unquote(String literal) {
        // The opening character sets the quote, so literals in single or double quotes are both
        // handled.
        char quote = literal.charAt(0);
        StringBuilder value = new StringBuilder(literal.length());
        for (int i = 1; i < literal.length() - 1; i++) {
            char c = literal.charAt(i);
            // A backslash or quote takes the next character literally, unless it is the last
            // character before the closing quote, where it is kept as is. For example, 'a\'b'
            // yields a'b: the backslash at index 2 is skipped and the quote at index 3 is
            // appended.
            if ((c == '\\' || c == quote) && i + 1 < literal.length() - 1) {
                c = literal.charAt(++i);
            }
            value.append(c);
        }
        return value.toString();
    }
}
