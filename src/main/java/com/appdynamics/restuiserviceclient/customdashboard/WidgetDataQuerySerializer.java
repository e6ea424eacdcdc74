package com.appdynamics.restuiserviceclient.customdashboard;

import com.appdynamics.ui.api.platform.dashboards.WidgetDataQuery;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Removes the "DQL" field from the serialized {@link WidgetDataQuery}.
 */
public class WidgetDataQuerySerializer implements JsonSerializer<WidgetDataQuery> {

	/**
	 * The fresh Gson has default settings, so adapters or naming policies registered on the
	 * calling Gson do not apply to src's fields. The cast assumes src serializes to a JSON object.
	 */
	@Override
	public JsonElement serialize(WidgetDataQuery src, Type typeOfSrc, JsonSerializationContext context) {
		// Use another Gson to stop endless loop serialization happening.
		JsonObject js = (JsonObject) new GsonBuilder().create().toJsonTree(src);
		// The key must match the serialized field name exactly; if it is absent, remove does
		// nothing.
		js.remove("DQL");
		return js;
	}

}
