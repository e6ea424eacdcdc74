/*
 * Renders a query predicate tree as readable infix text by walking it as a visitor and appending
 * to one shared StringBuilder. And and Or nodes wrap both children in parentheses around the
 * keyword, Not writes "!" before its parenthesized child, and property leaves write their
 * dot-joined chain, the operator symbol and the value. The three relationship node kinds are not
 * rendered and throw UnsupportedOperationException. The buffer is never reset, so a second tree
 * visited with the same instance is appended after the first, and getQueryString returns
 * everything gathered so far.
 */
package com.appdynamics.platform.services.common.query.visitors;

import com.appdynamics.platform.services.common.query.AndEntityPredicate;
import com.appdynamics.platform.services.common.query.BinaryEntityPredicate;
import com.appdynamics.platform.services.common.query.NotEntityPredicate;
import com.appdynamics.platform.services.common.query.OrEntityPredicate;
import com.appdynamics.platform.services.common.query.PropertyOperator;
import com.appdynamics.platform.services.common.query.PropertyPredicate;
import com.appdynamics.platform.services.common.query.QueryAstNode;
import com.appdynamics.platform.services.common.query.QueryVisitor;
import com.appdynamics.platform.services.common.query.RelationshipLeftJoinPredicate;
import com.appdynamics.platform.services.common.query.RelationshipLeftTraversalEntityPredicate;
import com.appdynamics.platform.services.common.query.RelationshipRightJoinPredicate;

import java.util.List;

public class PrettyPrintVisitor implements QueryVisitor {

    private static final String LP = "(";
    private static final String RP = ")";
    private static final String AND = "and";
    private static final String OR = "or";
    private static final String NOT = "!";
    private static final String SPACE = " ";
    private static final String DOT = ".";

    /**
     * Holds all output across visits; it only grows, so use a fresh visitor for each query that
     * needs its own string.
     */
    private StringBuilder queryString = new StringBuilder();

    public PrettyPrintVisitor() {

    }

    public String getQueryString() {
        return queryString.toString();
    }

    /**
     * Each binary node adds exactly one pair of parentheses, so grouping in the output mirrors the
     * tree: And(a = 1, Or(b = 2, c = 3)) prints "(a = 1 and (b = 2 or c = 3))".
     */
    private void visitBinary(BinaryEntityPredicate binary, String operator) {
        QueryAstNode lhs = binary.getLhs();
        QueryAstNode rhs = binary.getRhs();
        queryString.append(LP);
        lhs.accept(this);
        queryString.append(SPACE);
        queryString.append(operator);
        queryString.append(SPACE);
        rhs.accept(this);
        queryString.append(RP);
    }

    @Override
    public void visit(AndEntityPredicate and) {
        visitBinary(and, AND);
    }

    @Override
    public void visit(OrEntityPredicate or) {
        visitBinary(or, OR);
    }

    @Override
    public void visit(NotEntityPredicate not) {
        QueryAstNode child = not.getChild();
        // A Not over "a = 1" prints "!(a = 1)"; the parentheses keep the negation scoped to the
        // whole child.
        queryString.append(NOT);
        queryString.append(LP);
        child.accept(this);
        queryString.append(RP);
    }

    @Override
    public void visit(PropertyPredicate property) {
        List<String> properties = property.getPropertyChain();
        PropertyOperator operator = property.getOperator();
        Object value = property.getValue();
        // The flag puts dots only between chain entries, so ["tier", "name"] becomes "tier.name";
        // an empty chain writes nothing, and the output then starts with the space before the
        // operator.
        boolean first = true;
        for (String prop : properties) {
            if (!first) {
                queryString.append(DOT);
            }
            first = false;
            queryString.append(prop);
        }
        queryString.append(SPACE);
        String operatorSymbol = operatorSymbol(operator);
        queryString.append(operatorSymbol);
        queryString.append(SPACE);
        // StringBuilder.append(Object) uses String.valueOf, so a null value prints as "null" and
        // strings appear without quotes.
        queryString.append(value);
    }

    /**
     * Only EQUALS has a symbol, "="; any other operator throws after the property chain is already
     * appended, leaving a partial buffer, and a null operator makes the enum switch throw
     * NullPointerException.
     */
    private String operatorSymbol(PropertyOperator operator) {
        String result;

        switch (operator) {
        case EQUALS:
            result = "=";
            break;
        default:
            throw new UnsupportedOperationException("no symbol for operator " + operator);
        }

        return result;
    }

    /**
     * Any tree holding a relationship node throws when that node is reached, after the earlier
     * parts of the tree have been written to the buffer.
     */
    @Override
    public void visit(RelationshipLeftTraversalEntityPredicate traversal) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(RelationshipLeftJoinPredicate join) {
        throw new UnsupportedOperationException();
    }

    @Override
    public void visit(RelationshipRightJoinPredicate join) {
        throw new UnsupportedOperationException();
    }

}
