/*
 * Turns leaf conditions into a binary tree of PolicyBooleanCondition nodes, each built by join.
 * The expression path runs tokenize, then a recursive-descent Parser: parseOr calls parseAnd,
 * parseAnd calls parseOperand, and parseOperand calls back into parseOr for parentheses. The
 * public method then checks that every token was used. Malformed input ends in
 * IllegalArgumentException.
 */
package com.appdynamics.alerting.healthrules.parser;

import com.fenvetra.ee.controller.api.constants.BooleanOperator;
import com.fenvetra.ee.controller.api.dto.policies.APolicyCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyBooleanCondition;
import com.fenvetra.ee.controller.api.dto.policies.PolicyLeafCondition;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the condition tree of a health rule, either by joining all leaf conditions with one
 * operator or by parsing a custom expression over the short names of the leaves, such as
 * "A AND (B OR C)". AND binds tighter than OR; operators of equal precedence group from the left.
 */
@Singleton
public class HealthRuleConditionExpressionTreeBuilderImpl implements HealthRuleConditionExpressionTreeBuilder {

    @Override
    public APolicyCondition buildConditionExpressionTreeForSingleOperator(PolicyLeafCondition[] policyLeafConditions,
                                                                          BooleanOperator booleanOperator) {
        // Null or empty input is rejected; a single leaf is returned as is, without a boolean
        // node.
        if (policyLeafConditions == null || policyLeafConditions.length == 0) {
            throw new IllegalArgumentException("A health rule needs at least one condition");
        }
        APolicyCondition root = policyLeafConditions[0];
        // Builds a left-leaning chain: A, B and C with AND give ((A AND B) AND C).
        for (int i = 1; i < policyLeafConditions.length; i++) {
            root = join(root, booleanOperator, policyLeafConditions[i]);
        }
        return root;
    }

    @Override
    public APolicyCondition buildConditionExpressionTreeForExpression(Map<String, PolicyLeafCondition> shortNameVsLeafCondition,
                                                                      String conditionExpression) {
        Parser parser = new Parser(tokenize(conditionExpression), shortNameVsLeafCondition);
        APolicyCondition root = parser.parseOr();
        // parseOr stops at the first token it cannot use, so leftover input such as the stray ')'
        // in 'A OR B)' is caught here.
        if (!parser.atEnd()) {
            throw new IllegalArgumentException("Unexpected '" + parser.peek() + "' in condition expression: "
                    + conditionExpression);
        }
        return root;
    }

    private static PolicyBooleanCondition join(APolicyCondition left, BooleanOperator operator, APolicyCondition right) {
        PolicyBooleanCondition condition = new PolicyBooleanCondition();
        condition.setCondition1(left);
        condition.setOperator(operator);
        condition.setCondition2(right);
        return condition;
    }

    private static List<String> tokenize(String expression) {
        // Null, empty and blank text all fail before any parsing.
        if (expression == null || expression.trim().isEmpty()) {
            throw new IllegalArgumentException("The condition expression is empty");
        }
        List<String> tokens = new ArrayList<>();
        StringBuilder word = new StringBuilder();
        for (char c : expression.toCharArray()) {
            // Parentheses split words even without spaces: 'A AND(B OR C)' gives A, AND, (, B, OR,
            // C, ). Every other character, operators included, goes into a word.
            if (c == '(' || c == ')' || Character.isWhitespace(c)) {
                if (word.length() > 0) {
                    tokens.add(word.toString());
                    word.setLength(0);
                }
                if (!Character.isWhitespace(c)) {
                    tokens.add(String.valueOf(c));
                }
            } else {
                word.append(c);
            }
        }
        // Flushes the last word when the text ends without a delimiter.
        if (word.length() > 0) {
            tokens.add(word.toString());
        }
        return tokens;
    }

    private static final class Parser {

        private final List<String> tokens;
        private final Map<String, PolicyLeafCondition> leaves;
        /**
         * Index of the next unread token; each parse method moves it past what it consumes.
         */
        private int position;

        private Parser(List<String> tokens, Map<String, PolicyLeafCondition> leaves) {
            this.tokens = tokens;
            this.leaves = leaves;
        }

        boolean atEnd() {
            return position >= tokens.size();
        }

        String peek() {
            return atEnd() ? null : tokens.get(position);
        }

        /**
         * Example: for 'A OR B AND C', the first parseAnd returns A when it meets OR, then the
         * second parseAnd takes B AND C, giving A OR (B AND C).
         */
        APolicyCondition parseOr() {
            APolicyCondition left = parseAnd();
            while (isOperator(BooleanOperator.OR)) {
                position++;
                left = join(left, BooleanOperator.OR, parseAnd());
            }
            return left;
        }

        APolicyCondition parseAnd() {
            APolicyCondition left = parseOperand();
            while (isOperator(BooleanOperator.AND)) {
                position++;
                left = join(left, BooleanOperator.AND, parseOperand());
            }
            return left;
        }

        APolicyCondition parseOperand() {
            String token = peek();
            // Input that ends where an operand is needed, as in 'A AND', fails here.
            if (token == null) {
                throw new IllegalArgumentException("The condition expression ends too early");
            }
            position++;
            // A parenthesized group restarts at the lowest precedence and must be closed before
            // the operand counts as done.
            if ("(".equals(token)) {
                APolicyCondition inner = parseOr();
                if (!")".equals(peek())) {
                    throw new IllegalArgumentException("Missing ')' in condition expression");
                }
                position++;
                return inner;
            }
            // Leaf names are matched exactly, case included, while operators are matched
            // case-insensitively; any other word, including an operator met where an operand is
            // expected, must be a key of the map.
            PolicyLeafCondition leaf = leaves.get(token);
            if (leaf == null) {
                throw new IllegalArgumentException("Unknown condition '" + token + "' in condition expression");
            }
            return leaf;
        }

        private boolean isOperator(BooleanOperator operator) {
            String token = peek();
            // Locale.ROOT keeps the upper-casing independent of the default locale, so 'and',
            // 'And' and 'AND' all match.
            return token != null && operator.name().equals(token.toUpperCase(Locale.ROOT));
        }
    }
}
