/*
 * Defines the comparison operators used by property predicates; each constant holds a private
 * Apply strategy and the public apply forwards to it. Ordering operators need two non-null
 * Comparable operands, string operators need two Strings, IN and NOT_IN need a Collection on the
 * right and REGEXP a Pattern; a missing or wrongly typed operand gives false. Several constants
 * reuse others: NOT_EQUALS negates EQUALS, LESS_THAN negates GREATER_THAN_EQUALS and
 * LESS_THAN_EQUALS negates GREATER_THAN.
 */
package com.appdynamics.platform.services.common.query;

import java.util.Collection;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Enumeration of operators allowed in a predicate. Predicates are evaluated by invoking the {@link #apply(Object, Object)} method.
 */
public enum PropertyOperator {
    /**
     * Null-safe equality: two nulls are equal, one null is not, otherwise lhs.equals(rhs) decides,
     * so a Long 1 versus an Integer 1 gives false.
     */
    EQUALS(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {

            boolean result;
            if (lhs == null && rhs == null) {
                result = true;
            } else {
                if (lhs == null || rhs == null) {
                    result = false;
                } else {
                    result = lhs.equals(rhs);
                }
            }

            return result;
        }
    }),
    /**
     * Two nulls give false, one null gives true.
     */
    NOT_EQUALS(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            return !EQUALS.apply(lhs, rhs);
        }
    }),
    /**
     * Both operands must be mutually comparable; e.g. 5 and 3 give true, while types that cannot
     * compare to each other make compareTo throw rather than return false.
     */
    GREATER_THAN(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            boolean result;
            if (lhs == null || rhs == null) {
                result = false;
            } else {
                if (!(lhs instanceof Comparable) || !(rhs instanceof Comparable)) {
                    result = false;
                } else {
                    Comparable<Object> lhsC = (Comparable<Object>) lhs;
                    Comparable<Object> rhsC = (Comparable<Object>) rhs;
                    result = lhsC.compareTo(rhsC) > 0;
                }
            }

            return result;
        }
    }),
    /**
     * Same guards as GREATER_THAN but with >=, so equal values like 3 and 3 give true.
     */
    GREATER_THAN_EQUALS(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            boolean result;
            if (lhs == null || rhs == null) {
                result = false;
            } else {
                if (!(lhs instanceof Comparable) || !(rhs instanceof Comparable)) {
                    result = false;
                } else {
                    Comparable<Object> lhsC = (Comparable<Object>) lhs;
                    Comparable<Object> rhsC = (Comparable<Object>) rhs;
                    result = lhsC.compareTo(rhsC) >= 0;
                }
            }

            return result;
        }
    }),
    /**
     * The repeated null and Comparable checks keep the negation from turning a failed check into
     * true; with them, 2 versus 5 gives !(2 >= 5) = true.
     */
    LESS_THAN(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            boolean result;
            if (lhs == null || rhs == null) {
                result = false;
            } else {
                if (!(lhs instanceof Comparable) || !(rhs instanceof Comparable)) {
                    result = false;
                } else {
                    result = !GREATER_THAN_EQUALS.apply(lhs, rhs);
                }
            }

            return result;
        }
    }),
    /**
     * Same guard as LESS_THAN, e.g. 5 versus 5 gives !(5 > 5) = true.
     */
    LESS_THAN_EQUALS(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            boolean result;
            if (lhs == null || rhs == null) {
                result = false;
            } else {
                if (!(lhs instanceof Comparable) || !(rhs instanceof Comparable)) {
                    result = false;
                } else {
                    result = !GREATER_THAN.apply(lhs, rhs);
                }
            }

            return result;
        }
    }),
    /**
     * Substring test; an empty rhs matches any string lhs.
     */
    CONTAINS(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(lhs instanceof String) || !(rhs instanceof String))
                return false;

            String lhsS = (String) lhs;
            String rhsS = (String) rhs;
            return lhsS.contains(rhsS);
        }
    }),
    STARTS_WITH(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(lhs instanceof String) || !(rhs instanceof String))
                return false;
            String lhsS = (String) lhs;
            String rhsS = (String) rhs;
            return lhsS.startsWith(rhsS);
        }
    }),
    ENDS_WITH(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(lhs instanceof String) || !(rhs instanceof String))
                return false;
            String lhsS = (String) lhs;
            String rhsS = (String) rhs;
            return lhsS.endsWith(rhsS);
        }
    }),
    /**
     * Non-string operands give false here too, so this is not the plain negation of CONTAINS: a
     * null lhs fails both.
     */
    DOES_NOT_CONTAIN(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(lhs instanceof String) || !(rhs instanceof String))
                return false;

            return !CONTAINS.apply(lhs, rhs);
        }
    }),
    /**
     * Membership uses the collection's own contains, so equality follows its rules, e.g. a HashSet
     * of Long does not contain an Integer.
     */
    IN(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(rhs instanceof Collection)) {
                return false;
            }

            Collection<Object> rhsC = (Collection<Object>) rhs;
            return rhsC.contains(lhs);
        }
    }),
    /**
     * A non-collection rhs gives false, as in IN, so NOT_IN is not the plain negation of IN.
     */
    NOT_IN(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(rhs instanceof Collection)) {
                return false;
            }

            Collection<Object> rhsC = (Collection<Object>) rhs;
            return !rhsC.contains(lhs);
        }
    }),
    /**
     * matches requires the whole string to match, e.g. pattern a+ rejects "baa" even though a
     * partial search would succeed.
     */
    REGEXP(new Apply() {
        @Override
        public boolean apply(Object lhs, Object rhs) {
            if (!(rhs instanceof Pattern) || !(lhs instanceof String)) {
                return false;
            }

            Pattern p = (Pattern) rhs;
            Matcher m = p.matcher((String) lhs);
            return m.matches();
        }
    });

    private Apply apply;

    PropertyOperator(Apply apply) {
        this.apply = apply;
    }

    public boolean apply(Object lhs, Object rhs) {
        return apply.apply(lhs, rhs);
    }

    private interface Apply {
        boolean apply(Object lhs, Object rhs);
    }

}
