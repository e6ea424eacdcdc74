/*
 * Converts custom dashboards between the stored entity, whose content is a JSON string, and the
 * DTO, whose content is a map, through one shared Jackson mapper. Reading ignores unknown JSON
 * properties, and writing produces indented JSON. Failures are logged rather than thrown: a failed
 * read puts an error entry into the content map, and a failed write yields null.
 */
package com.appdynamics.platform.dashboard.v4;

import com.appdynamics.controller.api.dashboard.v4.dto.CustomDashboardV4;
import com.appdynamics.platform.dashboard.v4.model.CustomDashboardEntityV4;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.SerializationFeature;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class CustomDashboardMapper {

	private static final Logger logger = LoggerFactory.getLogger(CustomDashboardMapper.class);

	private static final ThreadLocal<DateFormat> DATE_FORMAT = ThreadLocal.withInitial(() -> new SimpleDateFormat("MM/dd/yyyy'T'HH:mm:ss"));

	private static final ObjectMapper MAPPER = new ObjectMapper()
			.configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
			.setDateFormat(DATE_FORMAT.get())
			.enable(SerializationFeature.INDENT_OUTPUT);


	public static CustomDashboardV4 convert(CustomDashboardEntityV4 entity) {
		// The account, creator and modifier are dereferenced outside the try, so each must be
		// non-null here.
		CustomDashboardV4 dashboardV4 =
				new CustomDashboardV4(entity.getId(), entity.getName(), entity.getAccount().getId(),
						entity.getCreatedBy().getName(), entity.getCreatedOn(), entity.getModifiedBy().getName(),
						entity.getModifiedOn());
		Map<String, Object> dashboardContent = new HashMap<>();
		try {
			String content = entity.getDashboardContent();
			// Null or empty content leaves the DTO's content unset instead of setting an empty
			// map.
			if (!StringUtils.isEmpty(content)) {
				dashboardContent = MAPPER.readValue(content, new TypeReference<Map<String, Object>>() {
				});
				dashboardV4.setDashboardContent(dashboardContent);
			}
		} catch (Exception ex) {
			String message =
					String.format("Failed to map entity to dto %d - %s", entity.getId(), ex.getMessage());
			logger.error(message, ex);
			// After a parse failure the map is still the empty one created above, so the DTO ends
			// up with a single error entry.
			dashboardContent.put("error", message);
			dashboardV4.setDashboardContent(dashboardContent);
		}
		return dashboardV4;
	}

	public static String convert(Map<String, Object> dashboardContent){
		try {
			return MAPPER.writeValueAsString(dashboardContent);
		} catch (JsonProcessingException ex) {
			logger.error("Failed to convert map to string", ex);
		}
		// Reached only when serialization fails, so callers receive null content.
		return null;
	}

	/**
	 * Copies only the id, the name and the content; account and audit fields are not copied.
	 */
	public static CustomDashboardEntityV4 convert(CustomDashboardV4 dto){
		CustomDashboardEntityV4 entity = new CustomDashboardEntityV4();
		entity.setId(dto.getId());
		entity.setName(dto.getName());
		entity.setDashboardContent(convert(dto.getDashboardContent()));
		return entity;
	}
}
