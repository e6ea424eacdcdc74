/*
 * Turns a JSON array of metric tree entries into a MetricTreeItemUI array for Jackson. deserialize
 * reads the current value as a tree and feeds each element to MetricTreeItemUIConsumer. The
 * consumer copies six fields into a new item and appends it to the list they share. That list is
 * then returned as an array.
 */
package com.appdynamics.restuiserviceclient.deserializer;

import com.appdynamics.ui.controllerWeb.dto.metricTree.MetricTreeItemUI;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.JsonNode;
import com.fenvetra.ee.controller.api.constants.EntityType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

public class MetricTreeItemUIDeserializer extends JsonDeserializer<MetricTreeItemUI[]> {

    public MetricTreeItemUIDeserializer() {
    }

    @Override
    public MetricTreeItemUI[] deserialize(JsonParser p, DeserializationContext ctx) throws IOException {
        // getText gives the current token's text, such as [ at an array start. Null text returns
        // null, and zero-length text skips the tree read and reaches the final return null.
        String plainTxt = p.getText();
        if (plainTxt == null) {
            return null;
        }

        if (plainTxt.length() > 0) {
            List<MetricTreeItemUI> metricTreeItemUIList = new ArrayList<>();
            JsonNode rootObjectNode = (JsonNode) p.getCodec().readTree(p);

            rootObjectNode.forEach(new MetricTreeItemUIConsumer(metricTreeItemUIList));

            return metricTreeItemUIList.toArray(new MetricTreeItemUI[0]);
        }

        return null;
    }

    public static class MetricTreeItemUIConsumer implements Consumer<JsonNode> {
        private List<MetricTreeItemUI> metricTreeItemUIList;

        public MetricTreeItemUIConsumer(List<MetricTreeItemUI> metricTreeItemUIList) {
            this.metricTreeItemUIList = metricTreeItemUIList;
        }

        @Override
        public void accept(JsonNode jsonNode) {
            MetricTreeItemUI metricTreeItemUI = new MetricTreeItemUI(null);
            // get returns null for an absent key, so every element must carry all six keys.
            metricTreeItemUI.setName(jsonNode.get("name").asText());
            metricTreeItemUI.setMetricId(jsonNode.get("metricId").asLong());
            metricTreeItemUI.setType(getEntityType(jsonNode.get("type").asText()));
            metricTreeItemUI.setEntityId(jsonNode.get("entityId").asLong());
            metricTreeItemUI.setIconPath(jsonNode.get("iconPath").asText());
            metricTreeItemUI.setHasChildren(jsonNode.get("hasChildren").asBoolean());

            metricTreeItemUIList.add(metricTreeItemUI);
        }

        public EntityType getEntityType(String type) {
            // A JSON null type reads as the text null and maps to APPLICATION_COMPONENT_NODE. Any
            // other text is trimmed and must match an EntityType constant name exactly, or valueOf
            // throws IllegalArgumentException.
            if ("null".equals(type)) {
                return EntityType.APPLICATION_COMPONENT_NODE;
            } else {
                return EntityType.valueOf(type.trim());
            }
        }
    }
}
