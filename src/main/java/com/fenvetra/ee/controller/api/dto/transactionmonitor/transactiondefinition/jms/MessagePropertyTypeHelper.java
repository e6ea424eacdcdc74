/*
 * Maps each MessagePropertyType constant to a short id string in a static table filled once at
 * class load, and converts in both directions. getId looks up the string for a constant, while
 * getEnumValue scans the table for a matching string.
 */
package com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.jms;

import com.appdynamics.ui.codegen.annotations.TSCodeGen;
import com.appdynamics.ui.codegen.annotations.UiCodeGen;
import com.fenvetra.ee.util.string.StringOperations;

import java.util.HashMap;
import java.util.Map;

@UiCodeGen
@TSCodeGen(exclude = true)
public class MessagePropertyTypeHelper {

    private static final Map<MessagePropertyType, Fields> fields = new HashMap<MessagePropertyType, Fields>();

    static {
        fields.put(MessagePropertyType.BOOLEAN, new Fields("Boolean"));
        fields.put(MessagePropertyType.BYTE, new Fields("Byte"));
        fields.put(MessagePropertyType.SHORT, new Fields("Short"));
        fields.put(MessagePropertyType.CHARACTER, new Fields("Char"));
        fields.put(MessagePropertyType.INTEGER, new Fields("Int"));
        fields.put(MessagePropertyType.LONG, new Fields("Long"));
        fields.put(MessagePropertyType.FLOAT, new Fields("Float"));
        fields.put(MessagePropertyType.DOUBLE, new Fields("Double"));
        fields.put(MessagePropertyType.STRING, new Fields("String"));
    }

    /**
     * Linear scan of all nine entries, compared with StringOperations.eqIgnoresCase. For example,
     * "Int" returns INTEGER, and a string that matches no id throws IllegalArgumentException
     * carrying that string.
     */
    public static MessagePropertyType getEnumValue(String id) {
        for (MessagePropertyType value : fields.keySet()) {
            if (StringOperations.eqIgnoresCase(fields.get(value).id, id)) {
                return value;
            }
        }
        throw new IllegalArgumentException(id);
    }

    public static String getId(MessagePropertyType messagePropertyType) {
        // Every constant is registered, so any non-null argument finds an id; a null argument
        // finds no entry and fails with NullPointerException.
        return fields.get(messagePropertyType).id;
    }

    static class Fields {
        String id;

        Fields(String id) {
            this.id = id;
        }
    }
}
