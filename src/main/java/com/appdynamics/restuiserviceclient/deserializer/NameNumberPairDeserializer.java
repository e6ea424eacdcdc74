/*
 * Turns a JSON array of name and value objects into a NameNumberPair array for Jackson.
 * deserialize reads the current value as a tree and passes each element to NameNumberPairConsumer.
 * The consumer appends a filled pair to the list, which is then turned into an array.
 */
package com.appdynamics.restuiserviceclient.deserializer;

import com.appdynamics.ui.common.api.NameNumberPair;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class NameNumberPairDeserializer extends JsonDeserializer<NameNumberPair[]> {

        public NameNumberPairDeserializer() {
        }

        @Override
        public NameNumberPair[] deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
            // Null token text gives null, and zero-length text also returns null without reading
            // the tree; an array start has the text [, so it is parsed.
            String plainTxt = p.getText();
            if (plainTxt == null) {
                return null;
            }

            if (plainTxt.length() > 0) {
                List<NameNumberPair> nameNumberPairList = new ArrayList<>();
                JsonNode rootObjectNode = (JsonNode) p.getCodec().readTree(p);

                rootObjectNode.forEach(new NameNumberPairConsumer(nameNumberPairList));
                return nameNumberPairList.toArray(new NameNumberPair[0]);
            }

            return null;
        }

        public static class NameNumberPairConsumer implements Consumer<JsonNode> {
            private List<NameNumberPair> nameNumberPairList;

            public NameNumberPairConsumer(List<NameNumberPair> nameNumberPairList) {
                this.nameNumberPairList = nameNumberPairList;
            }

            @Override
            public void accept(JsonNode jsonNode) {
                // The pair starts with a null name and zero value, then takes both from the name
                // and value keys, which must be present. A textual value such as "12" still
                // becomes 12 through asLong.
                NameNumberPair nameNumberPair = new NameNumberPair(null, 0L);
                nameNumberPair.setName(jsonNode.get("name").asText());
                nameNumberPair.setValue(jsonNode.get("value").asLong());
                nameNumberPairList.add(nameNumberPair);
            }
        }
}
