package com.appdynamics.restuiserviceclient.deserializer;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.deser.std.StdDeserializer;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.util.Iterator;
import java.util.Map;

/**
 * You'll need to extend this class and add the uniqueFieldClassMap where the keys are the unique properties of the class being mapped to
 * and the class is the actual class that uniquely has the property in the key.
 * Also, the implementing class has to has @JsonDeserialize(using = MyPolymorphicDeserializer.class) on the
 * base class being de-serialized to.
 *
 * Here is an example that will be used to test if there is a property called "processColumns" in the json representation
 * of an ITransientOperationResult, if so, the class will be a 'SybaseLiveStatusResult'.
 * this.uniqueFieldClassMap.put("processColumns", SybaseLiveStatusResult.class);
 */
public abstract class PolymorphicDeserializer<T> extends StdDeserializer<T> {

    public PolymorphicDeserializer(Class<?> valueClass) {
        super(valueClass);
    }

    public abstract Map<String, Class<? extends T>> getUniqueFieldClassMap();

    @Override
    public T deserialize(JsonParser parser, DeserializationContext ctx) throws IOException {
        // The codec must be an ObjectMapper, or this cast fails.
        ObjectMapper mapper = (ObjectMapper) parser.getCodec();
        /* Convert current position of parser, to JsonNode representation, which
         * allows examining and possibly manipulation of type. Note that this will
         * consume contents of the first parse, so both need to use same mapper
         * (as we streams for re-reading aren't necessarily supported)
         */
        ObjectNode rootObjectNode = mapper.readTree(parser);
        // The value read must be a JSON object, since the tree is assigned to ObjectNode. Reading
        // it consumes the value, so the tree is the only copy left to bind from.
        Class<? extends T> expectedClass = null;
        Iterator<Map.Entry<String,JsonNode>> nodeIterator = rootObjectNode.fields();
        Map<String, Class<? extends T>> uniqueFieldClassMap = getUniqueFieldClassMap();

        // The first field in document order that is a map key wins, and later matching fields are
        // ignored.
        while (nodeIterator.hasNext()) {
            Map.Entry<String,JsonNode> jsonNodeEntry = nodeIterator.next();
            String jsonNodeKey = jsonNodeEntry.getKey();
            if (uniqueFieldClassMap.containsKey(jsonNodeKey)) {
                expectedClass = uniqueFieldClassMap.get(jsonNodeKey);
                break;
            }
        }
        // When no field matches, the result is null, not an exception.
        if (expectedClass == null) {
            return null;
        }
        // Binding goes through the same mapper, so its settings apply to the chosen subtype.
        return mapper.treeToValue(rootObjectNode, expectedClass);
    }

}
