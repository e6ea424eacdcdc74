/*
 * Turns an EntityPredicate tree into scope text by a depth-first walk that writes into one
 * StringBuilder. append picks the form by predicate type: it sends and/or through appendBinary,
 * wraps not in !( ), and writes a property predicate as its dotted property chain, operator symbol
 * and value. appendValue formats the value and symbol maps the operator. The class holds no state.
 */
package com.appdynamics.platform.identityaccess.scope;

import com.appdynamics.platform.services.common.query.AndEntityPredicate;
import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.NotEntityPredicate;
import com.appdynamics.platform.services.common.query.OrEntityPredicate;
import com.appdynamics.platform.services.common.query.PropertyOperator;
import com.appdynamics.platform.services.common.query.PropertyPredicate;

import java.util.Collection;
import java.util.regex.Pattern;

/**
 * Permission scopes given as entity predicates. The scope is the predicate in the text form read by
 * the entity store (DQL): {@code applicationId = "1f0c..."}, {@code (a = 1 and !(b = "x"))}.
 */
public final class EntityPredicateScopeHandler {

    /**
     * Static helpers only; the class cannot be instantiated.
     */
    private EntityPredicateScopeHandler() {
    }

    /**
     * The scope text of the predicate. Binary predicates are bracketed, strings are double-quoted
     * with backslash escapes. Relationship predicates have no scope text and are rejected.
     */
    public static String generatePermissionScope(EntityPredicate predicate) {
        StringBuilder scope = new StringBuilder();
        append(scope, predicate);
        return scope.toString();
    }

    private static void append(StringBuilder scope, EntityPredicate predicate) {
        // The branches are checked in this order. A predicate type matching none of the four
        // throws, and since the builder is local, no partial scope is returned.
        if (predicate instanceof AndEntityPredicate) {
            AndEntityPredicate and = (AndEntityPredicate) predicate;
            appendBinary(scope, and.getLhs(), "and", and.getRhs());
        } else if (predicate instanceof OrEntityPredicate) {
            OrEntityPredicate or = (OrEntityPredicate) predicate;
            appendBinary(scope, or.getLhs(), "or", or.getRhs());
        } else if (predicate instanceof NotEntityPredicate) {
            // The child keeps its own brackets, so not over and(a = 1, b = 2) gives !((a = 1 and b
            // = 2)).
            scope.append("!(");
            append(scope, ((NotEntityPredicate) predicate).getChild());
            scope.append(')');
        } else if (predicate instanceof PropertyPredicate) {
            PropertyPredicate property = (PropertyPredicate) predicate;
            // Example: chain [application, name], EQUALS and value "x" give application.name =
            // "x".
            scope.append(String.join(".", property.getPropertyChain()))
                    .append(' ').append(symbol(property.getOperator())).append(' ');
            appendValue(scope, property.getValue());
        } else {
            throw new UnsupportedOperationException("No permission scope for predicate " + predicate);
        }
    }

    private static void appendBinary(StringBuilder scope, EntityPredicate lhs, String operator, EntityPredicate rhs) {
        // Every binary node is bracketed, so the text needs no precedence rules: and(or(a, b), c)
        // gives ((a or b) and c).
        scope.append('(');
        append(scope, lhs);
        scope.append(' ').append(operator).append(' ');
        append(scope, rhs);
        scope.append(')');
    }

    private static void appendValue(StringBuilder scope, Object value) {
        // Null is written as the bare word null, without quotes.
        if (value == null) {
            scope.append("null");
        } else if (value instanceof Number || value instanceof Boolean) {
            // Numbers and booleans go unquoted in their toString form, such as 5 or true.
            scope.append(value);
        } else if (value instanceof Collection) {
            // A collection becomes a bracketed list, with each element formatted by this same
            // method: a list of 1 and "x" gives [1, "x"], and an empty one gives [].
            scope.append('[');
            boolean first = true;
            for (Object element : (Collection<?>) value) {
                if (!first) {
                    scope.append(", ");
                }
                first = false;
                appendValue(scope, element);
            }
            scope.append(']');
        } else {
            // Anything else is written as a quoted string; a Pattern contributes its source
            // expression, and other objects their toString.
            String text = value instanceof Pattern ? ((Pattern) value).pattern() : value.toString();
            scope.append('"');
            // Only the double quote, backslash, newline and tab are escaped; every other
            // character, control characters included, is copied unchanged. Example: a"b\ becomes
            // "a\"b\\".
            for (char c : text.toCharArray()) {
                switch (c) {
                    case '"':
                        scope.append("\\\"");
                        break;
                    case '\\':
                        scope.append("\\\\");
                        break;
                    case '\n':
                        scope.append("\\n");
                        break;
                    case '\t':
                        scope.append("\\t");
                        break;
                    default:
                        scope.append(c);
                }
            }
            scope.append('"');
        }
    }

    private static String symbol(PropertyOperator operator) {
        // A null operator makes this switch throw NullPointerException.
        switch (operator) {
            case EQUALS:
                return "=";
            case NOT_EQUALS:
                return "!=";
            case GREATER_THAN:
                return ">";
            case GREATER_THAN_EQUALS:
                return ">=";
            case LESS_THAN:
                return "<";
            case LESS_THAN_EQUALS:
                return "<=";
            case NOT_IN:
                return "NOT IN";
            case REGEXP:
                return "MATCHES";
            default:
                // CONTAINS, DOES_NOT_CONTAIN, STARTS_WITH, ENDS_WITH and IN are written by name.
                return operator.name();
        }
    }
}
