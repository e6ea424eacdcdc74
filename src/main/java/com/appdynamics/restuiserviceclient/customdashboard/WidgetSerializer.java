/*
 * Gson serializer for Widget that builds the widget's default tree and drops formatNumber and
 * numDecimals before returning it.
 */
package com.appdynamics.restuiserviceclient.customdashboard;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.fenvetra.ee.controller.api.dto.customdashboard.v2.Widget;

import java.lang.reflect.Type;

public class WidgetSerializer  implements JsonSerializer<Widget> {

	@Override
	public JsonElement serialize(Widget src, Type typeOfSrc, JsonSerializationContext context) {
		// Use another Gson to stop endless loop serialization happening.
		JsonObject js = (JsonObject) new GsonBuilder().create().toJsonTree(src);
		// Removing an absent key is a no-op. The fresh Gson ignores the outer Gson's settings.
		js.remove("formatNumber");
		js.remove("numDecimals");
		return js;
	}
}
