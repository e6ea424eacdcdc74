/*
 * Maps the numeric precedence levels 1 to 4 to constants through a lookup map built once at class
 * initialisation.
 */
package com.fenvetra.ee.controller.beans.model;

import java.util.HashMap;
import java.util.Map;

public enum UserPrecedence {
    SUPER_ADMIN(1), ADMIN(2), NONE_ADMIN(3), DEFAULT(4);

    private int value;
    private static Map<Integer, UserPrecedence> map = new HashMap<Integer, UserPrecedence>();

    static {
        for (UserPrecedence legEnum : UserPrecedence.values()) {
            map.put(legEnum.value, legEnum);
        }
    }

    private UserPrecedence(int value) {
        this.value = value;
    }

    /**
     * Returns null for any number with no matching constant, such as 0 or 5.
     */
    public static UserPrecedence valueOf(int value) {
        return map.get(value);
    }

    public int getValue() {
        return value;
    }
}
