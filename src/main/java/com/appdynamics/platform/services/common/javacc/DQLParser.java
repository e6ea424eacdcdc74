package com.appdynamics.platform.services.common.javacc;

import com.appdynamics.platform.services.common.query.EntityPredicate;
import com.appdynamics.platform.services.common.query.EntityPredicateBuilder;
import com.appdynamics.platform.services.common.query.PropertyOperator;
import com.appdynamics.platform.services.common.query.RelationshipJoinPredicate;
import com.appdynamics.platform.services.common.query.RelationshipJoinPredicateBuilder;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Parser of DQL, the text form of entity predicates. It builds the predicate tree with an
 * {@link EntityPredicateBuilder}. Usage follows the usual parser pattern: create it once,
 * {@link #ReInit(Reader)} it with a text, then call {@link #predicate()}.
 *
 * <pre>
 * predicate  := or EOF
 * or         := and ( (OR | "||") and )*
 * and        := unary ( (AND | "&amp;&amp;") unary )*
 * unary      := (NOT | "!") unary | "(" or ")" | traverse | comparison
 * traverse   := TRAVERSE "(" string "," (RHS | LHS) ":" or ")"
 * comparison := path operator value
 * path       := identifier ( "." identifier )*          e.g. name, entityReference.accountId
 * operator   := "=" | "==" | "!=" | "&lt;&gt;" | "&gt;" | "&gt;=" | "&lt;" | "&lt;=" | CONTAINS | DOES_NOT_CONTAIN
 *             | STARTS_WITH | ENDS_WITH | IN | NOT IN | MATCHES
 * value      := string | number | TRUE | FALSE | NULL | word | "[" ( value ( "," value )* )? "]"
 * word       := unquoted text up to whitespace or one of ( ) [ ] , = ! &lt; &gt; &amp; | " '
 * </pre>
 *
 * Keywords are case-insensitive. Strings are in single or double quotes, with backslash escapes
 * ({@code \"}, {@code \'}, {@code \\}, {@code \n}, {@code \t}). Integral numbers become
 * {@link Long}s, others {@link Double}s; any other word is taken as a string. {@code IN} and {@code NOT IN} take a list; {@code MATCHES}
 * takes a string that is compiled to a regular expression which must match the whole value.
 * {@code TRAVERSE("rel", rhs: p)} keeps entities with a relationship {@code rel} to an entity
 * matching {@code p}; {@code lhs:} filters on the other side of the relationship instead.
 */
public class DQLParser {

    /**
     * Characters that end an unquoted value.
     */
    private static final String WORD_DELIMITERS = "()[],=!<>&|\"'";
    private static final Pattern INTEGRAL = Pattern.compile("[+-]?\\d+");
    private static final Pattern DECIMAL = Pattern.compile("[+-]?(\\d+\\.?\\d*|\\.\\d+)([eE][+-]?\\d+)?");

    private final EntityPredicateBuilder builder;
    private final RelationshipJoinPredicateBuilder joinBuilder = new RelationshipJoinPredicateBuilder();

    private String text = "";
    private int pos;

    public DQLParser(EntityPredicateBuilder builder) {
        if (builder == null) {
            throw new IllegalArgumentException("null builder");
        }
        this.builder = builder;
    }

    /**
     * Convenience constructor that also sets the text to parse.
     */
    public DQLParser(EntityPredicateBuilder builder, String text) {
        this(builder);
        ReInit(new StringReader(text));
    }

    /**
     * Sets the text to parse; reads the reader to its end.
     */
    @SuppressWarnings("checkstyle:MethodName")
    public void ReInit(Reader reader) {
        StringBuilder sb = new StringBuilder();
        char[] buffer = new char[1024];
        try {
            int n;
            while ((n = reader.read(buffer)) >= 0) {
                sb.append(buffer, 0, n);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("Unable to read the predicate text", e);
        }
        text = sb.toString();
        pos = 0;
    }

    /**
     * Parses the whole text as one predicate.
     */
    public EntityPredicate predicate() throws ParseException {
        pos = 0;
        EntityPredicate result = or();
        skipWhitespace();
        if (pos < text.length()) {
            throw new ParseException("Unexpected '" + text.substring(pos, Math.min(text.length(), pos + 20)) + "'", pos);
        }
        return result;
    }

    // ---------------------------------------------------------------- grammar

    private EntityPredicate or() throws ParseException {
        EntityPredicate left = and();
        while (acceptKeyword("OR") || acceptSymbol("||")) {
            left = builder.or(left, and());
        }
        return left;
    }

    private EntityPredicate and() throws ParseException {
        EntityPredicate left = unary();
        while (acceptKeyword("AND") || acceptSymbol("&&")) {
            left = builder.and(left, unary());
        }
        return left;
    }

    private EntityPredicate unary() throws ParseException {
        if (acceptKeyword("NOT") || acceptSymbolNotFollowedBy("!", '=')) {
            return builder.not(unary());
        }
        if (acceptSymbol("(")) {
            EntityPredicate inner = or();
            expectSymbol(")");
            return inner;
        }
        if (acceptKeyword("TRAVERSE")) {
            return traverse();
        }
        return comparison();
    }

    private EntityPredicate traverse() throws ParseException {
        expectSymbol("(");
        Object relationship = value();
        if (!(relationship instanceof String)) {
            throw new ParseException("Expected the relationship id as a string", pos);
        }
        expectSymbol(",");
        boolean rhs;
        if (acceptKeyword("RHS")) {
            rhs = true;
        } else if (acceptKeyword("LHS")) {
            rhs = false;
        } else {
            throw new ParseException("Expected RHS or LHS", pos);
        }
        expectSymbol(":");
        EntityPredicate filter = or();
        expectSymbol(")");
        RelationshipJoinPredicate join = rhs ? joinBuilder.filterRhsEntities(filter) : joinBuilder.filterLhsEntities(filter);
        return builder.traverseLeft((String) relationship, join);
    }

    private EntityPredicate comparison() throws ParseException {
        List<String> path = new ArrayList<>();
        path.add(identifier());
        while (acceptSymbol(".")) {
            path.add(identifier());
        }
        PropertyOperator operator = operator();
        int valuePos = pos;
        Object value = value();
        if ((operator == PropertyOperator.IN || operator == PropertyOperator.NOT_IN) && !(value instanceof List)) {
            throw new ParseException(operator + " needs a list value", valuePos);
        }
        if (operator == PropertyOperator.REGEXP) {
            if (!(value instanceof String)) {
                throw new ParseException("MATCHES needs a string value", valuePos);
            }
            try {
                value = Pattern.compile((String) value);
            } catch (PatternSyntaxException e) {
                throw new ParseException("Invalid regular expression: " + e.getDescription(), valuePos);
            }
        }
        return builder.property(Collections.unmodifiableList(path), operator, value);
    }

    private PropertyOperator operator() throws ParseException {
        skipWhitespace();
        // longest symbols first
        if (acceptSymbol("==") || acceptSymbol("=")) {
            return PropertyOperator.EQUALS;
        }
        if (acceptSymbol("!=") || acceptSymbol("<>")) {
            return PropertyOperator.NOT_EQUALS;
        }
        if (acceptSymbol(">=")) {
            return PropertyOperator.GREATER_THAN_EQUALS;
        }
        if (acceptSymbol("<=")) {
            return PropertyOperator.LESS_THAN_EQUALS;
        }
        if (acceptSymbol(">")) {
            return PropertyOperator.GREATER_THAN;
        }
        if (acceptSymbol("<")) {
            return PropertyOperator.LESS_THAN;
        }
        if (acceptKeyword("CONTAINS")) {
            return PropertyOperator.CONTAINS;
        }
        if (acceptKeyword("DOES_NOT_CONTAIN")) {
            return PropertyOperator.DOES_NOT_CONTAIN;
        }
        if (acceptKeyword("STARTS_WITH")) {
            return PropertyOperator.STARTS_WITH;
        }
        if (acceptKeyword("ENDS_WITH")) {
            return PropertyOperator.ENDS_WITH;
        }
        if (acceptKeyword("IN")) {
            return PropertyOperator.IN;
        }
        if (acceptKeyword("NOT")) {
            if (acceptKeyword("IN")) {
                return PropertyOperator.NOT_IN;
            }
            throw new ParseException("Expected IN after NOT", pos);
        }
        if (acceptKeyword("MATCHES")) {
            return PropertyOperator.REGEXP;
        }
        throw new ParseException("Expected a comparison operator", pos);
    }

    private Object value() throws ParseException {
        skipWhitespace();
        if (pos >= text.length()) {
            throw new ParseException("Expected a value", pos);
        }
        char c = text.charAt(pos);
        if (c == '"' || c == '\'') {
            return string(c);
        }
        if (c == '[') {
            pos++;
            List<Object> values = new ArrayList<>();
            if (!acceptSymbol("]")) {
                do {
                    values.add(value());
                } while (acceptSymbol(","));
                expectSymbol("]");
            }
            return values;
        }
        // an unquoted word: a keyword, a number or else the word itself as a string
        int start = pos;
        while (pos < text.length() && !Character.isWhitespace(text.charAt(pos))
                && WORD_DELIMITERS.indexOf(text.charAt(pos)) < 0) {
            pos++;
        }
        String word = text.substring(start, pos);
        if (word.isEmpty()) {
            throw new ParseException("Expected a value", start);
        }
        switch (word.toUpperCase(Locale.ROOT)) {
            case "TRUE":
                return Boolean.TRUE;
            case "FALSE":
                return Boolean.FALSE;
            case "NULL":
                return null;
            default:
                break;
        }
        try {
            if (INTEGRAL.matcher(word).matches()) {
                return Long.valueOf(word);
            }
            if (DECIMAL.matcher(word).matches()) {
                return Double.valueOf(word);
            }
        } catch (NumberFormatException e) {
            throw new ParseException("Invalid number '" + word + "'", start);
        }
        return word;
    }

    private String string(char quote) throws ParseException {
        int start = pos;
        pos++; // opening quote
        StringBuilder sb = new StringBuilder();
        while (pos < text.length()) {
            char c = text.charAt(pos++);
            if (c == quote) {
                return sb.toString();
            }
            if (c == '\\') {
                if (pos >= text.length()) {
                    break;
                }
                char e = text.charAt(pos++);
                switch (e) {
                    case 'n':
                        sb.append('\n');
                        break;
                    case 't':
                        sb.append('\t');
                        break;
                    case 'r':
                        sb.append('\r');
                        break;
                    default:
                        sb.append(e);
                }
            } else {
                sb.append(c);
            }
        }
        throw new ParseException("Unterminated string", start);
    }

    private String identifier() throws ParseException {
        skipWhitespace();
        int start = pos;
        if (pos < text.length() && Character.isJavaIdentifierStart(text.charAt(pos))) {
            pos++;
            while (pos < text.length() && Character.isJavaIdentifierPart(text.charAt(pos))) {
                pos++;
            }
            return text.substring(start, pos);
        }
        throw new ParseException("Expected a property name", pos);
    }

    // ---------------------------------------------------------------- tokens

    private void skipWhitespace() {
        while (pos < text.length() && Character.isWhitespace(text.charAt(pos))) {
            pos++;
        }
    }

    private boolean acceptSymbol(String symbol) {
        skipWhitespace();
        if (text.startsWith(symbol, pos)) {
            pos += symbol.length();
            return true;
        }
        return false;
    }

    private boolean acceptSymbolNotFollowedBy(String symbol, char next) {
        skipWhitespace();
        if (text.startsWith(symbol, pos)
                && (pos + symbol.length() >= text.length() || text.charAt(pos + symbol.length()) != next)) {
            pos += symbol.length();
            return true;
        }
        return false;
    }

    private void expectSymbol(String symbol) throws ParseException {
        if (!acceptSymbol(symbol)) {
            throw new ParseException("Expected '" + symbol + "'", pos);
        }
    }

    /**
     * Accepts the keyword (any case) when it is a whole word at the current position.
     */
    private boolean acceptKeyword(String keyword) {
        skipWhitespace();
        int end = pos + keyword.length();
        if (end > text.length()) {
            return false;
        }
        if (!text.substring(pos, end).toUpperCase(Locale.ROOT).equals(keyword)) {
            return false;
        }
        if (end < text.length() && Character.isJavaIdentifierPart(text.charAt(end))) {
            return false;
        }
        pos = end;
        return true;
    }
}
