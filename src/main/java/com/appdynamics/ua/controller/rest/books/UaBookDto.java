/*
 * Holds a named rule book for JSON exchange: comments, version, controller version, a config map,
 * a config entity and a list of rule maps. The Optional-typed fields are exposed through plain
 * JSON accessors. Setters wrap their input with Optional.fromNullable, and getters unwrap it with
 * a default. As a result, an absent value serializes as an empty string, empty map or empty list
 * rather than null.
 */
package com.appdynamics.ua.controller.rest.books;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.Data;
import lombok.NonNull;
import lombok.RequiredArgsConstructor;

@Data
@RequiredArgsConstructor
public class UaBookDto 
{
	@NonNull private String name;

	@NonNull private Optional<String> comments;

	/**
	 * Left at 0 by the no-argument constructor until setVersion is called.
	 */
	private int version;

	private String controllerVersion;
	
	@NonNull private Optional<Map<String, String>> config;
	
	@NonNull private Optional<String> configEntity;

	@NonNull private Optional<List<Map<String, Object>>> rules;

	@JsonProperty("comments")
	public String getComments()
	{
		return comments.or("");
	}

	@JsonProperty("comments")
	public void setComments(String comments)
	{
		this.comments = Optional.fromNullable(comments);
	}

	@JsonProperty("version")
	public int getVersion()
	{
		return version;
	}

	@JsonProperty("version")
	public void setVersion(int version)
	{
		this.version = version;
	}

	@JsonProperty("controllerVersion")
	public void setControllerVersion(String controllerVersion)
	{
		this.controllerVersion = controllerVersion;
	}

	@JsonProperty("controllerVersion")
	public String getControllerVersion()
	{
		return controllerVersion;
	}

	@JsonProperty("config")
	public Map<String, String> getConfig()
	{
		// When config is absent, each call returns a new empty HashMap, so entries put into it are
		// not kept in the DTO.
		return config.or(new HashMap<String, String>());
	}

	@JsonProperty("config")
	public void setConfig(Map<String, String> config)
	{
		this.config = Optional.fromNullable(config);
	}

	@JsonProperty("configEntity")
	public String getconfigEntity()
	{
		return configEntity.or("");
	}

	@JsonProperty("configEntity")
	public void setconfigEntity(String configEntity)
	{
		this.configEntity = Optional.fromNullable(configEntity);
	}

	@JsonProperty("rules")
	public List<Map<String, Object>> getRules()
	{
		// When rules is absent, each call returns a new empty ArrayList, so rules added to it are
		// lost.
		return rules.or(new ArrayList<Map<String, Object>>());
	}

	@JsonProperty("rules")
	public void setRules(List<Map<String, Object>> rules)
	{
		this.rules = Optional.fromNullable(rules);
	}

	public UaBookDto()
	{
		this.name = "";
		this.comments = Optional.of("");
		Map<String, String> emptyMap = new HashMap<>();
		this.config = Optional.of(emptyMap);
		List<Map<String, Object>> emptyList = new ArrayList<>();
		this.rules = Optional.of(emptyList);
		this.configEntity = Optional.of("");
	}
}
