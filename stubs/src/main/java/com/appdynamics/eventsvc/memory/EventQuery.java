// Stand-in for the unavailable event service (a separate server the controller sends events to):
// the query part of the in-memory handlers, see InMemoryEventDataHandler.
package com.appdynamics.eventsvc.memory;

import com.appdynamics.analytics.framework.adql.parser.ADQLQueryParser;
import com.appdynamics.analytics.framework.adql.parser.FilterVisitor;
import com.appdynamics.analytics.framework.adql.parser.FuzzyEventTypeResolver;
import com.appdynamics.analytics.framework.adql.parser.node.ConstantReference;
import com.appdynamics.analytics.framework.adql.parser.node.ValueReference;
import com.appdynamics.analytics.framework.adql.parser.node.field.FieldReference;
import com.appdynamics.analytics.framework.adql.parser.node.filters.AndFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.CompareFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ExistsFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.Filter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.LikeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.ListFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NestedFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.NotFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.OrFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RangeFilter;
import com.appdynamics.analytics.framework.adql.parser.node.filters.RegExpFilter;

import java.util.List;
import java.util.Objects;
import java.util.function.BiFunction;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A query of the form the controller's query builders write ({@code SELECT ... FROM type [WHERE
 * conditions] [GROUP BY ...] [LIMIT n]} or {@code DELETE FROM type [WHERE conditions]}): its
 * conditions, evaluated against stored documents, and its limit.
 *
 * @param <D> the stored document type
 */
final class EventQuery<D> {

    private static final Pattern WHERE = Pattern.compile("\\sWHERE\\s", Pattern.CASE_INSENSITIVE);
    private static final Pattern WHERE_END = Pattern.compile("\\s(GROUP\\s+BY|LIMIT)\\s", Pattern.CASE_INSENSITIVE);
    private static final Pattern LIMIT = Pattern.compile("\\sLIMIT\\s+(\\d+)\\s*$", Pattern.CASE_INSENSITIVE);

    private final Filter filter;
    private final int limit;
    private final BiFunction<D, String, List<Object>> fieldValues;

    private EventQuery(Filter filter, int limit, BiFunction<D, String, List<Object>> fieldValues) {
        this.filter = filter;
        this.limit = limit;
        this.fieldValues = fieldValues;
    }

    /**
     * @param fieldValues the values a document holds in a (dotted) field; none when it has no such field
     */
    static <D> EventQuery<D> parse(String query, BiFunction<D, String, List<Object>> fieldValues) {
        // Keywords are looked for outside quoted strings only: the masked text has every quoted
        // character replaced, at the same positions.
        String masked = maskQuoted(query);
        Filter filter = null;
        Matcher where = WHERE.matcher(masked);
        if (where.find()) {
            Matcher end = WHERE_END.matcher(masked);
            int endIndex = end.find(where.end()) ? end.start() : query.length();
            String conditions = query.substring(where.end(), endIndex);
            filter = ADQLQueryParser.parseQuery("SELECT * FROM documents WHERE " + conditions,
                    FuzzyEventTypeResolver.noOpResolver()).getFilter();
        }
        Matcher limit = LIMIT.matcher(masked);
        return new EventQuery<>(filter, limit.find() ? Integer.parseInt(limit.group(1)) : -1, fieldValues);
    }

    /**
     * @return the row limit, or -1 when the query has none
     */
    int getLimit() {
        return limit;
    }

    boolean matches(D document) {
        return filter == null || filter.accept(new Evaluator(document));
    }

    private static String maskQuoted(String query) {
        StringBuilder masked = new StringBuilder(query);
        char quote = 0;
        for (int i = 0; i < query.length(); i++) {
            char c = query.charAt(i);
            if (quote == 0) {
                if (c == '\'' || c == '"') {
                    quote = c;
                }
                continue;
            }
            if (c == '\\' && i + 1 < query.length()) {
                masked.setCharAt(i++, '_');
                masked.setCharAt(i, '_');
            } else if (c == quote && i + 1 < query.length() && query.charAt(i + 1) == quote) {
                masked.setCharAt(i++, '_');
                masked.setCharAt(i, '_');
            } else if (c == quote) {
                quote = 0;
            } else {
                masked.setCharAt(i, '_');
            }
        }
        return masked.toString();
    }

    /**
     * Evaluates conditions against one document. A field holding several values matches when any
     * of them does, as the event service matches array fields.
     */
    private final class Evaluator implements FilterVisitor<Boolean> {

        private final D document;

        Evaluator(D document) {
            this.document = document;
        }

        @Override
        public Boolean visit(AndFilter filter) {
            return filter.getLeft().accept(this) && filter.getRight().accept(this);
        }

        @Override
        public Boolean visit(OrFilter filter) {
            return filter.getLeft().accept(this) || filter.getRight().accept(this);
        }

        @Override
        public Boolean visit(NotFilter notFilter) {
            return !notFilter.getFilter().accept(this);
        }

        @Override
        public Boolean visit(NestedFilter nestedFilter) {
            return nestedFilter.getFilter().accept(this);
        }

        @Override
        public Boolean visit(CompareFilter filter) {
            Object constant = filter.getValue().getValue();
            List<Object> values = values(filter.getLeftSide());
            switch (filter.getComparison()) {
                case EQ:
                    return values.stream().anyMatch(v -> compare(v, constant) == 0);
                case NEQ:
                    return values.stream().noneMatch(v -> compare(v, constant) == 0);
                case GT:
                    return values.stream().anyMatch(v -> ordered(v, constant) && compare(v, constant) > 0);
                case GTE:
                    return values.stream().anyMatch(v -> ordered(v, constant) && compare(v, constant) >= 0);
                case LT:
                    return values.stream().anyMatch(v -> ordered(v, constant) && compare(v, constant) < 0);
                case LTE:
                    return values.stream().anyMatch(v -> ordered(v, constant) && compare(v, constant) <= 0);
                default:
                    throw new IllegalArgumentException("Unknown comparison " + filter.getComparison());
            }
        }

        @Override
        public Boolean visit(ListFilter listFilter) {
            List<Object> values = values(listFilter.getLeftSide());
            for (ConstantReference constant : listFilter.getValues()) {
                if (values.stream().anyMatch(v -> compare(v, constant.getValue()) == 0)) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public Boolean visit(RangeFilter rangeFilter) {
            Object lower = rangeFilter.getLowerBound().getValue();
            Object upper = rangeFilter.getUpperBound().getValue();
            return values(rangeFilter.getLeftSide()).stream().anyMatch(v -> ordered(v, lower) && ordered(v, upper)
                    && (rangeFilter.isIncludeLowerBound() ? compare(v, lower) >= 0 : compare(v, lower) > 0)
                    && (rangeFilter.isIncludeUpperBound() ? compare(v, upper) <= 0 : compare(v, upper) < 0));
        }

        @Override
        public Boolean visit(ExistsFilter existsFilter) {
            return !values(existsFilter.getLeftSide()).isEmpty();
        }

        @Override
        public Boolean visit(LikeFilter likeFilter) {
            // % stands for any characters, _ for one character.
            StringBuilder regexp = new StringBuilder();
            for (char c : likeFilter.getPattern().toCharArray()) {
                regexp.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
            }
            Pattern pattern = Pattern.compile(regexp.toString(), Pattern.DOTALL);
            return values(likeFilter.getLeftSide()).stream().anyMatch(v -> pattern.matcher(String.valueOf(v)).matches());
        }

        @Override
        public Boolean visit(RegExpFilter regExpFilter) {
            Pattern pattern = Pattern.compile(regExpFilter.getRegexp(), Pattern.DOTALL);
            return values(regExpFilter.getLeftSide()).stream().anyMatch(v -> pattern.matcher(String.valueOf(v)).matches());
        }

        private List<Object> values(ValueReference reference) {
            if (!(reference instanceof FieldReference)) {
                throw new IllegalArgumentException("A condition must name a field: " + reference.serializeToString());
            }
            return fieldValues.apply(document, ((FieldReference) reference).getFieldName());
        }
    }

    private static boolean ordered(Object value, Object constant) {
        return (value instanceof Number && constant instanceof Number)
                || (value instanceof String && constant instanceof String);
    }

    /**
     * Numbers compare by value, strings by text, other values only for equality (0 when equal).
     */
    private static int compare(Object value, Object constant) {
        if (value instanceof Number && constant instanceof Number) {
            return Double.compare(((Number) value).doubleValue(), ((Number) constant).doubleValue());
        }
        if (value instanceof String && constant instanceof String) {
            return ((String) value).compareTo((String) constant);
        }
        if (value != null && constant != null && !value.getClass().equals(constant.getClass())) {
            // A field and a constant of different kinds (a number field and a quoted number, say)
            // compare by their text.
            return String.valueOf(value).equals(String.valueOf(constant)) ? 0 : 1;
        }
        return Objects.equals(value, constant) ? 0 : 1;
    }
}
