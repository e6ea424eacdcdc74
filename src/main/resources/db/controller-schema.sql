-- Schema of the MariaDB/MySQL database `controller` (InnoDB, utf8mb4).
-- Load into an empty database named controller (the code's SQL names that schema), e.g.
--   mysql --local-infile=1 controller < controller-schema.sql
-- then controller-data.sql.
--
-- (a) The tables of the JPA entities (persistence unit controller_pu), as Hibernate 3.6 maps them
--     with MySQL5InnoDBDialect, plus `sequence`, the table of the @TableGenerator id generators.
--     The foreign-key columns carry indexes; the foreign-key constraints themselves are left out,
--     because much of the code writes and purges these tables with plain SQL in its own order.
--     String columns longer than 2000 characters are TEXT/MEDIUMTEXT (utf8mb4 row-size limit).
-- (b) The tables the code reaches only through SQL strings, after the entity tables.

SET NAMES utf8mb4;
SET FOREIGN_KEY_CHECKS = 0;

-- ---------------------------------------------------------------------------------------------
-- (a) JPA entity tables
-- ---------------------------------------------------------------------------------------------

-- Id generators (@TableGenerator table = "sequence"), also read and advanced by plain SQL
-- (Metrics, TopSummaryStatsDataInserter, CustomSequenceGenerator).
CREATE TABLE sequence (
  seq_name VARCHAR(255) NOT NULL,
  seq_value BIGINT NOT NULL DEFAULT 0,
  PRIMARY KEY (seq_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Incidents of the health rules and their evaluation states (IncidentDao; times in epoch milliseconds).
CREATE TABLE incident (
  id BIGINT NOT NULL AUTO_INCREMENT,
  application_id BIGINT NOT NULL,
  health_rule_id BIGINT NOT NULL,
  name VARCHAR(255),
  description TEXT,
  severity VARCHAR(32),
  status VARCHAR(32),
  affected_entity_type VARCHAR(64),
  affected_entity_id BIGINT,
  start_time BIGINT,
  detected_time BIGINT,
  end_time BIGINT NULL,
  war_room_guid VARCHAR(255) NULL,
  jira_issue_id BIGINT NULL,
  PRIMARY KEY (id),
  KEY incident_application (application_id, status),
  KEY incident_war_room (war_room_guid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE incident_evaluation_state (
  id BIGINT NOT NULL AUTO_INCREMENT,
  incident_id BIGINT NOT NULL,
  severity VARCHAR(32),
  start_time BIGINT,
  end_time BIGINT NULL,
  summary TEXT,
  description TEXT,
  PRIMARY KEY (id),
  KEY incident_evaluation_state_incident (incident_id, start_time)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.appdynamics.sim.controller.db.processes.SimProcessDao and the sim process purger (JDBI over
-- the controller datasource): the processes reported for the sim machines of an account.
CREATE TABLE sim_process (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  sim_machine_id BIGINT NOT NULL,
  class_id VARCHAR(255) NOT NULL,
  name VARCHAR(255),
  process_id BIGINT,
  PRIMARY KEY (id),
  KEY sim_process_account (account_id),
  KEY sim_process_machine (sim_machine_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.appdynamics.sim.controller.biz.docker.SimDockerManager (JDBI over the controller datasource):
-- which host sim machine each container sim machine runs on.
CREATE TABLE sim_container_host (
  container_sim_machine_id BIGINT NOT NULL,
  host_sim_machine_id BIGINT NOT NULL,
  PRIMARY KEY (container_sim_machine_id, host_sim_machine_id),
  KEY sim_container_host_host (host_sim_machine_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.appdynamics.sim.controller.biz.securityPrivacy.SamSecurityPrivacyManager (JDBI over the
-- controller datasource): the HTTP targets of service availability monitoring of an account.
CREATE TABLE sam_target_http (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  url TEXT NOT NULL,
  method VARCHAR(16) NOT NULL,
  last_updated_timestamp BIGINT NOT NULL,
  PRIMARY KEY (id),
  KEY sam_target_http_account (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.appdynamics.netviz.impl.metadata.NetVizMetadataStore (plain JDBC over the controller
-- datasource): the network visibility agents and the configuration actions sent to them (through
-- NetVizAgentManager), the agent each node reports through, and what the
-- agents report: flow groups, the call chain segments they map to through a node, the flow groups
-- a node reports active, and the IP metadata (the entity an IP address belongs to). Times in epoch
-- milliseconds; enums by name.
CREATE TABLE netviz_agent (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  unique_host_id VARCHAR(255) NOT NULL,
  last_update_ts BIGINT NOT NULL DEFAULT 0,
  host_name VARCHAR(255),
  version VARCHAR(255),
  os_name VARCHAR(255),
  os_version VARCHAR(255),
  last_start BIGINT NOT NULL DEFAULT 0,
  install_dir VARCHAR(1024),
  install_time BIGINT NOT NULL DEFAULT 0,
  process_id INT NOT NULL DEFAULT 0,
  ip_addresses TEXT,
  dmm_mode VARCHAR(64),
  state VARCHAR(64),
  configuration_settings TEXT,
  PRIMARY KEY (id),
  UNIQUE KEY netviz_agent_host (unique_host_id),
  KEY netviz_agent_account (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Configuration actions sent to a network agent; status_reported turns 1 once the agent reports a
-- status for the action, until then the action goes out with every reply to the agent.
CREATE TABLE netviz_agent_config_action (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  agent_id BIGINT NOT NULL,
  action_type VARCHAR(64),
  agent_state VARCHAR(64),
  dmm_mode VARCHAR(64),
  pcap_settings TEXT,
  action_state VARCHAR(64),
  error_message TEXT,
  recent_ts BIGINT NOT NULL DEFAULT 0,
  status_reported TINYINT(1) NOT NULL DEFAULT 0,
  created_on BIGINT NOT NULL,
  PRIMARY KEY (id),
  KEY netviz_agent_config_action_agent (agent_id, status_reported),
  KEY netviz_agent_config_action_account (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_agent_node (
  node_id BIGINT NOT NULL,
  agent_id BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  PRIMARY KEY (node_id),
  KEY netviz_agent_node_agent (agent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_flow_group (
  id BIGINT NOT NULL AUTO_INCREMENT,
  application_id BIGINT NOT NULL,
  src_ip VARCHAR(64) NOT NULL,
  dest_ip VARCHAR(64) NOT NULL,
  dest_port BIGINT NOT NULL,
  protocol VARCHAR(32) NOT NULL,
  flow_group_type VARCHAR(64),
  created_on BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY netviz_flow_group_flow (application_id, src_ip, dest_ip, dest_port, protocol)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_call_chain_segment (
  id BIGINT NOT NULL AUTO_INCREMENT,
  application_id BIGINT NOT NULL,
  source_entity_type VARCHAR(64) NOT NULL,
  source_entity_id BIGINT NOT NULL,
  dest_entity_type VARCHAR(64) NOT NULL,
  dest_entity_id BIGINT NOT NULL,
  direction VARCHAR(64) NOT NULL,
  interconnect_type VARCHAR(64),
  unmapped TINYINT(1) NOT NULL DEFAULT 0,
  created_on BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY netviz_call_chain_segment_chain (application_id, source_entity_type, source_entity_id,
    dest_entity_type, dest_entity_id, direction)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_flow_group_segment (
  flow_group_id BIGINT NOT NULL,
  call_chain_segment_id BIGINT NOT NULL,
  node_id BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  PRIMARY KEY (flow_group_id, call_chain_segment_id),
  KEY netviz_flow_group_segment_segment (call_chain_segment_id),
  KEY netviz_flow_group_segment_node (node_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_active_flow_group (
  node_id BIGINT NOT NULL,
  flow_group_id BIGINT NOT NULL,
  last_active_on BIGINT NOT NULL,
  PRIMARY KEY (node_id, flow_group_id),
  KEY netviz_active_flow_group_flow_group (flow_group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_ip_metadata (
  id BIGINT NOT NULL AUTO_INCREMENT,
  application_id BIGINT NOT NULL,
  ip VARCHAR(64) NOT NULL,
  fqdn VARCHAR(255),
  flag TINYINT(1) NOT NULL DEFAULT 0,
  entity_type VARCHAR(64) NOT NULL,
  entity_id BIGINT NOT NULL,
  created_on BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY netviz_ip_metadata_ip (application_id, ip, entity_type, entity_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.appdynamics.netviz.impl.metadata.NetVizAciStore (plain JDBC over the controller datasource):
-- the APIC controller of each account's Cisco ACI fabric as configured, and the ACI entities the
-- account's entities are mapped to.
CREATE TABLE netviz_apic_configuration (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  url TEXT,
  username VARCHAR(255),
  password VARCHAR(255),
  enabled TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY netviz_apic_configuration_account (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE netviz_aci_entity_mapping (
  account_id BIGINT NOT NULL,
  appd_entity_type VARCHAR(64) NOT NULL,
  appd_entity_id BIGINT NOT NULL,
  appd_entity_name VARCHAR(255) NOT NULL,
  aci_entity_name VARCHAR(255),
  aci_entity_type VARCHAR(64),
  aci_apic_id BIGINT,
  aci_entity_id BIGINT,
  mapping_type VARCHAR(64),
  PRIMARY KEY (account_id, appd_entity_type, appd_entity_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table abstract_policy_condition (
    id bigint not null,
    version integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table abusiness_transaction (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    errors_critical_threshold integer,
    errors_warning_threshold integer,
    response_time_critical_threshold integer,
    response_time_warning_threshold integer,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table abusiness_transaction_metric_mapping (
    abusiness_transaction_id bigint not null,
    metric_id bigint not null,
    unique (metric_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table account (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    access_key varchar(255) not null,
    account_key varchar(255) not null,
    controller_url varchar(255),
    coradiant_integration_enabled bit not null,
    coradiant_integration_url varchar(255),
    created_on bigint not null,
    deleted bit not null,
    display_name varchar(255),
    edition varchar(255) not null,
    encryption_scheme varchar(255),
    end_date_of_trial bigint,
    eum_account_name varchar(255),
    eum_cloud_license_key varchar(255),
    eum_event_service_key varchar(255),
    expiration_date bigint,
    global_account_name varchar(255) not null,
    initialized_with_licenses bit not null,
    marked_for_purge bit not null,
    original_company_name varchar(255),
    original_email varchar(255),
    original_first_name varchar(255),
    original_last_name varchar(255),
    purge_error_message varchar(255),
    purge_error_occurred bit,
    purge_task_retry_count integer,
    require_strong_passwords bit not null,
    security_provider_type varchar(255) not null,
    start_date_of_trial bigint,
    timestamp bigint not null,
    ldap_configuration_id bigint,
    notification_config_id bigint,
    saml_authentication_config_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table account_configuration (
    id bigint not null,
    version integer not null,
    cross_app_resolution_enabled bit,
    account_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table account_configuration_property (
    account_configuration_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (account_configuration_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table account_role (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    read_only bit,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table account_role_role_mapping (
    account_role_id bigint not null,
    role_id bigint not null,
    primary key (account_role_id, role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table account_wide_metric (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    name_sha1 varchar(255) not null,
    account_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    description varchar(255),
    priority integer not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_execution (
    id bigint not null,
    version integer not null,
    action_type varchar(255),
    event_id bigint not null,
    execution_response varchar(255) not null,
    execution_time bigint not null,
    incident_id bigint not null,
    action_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_schedule (
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_schedule_action_mapping (
    action_schedule_id bigint not null,
    action_id bigint not null,
    unique (action_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_suppression_window (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    end_time bigint,
    start_time bigint,
    stop_agent_from_reporting bit,
    application_id bigint not null,
    created_by_id bigint,
    match_criteria_id bigint,
    modified_by_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_suppression_window_machine (
    action_suppression_window_id bigint not null,
    machine_id bigint
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_suppression_window_policy (
    action_suppression_window_id bigint not null,
    policy_id bigint
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_wrapper (
    id bigint not null,
    version integer not null,
    notes varchar(255),
    threshold_type varchar(255),
    threshold_value integer,
    action_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table action_wrapper_entity_mapping (
    id bigint not null,
    version integer not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    action_wrapper_id bigint not null,
    action_wrapper_order integer,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table activity (
    id bigint not null,
    version integer not null,
    activity_order integer not null,
    activity_type varchar(255) not null,
    name varchar(255),
    workflow_id bigint not null,
    activity_parameters_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table activity_parameters (
    id bigint not null,
    version integer not null,
    is_all_machines bit,
    number_of_machines integer,
    timeout bigint,
    compute_center_id bigint,
    image_id bigint,
    machine_instance_id bigint,
    machine_descriptor_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table activity_parameters_application_component_mapping (
    activity_parameters_id bigint not null,
    application_component_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table activity_snapshot (
    id bigint not null,
    version integer not null,
    activity_order integer not null,
    activity_type varchar(255) not null,
    name varchar(255),
    workflow_snapshot_id bigint not null,
    activity_parameters_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table activity_snapshot_task_snapshot_mapping (
    activity_snapshot_id bigint not null,
    task_snapshot_id bigint not null,
    task_order integer not null,
    primary key (activity_snapshot_id, task_order),
    unique (task_snapshot_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table activity_task_mapping (
    activity_id bigint not null,
    task_id bigint not null,
    task_order integer not null,
    primary key (activity_id, task_order)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table adata_gatherer_config (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    attach_to_new_discovered_bts bit,
    enabled_for_analytics bit,
    enabled_for_apm bit,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table add_affected_match_criteria (
    add_type varchar(255) not null,
    match_criteria_type varchar(255) not null,
    id bigint not null,
    string_match_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table add_affected_match_criteria_add_mapping (
    add_affected_match_criteria_id bigint not null,
    add_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table add_affected_match_criteria_ma_mapping (
    add_affected_match_criteria_id bigint not null,
    mobile_application_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    agent_point_release integer not null,
    agent_runtime varchar(255),
    agent_version varchar(255),
    disable bit not null,
    disable_monitoring bit not null,
    install_dir varchar(255),
    install_timestamp bigint not null,
    last_agent_start_timestamp bigint not null,
    major_release integer not null,
    minor_release integer not null,
    point_release integer not null,
    type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_configuration (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    config_change_timestamp bigint not null,
    override bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_configuration_property_definition_mapping (
    agent_configuration_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_configuration_property_mapping (
    agent_configuration_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_environment_history (
    timestamp bigint not null,
    checksum varchar(50) not null,
    agent_id integer not null,
    primary key (agent_id, timestamp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_environment_history_entry (
    agent_environment_history_agent_id integer not null,
    agent_environment_history_timestamp bigint not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (agent_environment_history_agent_id, agent_environment_history_timestamp, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_property (
    agent_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (agent_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_runtime_history (
    agent_id integer not null,
    value varchar(255) not null,
    timestamp bigint not null,
    primary key (agent_id, timestamp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_startup_option_history (
    timestamp bigint not null,
    checksum varchar(50) not null,
    agent_id integer not null,
    primary key (agent_id, timestamp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_startup_option_history_value (
    agent_startup_option_history_agent_id integer not null,
    agent_startup_option_history_timestamp bigint not null,
    value text not null,
    agent_startup_option_history_ordinal integer not null,
    primary key (agent_startup_option_history_agent_id, agent_startup_option_history_timestamp, agent_startup_option_history_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_system_property_history (
    timestamp bigint not null,
    checksum varchar(50) not null,
    agent_id integer not null,
    primary key (agent_id, timestamp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_system_property_history_entry (
    agent_system_property_history_agent_id integer not null,
    agent_system_property_history_timestamp bigint not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (agent_system_property_history_agent_id, agent_system_property_history_timestamp, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table agent_version_history (
    agent_id integer not null,
    value varchar(255) not null,
    timestamp bigint not null,
    primary key (agent_id, timestamp)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_agent_scope (
    scope_type varchar(31) not null,
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    include bit not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_agent_scope_mapping (
    analytics_agent_scope_id bigint not null,
    agent_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_agent_tag_condition_filters (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    tag_name varchar(255),
    tag_operator varchar(255),
    tag_value varchar(255),
    analytics_agent_scope_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_bt_type_conversion_config (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    apm_config_id varchar(255) not null,
    application_id bigint not null,
    config_type varchar(255) not null,
    deleted bit not null,
    field_name varchar(255) not null,
    field_type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_bt_type_conversion_timestamp_config (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    application_id bigint not null,
    config_change_timestamp bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_dashboard (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    json_content_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_data_access (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    access_to_custom_events bit not null,
    access_to_internal_events bit not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    account_role_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_dynamic_service_config (
    id bigint not null,
    version integer not null,
    agentless bit,
    enabled bit,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_dynamic_service_config_mapping (
    analytics_dynamic_service_config_id bigint unique,
    analytics_config_id bigint not null,
    primary key (analytics_config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_dynamic_service_hierarchical_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    config_change_timestamp bigint not null,
    override bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_event_access_filter (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    event_type varchar(255) not null,
    analytics_data_access_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_field_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    config_type varchar(20) not null,
    parameters mediumtext not null,
    seq_order_num integer not null,
    logsource_configuration_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_file_collection_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    blacklist_globs mediumtext,
    path varchar(500) not null,
    path_extracted_fields_grok varchar(1000),
    start_at_end bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_hierarchical_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    config_change_timestamp bigint not null,
    override bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_log_guid_mapping (
    analytics_config_id bigint not null,
    log_guid_config_id bigint not null,
    unique (log_guid_config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_logsource_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    collect_compressed_logs bit not null,
    collect_last_n_hours integer not null,
    collect_num_threads integer not null,
    collection_type varchar(20) not null,
    correct_duplicate_timestamps bit not null,
    disable_imported_source_id bit not null,
    enabled bit not null,
    event_timestamp_pattern varchar(255),
    event_timestamp_timezone varchar(255),
    imported_from_source_id varchar(255),
    multiline_parameter varchar(200),
    multiline_type varchar(20) not null,
    seq_order_num integer not null,
    source_type varchar(100) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    file_collection_configuration_id bigint,
    network_collection_configuration_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_lsc_agent_scope_mapping (
    analytics_logsource_configuration_id bigint not null,
    analytics_agent_scope_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_network_collection_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    char_set varchar(100),
    port integer not null,
    protocol varchar(20) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_query_execution_detail (
    bucket integer not null,
    scheduled_query_id bigint not null,
    account_name varchar(255) not null,
    actual_end_time bigint not null,
    actual_start_time bigint not null,
    error varchar(255),
    query_name varchar(255) not null,
    schedule_time bigint not null,
    status varchar(255) not null,
    primary key (bucket, scheduled_query_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_saved_search (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    data_source varchar(255),
    grid_state varchar(255),
    search_description varchar(255),
    search_mode varchar(255),
    search_name varchar(255),
    search_type varchar(255),
    view_mode varchar(255),
    visualization varchar(255),
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_saved_search_adql_queries (
    analytics_saved_search_id bigint not null,
    adql_query varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_saved_search_selected_fields (
    analytics_saved_search_id bigint not null,
    field varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_saved_search_widget (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    time_range_specifier_duration_in_minutes integer,
    time_range_specifier_end_time datetime,
    time_range_specifier_start_time datetime,
    time_range_specifier_type varchar(255),
    view_state varchar(255),
    analytics_saved_search_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_saved_search_widget_adql_queries (
    analytics_saved_search_widget_id bigint not null,
    adql_query varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_saved_search_widget_properties (
    analytics_saved_search_widget_id bigint not null,
    value varchar(255),
    name varchar(255) not null,
    primary key (analytics_saved_search_widget_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_scheduled_query (
    id bigint not null,
    account_name varchar(255) not null,
    created_by varchar(255),
    query_creation_time datetime not null,
    csv_metric_ids varchar(255) not null,
    description longtext,
    event_type varchar(255) not null,
    execution_count bigint,
    hidden bit,
    transformed_query_string varchar(255),
    query_name varchar(255) not null,
    query_status integer not null,
    query_string varchar(255),
    query_version integer,
    raw_string longtext,
    stall_duration integer,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_search_filter (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    field_name varchar(255),
    analytics_event_access_filter_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_search_filter_values (
    analytics_search_filter_id bigint not null,
    field_value varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_widget (
    align varchar(255),
    analytics_widget_type varchar(255),
    bj_id varchar(255),
    compare_to_option varchar(255),
    data_fetch_size integer,
    display_percentile_markers bit,
    grid_state varchar(255),
    user_interval integer,
    interval_type varchar(255),
    is_increase_good bit,
    is_raw_query bit,
    is_show_log_y_axis bit,
    is_stacking_enabled bit,
    legends_layout varchar(255),
    user_max integer,
    max_allowed_x_axis_fields integer,
    max_allowed_y_axis_fields integer,
    max_type varchar(255),
    user_min integer,
    min_type varchar(255),
    number_format_option varchar(255),
    percentile_line integer,
    percentile_value_1 integer,
    percentile_value_2 integer,
    percentile_value_3 integer,
    percentile_value_4 integer,
    polling_interval integer,
    resolution varchar(255),
    search_mode varchar(255),
    show_health bit,
    show_inverse bit,
    show_max_extremes bit,
    show_min_extremes bit,
    show_univariate_label bit,
    slm_config_id varchar(255),
    time_range_interval integer,
    trailing_period integer,
    trailing_period_unit varchar(255),
    unit integer,
    view_state varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table analytics_widget_adql_query (
    analytics_widget_id bigint not null,
    adql_string varchar(255),
    widget_ordinal integer not null,
    primary key (analytics_widget_id, widget_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table apolicy_affected_match_criteria (
    id bigint not null,
    version integer not null,
    component_match_criteria_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table apolicy_affected_match_criteria_missing_entities (
    apolicy_affected_match_criteria_id bigint not null,
    application_id bigint,
    application_name varchar(255),
    entity_id bigint,
    entity_name varchar(255),
    entity_type varchar(255) not null,
    scoped_entity_id bigint,
    scoped_entity_name varchar(255),
    scoped_entity_type varchar(255),
    subtype varchar(255),
    apolicy_affected_match_criteria_ordinal integer not null,
    primary key (apolicy_affected_match_criteria_id, apolicy_affected_match_criteria_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table app_agent_operation (
    id bigint not null,
    version integer not null,
    affected_entity_id bigint not null,
    affected_entity_type varchar(255) not null,
    description varchar(255),
    operation_name varchar(255) not null,
    start_time bigint not null,
    status varchar(255) not null,
    application_component_node_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table app_agent_operation_environment_variable (
    app_agent_operation_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (app_agent_operation_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table app_agent_operation_meta_info (
    app_agent_operation_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (app_agent_operation_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table app_agent_operation_property (
    app_agent_operation_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (app_agent_operation_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table app_agent_operation_startup_option (
    app_agent_operation_id integer not null,
    value text not null,
    app_agent_operation_ordinal integer not null,
    primary key (app_agent_operation_id, app_agent_operation_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table app_agent_operation_system_property (
    app_agent_operation_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (app_agent_operation_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application (
    type varchar(31) not null,
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    active bit not null,
    description varchar(255),
    eum_app_name varchar(255),
    eum_last_synth_event_id varchar(255),
    purge_error_message varchar(255),
    purge_error_occurred bit,
    running bit not null,
    running_since bigint,
    template bit not null,
    environment_properties varchar(255),
    eum_fake_component_id bigint,
    eum_fake_node_id bigint,
    visualization varchar(255),
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    application_configuration_id bigint not null,
    deploy_workflow_id bigint,
    undeploy_workflow_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_component (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    bt_timestamp_ms bigint not null,
    description varchar(255),
    discovered_bt_limit integer,
    is_scaling_enabled bit not null,
    faas_type varchar(255),
    match_point_config_change_timestamp bigint not null,
    visualization varchar(255),
    application_id bigint not null,
    component_type_id bigint not null,
    scaledown_workflow_id bigint,
    scaleup_workflow_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_component_id_gen (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_component_node (
    id bigint not null,
    version integer not null,
    creation_timestamp bigint,
    historical bit not null,
    last_known_tier_app_config varchar(255),
    name varchar(255) not null,
    node_resolution_infos_change_timestamp bigint not null,
    number_of_license_units integer not null,
    unique_local_id_sha1 varchar(255),
    unique_local_id varchar(255),
    application_component_id bigint,
    machine_instance_id bigint,
    node_type_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_component_node_agent_mapping (
    agent_id bigint,
    application_component_node_id bigint not null,
    primary key (application_component_node_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_component_node_meta_info (
    application_component_node_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (application_component_node_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_configuration (
    id bigint not null,
    version integer not null,
    all_agents_disabled bit not null,
    async_activity_supported bit not null,
    bt_cleanup_call_count_threshold integer not null,
    bt_cleanup_timeframe_in_minutes integer not null,
    bt_discovery_locked bit not null,
    bt_retention_period_in_hours integer not null,
    config_change_timestamp bigint not null,
    data_gatherer_config_timestamp_millis bigint not null,
    errors_critical_threshold integer,
    errors_warning_threshold integer,
    eum_cloud_iot_config mediumtext,
    eum_cloud_mobile_config mediumtext,
    eum_cloud_page_config mediumtext,
    eum_cloud_page_config_version varchar(255),
    eum_mobile_agent_config mediumtext,
    instrumentation_level varchar(255) not null,
    response_time_critical_threshold integer,
    response_time_warning_threshold integer,
    rule_processing_enabled bit not null,
    snapshot_evaluation_interval_in_minutes integer not null,
    snapshot_quiet_time_post_sla_failure_in_minutes integer not null,
    call_graph_configuration_id bigint not null,
    default_background_transaction_configuration_id bigint not null,
    default_transaction_configuration_id bigint not null,
    dotnet_call_graph_configuration_id bigint not null,
    dotnet_error_configuration_id bigint not null,
    error_configuration_id bigint not null,
    eum_configuration_id bigint not null,
    nodejs_call_graph_configuration_id bigint not null,
    nodejs_error_configuration_id bigint not null,
    php_call_graph_configuration_id bigint not null,
    php_error_configuration_id bigint not null,
    python_call_graph_configuration_id bigint not null,
    python_error_configuration_id bigint not null,
    ruby_call_graph_configuration_id bigint not null,
    ruby_error_configuration_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_configuration_property (
    application_configuration_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (application_configuration_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_diagnostic_data (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    diagnostic_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    excluded bit not null,
    last_used_timestamp bigint not null,
    set_excluded_timestamp bigint not null,
    unique_key_sha1 varchar(255) not null,
    summary varchar(255),
    unique_key varchar(255) not null,
    details_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_diagnostic_data_config_map (
    id bigint not null,
    version integer not null,
    config_entity_id bigint not null,
    config_entity_type varchar(255) not null,
    application_diagnostic_data_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_diagnostic_data_meta_info (
    application_diagnostic_data_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (application_diagnostic_data_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_health_report_application_mapping (
    report_id bigint not null,
    application_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table application_property (
    application_id bigint not null,
    name varchar(255) not null,
    value varchar(255),
    primary key (application_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table async_transaction_config (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    config_type varchar(255) not null,
    last_modified_timestamp bigint not null,
    application_id bigint not null,
    component_id bigint,
    method_definition_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table azure_action (
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_affected_match_criteria (
    custom_backend_types varchar(255),
    transaction_exit_point_types varchar(255),
    match_criteria_type varchar(255) not null,
    id bigint not null,
    string_match_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_affected_match_criteria_backend_mapping (
    backend_affected_match_criteria_id bigint not null,
    backend_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_affected_match_criteria_name_value_mapping (
    backend_affected_match_criteria_id bigint not null,
    name_value_match_criteria_id bigint not null,
    unique (name_value_match_criteria_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_discovery_condition (
    id bigint not null,
    version integer not null,
    identity_name varchar(255) not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    backend_discovery_config_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_discovery_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255),
    correlation_enabled bit not null,
    discovery_enabled bit not null,
    exit_point_subtype varchar(255) not null,
    exit_point_type varchar(255) not null,
    priority integer not null,
    supports_correlation bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_identity_option (
    id bigint not null,
    version integer not null,
    enabled bit not null,
    name varchar(255) not null,
    backend_discovery_config_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_identity_option_naming_action (
    backend_identity_option_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (backend_identity_option_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_identity_option_naming_option (
    backend_identity_option_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (backend_identity_option_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table backend_match_point_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    config_change_timestamp bigint not null,
    override bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table bt_affected_match_criteria (
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    type varchar(255) not null,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table bt_affected_match_criteria_business_transaction_mapping (
    bt_affected_match_criteria_id bigint not null,
    business_transaction_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table btg_member_mapping (
    group_id bigint not null,
    member_id bigint not null,
    primary key (group_id, member_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction (
    analytics_enabled bit not null,
    analytics_enabled_change_timestamp bigint not null,
    is_permanent bit not null,
    background bit not null,
    background_change_timestamp bigint not null,
    created_node_id bigint,
    created_on bigint not null,
    diagnostic_session_guid varchar(255),
    enabled_for_eum bit not null,
    entry_point_type varchar(255) not null,
    eum_auto_enable_possible varchar(255) not null,
    excluded bit not null,
    internal_name varchar(255) not null,
    naming_scheme_type varchar(255),
    properties varchar(255),
    id bigint not null,
    application_component_id bigint not null,
    configuration_id bigint,
    match_point_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction_adata_gatherer_config_mapping (
    business_transaction_id bigint not null,
    adata_gatherer_config_id bigint not null,
    primary key (business_transaction_id, adata_gatherer_config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction_async_transaction_config_mapping (
    business_transaction_id bigint not null,
    async_transaction_config_id bigint not null,
    primary key (business_transaction_id, async_transaction_config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction_configuration (
    id bigint not null,
    version integer not null,
    automatic_collection_enabled bit,
    automatic_error_volume_percentage_threshold integer,
    automatic_slow_volume_percentage_threshold integer,
    absolute_bt_stall bit not null,
    absolute_time_in_secs integer not null,
    bt_sla_violation_multiplier integer not null,
    c_s_s_evaluation_type varchar(255),
    c_s_s_percentage_threshold integer,
    c_s_s_percentage_threshold_evaluation_minutes integer,
    c_s_s_standard_deviation_threshold float,
    c_s_s_static_threshold_in_millis integer,
    e_c_s_evaluation_type varchar(255),
    e_c_s_percentage_threshold integer,
    e_c_s_percentage_threshold_evaluation_minutes integer,
    e_c_s_standard_deviation_threshold float,
    e_c_s_static_threshold_in_millis integer,
    percentile_config_enabled bit not null,
    percentile_config_values varchar(255),
    s_n_e_s_evaluation_type varchar(255),
    s_n_e_s_percentage_threshold integer,
    s_n_e_s_percentage_threshold_evaluation_minutes integer,
    s_n_e_s_standard_deviation_threshold float,
    s_n_e_s_static_threshold_in_millis integer,
    s_n_s_evaluation_type varchar(255),
    s_n_s_percentage_threshold integer,
    s_n_s_percentage_threshold_evaluation_minutes integer,
    s_n_s_standard_deviation_threshold float,
    s_n_s_static_threshold_in_millis integer,
    collect_outliers_only_on_sla_violation bit not null,
    collect_snapshot_for_every_n_minutes_enabled bit,
    collect_snapshot_on_sla_violation_enabled bit,
    config_change_timestamp bigint not null,
    max_attempts_for_outliers_on_sla_violation integer not null,
    minute_frequency integer,
    nth_occurance integer,
    number_of_on_demand_snapshots_to_collect integer,
    number_of_snapshots_to_collect_on_sla_violation integer,
    occurance_snapshot_collection_enabled bit,
    on_demand_end_time bigint,
    on_demand_start_time bigint,
    on_warning_threshold_violation bit,
    sla_violation_snapshot_collection_duration integer,
    footer_injection_rule_id bigint,
    header_injection_rule_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction_group (
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction_log_guid_injection_config_mapping (
    log_guid_injection_config_id bigint not null,
    business_transaction_id bigint not null,
    primary key (log_guid_injection_config_id, business_transaction_id),
    unique (business_transaction_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table business_transaction_node_dev_mode_config_mapping (
    business_transaction_id bigint not null,
    application_component_node_id bigint not null,
    unique (application_component_node_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table cache_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    disable_cache_monitoring bit not null,
    disable_standard_cache_frameworks bit not null,
    last_modified_timestamp bigint not null,
    application_component_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table call_graph_configuration (
    id bigint not null,
    version integer not null,
    call_graph_sampling_rate_in_millis integer not null,
    hotspots_enabled bit not null,
    min_duration_for_db_calls_in_millis integer not null,
    raw_sql bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table call_graph_package (
    id bigint not null,
    can_delete bit not null,
    description varchar(255),
    include bit not null,
    package_name varchar(255) not null,
    call_graph_configuration_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table class_field_definition (
    id bigint not null,
    version integer not null,
    class_name varchar(255) not null,
    static_field_name varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table component_match_criteria (
    id bigint not null,
    version integer not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table component_match_criteria_component_mapping (
    component_match_criteria_id bigint not null,
    component_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table component_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    agent_type varchar(255),
    language varchar(255),
    platform varchar(255),
    product_type varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table compute_center (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    read_only bit not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    type_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table compute_center_property_mapping (
    compute_center_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table compute_center_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    connector_impl_class_name varchar(255) not null,
    description varchar(255),
    machine_create_disabled bit not null,
    machine_image_save_disabled bit not null,
    machine_restart_disabled bit not null,
    machine_terminate_disabled bit not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table compute_center_type_machine_descriptor_prop_def_mapping (
    compute_center_type_id bigint not null,
    property_definition_id bigint not null,
    os_type_id bigint,
    primary key (compute_center_type_id, property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table compute_center_type_property_definition_mapping (
    compute_center_type_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table contextual_logging_session (
    id bigint not null,
    version integer not null,
    end_time bigint not null,
    start_time bigint not null,
    type varchar(255) not null,
    node_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_action (
    custom_type varchar(255),
    tag varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_cache_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    enabled bit not null,
    use_get_method_response_for_hit_miss_calculation bit not null,
    application_component_id bigint not null,
    cache_object_id bigint not null,
    element_count_method_id bigint,
    primary key (id),
    unique (cache_object_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_cache_configuration_get_from_cache_method_mapping (
    custom_cache_configuration_id bigint not null,
    method_definition_id bigint not null,
    unique (method_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_cache_configuration_set_to_cache_method_mapping (
    custom_cache_configuration_id bigint not null,
    method_definition_id bigint not null,
    unique (method_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_dash_report_custom_dash_mapping (
    report_id bigint not null,
    custom_dash_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_dashboard_associated_object (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    associated_entity_id bigint not null,
    associated_entity_type varchar(255) not null,
    application_id bigint not null,
    dashboard_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_dashboard_v4 (
    id bigint not null,
    created_on bigint not null,
    dashboard_content longtext,
    modified_on bigint not null,
    name varchar(255) not null,
    version integer,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action (
    id bigint not null,
    plan_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_bcc (
    action_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    action_ordinal integer not null,
    primary key (action_id, action_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_cc (
    action_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    action_ordinal integer not null,
    primary key (action_id, action_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_header_value (
    plan_id bigint not null,
    name varchar(255) not null,
    value varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    allow_custom_recipients bit not null,
    event_clamp_limit integer not null,
    html_body varchar(255) not null,
    include_html_body bit not null,
    include_text_body bit not null,
    one_email_per_event bit not null,
    subject varchar(255) not null,
    test_log_level varchar(255) not null,
    text_body varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_bcc (
    plan_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_cc (
    plan_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_property_default (
    plan_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (plan_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_test_bcc (
    plan_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_test_cc (
    plan_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_test_event (
    plan_id bigint not null,
    count integer not null,
    event_type varchar(255) not null,
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_test_property (
    plan_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (plan_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_test_to (
    plan_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_plan_to (
    plan_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_property (
    action_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (action_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_email_action_to (
    action_id bigint not null,
    email_address varchar(255) not null,
    name varchar(255),
    action_ordinal integer not null,
    primary key (action_id, action_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_event_filter (
    id bigint not null,
    version integer not null,
    custom_event_type varchar(255) not null,
    property_boolean_operator varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_event_filter_properties (
    custom_event_filter_id bigint not null,
    name varchar(255) not null,
    operator_type varchar(255),
    value varchar(255),
    custom_event_filter_ordinal integer not null,
    primary key (custom_event_filter_id, custom_event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_exit_point_definition (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255),
    enabled bit not null,
    turboExit bit not null,
    type varchar(255),
    useCustomExitNameAsIdentifier bit not null,
    instrumentation_point_id bigint not null,
    primary key (id),
    unique (instrumentation_point_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_exit_point_definition_exit_point_identifier_map (
    custom_exit_point_definition_id bigint not null,
    exit_point_identifier_id bigint not null,
    unique (exit_point_identifier_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_logger_definition (
    id bigint not null,
    version integer not null,
    class_name varchar(255) not null,
    disable bit not null,
    match_type varchar(255) not null,
    method_name varchar(255) not null,
    method_param_exception_index integer not null,
    method_parameter_types varchar(255) not null,
    name varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_match_point_definition (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255),
    background bit not null,
    business_transaction_name varchar(255) not null,
    enabled bit,
    entry_point_type varchar(255),
    match_rule text not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table custom_time_range (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    shared bit not null,
    time_range_content varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dashboard (
    impl_version varchar(31) not null,
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    background_color integer,
    canvas_type varchar(255),
    color integer,
    is_disabled bit,
    end_time bigint,
    height integer,
    is_template bit,
    is_warroom bit,
    layout_type varchar(255),
    mins_before_anchor_time integer,
    refresh_interval integer,
    start_time bigint,
    template_entity_type varchar(255),
    width integer,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    xml_content_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dashboard_missing_associated_entities (
    dashboard_id bigint not null,
    application_id bigint,
    application_name varchar(255),
    entity_id bigint,
    entity_name varchar(255),
    entity_type varchar(255) not null,
    scoped_entity_id bigint,
    scoped_entity_name varchar(255),
    scoped_entity_type varchar(255),
    subtype varchar(255),
    dashboard_ordinal integer not null,
    primary key (dashboard_id, dashboard_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dashboard_shared_entity_state_mapping (
    shared_entity_state_id bigint,
    dashboard_id bigint not null,
    primary key (dashboard_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table db_server_affected_match_criteria (
    db_server_type varchar(255),
    match_criteria_type varchar(255) not null,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table db_server_affected_match_criteria_db_server_mapping (
    db_server_affected_match_criteria_id bigint not null,
    db_server_id bigint
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table deleted_object (
    id bigint not null,
    version integer not null,
    counter integer not null,
    deleted_entity_id bigint not null,
    deleted_entity_type varchar(255) not null,
    parent_entity_id bigint not null,
    parent_entity_type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table deployer_configuration (
    id bigint not null,
    version integer not null,
    last_updated_time bigint not null,
    name varchar(255),
    proto_msg varchar(255),
    regex_assignment varchar(255),
    account_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table deployer_environment (
    id bigint not null,
    version integer not null,
    last_heartbeat_time bigint not null,
    last_updated_time bigint not null,
    manual_assignment bit,
    name varchar(255),
    proto_msg varchar(255),
    account_id bigint,
    configuration_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table diagnostic_session_action (
    adjudicate bit,
    adjudicator_email varchar(255),
    duration_mins integer,
    num_snapshots_per_min integer,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table diagnostic_session_action_bt_mapping (
    diagnostic_session_action_id bigint not null,
    business_transaction_id bigint not null,
    primary key (diagnostic_session_action_id, business_transaction_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table discovery_config_exclude_rule (
    id bigint not null,
    version integer not null,
    match_point_rule text not null,
    name varchar(255) not null,
    match_point_config_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dotnet_error_configuration (
    id bigint not null,
    version integer not null,
    ignore_exceptions varchar(255),
    max_frames_in_root_cause integer not null,
    stack_trace_line_limit integer not null,
    capture_logger_error_and_fatal_messages bit not null,
    disable_default_http_error_code bit not null,
    ignore_logger_names varchar(255),
    mark_transaction_as_error_on_error_message_log bit not null,
    disable_event_log bit not null,
    disable_log4net_logging bit not null,
    disable_n_log bit not null,
    disable_system_trace bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dotnet_error_configuration_custom_logger_definition_map (
    error_configuration_id bigint not null,
    custom_logger_definition_id bigint not null,
    unique (custom_logger_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dotnet_error_configuration_error_redirect_page_mapping (
    error_configuration_id bigint not null,
    error_redirect_page_id bigint not null,
    unique (error_redirect_page_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dotnet_error_configuration_http_error_return_code_map (
    error_configuration_id bigint not null,
    http_error_return_code_id bigint not null,
    unique (http_error_return_code_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dotnet_error_configuration_ignore_exception_msg_p_map (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table dotnet_error_configuration_ignore_logger_msg_pattern (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table email_action (
    time_zone varchar(255),
    subject varchar(255),
    to_address varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table entry_match_point_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    config_change_timestamp bigint not null,
    override bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_configuration (
    id bigint not null,
    version integer not null,
    ignore_exceptions varchar(255),
    max_frames_in_root_cause integer not null,
    stack_trace_line_limit integer not null,
    capture_logger_error_and_fatal_messages bit not null,
    disable_default_http_error_code bit not null,
    ignore_logger_names varchar(255),
    mark_transaction_as_error_on_error_message_log bit not null,
    disable_java_logging bit not null,
    disable_log4j_logging bit not null,
    disable_slf4j_logging bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_configuration_custom_logger_definition_mapping (
    error_configuration_id bigint not null,
    custom_logger_definition_id bigint not null,
    unique (custom_logger_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_configuration_error_redirect_page_mapping (
    error_configuration_id bigint not null,
    error_redirect_page_id bigint not null,
    unique (error_redirect_page_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_configuration_http_error_return_code_mapping (
    error_configuration_id bigint not null,
    http_error_return_code_id bigint not null,
    unique (http_error_return_code_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_configuration_ignore_exception_msg_pattern_mapping (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    string_match_order integer not null,
    primary key (error_configuration_id, string_match_order),
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_configuration_ignore_logger_msg_pattern (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    string_match_order integer not null,
    primary key (error_configuration_id, string_match_order),
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table error_redirect_page (
    id bigint not null,
    version integer not null,
    disable bit not null,
    name varchar(255) not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table errors_affected_match_criteria (
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    type varchar(255) not null,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table errors_affected_match_criteria_error_mapping (
    errors_affected_match_criteria_id bigint not null,
    error_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_conf_bt_exclude_servlet_match_rule_mapping (
    conf_id bigint not null,
    rule_id bigint not null,
    unique (rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_conf_bt_include_servlet_match_rule_mapping (
    conf_id bigint not null,
    rule_id bigint not null,
    unique (rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_conf_exclude_servlet_match_rule_mapping (
    conf_id bigint not null,
    rule_id bigint not null,
    unique (rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_conf_include_servlet_match_rule_mapping (
    conf_id bigint not null,
    rule_id bigint not null,
    unique (rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_configuration (
    id bigint not null,
    version integer not null,
    automatic bit,
    enable_CDSC bit,
    enabled bit not null,
    eum_beacon_url varchar(255),
    eum_beacon_url_https varchar(255),
    eum_cloud_application_key varchar(255),
    eum_custom_config varchar(255),
    eum_js_url varchar(255),
    eum_js_url_https varchar(255),
    external_js_fetch_url varchar(255),
    external_js_fetch_url_https varchar(255),
    fws_to_enable_attr_injection varchar(255),
    header_injection_enabled bit not null,
    heart_beat_url varchar(255),
    host_option integer,
    iot_enabled bit not null,
    mobile_enabled bit not null,
    targeted_eum_app_id bigint,
    web_enabled bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_configuration_eum_injection_rule_mapping (
    eum_configuration_id bigint not null,
    eum_injection_rule_id bigint not null,
    unique (eum_injection_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_configuration_eum_parser_rule_mapping (
    eum_configuration_id bigint not null,
    eum_parser_rule_id bigint not null,
    unique (eum_parser_rule_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_injection_rule (
    id bigint not null,
    version integer not null,
    enabled bit not null,
    execute_on_method_begin bit not null,
    header_prefix varchar(255),
    inject_header bit not null,
    name varchar(255) not null,
    output_stream_method_name varchar(255) not null,
    targets_all_bts bit not null,
    instrumentation_method_id bigint not null,
    output_stream_pointer_id bigint not null,
    primary key (id),
    unique (instrumentation_method_id),
    unique (output_stream_pointer_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_parser_rule (
    id bigint not null,
    version integer not null,
    header_prefix varchar(255),
    invoke_class_name varchar(255) not null,
    invoke_method_name varchar(255) not null,
    name varchar(255) not null,
    param_indexes integer not null,
    write_method_name varchar(255) not null,
    write_method_params varchar(255) not null,
    method_definition_id bigint not null,
    primary key (id),
    unique (method_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eum_target_tier (
    eum_configuration_id bigint not null,
    target_tier_id bigint not null,
    unique (target_tier_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter (
    id bigint not null,
    version integer not null,
    all_events bit,
    request_experience varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_application_mapping (
    event_filter_id bigint not null,
    application_id bigint not null,
    event_filter_ordinal integer not null,
    primary key (event_filter_id, event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_bt_mapping (
    event_filter_id bigint not null,
    business_transaction_id bigint not null,
    event_filter_ordinal integer not null,
    primary key (event_filter_id, event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_component_mapping (
    event_filter_id bigint not null,
    application_component_id bigint not null,
    event_filter_ordinal integer not null,
    primary key (event_filter_id, event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_custom_filter_mapping (
    event_filter_id bigint not null,
    custom_event_filter_id bigint not null,
    unique (custom_event_filter_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_error_mapping (
    event_filter_id bigint not null,
    error_id bigint not null,
    event_filter_ordinal integer not null,
    primary key (event_filter_id, event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_missing_entities (
    event_filter_id bigint not null,
    application_id bigint,
    application_name varchar(255),
    entity_id bigint,
    entity_name varchar(255),
    entity_type varchar(255) not null,
    scoped_entity_id bigint,
    scoped_entity_name varchar(255),
    scoped_entity_type varchar(255),
    subtype varchar(255),
    event_filter_ordinal integer not null,
    primary key (event_filter_id, event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_node_mapping (
    event_filter_id bigint not null,
    application_component_node_id bigint not null,
    event_filter_ordinal integer not null,
    primary key (event_filter_id, event_filter_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_policy_mapping (
    event_filter_id bigint not null,
    policy_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_filter_type_mapping (
    event_filter_id bigint not null,
    event_type_id bigint not null,
    unique (event_type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_list_widget (
    show_search_box bit,
    use_timeline bit,
    id bigint not null,
    event_filter_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_reactor (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    batch_actions_per_minute bit not null,
    duration_min integer not null,
    enabled bit not null,
    reactor_type varchar(255) not null,
    application_id bigint not null,
    created_by_id bigint,
    event_filter_id bigint,
    modified_by_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_reactor_action_mapping (
    event_reactor_id bigint not null,
    action_id bigint not null,
    unique (action_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_reactor_affected_mapping (
    event_reactor_id bigint not null,
    affected_id bigint not null,
    unique (affected_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table event_type (
    id bigint not null,
    version integer not null,
    event_subtype varchar(255),
    event_type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table eventdata_user_comment_mapping (
    id bigint not null,
    created_on bigint not null,
    event_id bigint not null,
    tagged_comment bit not null,
    user_comment_id bigint not null,
    primary key (id),
    unique (user_comment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table federated_entity_metadata (
    id bigint not null,
    version integer not null,
    entity_type varchar(255) not null,
    federated_entity_id varchar(255) not null,
    federation_config_key varchar(255),
    last_seen_timestamp bigint not null,
    resolved_name varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table federation_backend_info (
    id bigint not null,
    version integer not null,
    federated_controller_host varchar(255),
    federated_controller_port bigint,
    federated_controller_protocol varchar(255),
    federated_application_metadata_id bigint not null,
    backend_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table federation_friend_config (
    id bigint not null,
    version integer not null,
    account_key varchar(255) not null,
    config_key varchar(255) not null,
    friend_account_key varchar(255) not null,
    friend_api_key varchar(255) not null,
    friend_controller_host varchar(255) not null,
    friend_controller_port bigint not null,
    friend_controller_protocol varchar(255) not null,
    last_update_timestamp bigint not null,
    marked_for_deletion bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table file (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    last_successful_upload_time bigint,
    name varchar(255),
    upload_pending bit,
    file_content_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table file_content (
    id bigint not null,
    content longblob,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table flowmap_widget (
    baseline_id bigint,
    entity_id bigint,
    entity_type varchar(255),
    flowmap_id bigint,
    parent_entity_id bigint,
    root_entity_id bigint,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table gauge_widget (
    invert_colors bit,
    max_value integer,
    min_value integer,
    show_labels bit,
    show_percent_values bit,
    use_min_max_values bit,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table graph_widget (
    graph_axis_type varchar(255),
    custom_vertical_axis_max integer,
    custom_vertical_axis_min integer,
    hide_axis_value bit,
    horizontal_axis_label varchar(255),
    interpolate_data_gaps bit,
    multiple_y_axis bit,
    show_all_tooltips bit,
    show_events bit,
    stack_mode bit,
    vertical_axis_label varchar(255),
    id bigint not null,
    event_filter_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table graph_widget_static_threshold (
    graph_widget_id bigint not null,
    color integer not null,
    name varchar(255),
    value double precision not null,
    widget_ordinal integer not null,
    primary key (graph_widget_id, widget_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table health_list_entity_mapping (
    health_list_id bigint not null,
    entity_id bigint
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table health_list_widget (
    aggregation_type varchar(255),
    application_id bigint,
    entity_selection_type varchar(255),
    entity_type varchar(255),
    icon_position varchar(255),
    icon_size integer,
    inner_radius integer,
    show_bar_pie bit,
    show_list bit,
    show_list_header bit,
    show_pie bit,
    show_search_box bit,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table health_metric_definition (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    critical_threshold integer,
    description varchar(255),
    display_type varchar(255),
    name_sha1 varchar(255) not null,
    warning_threshold integer,
    application_component_id bigint not null,
    metric_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_error_return_code (
    id bigint not null,
    version integer not null,
    disable bit not null,
    lower_bound integer not null,
    name varchar(255) not null,
    upper_bound integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action (
    id bigint not null,
    plan_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_header_value (
    plan_id bigint not null,
    name varchar(255) not null,
    value varchar(255),
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_media_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_payload (
    id bigint not null,
    version integer not null,
    charset varchar(255) not null,
    payload longtext not null,
    content_type_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_payload_form_data (
    payload_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (payload_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_plan (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    auth_password varchar(255),
    auth_password_encryption_scheme varchar(255),
    auth_type varchar(255) not null,
    auth_username varchar(255),
    connect_timeout_in_millis integer not null,
    event_clamp_limit integer not null,
    host varchar(255) not null,
    max_follow_redirect integer not null,
    method varchar(255) not null,
    one_request_per_event bit not null,
    path varchar(255) not null,
    port integer not null,
    query varchar(255) not null,
    scheme varchar(255) not null,
    socket_timeout_in_millis integer not null,
    test_log_level varchar(255) not null,
    url_charset varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    payload_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_plan_property_default (
    plan_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (plan_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_plan_test_event (
    plan_id bigint not null,
    count integer not null,
    event_type varchar(255) not null,
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_plan_test_property (
    plan_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (plan_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_property (
    action_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (action_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_response_match_criteria_any (
    plan_id bigint not null,
    content_type_id bigint,
    require_content bit not null,
    status_code integer not null,
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_action_response_match_criteria_none (
    plan_id bigint not null,
    content_type_id bigint,
    require_content bit not null,
    status_code integer not null,
    plan_ordinal integer not null,
    primary key (plan_id, plan_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table http_request_data_gatherer_config (
    cookie_names varchar(255),
    gather_session_id bit not null,
    gather_url bit not null,
    gather_user_principal bit not null,
    headers varchar(255),
    request_parameters varchar(255),
    session_keys varchar(255),
    user_principal_expression varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table identity (
    id bigint not null,
    version integer not null,
    deleted bit not null,
    mapped_entity_id varchar(255) not null,
    name varchar(255) not null,
    type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table identity_account_role_mapping (
    identity_id bigint not null,
    account_role_id bigint not null,
    primary key (identity_id, account_role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table iframe_widget (
    sandbox bit,
    source_url varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    status varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    image_repository_id bigint,
    os_type_id bigint not null,
    type_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_property_mapping (
    image_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_repository (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    type_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_repository_property_mapping (
    image_repository_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_repository_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    impl_class_name varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_repository_type_image_creation_definition_mapping (
    image_repository_type_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_repository_type_property_definition_mapping (
    image_repository_type_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    description varchar(255),
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_type_compute_center_type_mapping (
    image_type_id bigint not null,
    compute_center_type_id bigint not null,
    primary key (image_type_id, compute_center_type_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_type_property_definition_mapping (
    image_type_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table image_widget (
    image_url varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table info_point_affected_match_criteria (
    agent_types varchar(255),
    match_criteria_type varchar(255) not null,
    id bigint not null,
    string_match_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table info_point_affected_match_criteria_info_point_mapping (
    info_point_affected_match_criteria_id bigint not null,
    info_point_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table info_point_gatherer_config (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    agent_type varchar(255) not null,
    info_point_definition_json varchar(255),
    last_modified_timestamp bigint not null,
    application_id bigint not null,
    method_definition_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table info_point_gatherer_config_info_point_metric_def_map (
    info_point_gatherer_config_id bigint not null,
    info_point_metric_definition_id bigint not null,
    unique (info_point_metric_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table info_point_gatherer_config_metric_mapping (
    info_point_gatherer_config_id bigint not null,
    metric_id bigint not null,
    unique (metric_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table info_point_metric_definition (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    method_invocation_data_gatherer_config_id bigint,
    metric_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table infrastructure_affected_match_criteria (
    type varchar(255) not null,
    id bigint not null,
    node_match_criteria_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table instance_tracker_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    dump_object_contents bit not null,
    enabled bit not null,
    track_object_creators bit not null,
    tracking_period_in_minutes integer not null,
    application_component_id bigint not null,
    pojo_class_id bigint not null,
    primary key (id),
    unique (pojo_class_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table instrumentation_point (
    id bigint not null,
    version integer not null,
    apply_for_all_transactions bit not null,
    method_definition_id bigint not null,
    primary key (id),
    unique (method_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table instrumentation_point_business_transaction_mapping (
    instrumentation_point_id bigint not null,
    business_transaction_id bigint not null,
    primary key (instrumentation_point_id, business_transaction_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table instrumentation_point_data_gatherer_configuration_map (
    instrumentation_point_id bigint not null,
    data_gatherer_configuration_id bigint not null,
    unique (data_gatherer_configuration_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table instrumentation_point_info_point_metric_definition_map (
    instrumentation_point_id bigint not null,
    info_point_metric_definition_id bigint not null,
    unique (info_point_metric_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table instrumentation_point_metric_mapping (
    instrumentation_point_id bigint not null,
    metric_id bigint not null,
    unique (metric_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table issue_tracking_widget (
    filter_id bigint,
    issue_id bigint,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table issue_tracking_widget_date_fields (
    issue_tracking_widget_id bigint not null,
    field_value varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table issue_tracking_widget_detail_fields (
    issue_tracking_widget_id bigint not null,
    field_value varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table issue_tracking_widget_people_fields (
    issue_tracking_widget_id bigint not null,
    field_value varchar(255)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jira_action (
    custom_properties_json longtext not null,
    jira_action_type varchar(255) not null,
    id bigint not null,
    plan_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jira_oauth_config (
    id bigint not null,
    version integer not null,
    access_token varchar(255),
    account_id bigint not null,
    consumer_key varchar(255) not null,
    create_time datetime not null,
    enabled bit,
    jira_app_name varchar(255) not null,
    jira_base_url varchar(255) not null,
    request_token varchar(255),
    rsa_private_key varchar(255) not null,
    rsa_public_key varchar(255) not null,
    valid bit,
    verification_secret varchar(255),
    created_by_id bigint,
    modified_by_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_affected_match_criteria (
    metric_path varchar(255) not null,
    type varchar(255) not null,
    id bigint not null,
    jmx_match_criteria_id bigint,
    node_match_criteria_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_attribute_definition (
    id bigint not null,
    version integer not null,
    field_name varchar(255),
    getter_chain varchar(255),
    mbean_attribute_name varchar(255) not null,
    metric_aggregator_type varchar(255) not null,
    metric_cluster_rollup_type varchar(255) not null,
    metric_hole_handling_type varchar(255),
    metric_name varchar(255) not null,
    metric_time_rollup_type varchar(255) not null,
    rule_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_instance_name (
    id bigint not null,
    version integer not null,
    application_id bigint not null,
    name varchar(255) not null,
    path varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_instance_name_component_mapping (
    jmx_instance_name_id bigint not null,
    application_component_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_match_criteria (
    id bigint not null,
    version integer not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    type varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_match_instance_name_mapping (
    jmx_match_id bigint not null,
    jmx_instance_name_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_query_expression (
    id bigint not null,
    version integer not null,
    description varchar(255),
    name varchar(255),
    query_expression_type varchar(255),
    value varchar(255),
    rule_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_rule (
    id bigint not null,
    version integer not null,
    bean_name varchar(255),
    config_change_timestamp bigint not null,
    domain varchar(255),
    enabled bit not null,
    exclude bit not null,
    instance_identifier varchar(255),
    instance_name varchar(255),
    mbean_pattern varchar(255),
    metric_category varchar(255) not null,
    metric_path varchar(255),
    name varchar(255) not null,
    query_logical_operator varchar(255),
    rule_Collection_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table jmx_rule_collection (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    config_change_timestamp bigint not null,
    description varchar(255),
    enabled bit not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table label_widget (
    margin integer,
    show_label bit,
    text varchar(255),
    text_align varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table ldap_configuration (
    id bigint not null,
    version integer not null,
    bind_dn varchar(255),
    connection_time_out integer,
    enable_paging bit,
    enable_referrals bit,
    encryption_scheme varchar(255),
    gq_base_dn varchar(255),
    gq_description_attr varchar(255),
    gq_dyn_grps_filter varchar(255),
    gq_dyn_grps_membership_attr varchar(255),
    gq_filter varchar(255),
    gq_name_attr varchar(255),
    gq_nesting_enabled bit,
    gq_ref_user_membership_attr varchar(255),
    gq_user_membership_attr varchar(255),
    host_name varchar(255),
    last_sync_time bigint,
    max_referral_hops integer,
    gq_nested_membership_attr varchar(255),
    page_size integer,
    paging_type varchar(255),
    password varchar(255),
    port integer,
    secure bit,
    sync_interval bigint,
    uq_base_dn varchar(255),
    uq_display_name_attr varchar(255),
    uq_email_attr varchar(255),
    uq_filter varchar(255),
    uq_grps_membership_attr varchar(255),
    uq_login_attr varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table leaf_condition_entity_mapping (
    id bigint not null,
    version integer not null,
    entity_id bigint,
    entity_type varchar(255),
    leaf_condition_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table leaf_condition_metric_mapping (
    leaf_condition_id bigint not null,
    metric_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table license_module_property (
    id bigint not null,
    account_id bigint not null,
    module_type varchar(255) not null,
    name varchar(255) not null,
    value varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table license_usage (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    agent_type varchar(255) not null,
    created_on bigint not null,
    units_allowed bigint not null,
    units_provisioned bigint not null,
    units_used bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table license_usage_hour (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    agent_type varchar(255) not null,
    avg_units_allowed bigint not null,
    avg_units_provisioned bigint not null,
    avg_units_used bigint not null,
    created_on bigint not null,
    hour_of_day integer not null,
    max_units_used bigint not null,
    min_units_used bigint not null,
    sample_count bigint not null,
    total_units_used bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table local_script_action (
    adjudicate bit,
    adjudicator_email varchar(255),
    collect_script_outputs bit,
    log_files varchar(255),
    script_outputs varchar(255),
    script_path varchar(255) not null,
    time_out_mins integer,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table log_collector (
    id bigint not null,
    version integer not null,
    compress_threshold integer,
    filter_expression varchar(255),
    frequency integer not null,
    name varchar(255),
    path varchar(255),
    truncate_threshold integer,
    application_component_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table log_guid_injection_config (
    id bigint not null,
    application_id bigint not null,
    config_change_timestamp bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table log_guid_pattern_config (
    id bigint not null,
    version integer not null,
    appender_name varchar(255),
    appender_pattern varchar(255),
    framework_name varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table log_tail_widget (
    node_id bigint,
    path varchar(255),
    regex varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table ma_affected_match_criteria_ma_mapping (
    mobile_application_affected_match_criteria_id bigint not null,
    mobile_application_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table machine_descriptor (
    id bigint not null,
    version integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table machine_descriptor_property_mapping (
    machine_descriptor_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table machine_instance (
    id bigint not null,
    version integer not null,
    account_id bigint not null,
    historical bit not null,
    imported bit not null,
    internal_name varchar(255) not null,
    ip_address varchar(255),
    mark_for_delete bit not null,
    name varchar(255) not null,
    internal_name_sha1 varchar(255) not null,
    status varchar(255) not null,
    compute_center_id bigint not null,
    explicit_os_type_id bigint,
    image_id bigint,
    machine_descriptor_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table machine_instance_agent_mapping (
    agent_id bigint,
    machine_instance_id bigint not null,
    primary key (machine_instance_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- PermissionEntity is mapped to the table legacy_permission of the schema mds_rbac
-- (@Table(schema = "mds_rbac")); the controller's database user needs rights on it too.
CREATE DATABASE IF NOT EXISTS mds_rbac DEFAULT CHARACTER SET utf8mb4;
create table mds_rbac.legacy_permission (
    id bigint not null,
    version integer not null,
    permission_action varchar(255) not null,
    allowed bit not null,
    entity_id bigint,
    entity_type varchar(255) not null,
    account_role_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The metering store of the metadata services, read and written by SQL on the schema mds_metering
-- (MeterConfigResourceBridgeImpl, LimitManagerResourceBridgeImpl, MdsMeteringClientImpl,
-- MeterConfigUpgradeUtility): the limits of each meter, and the counts (upserted on their key).
-- scope_entity_id '' is a limit that applies to every scope entity of its type. The key columns are
-- varchar(191) so that the key of the four fits InnoDB's 3072 bytes in utf8mb4.
CREATE DATABASE IF NOT EXISTS mds_metering DEFAULT CHARACTER SET utf8mb4;
create table mds_metering.meter_config (
    id varchar(36) not null,
    name varchar(255) not null,
    description varchar(1024),
    entity_type varchar(191) not null,
    account_id varchar(255),
    created_on bigint,
    meter_type varchar(32) not null,
    reset_interval_sec integer not null default 0,
    scope_entity_type varchar(191) not null,
    scope_entity_id varchar(191) not null default '',
    soft_meter_limit bigint,
    hard_meter_limit bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table mds_metering.meter_count (
    entity_type varchar(191) not null,
    scope_entity_type varchar(191) not null,
    scope_entity_id varchar(191) not null,
    meter_type varchar(32) not null,
    meter_count bigint not null default 0,
    primary key (entity_type, scope_entity_type, scope_entity_id, meter_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table memory_configuration (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    enable_cache_framework_size_monitoring bit not null,
    enable_memory_monitoring bit not null,
    last_modified_timestamp bigint not null,
    memory_size_polling_interval_in_minutes integer not null,
    application_component_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table method_definition (
    id bigint not null,
    version integer not null,
    class_name varchar(255),
    end_line_num integer not null,
    file_name varchar(255),
    gatherer_type varchar(255) not null,
    match_type varchar(255) not null,
    method_name varchar(255),
    method_parameter_types varchar(255),
    start_line_num integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table method_invocation_data_gatherer_config (
    id bigint not null,
    version integer not null,
    gatherer_type varchar(255) not null,
    name varchar(255),
    transformer_type varchar(255) not null,
    transformer_value varchar(255),
    position integer,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table method_invocation_data_match_condition (
    id bigint not null,
    version integer not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    method_invocation_data_gatherer_config_id bigint not null,
    method_definition_id bigint not null,
    primary key (id),
    unique (method_invocation_data_gatherer_config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    agent_type varchar(255) not null,
    baseline_cacheable bit not null,
    cacheable bit not null,
    cluster_rollup_type varchar(255),
    created_on bigint,
    hole_handling_type varchar(255),
    is_virtual bit not null,
    name_sha1 varchar(255) not null,
    time_rollup_type varchar(255),
    application_id bigint not null,
    account_wide_metric_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric_baseline (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    all_data bit not null,
    fixed bit not null,
    fixed_end_time bigint,
    fixed_start_time bigint,
    is_default bit not null,
    number_of_days integer not null,
    seasonality varchar(255) not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric_config_map (
    id bigint not null,
    version integer not null,
    config_entity_id bigint not null,
    config_entity_type varchar(255) not null,
    tree_root_type varchar(255) not null,
    metric_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric_match_criteria (
    id bigint not null,
    version integer not null,
    baseline_id bigint,
    evaluation_scope_type varchar(255),
    expression_string varchar(255),
    max_results integer,
    metric_display_name_custom_format varchar(255),
    metric_display_name_style varchar(255),
    metric_expression varchar(255) not null,
    rollup_metricdata bit,
    sort_results_ascending bit,
    use_active_baseline bit,
    affected_entity_id bigint,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric_match_criteria_entity_mapping (
    id bigint not null,
    version integer not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    metric_match_criteria_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric_match_criteria_metric_mapping (
    metric_match_criteria_id bigint not null,
    metric_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table metric_match_criteria_missing_entities (
    metric_match_criteria_id bigint not null,
    application_id bigint,
    application_name varchar(255),
    entity_id bigint,
    entity_name varchar(255),
    entity_type varchar(255) not null,
    scoped_entity_id bigint,
    scoped_entity_name varchar(255),
    scoped_entity_type varchar(255),
    subtype varchar(255),
    metric_match_criteria_ordinal integer not null,
    primary key (metric_match_criteria_id, metric_match_criteria_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table mobile_application (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    infopoints varchar(255),
    internal_name varchar(255) not null,
    platform varchar(255) not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table mobile_application_affected_match_criteria (
    match_criteria_type varchar(255) not null,
    id bigint not null,
    string_match_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table mobile_device (
    uuid varchar(255) not null,
    enabled bit not null,
    last_connected bigint not null,
    name varchar(255),
    platform varchar(255) not null,
    user_id bigint not null,
    primary key (uuid)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table name_value_match_criteria (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    string_match_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table node_match_criteria (
    id bigint not null,
    version integer not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    node_types varchar(255),
    type varchar(255) not null,
    component_match_criteria_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table node_match_criteria_environment_variable (
    node_match_criteria_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (node_match_criteria_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table node_match_criteria_meta_info (
    node_match_criteria_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (node_match_criteria_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table node_match_criteria_system_property (
    node_match_criteria_id integer not null,
    value text not null,
    name varchar(255) COLLATE utf8_bin not null,
    primary key (node_match_criteria_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table node_match_node_mapping (
    node_match_id bigint not null,
    node_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table node_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table nodejs_error_configuration (
    id bigint not null,
    version integer not null,
    ignore_exceptions varchar(255),
    max_frames_in_root_cause integer not null,
    stack_trace_line_limit integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table nodejs_error_configuration_http_error_return_code_map (
    error_configuration_id bigint not null,
    http_error_return_code_id bigint not null,
    unique (http_error_return_code_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table nodejs_error_configuration_ignore_exception_msg_p_map (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table notification_config (
    id bigint not null,
    version integer not null,
    email_passwd varchar(255),
    email_user varchar(255),
    from_address varchar(255),
    notification_config_text varchar(255),
    secure_connection_never bit,
    secure_connection_ssl bit,
    secure_connection_tls_always bit,
    secure_connection_tls_if_avail bit,
    sms_extension varchar(255),
    smtp_host varchar(255),
    smtp_port varchar(255),
    use_secure_authentication bit,
    valid bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table os_type (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table other_affected_match_criteria (
    affected_entity_id bigint not null,
    affected_entity_type varchar(255) not null,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table overall_affected_match_criteria (
    type varchar(255) not null,
    id bigint not null,
    node_match_criteria_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table password_reset (
    id bigint not null,
    account_id bigint not null,
    completed bit not null,
    email varchar(255),
    timestamp bigint not null,
    token varchar(255) not null,
    user_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table php_error_configuration (
    id bigint not null,
    version integer not null,
    ignore_exceptions varchar(255),
    max_frames_in_root_cause integer not null,
    stack_trace_line_limit integer not null,
    capture_logger_error_and_fatal_messages bit not null,
    disable_default_http_error_code bit not null,
    ignore_logger_names varchar(255),
    mark_transaction_as_error_on_error_message_log bit not null,
    detect_php_errors bit not null,
    error_threshold varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table php_error_configuration_ignore_exception_msg_p_map (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table php_error_configuration_ignore_logger_msg_pattern (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table pie_widget (
    show_labels bit,
    show_percent_values bit,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table pojo_data_gatherer_config (
    id bigint not null,
    method_definition_id bigint not null,
    primary key (id),
    unique (method_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table pojo_data_gatherer_method_data_gatherer_mapping (
    pojo_data_gatherer_config_id bigint not null,
    method_data_gatherer_id bigint not null,
    unique (method_data_gatherer_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table pojo_object_configuration (
    id bigint not null,
    version integer not null,
    transformer_type varchar(255) not null,
    transformer_value varchar(255),
    object_type varchar(255) not null,
    method_definition_id bigint,
    static_field_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table policy (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    always_enabled bit not null,
    created_on bigint,
    description varchar(255),
    duration_min integer not null,
    enabled bit not null,
    is_default bit not null,
    mark_for_delete bit not null,
    modified_on bigint,
    type varchar(255) not null,
    waittime_min integer not null,
    application_id bigint not null,
    affected_entity_id bigint,
    created_by_id bigint,
    critical_condition_id bigint,
    modified_by_id bigint,
    rule_schedule_id bigint,
    warning_condition_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table policy_boolean_condition (
    operator varchar(255) not null,
    id bigint not null,
    condition1_id bigint not null,
    condition2_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table policy_execution_criteria (
    id bigint not null,
    version integer not null,
    condition_aggregation_type varchar(255),
    condition_expression varchar(255),
    entity_aggregation_scope_type varchar(255) not null,
    entity_aggregation_scope_value integer,
    condition_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table policy_leaf_condition (
    baseline_id bigint,
    condition_display_name varchar(255),
    condition_expression varchar(255),
    condition_operator varchar(255) not null,
    condition_unit_type varchar(255) not null,
    metric_expression varchar(255),
    min_triggers integer,
    short_name varchar(255),
    trigger_on_no_data bit,
    use_active_baseline bit,
    value double precision not null,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table process_snapshot_request (
    id bigint not null,
    version integer not null,
    capture_time integer not null,
    ts_ms bigint not null,
    application_component_node_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table process_snapshot_user_comment_mapping (
    id bigint not null,
    created_on bigint not null,
    process_snapshot_id bigint not null,
    tagged_comment bit not null,
    user_comment_id bigint not null,
    primary key (id),
    unique (user_comment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table property (
    id bigint not null,
    version integer not null,
    property_value varchar(255),
    property_definition_id bigint,
    file_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table property_binding (
    id bigint not null,
    version integer not null,
    available_at_activity_level bit not null,
    available_at_workflow_level bit not null,
    to_property_name varchar(255) not null,
    from_property_definition_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table property_binding_value (
    id bigint not null,
    version integer not null,
    value varchar(255),
    property_binding_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table property_definition (
    id bigint not null,
    version integer not null,
    allowed_string_values varchar(255),
    default_value varchar(255),
    description varchar(255),
    lower_numeric_bound varchar(255),
    name varchar(255) not null,
    required bit not null,
    string_max_len integer,
    type varchar(255) not null,
    upper_numeric_bound varchar(255),
    file_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table push_notification_config (
    application_id bigint not null,
    device_uuid varchar(255) not null,
    event_type varchar(255) not null,
    enabled bit not null,
    version integer not null,
    primary key (application_id, device_uuid, event_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table python_error_configuration (
    id bigint not null,
    version integer not null,
    ignore_exceptions varchar(255),
    max_frames_in_root_cause integer not null,
    stack_trace_line_limit integer not null,
    capture_logger_error_and_fatal_messages bit not null,
    disable_default_http_error_code bit not null,
    ignore_logger_names varchar(255),
    mark_transaction_as_error_on_error_message_log bit not null,
    detect_python_errors bit not null,
    error_threshold varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table python_error_configuration_http_error_return_code_map (
    error_configuration_id bigint not null,
    http_error_return_code_id bigint not null,
    unique (http_error_return_code_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table python_error_configuration_ignore_exception_msg_p_map (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table python_error_configuration_ignore_logger_msg_pattern (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table requestdata_user_comment_mapping (
    id bigint not null,
    created_on bigint not null,
    request_id bigint not null,
    tagged_comment bit not null,
    user_comment_id bigint not null,
    primary key (id),
    unique (user_comment_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table role (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    description varchar(255),
    display_name varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table ruby_error_configuration (
    id bigint not null,
    version integer not null,
    ignore_exceptions varchar(255),
    max_frames_in_root_cause integer not null,
    stack_trace_line_limit integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table ruby_error_configuration_http_error_return_code_map (
    error_configuration_id bigint not null,
    http_error_return_code_id bigint not null,
    unique (http_error_return_code_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table ruby_error_configuration_ignore_exception_msg_p_map (
    error_configuration_id bigint not null,
    string_match_id bigint not null,
    unique (string_match_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table rule_schedule (
    end_time_cron_expr varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table saml_authentication_config (
    id bigint not null,
    version integer not null,
    access_control_attribute varchar(255),
    access_control_comparison_type varchar(255),
    access_control_comparison_value varchar(255),
    display_name_attribute varchar(255),
    email_address_attribute varchar(255),
    support_attribute_based_access_control bit,
    group_name_attribute varchar(255),
    group_attribute_type varchar(255),
    group_value_in_ldap_format bit,
    certificate text not null,
    logout_url varchar(255),
    login_url varchar(255) not null,
    saml_encryption_certificate text,
    saml_encryption_key text,
    group_value_delimiter varchar(255),
    group_value_regex varchar(255),
    user_name_attribute varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table saml_authentication_config_account_role_mapping (
    saml_authentication_config_id bigint not null,
    account_role_id bigint not null,
    primary key (saml_authentication_config_id, account_role_id),
    unique (account_role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table saml_group_and_account_role_mapping (
    account_role_id bigint not null,
    saml_authentication_config_id bigint not null,
    saml_group varchar(255) not null,
    primary key (account_role_id, saml_authentication_config_id, saml_group)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table schedule (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    cron_expr varchar(255),
    day_of_month varchar(255),
    day_of_week varchar(255),
    description varchar(255),
    display_properties varchar(255),
    hours varchar(255),
    minutes varchar(255),
    month varchar(255),
    seconds varchar(255),
    year varchar(255),
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table scheduled_report (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    day_of_month varchar(255),
    day_of_Week varchar(255),
    enabled bit not null,
    end_time bigint,
    hide_audit_diff bit,
    hours varchar(255),
    last_retry_time bigint,
    last_triggered_time bigint,
    minute varchar(255),
    month varchar(255),
    scheduled_report_format varchar(255),
    scheduled_report_location varchar(255),
    scheduled_report_object varchar(255),
    scheduled_report_object_id varchar(255),
    scheduled_report_sub_title varchar(255),
    scheduled_report_timeout_in_milliseconds bigint,
    second varchar(255),
    selectors varchar(255),
    show_title_page bit,
    start_time bigint,
    time_range varchar(255) not null,
    time_zone_id varchar(255),
    scheduled_report_type varchar(255) not null,
    user_report_type varchar(255),
    year varchar(255),
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table scheduled_report_audit_filter_name_value_pair_mapping (
    scheduled_report_id bigint not null,
    name varchar(255) not null,
    type varchar(255) not null,
    value varchar(255),
    scheduled_report_ordinal integer not null,
    primary key (scheduled_report_id, scheduled_report_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table scheduled_report_recipient (
    scheduled_report_id integer not null,
    value text not null,
    scheduled_report_ordinal integer not null,
    primary key (scheduled_report_id, scheduled_report_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table scheduled_report_user_url_name_value_pair_mapping (
    scheduled_report_id bigint not null,
    name varchar(255) not null,
    value varchar(255),
    scheduled_report_ordinal integer not null,
    primary key (scheduled_report_id, scheduled_report_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table selected_user_preference (
    id bigint not null,
    version integer not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    type varchar(255) not null,
    user_preference_id bigint not null,
    owner_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table service_endpoint_definition (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255),
    entry_point_type varchar(255),
    match_rule text not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table service_endpoint_definition_container (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    config_change_timestamp bigint not null,
    override bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table service_endpoint_match_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255),
    enabled bit not null,
    entry_point_type varchar(255) not null,
    naming_scheme_properties varchar(255),
    naming_scheme_type varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table servlet_match_rule (
    id bigint not null,
    rule text not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table shared_entity_state (
    id bigint not null,
    version integer not null,
    security_token varchar(255) not null,
    revoked bit not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table sim_affected_match_criteria (
    type varchar(255) not null,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table sim_affected_match_criteria_machine_mapping (
    sim_affected_match_criteria_id bigint not null,
    machine_instance_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table sms_action (
    time_zone varchar(255),
    subject varchar(255),
    to_number varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table sql_data_gatherer_config (
    exclude_type varchar(255),
    sql_query varchar(255) not null,
    inverse bit,
    match_pattern varchar(255),
    match_type varchar(255),
    regex_groups varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table sql_data_gatherer_method_data_gatherer_mapping (
    sql_data_gatherer_config_id bigint not null,
    method_data_gatherer_id bigint not null,
    unique (method_data_gatherer_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table sql_data_gatherer_unresolved_backend_call_info_mapping (
    sql_data_gatherer_config_id bigint not null,
    unresolved_backend_call_info_id bigint
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table status_light_widget (
    inner_radius integer,
    id bigint not null,
    policy_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table streaming_graph_widget (
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table string_match (
    id bigint not null,
    extended_match_pattern varchar(255),
    extended_match_type varchar(255),
    inverse bit,
    regex_groups varchar(255),
    version integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table super_widget (
    mds_id varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    application_id bigint,
    definition_id bigint,
    account_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_definition (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    custom_task_handler varchar(255),
    description varchar(255),
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    file_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_definition_output_property_definition_mapping (
    task_definition_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_definition_property_definition_mapping (
    task_definition_id bigint not null,
    property_definition_id bigint not null,
    unique (property_definition_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_execution (
    id bigint not null,
    version integer not null,
    accept_agent_changes bit not null,
    agent_output_text varchar(255),
    finish_time bigint,
    properties varchar(255),
    start_time bigint not null,
    status varchar(255) not null,
    task_execution_order integer not null,
    task_id bigint,
    error_content_id bigint not null,
    machine_instance_id bigint not null,
    output_content_id bigint not null,
    task_snapshot_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_execution_content (
    id bigint not null,
    version integer not null,
    content longtext,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_execution_output_property_binding_value_mapping (
    task_execution_id bigint not null,
    property_binding_value_id bigint not null,
    unique (property_binding_value_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_output_property_binding_mapping (
    task_id bigint not null,
    property_binding_id bigint not null,
    unique (property_binding_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_property_mapping (
    task_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_snapshot (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    task_id bigint not null,
    task_version integer not null,
    application_id bigint not null,
    definition_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_snapshot_output_property_binding_mapping (
    task_snapshot_id bigint not null,
    property_binding_id bigint not null,
    unique (property_binding_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table task_snapshot_property_mapping (
    task_snapshot_id bigint not null,
    property_id bigint not null,
    unique (property_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table text_widget (
    margin integer,
    text varchar(255),
    text_align varchar(255),
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table thread_dump_action (
    adjudicate bit,
    adjudicator_email varchar(255),
    num_samples integer,
    sampling_interval_mills integer,
    id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table transaction_match_point_config (
    id bigint not null,
    version integer not null,
    agent_type varchar(255) not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255),
    discovery_resolution varchar(255),
    enable_discovery_config bit,
    enabled bit not null,
    entry_point_type varchar(255) not null,
    naming_scheme_type varchar(255),
    properties varchar(255),
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table unresolved_backend_call_info (
    id bigint not null,
    version integer not null,
    created_on bigint not null,
    detected_backend_metrics_timestamp bigint,
    discovered varchar(255),
    display_name varchar(255),
    exit_point_subtype varchar(255) not null,
    exit_point_type varchar(255) not null,
    identifier_properties varchar(255) not null,
    merge_metrics_counter integer not null,
    meta_info varchar(255),
    modified_on bigint not null,
    identifier_properties_sha1 varchar(255) not null,
    visualization_properties varchar(255),
    application_id bigint not null,
    application_component_id bigint,
    application_component_node_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    deleted bit not null,
    display_name varchar(255),
    email varchar(255),
    encrypted_password varchar(255),
    preferences varchar(255),
    provider_unique_name varchar(255) not null,
    provider_unique_name_hash varchar(255) not null,
    security_provider_type varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_account_role_mapping (
    user_id bigint not null,
    account_role_id bigint not null,
    primary key (user_id, account_role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_comment (
    id bigint not null,
    version integer not null,
    comment varchar(255) not null,
    created_on bigint not null,
    tagged bit not null,
    created_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_group (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    created_on bigint not null,
    modified_on bigint not null,
    deleted bit not null,
    description varchar(255),
    provider_unique_name varchar(255) not null,
    provider_unique_name_hash varchar(255) not null,
    security_provider_type varchar(255) not null,
    account_id bigint not null,
    created_by bigint not null,
    modified_by bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_group_account_role_mapping (
    user_group_id bigint not null,
    account_role_id bigint not null,
    primary key (user_group_id, account_role_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_preference (
    id bigint not null,
    version integer not null,
    default_preference bit not null,
    entity_id bigint not null,
    entity_type varchar(255) not null,
    name varchar(255) not null,
    shared bit not null,
    type varchar(255) not null,
    owner_id bigint not null,
    value_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_role_mapping (
    user_id bigint not null,
    role_id bigint not null
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table user_user_group_mapping (
    user_id bigint not null,
    user_group_id bigint not null,
    primary key (user_id, user_group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table virtual_metric_metric_mapping (
    virtual_metric_id integer not null,
    metric_id integer not null,
    primary key (virtual_metric_id, metric_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table war_room (
    id bigint not null,
    version integer not null,
    create_time datetime not null,
    last_access_date datetime not null,
    name varchar(255) not null,
    owner varchar(255) not null,
    presenter varchar(255) not null,
    status varchar(255) not null,
    template bit,
    room_key varchar(255) not null,
    application_id bigint,
    custom_dashboard_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table war_room_note (
    war_room_id bigint not null,
    message varchar(255) not null,
    severity varchar(255) not null,
    time_stamp datetime not null,
    user_display_name varchar(255) not null,
    war_room_ordinal integer not null,
    primary key (war_room_id, war_room_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table war_room_participant (
    war_room_id bigint not null,
    join_time datetime not null,
    display_name varchar(255) not null,
    name varchar(255) not null,
    read_only bit,
    user_id bigint,
    war_room_ordinal integer not null,
    primary key (war_room_id, war_room_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table war_room_template (
    id bigint not null,
    version integer not null,
    created_by varchar(255) not null,
    created_on datetime not null,
    last_access_date datetime not null,
    name varchar(255) not null,
    note varchar(255),
    account_id bigint,
    custom_dashboard_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table war_room_template_note (
    war_room_template_id bigint not null,
    message varchar(255) not null,
    severity varchar(255) not null,
    time_stamp datetime not null,
    user_display_name varchar(255) not null,
    war_room_template_ordinal integer not null,
    primary key (war_room_template_id, war_room_template_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table widget (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    background_alpha double precision,
    background_color integer,
    background_colors varchar(255),
    border_color integer,
    border_enabled bit,
    border_thickness integer,
    color integer,
    compact_mode bit,
    description varchar(255),
    drill_down_url varchar(255),
    end_time bigint,
    font_size integer,
    format_number bit,
    guid varchar(255),
    height integer,
    is_global bit,
    label varchar(255),
    legend_column_count bigint,
    legend_position varchar(255),
    mins_before_anchor_time bigint,
    num_decimals integer,
    remove_zeros bit,
    render_in_3d bit,
    show_legend bit,
    show_time_range bit,
    show_values bit,
    start_time bigint,
    title varchar(255),
    type varchar(255),
    use_automatic_font_size bit,
    use_metric_browser_as_drill_down bit,
    width integer,
    x integer,
    y integer,
    dashboard_id bigint,
    dashboard_ordinal integer not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table widget_metric_match_criteria (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    axis_position varchar(255),
    color_palette varchar(255),
    metric_type varchar(255),
    series_type varchar(255),
    show_raw_metric_name bit,
    widget_guid varchar(255) not null,
    dashboard_id bigint not null,
    metric_match_criteria_id bigint not null,
    widget_id bigint,
    primary key (id),
    unique (dashboard_id),
    unique (metric_match_criteria_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table widget_missing_entities (
    widget_id bigint not null,
    application_id bigint,
    application_name varchar(255),
    entity_id bigint,
    entity_name varchar(255),
    entity_type varchar(255) not null,
    scoped_entity_id bigint,
    scoped_entity_name varchar(255),
    scoped_entity_type varchar(255),
    subtype varchar(255),
    widget_ordinal integer not null,
    primary key (widget_id, widget_ordinal)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table widget_properties (
    widget_id bigint not null,
    property_value varchar(255),
    property_name varchar(255) not null,
    primary key (widget_id, property_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table workflow (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    description varchar(255),
    modified_on bigint not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table workflow_action (
    id bigint not null,
    workflow_id bigint,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table workflow_action_runtime_activity_parameters (
    id bigint not null,
    version integer not null,
    activity_id bigint not null,
    activity_parameters_id bigint,
    workflow_action_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

create table workflow_snapshot (
    id bigint not null,
    version integer not null,
    name varchar(255) not null,
    description varchar(255),
    application_name varchar(255) not null,
    created_on bigint not null,
    workflow_id bigint not null,
    application_id bigint not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Entities written by hand from their sources (their classes were not compiled for the export).
-- com.fenvetra.ee.controller.entity.PurgerEntity
create table stale_entity_purger_status (
    name varchar(255) not null,
    status varchar(255),
    last_run_timestamp bigint not null,
    last_run_duration bigint not null,
    last_run_count bigint not null,
    period_ms bigint,
    primary key (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.fenvetra.ee.controller.beans.logging.policy.engine.logger.persistence.EntityLogLevelEntity
create table entity_log_level (
    id bigint not null,
    entity_type varchar(255) not null,
    entity_id bigint not null,
    level varchar(255) not null,
    primary key (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Indexes on the foreign-key columns of the entity tables
ALTER TABLE abusiness_transaction ADD INDEX FK2A4556C03013DF52 (application_id); -- references application
ALTER TABLE abusiness_transaction_metric_mapping ADD INDEX FK3FFFC49E811EDB08 (metric_id); -- references metric
ALTER TABLE abusiness_transaction_metric_mapping ADD INDEX FK3FFFC49EE2719A25 (abusiness_transaction_id); -- references abusiness_transaction
ALTER TABLE account ADD INDEX FKB9D38A2D63CEF9FF (notification_config_id); -- references notification_config
ALTER TABLE account ADD INDEX FKB9D38A2DF03892D8 (saml_authentication_config_id); -- references saml_authentication_config
ALTER TABLE account ADD INDEX FKB9D38A2D6F4A5BE3 (ldap_configuration_id); -- references ldap_configuration
ALTER TABLE account_configuration ADD INDEX FKE3ECFE6473870EF2 (account_id); -- references account
ALTER TABLE account_configuration_property ADD INDEX FK_account_configuration_property (account_configuration_id); -- references account_configuration
ALTER TABLE account_role ADD INDEX FK410D034873870EF2 (account_id); -- references account
ALTER TABLE account_role ADD INDEX FK410D03488478DC59 (modified_by); -- references identity
ALTER TABLE account_role ADD INDEX FK410D03483226F7DA (created_by); -- references identity
ALTER TABLE account_role_role_mapping ADD INDEX FK872C659CAB08D70D (account_role_id); -- references account_role
ALTER TABLE account_role_role_mapping ADD INDEX FK872C659CE6D34788 (role_id); -- references role
ALTER TABLE account_wide_metric ADD INDEX FKAEFF8D8A73870EF2 (account_id); -- references account
ALTER TABLE action ADD INDEX FKAB2F7E363013DF52 (application_id); -- references application
ALTER TABLE action_execution ADD INDEX FK1AE1B84FA7CBC8C8 (action_id); -- references action
ALTER TABLE action_schedule ADD INDEX FK2A7E280ED4CF700 (id); -- references schedule
ALTER TABLE action_schedule_action_mapping ADD INDEX FK216FE364A7CBC8C8 (action_id); -- references action
ALTER TABLE action_schedule_action_mapping ADD INDEX FK216FE364CCAAC8B5 (action_schedule_id); -- references action_schedule
ALTER TABLE action_suppression_window ADD INDEX FK6853712579FDACCC (match_criteria_id); -- references apolicy_affected_match_criteria
ALTER TABLE action_suppression_window ADD INDEX FK68537125FCC82BD9 (modified_by_id); -- references identity
ALTER TABLE action_suppression_window ADD INDEX FK6853712554DAD4B8 (created_by_id); -- references identity
ALTER TABLE action_suppression_window ADD INDEX FK685371253013DF52 (application_id); -- references application
ALTER TABLE action_suppression_window_machine ADD INDEX FKC5F7672DBFD7643A (action_suppression_window_id); -- references action_suppression_window
ALTER TABLE action_suppression_window_policy ADD INDEX FKF3848D8CBFD7643A (action_suppression_window_id); -- references action_suppression_window
ALTER TABLE action_wrapper ADD INDEX FKECEA138AA7CBC8C8 (action_id); -- references action
ALTER TABLE action_wrapper_entity_mapping ADD INDEX FKD190A5C71CE9432F (action_wrapper_id); -- references action_wrapper
ALTER TABLE activity ADD INDEX FK9D4BF30F8E8E1C32 (activity_parameters_id); -- references activity_parameters
ALTER TABLE activity ADD INDEX FK9D4BF30F754CBEA8 (workflow_id); -- references workflow
ALTER TABLE activity_parameters ADD INDEX FK256CF51AFD83BB21 (machine_instance_id); -- references machine_instance
ALTER TABLE activity_parameters ADD INDEX FK256CF51A72ED7EF2 (image_id); -- references image
ALTER TABLE activity_parameters ADD INDEX FK256CF51ADE704801 (compute_center_id); -- references compute_center
ALTER TABLE activity_parameters ADD INDEX FK256CF51AF992C861 (machine_descriptor_id); -- references machine_descriptor
ALTER TABLE activity_parameters_application_component_mapping ADD INDEX FKFE8905F8206DF916 (activity_parameters_id); -- references activity_parameters
ALTER TABLE activity_parameters_application_component_mapping ADD INDEX FKFE8905F88E8E1C32 (activity_parameters_id); -- references activity_parameters
ALTER TABLE activity_parameters_application_component_mapping ADD INDEX FKFE8905F897B5B17C (activity_parameters_id); -- references activity_parameters
ALTER TABLE activity_parameters_application_component_mapping ADD INDEX FKFE8905F8201BDE07 (application_component_id); -- references application_component
ALTER TABLE activity_snapshot ADD INDEX FK442314F4206DF916 (activity_parameters_id); -- references activity_parameters
ALTER TABLE activity_snapshot ADD INDEX FK442314F411756AE7 (workflow_snapshot_id); -- references workflow_snapshot
ALTER TABLE activity_snapshot_task_snapshot_mapping ADD INDEX FK5A273FC23F3D1D87 (activity_snapshot_id); -- references activity_snapshot
ALTER TABLE activity_snapshot_task_snapshot_mapping ADD INDEX FK5A273FC256D39873 (task_snapshot_id); -- references task_snapshot
ALTER TABLE activity_task_mapping ADD INDEX FK34CFC7441FE980A8 (activity_id); -- references activity
ALTER TABLE activity_task_mapping ADD INDEX FK34CFC7441A83B1E8 (task_id); -- references task
ALTER TABLE adata_gatherer_config ADD INDEX FKF142AC53013DF52 (application_id); -- references application
ALTER TABLE add_affected_match_criteria ADD INDEX FKECF01426F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE add_affected_match_criteria ADD INDEX FKECF0142673533B0F (string_match_id); -- references string_match
ALTER TABLE add_affected_match_criteria_add_mapping ADD INDEX FK460709779202731 (add_affected_match_criteria_id); -- references add_affected_match_criteria
ALTER TABLE add_affected_match_criteria_add_mapping ADD INDEX FK4607097D45B38F2 (add_id); -- references application_diagnostic_data
ALTER TABLE add_affected_match_criteria_ma_mapping ADD INDEX FKD2E746DC31AF284D (mobile_application_id); -- references mobile_application
ALTER TABLE add_affected_match_criteria_ma_mapping ADD INDEX FKD2E746DC79202731 (add_affected_match_criteria_id); -- references add_affected_match_criteria
ALTER TABLE agent_configuration_property_definition_mapping ADD INDEX FK9062C0091AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE agent_configuration_property_definition_mapping ADD INDEX FK9062C0097B9066FD (agent_configuration_id); -- references agent_configuration
ALTER TABLE agent_configuration_property_mapping ADD INDEX FKD38C9D077B9066FD (agent_configuration_id); -- references agent_configuration
ALTER TABLE agent_configuration_property_mapping ADD INDEX FKD38C9D07C67D9668 (property_id); -- references property
ALTER TABLE agent_environment_history ADD INDEX FK_agent_environment_history (agent_id); -- references agent
ALTER TABLE agent_environment_history_entry ADD INDEX FK_agent_environment_history_entry (agent_environment_history_agent_id, agent_environment_history_timestamp); -- references agent_environment_history
ALTER TABLE agent_property ADD INDEX FK_agent_property (agent_id); -- references agent
ALTER TABLE agent_runtime_history ADD INDEX FK_agent_runtime_history (agent_id); -- references agent
ALTER TABLE agent_startup_option_history ADD INDEX FK_agent_startup_option_history (agent_id); -- references agent
ALTER TABLE agent_startup_option_history_value ADD INDEX FK_agent_startup_option_history_value (agent_startup_option_history_agent_id, agent_startup_option_history_timestamp); -- references agent_startup_option_history
ALTER TABLE agent_system_property_history ADD INDEX FK_agent_system_property_history (agent_id); -- references agent
ALTER TABLE agent_system_property_history_entry ADD INDEX FK_agent_system_property_history_entry (agent_system_property_history_agent_id, agent_system_property_history_timestamp); -- references agent_system_property_history
ALTER TABLE agent_version_history ADD INDEX FK_agent_version_history (agent_id); -- references agent
ALTER TABLE analytics_agent_scope ADD INDEX FK296FAD6173870EF2 (account_id); -- references account
ALTER TABLE analytics_agent_scope ADD INDEX FK296FAD618478DC59 (modified_by); -- references identity
ALTER TABLE analytics_agent_scope ADD INDEX FK296FAD613226F7DA (created_by); -- references identity
ALTER TABLE analytics_agent_scope_mapping ADD INDEX FK75DC7BF0DE94BF32 (agent_id); -- references agent
ALTER TABLE analytics_agent_scope_mapping ADD INDEX FK75DC7BF0931F4DAA (analytics_agent_scope_id); -- references analytics_agent_scope
ALTER TABLE analytics_agent_tag_condition_filters ADD INDEX FKE9E4D87F245A7DC2 (analytics_agent_scope_id); -- references analytics_agent_scope
ALTER TABLE analytics_dashboard ADD INDEX FK852511B73870EF2 (account_id); -- references account
ALTER TABLE analytics_dashboard ADD INDEX FK852511B8478DC59 (modified_by); -- references identity
ALTER TABLE analytics_dashboard ADD INDEX FK852511BED62B8D (json_content_id); -- references file_content
ALTER TABLE analytics_dashboard ADD INDEX FK852511B3226F7DA (created_by); -- references identity
ALTER TABLE analytics_data_access ADD INDEX FK439D9060AB08D70D (account_role_id); -- references account_role
ALTER TABLE analytics_data_access ADD INDEX FK439D906073870EF2 (account_id); -- references account
ALTER TABLE analytics_data_access ADD INDEX FK439D90608478DC59 (modified_by); -- references identity
ALTER TABLE analytics_data_access ADD INDEX FK439D90603226F7DA (created_by); -- references identity
ALTER TABLE analytics_dynamic_service_config_mapping ADD INDEX FK3D45137468A5B58B (analytics_dynamic_service_config_id); -- references analytics_dynamic_service_config
ALTER TABLE analytics_dynamic_service_config_mapping ADD INDEX FK3D451374DCBF653E (analytics_config_id); -- references analytics_dynamic_service_hierarchical_config
ALTER TABLE analytics_event_access_filter ADD INDEX FK4EDDD395B90A401E (analytics_data_access_id); -- references analytics_data_access
ALTER TABLE analytics_field_configuration ADD INDEX FK4A57D438CD8F6DBB (logsource_configuration_id); -- references analytics_logsource_configuration
ALTER TABLE analytics_log_guid_mapping ADD INDEX FKDDD675CCB510DC64 (log_guid_config_id); -- references log_guid_pattern_config
ALTER TABLE analytics_log_guid_mapping ADD INDEX FKDDD675CC77E47CE8 (analytics_config_id); -- references analytics_hierarchical_config
ALTER TABLE analytics_logsource_configuration ADD INDEX FKD0652B5D73870EF2 (account_id); -- references account
ALTER TABLE analytics_logsource_configuration ADD INDEX FKD0652B5D8478DC59 (modified_by); -- references identity
ALTER TABLE analytics_logsource_configuration ADD INDEX FKD0652B5DEAFDD34E (file_collection_configuration_id); -- references analytics_file_collection_configuration
ALTER TABLE analytics_logsource_configuration ADD INDEX FKD0652B5D3226F7DA (created_by); -- references identity
ALTER TABLE analytics_logsource_configuration ADD INDEX FKD0652B5D87C94338 (network_collection_configuration_id); -- references analytics_network_collection_configuration
ALTER TABLE analytics_lsc_agent_scope_mapping ADD INDEX FKD4C93B6DD815F2F8 (analytics_agent_scope_id); -- references analytics_agent_scope
ALTER TABLE analytics_lsc_agent_scope_mapping ADD INDEX FKD4C93B6DD6AF0614 (analytics_logsource_configuration_id); -- references analytics_logsource_configuration
ALTER TABLE analytics_saved_search ADD INDEX FK9623167973870EF2 (account_id); -- references account
ALTER TABLE analytics_saved_search ADD INDEX FK962316798478DC59 (modified_by); -- references identity
ALTER TABLE analytics_saved_search ADD INDEX FK962316793226F7DA (created_by); -- references identity
ALTER TABLE analytics_saved_search_adql_queries ADD INDEX FK370F1DABBD812198 (analytics_saved_search_id); -- references analytics_saved_search
ALTER TABLE analytics_saved_search_selected_fields ADD INDEX FK2F33CF17BD812198 (analytics_saved_search_id); -- references analytics_saved_search
ALTER TABLE analytics_saved_search_widget ADD INDEX FKB23DB6CABD812198 (analytics_saved_search_id); -- references analytics_saved_search
ALTER TABLE analytics_saved_search_widget_adql_queries ADD INDEX FK2A6548FAEAAFB80B (analytics_saved_search_widget_id); -- references analytics_saved_search_widget
ALTER TABLE analytics_saved_search_widget_properties ADD INDEX FKDD0CE9C8EAAFB80B (analytics_saved_search_widget_id); -- references analytics_saved_search_widget
ALTER TABLE analytics_search_filter ADD INDEX FK70CB00F6142BD44B (analytics_event_access_filter_id); -- references analytics_event_access_filter
ALTER TABLE analytics_search_filter_values ADD INDEX FK678BB88B2124071A (analytics_search_filter_id); -- references analytics_search_filter
ALTER TABLE analytics_widget ADD INDEX FK8A9D91D66B6067E (id); -- references widget
ALTER TABLE analytics_widget_adql_query ADD INDEX FK27831B29B31472CE (analytics_widget_id); -- references analytics_widget
ALTER TABLE apolicy_affected_match_criteria ADD INDEX FK4727BE58CB339E14 (component_match_criteria_id); -- references component_match_criteria
ALTER TABLE apolicy_affected_match_criteria_missing_entities ADD INDEX FK481A49815C7B86AD (apolicy_affected_match_criteria_id); -- references apolicy_affected_match_criteria
ALTER TABLE app_agent_operation ADD INDEX FKC3373E8FDFC7F284 (application_component_node_id); -- references application_component_node
ALTER TABLE app_agent_operation_environment_variable ADD INDEX FK_app_agent_operation_environment_variable (app_agent_operation_id); -- references app_agent_operation
ALTER TABLE app_agent_operation_meta_info ADD INDEX FK_app_agent_operation_meta_info (app_agent_operation_id); -- references app_agent_operation
ALTER TABLE app_agent_operation_property ADD INDEX FK_app_agent_operation_property (app_agent_operation_id); -- references app_agent_operation
ALTER TABLE app_agent_operation_startup_option ADD INDEX FK_app_agent_operation_startup_option (app_agent_operation_id); -- references app_agent_operation
ALTER TABLE app_agent_operation_system_property ADD INDEX FK_app_agent_operation_system_property (app_agent_operation_id); -- references app_agent_operation
ALTER TABLE application ADD INDEX FK5CA405506BE165A9 (undeploy_workflow_id); -- references workflow
ALTER TABLE application ADD INDEX FK5CA4055073870EF2 (account_id); -- references account
ALTER TABLE application ADD INDEX FK5CA405502FB46B50 (deploy_workflow_id); -- references workflow
ALTER TABLE application ADD INDEX FK5CA405508478DC59 (modified_by); -- references identity
ALTER TABLE application ADD INDEX FK5CA4055032BE6BA7 (application_configuration_id); -- references application_configuration
ALTER TABLE application ADD INDEX FK5CA405503226F7DA (created_by); -- references identity
ALTER TABLE application_component ADD INDEX FK3269B8CE79551ACE (scaleup_workflow_id); -- references workflow
ALTER TABLE application_component ADD INDEX FK3269B8CE940B8DED (component_type_id); -- references component_type
ALTER TABLE application_component ADD INDEX FK3269B8CEC82793D5 (scaledown_workflow_id); -- references workflow
ALTER TABLE application_component ADD INDEX FK3269B8CE3013DF52 (application_id); -- references application
ALTER TABLE application_component_id_gen ADD INDEX FKBF3426BD3013DF52 (application_id); -- references application
ALTER TABLE application_component_node ADD INDEX FK47DDFED3201BDE07 (application_component_id); -- references application_component
ALTER TABLE application_component_node ADD INDEX FK47DDFED3623A22ED (node_type_id); -- references node_type
ALTER TABLE application_component_node ADD INDEX FK47DDFED3FD83BB21 (machine_instance_id); -- references machine_instance
ALTER TABLE application_component_node_agent_mapping ADD INDEX FK71161128DE94BF32 (agent_id); -- references agent
ALTER TABLE application_component_node_agent_mapping ADD INDEX FK71161128DFC7F284 (application_component_node_id); -- references application_component_node
ALTER TABLE application_component_node_meta_info ADD INDEX FK_application_component_node_meta_info (application_component_node_id); -- references application_component_node
ALTER TABLE application_configuration ADD INDEX FKFC9C0472CAC71A9 (default_transaction_configuration_id); -- references business_transaction_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C047FB9A5976 (nodejs_call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C04780C528EA (call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C047ECC8B9DE (default_background_transaction_configuration_id); -- references business_transaction_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C047FD8042DF (dotnet_call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C0477BF42836 (nodejs_error_configuration_id); -- references nodejs_error_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C047813865F6 (python_error_configuration_id); -- references python_error_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C04781BF92D6 (dotnet_error_configuration_id); -- references dotnet_error_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C047DB139005 (ruby_call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C0475A3FF277 (error_configuration_id); -- references error_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C04756D57407 (python_call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C047AEABA940 (php_error_configuration_id); -- references php_error_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C04799034F6 (ruby_error_configuration_id); -- references ruby_error_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C0475D4832A3 (php_call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE application_configuration ADD INDEX FKFC9C0473C92304D (eum_configuration_id); -- references eum_configuration
ALTER TABLE application_configuration_property ADD INDEX FK_application_configuration_property (application_configuration_id); -- references application_configuration
ALTER TABLE application_diagnostic_data ADD INDEX FKF9A7B85369FF0AC2 (details_id); -- references file
ALTER TABLE application_diagnostic_data_config_map ADD INDEX FKE7E1224BCDE98400 (application_diagnostic_data_id); -- references application_diagnostic_data
ALTER TABLE application_diagnostic_data_meta_info ADD INDEX FK_application_diagnostic_data_meta_info (application_diagnostic_data_id); -- references application_diagnostic_data
ALTER TABLE application_health_report_application_mapping ADD INDEX FKFE73C9E8454B509F (report_id); -- references scheduled_report
ALTER TABLE application_health_report_application_mapping ADD INDEX FKFE73C9E83013DF52 (application_id); -- references application
ALTER TABLE application_property ADD INDEX FK2C3803E43013DF52 (application_id); -- references application
ALTER TABLE application_property ADD INDEX FK2C3803E41E3EA201 (application_id); -- references application
ALTER TABLE async_transaction_config ADD INDEX FK7EC1326665615778 (component_id); -- references application_component
ALTER TABLE async_transaction_config ADD INDEX FK7EC132662F21E44B (method_definition_id); -- references method_definition
ALTER TABLE async_transaction_config ADD INDEX FK7EC132663013DF52 (application_id); -- references application
ALTER TABLE backend_affected_match_criteria ADD INDEX FKC87EB919F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE backend_affected_match_criteria ADD INDEX FKC87EB91973533B0F (string_match_id); -- references string_match
ALTER TABLE backend_affected_match_criteria_backend_mapping ADD INDEX FK3198AEFD76BE5B4D (backend_id); -- references unresolved_backend_call_info
ALTER TABLE backend_affected_match_criteria_backend_mapping ADD INDEX FK3198AEFDEB96C6E8 (backend_affected_match_criteria_id); -- references backend_affected_match_criteria
ALTER TABLE backend_affected_match_criteria_name_value_mapping ADD INDEX FK84F7AA32EB96C6E8 (backend_affected_match_criteria_id); -- references backend_affected_match_criteria
ALTER TABLE backend_affected_match_criteria_name_value_mapping ADD INDEX FK84F7AA325F6C488B (name_value_match_criteria_id); -- references name_value_match_criteria
ALTER TABLE backend_discovery_condition ADD INDEX FKE6D51321F12D93EA (backend_discovery_config_id); -- references backend_discovery_config
ALTER TABLE backend_identity_option ADD INDEX FKB6EB176BF12D93EA (backend_discovery_config_id); -- references backend_discovery_config
ALTER TABLE backend_identity_option_naming_action ADD INDEX FK_backend_identity_option_naming_action (backend_identity_option_id); -- references backend_identity_option
ALTER TABLE backend_identity_option_naming_option ADD INDEX FK_backend_identity_option_naming_option (backend_identity_option_id); -- references backend_identity_option
ALTER TABLE bt_affected_match_criteria ADD INDEX FK748AE4D7F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE bt_affected_match_criteria_business_transaction_mapping ADD INDEX FK9B524BD6AE014839 (bt_affected_match_criteria_id); -- references bt_affected_match_criteria
ALTER TABLE bt_affected_match_criteria_business_transaction_mapping ADD INDEX FK9B524BD665DA77A6 (business_transaction_id); -- references abusiness_transaction
ALTER TABLE btg_member_mapping ADD INDEX FK982CEB5339B95BF6 (member_id); -- references business_transaction
ALTER TABLE btg_member_mapping ADD INDEX FK982CEB53EE8EDACA (group_id); -- references business_transaction_group
ALTER TABLE business_transaction ADD INDEX FK645050DFE7CF9381 (match_point_id); -- references custom_match_point_definition
ALTER TABLE business_transaction ADD INDEX FK645050DF201BDE07 (application_component_id); -- references application_component
ALTER TABLE business_transaction ADD INDEX FK645050DFC7660446 (id); -- references abusiness_transaction
ALTER TABLE business_transaction ADD INDEX FK645050DFAE82412A (configuration_id); -- references business_transaction_configuration
ALTER TABLE business_transaction_adata_gatherer_config_mapping ADD INDEX FKFA2DC5F4A826B182 (adata_gatherer_config_id); -- references adata_gatherer_config
ALTER TABLE business_transaction_adata_gatherer_config_mapping ADD INDEX FKFA2DC5F4882D3391 (business_transaction_id); -- references business_transaction
ALTER TABLE business_transaction_async_transaction_config_mapping ADD INDEX FKA1E37755A3541086 (async_transaction_config_id); -- references async_transaction_config
ALTER TABLE business_transaction_async_transaction_config_mapping ADD INDEX FKA1E37755882D3391 (business_transaction_id); -- references business_transaction
ALTER TABLE business_transaction_configuration ADD INDEX FKB4272596454D1368 (header_injection_rule_id); -- references eum_injection_rule
ALTER TABLE business_transaction_configuration ADD INDEX FKB427259658197EF6 (footer_injection_rule_id); -- references eum_injection_rule
ALTER TABLE business_transaction_group ADD INDEX FK975F471FC7660446 (id); -- references abusiness_transaction
ALTER TABLE business_transaction_log_guid_injection_config_mapping ADD INDEX FKA1780B14882D3391 (business_transaction_id); -- references business_transaction
ALTER TABLE business_transaction_log_guid_injection_config_mapping ADD INDEX FKA1780B14DD78F74F (log_guid_injection_config_id); -- references log_guid_injection_config
ALTER TABLE business_transaction_node_dev_mode_config_mapping ADD INDEX FKCBDEB7E6DFC7F284 (application_component_node_id); -- references application_component_node
ALTER TABLE business_transaction_node_dev_mode_config_mapping ADD INDEX FKCBDEB7E6882D3391 (business_transaction_id); -- references business_transaction
ALTER TABLE cache_configuration ADD INDEX FK912FAAF9201BDE07 (application_component_id); -- references application_component
ALTER TABLE call_graph_package ADD INDEX FKBF0E3E3480C528EA (call_graph_configuration_id); -- references call_graph_configuration
ALTER TABLE component_match_criteria_component_mapping ADD INDEX FKD088446865615778 (component_id); -- references application_component
ALTER TABLE component_match_criteria_component_mapping ADD INDEX FKD0884468CB339E14 (component_match_criteria_id); -- references component_match_criteria
ALTER TABLE compute_center ADD INDEX FK4ED2E55D73870EF2 (account_id); -- references account
ALTER TABLE compute_center ADD INDEX FK4ED2E55D90CCC45E (type_id); -- references compute_center_type
ALTER TABLE compute_center ADD INDEX FK4ED2E55D8478DC59 (modified_by); -- references identity
ALTER TABLE compute_center ADD INDEX FK4ED2E55D3226F7DA (created_by); -- references identity
ALTER TABLE compute_center_property_mapping ADD INDEX FK9DC93B06C67D9668 (property_id); -- references property
ALTER TABLE compute_center_property_mapping ADD INDEX FK9DC93B06DE704801 (compute_center_id); -- references compute_center
ALTER TABLE compute_center_type ADD INDEX FK8E5834DC73870EF2 (account_id); -- references account
ALTER TABLE compute_center_type ADD INDEX FK8E5834DC8478DC59 (modified_by); -- references identity
ALTER TABLE compute_center_type ADD INDEX FK8E5834DC3226F7DA (created_by); -- references identity
ALTER TABLE compute_center_type_machine_descriptor_prop_def_mapping ADD INDEX FK55E0B0AD1AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE compute_center_type_machine_descriptor_prop_def_mapping ADD INDEX FK55E0B0ADE0943CD1 (os_type_id); -- references os_type
ALTER TABLE compute_center_type_machine_descriptor_prop_def_mapping ADD INDEX FK55E0B0AD8E56A37C (compute_center_type_id); -- references compute_center_type
ALTER TABLE compute_center_type_property_definition_mapping ADD INDEX FK8130E7A91AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE compute_center_type_property_definition_mapping ADD INDEX FK8130E7A98E56A37C (compute_center_type_id); -- references compute_center_type
ALTER TABLE contextual_logging_session ADD INDEX FKB08DB4C81AF540F5 (node_id); -- references application_component_node
ALTER TABLE custom_action ADD INDEX FK260B5EC49BFA161F (id); -- references action
ALTER TABLE custom_cache_configuration ADD INDEX FK2BA5A12B28A67D69 (cache_object_id); -- references pojo_object_configuration
ALTER TABLE custom_cache_configuration ADD INDEX FK2BA5A12B201BDE07 (application_component_id); -- references application_component
ALTER TABLE custom_cache_configuration ADD INDEX FK2BA5A12B84F87268 (element_count_method_id); -- references method_definition
ALTER TABLE custom_cache_configuration_get_from_cache_method_mapping ADD INDEX FKE84877851F3ED162 (custom_cache_configuration_id); -- references custom_cache_configuration
ALTER TABLE custom_cache_configuration_get_from_cache_method_mapping ADD INDEX FKE84877852F21E44B (method_definition_id); -- references method_definition
ALTER TABLE custom_cache_configuration_set_to_cache_method_mapping ADD INDEX FK77D09B201F3ED162 (custom_cache_configuration_id); -- references custom_cache_configuration
ALTER TABLE custom_cache_configuration_set_to_cache_method_mapping ADD INDEX FK77D09B202F21E44B (method_definition_id); -- references method_definition
ALTER TABLE custom_dash_report_custom_dash_mapping ADD INDEX FKB77753A3217FF764 (custom_dash_id); -- references dashboard
ALTER TABLE custom_dash_report_custom_dash_mapping ADD INDEX FKB77753A3454B509F (report_id); -- references scheduled_report
ALTER TABLE custom_dashboard_associated_object ADD INDEX FK1B3DF3013DF52 (application_id); -- references application
ALTER TABLE custom_dashboard_associated_object ADD INDEX FK1B3DFAFBED3F0 (dashboard_id); -- references dashboard
ALTER TABLE custom_dashboard_v4 ADD INDEX FK3B024E1773870EF2 (account_id); -- references account
ALTER TABLE custom_dashboard_v4 ADD INDEX FK3B024E178478DC59 (modified_by); -- references identity
ALTER TABLE custom_dashboard_v4 ADD INDEX FK3B024E173226F7DA (created_by); -- references identity
ALTER TABLE custom_email_action ADD INDEX FK6422E6479BFA161F (id); -- references action
ALTER TABLE custom_email_action ADD INDEX FK6422E64742A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_bcc ADD INDEX FK3055164A414FDF9D (action_id); -- references custom_email_action
ALTER TABLE custom_email_action_cc ADD INDEX FKF94D1158414FDF9D (action_id); -- references custom_email_action
ALTER TABLE custom_email_action_header_value ADD INDEX FKD980283742A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan ADD INDEX FKDA54322173870EF2 (account_id); -- references account
ALTER TABLE custom_email_action_plan ADD INDEX FKDA5432218478DC59 (modified_by); -- references identity
ALTER TABLE custom_email_action_plan ADD INDEX FKDA5432213226F7DA (created_by); -- references identity
ALTER TABLE custom_email_action_plan_bcc ADD INDEX FK52E8E52442A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_cc ADD INDEX FK2BF6FF3E42A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_property_default ADD INDEX FK_custom_email_action_plan_property_default (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_test_bcc ADD INDEX FK1ACB2B7342A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_test_cc ADD INDEX FKF89B330F42A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_test_event ADD INDEX FK94E1198B42A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_test_property ADD INDEX FK_custom_email_action_plan_test_property (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_test_to ADD INDEX FKF89B352A42A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_plan_to ADD INDEX FK2BF7015942A79353 (plan_id); -- references custom_email_action_plan
ALTER TABLE custom_email_action_property ADD INDEX FK_custom_email_action_property (action_id); -- references custom_email_action
ALTER TABLE custom_email_action_to ADD INDEX FKF94D1373414FDF9D (action_id); -- references custom_email_action
ALTER TABLE custom_event_filter_properties ADD INDEX FK49C6F327662DA137 (custom_event_filter_id); -- references custom_event_filter
ALTER TABLE custom_exit_point_definition ADD INDEX FK42B96154BB36D2B (instrumentation_point_id); -- references instrumentation_point
ALTER TABLE custom_exit_point_definition_exit_point_identifier_map ADD INDEX FK86D87A2C21AF5234 (exit_point_identifier_id); -- references method_invocation_data_gatherer_config
ALTER TABLE custom_exit_point_definition_exit_point_identifier_map ADD INDEX FK86D87A2C2CA9CA31 (custom_exit_point_definition_id); -- references custom_exit_point_definition
ALTER TABLE custom_time_range ADD INDEX FK355BCAD973870EF2 (account_id); -- references account
ALTER TABLE custom_time_range ADD INDEX FK355BCAD98478DC59 (modified_by); -- references identity
ALTER TABLE custom_time_range ADD INDEX FK355BCAD93226F7DA (created_by); -- references identity
ALTER TABLE dashboard ADD INDEX FKC18AEA9473870EF2 (account_id); -- references account
ALTER TABLE dashboard ADD INDEX FKC18AEA948478DC59 (modified_by); -- references identity
ALTER TABLE dashboard ADD INDEX FKC18AEA9456E7C4FE (xml_content_id); -- references file_content
ALTER TABLE dashboard ADD INDEX FKC18AEA943226F7DA (created_by); -- references identity
ALTER TABLE dashboard_missing_associated_entities ADD INDEX FKF03E0B56AFBED3F0 (dashboard_id); -- references dashboard
ALTER TABLE dashboard_shared_entity_state_mapping ADD INDEX FK672560339B8CE6FB (shared_entity_state_id); -- references shared_entity_state
ALTER TABLE dashboard_shared_entity_state_mapping ADD INDEX FK67256033AFBED3F0 (dashboard_id); -- references dashboard
ALTER TABLE db_server_affected_match_criteria ADD INDEX FKC15FB8A9F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE db_server_affected_match_criteria_db_server_mapping ADD INDEX FKEEE53B9D53DC0415 (db_server_affected_match_criteria_id); -- references db_server_affected_match_criteria
ALTER TABLE deployer_configuration ADD INDEX FK4192E3CB73870EF2 (account_id); -- references account
ALTER TABLE deployer_environment ADD INDEX FK1688522873870EF2 (account_id); -- references account
ALTER TABLE deployer_environment ADD INDEX FK16885228E90D7A5E (configuration_id); -- references deployer_configuration
ALTER TABLE diagnostic_session_action ADD INDEX FK872EF3979BFA161F (id); -- references action
ALTER TABLE diagnostic_session_action_bt_mapping ADD INDEX FKAC4D67895753FF20 (diagnostic_session_action_id); -- references diagnostic_session_action
ALTER TABLE diagnostic_session_action_bt_mapping ADD INDEX FKAC4D6789882D3391 (business_transaction_id); -- references business_transaction
ALTER TABLE discovery_config_exclude_rule ADD INDEX FK29D6270FE2311B12 (match_point_config_id); -- references transaction_match_point_config
ALTER TABLE dotnet_error_configuration_custom_logger_definition_map ADD INDEX FK6A04371C4F9FD1EB (error_configuration_id); -- references dotnet_error_configuration
ALTER TABLE dotnet_error_configuration_custom_logger_definition_map ADD INDEX FK6A04371C98E96A08 (custom_logger_definition_id); -- references custom_logger_definition
ALTER TABLE dotnet_error_configuration_error_redirect_page_mapping ADD INDEX FK3FA67DF4F9FD1EB (error_configuration_id); -- references dotnet_error_configuration
ALTER TABLE dotnet_error_configuration_error_redirect_page_mapping ADD INDEX FK3FA67DF21A8250A (error_redirect_page_id); -- references error_redirect_page
ALTER TABLE dotnet_error_configuration_http_error_return_code_map ADD INDEX FKEFB52EB64F9FD1EB (error_configuration_id); -- references dotnet_error_configuration
ALTER TABLE dotnet_error_configuration_http_error_return_code_map ADD INDEX FKEFB52EB63029DDC1 (http_error_return_code_id); -- references http_error_return_code
ALTER TABLE dotnet_error_configuration_ignore_exception_msg_p_map ADD INDEX FK3C08FA1D4F9FD1EB (error_configuration_id); -- references dotnet_error_configuration
ALTER TABLE dotnet_error_configuration_ignore_exception_msg_p_map ADD INDEX FK3C08FA1D73533B0F (string_match_id); -- references string_match
ALTER TABLE dotnet_error_configuration_ignore_logger_msg_pattern ADD INDEX FK3A8201A54F9FD1EB (error_configuration_id); -- references dotnet_error_configuration
ALTER TABLE dotnet_error_configuration_ignore_logger_msg_pattern ADD INDEX FK3A8201A573533B0F (string_match_id); -- references string_match
ALTER TABLE email_action ADD INDEX FKEDFA28399BFA161F (id); -- references action
ALTER TABLE error_configuration_custom_logger_definition_mapping ADD INDEX FK171036E35A3FF277 (error_configuration_id); -- references error_configuration
ALTER TABLE error_configuration_custom_logger_definition_mapping ADD INDEX FK171036E398E96A08 (custom_logger_definition_id); -- references custom_logger_definition
ALTER TABLE error_configuration_error_redirect_page_mapping ADD INDEX FK3462DA6A5A3FF277 (error_configuration_id); -- references error_configuration
ALTER TABLE error_configuration_error_redirect_page_mapping ADD INDEX FK3462DA6A21A8250A (error_redirect_page_id); -- references error_redirect_page
ALTER TABLE error_configuration_http_error_return_code_mapping ADD INDEX FKEA50E2BD5A3FF277 (error_configuration_id); -- references error_configuration
ALTER TABLE error_configuration_http_error_return_code_mapping ADD INDEX FKEA50E2BD3029DDC1 (http_error_return_code_id); -- references http_error_return_code
ALTER TABLE error_configuration_ignore_exception_msg_pattern_mapping ADD INDEX FKD59D1E045A3FF277 (error_configuration_id); -- references error_configuration
ALTER TABLE error_configuration_ignore_exception_msg_pattern_mapping ADD INDEX FKD59D1E0473533B0F (string_match_id); -- references string_match
ALTER TABLE error_configuration_ignore_logger_msg_pattern ADD INDEX FKDEEB9AF05A3FF277 (error_configuration_id); -- references error_configuration
ALTER TABLE error_configuration_ignore_logger_msg_pattern ADD INDEX FKDEEB9AF073533B0F (string_match_id); -- references string_match
ALTER TABLE errors_affected_match_criteria ADD INDEX FKCEDECCF0F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE errors_affected_match_criteria_error_mapping ADD INDEX FKDF7D44887C5C122B (error_id); -- references application_diagnostic_data
ALTER TABLE errors_affected_match_criteria_error_mapping ADD INDEX FKDF7D4488ECD50C27 (errors_affected_match_criteria_id); -- references errors_affected_match_criteria
ALTER TABLE eum_conf_bt_exclude_servlet_match_rule_mapping ADD INDEX FKBB682A784E44B368 (rule_id); -- references servlet_match_rule
ALTER TABLE eum_conf_bt_exclude_servlet_match_rule_mapping ADD INDEX FKBB682A78614AB51D (conf_id); -- references eum_configuration
ALTER TABLE eum_conf_bt_include_servlet_match_rule_mapping ADD INDEX FKC579E2EA4E44B368 (rule_id); -- references servlet_match_rule
ALTER TABLE eum_conf_bt_include_servlet_match_rule_mapping ADD INDEX FKC579E2EA614AB51D (conf_id); -- references eum_configuration
ALTER TABLE eum_conf_exclude_servlet_match_rule_mapping ADD INDEX FKE05022FD4E44B368 (rule_id); -- references servlet_match_rule
ALTER TABLE eum_conf_exclude_servlet_match_rule_mapping ADD INDEX FKE05022FD614AB51D (conf_id); -- references eum_configuration
ALTER TABLE eum_conf_include_servlet_match_rule_mapping ADD INDEX FKEA61DB6F4E44B368 (rule_id); -- references servlet_match_rule
ALTER TABLE eum_conf_include_servlet_match_rule_mapping ADD INDEX FKEA61DB6F614AB51D (conf_id); -- references eum_configuration
ALTER TABLE eum_configuration_eum_injection_rule_mapping ADD INDEX FK8DFAEEE028D04E98 (eum_injection_rule_id); -- references eum_injection_rule
ALTER TABLE eum_configuration_eum_injection_rule_mapping ADD INDEX FK8DFAEEE03C92304D (eum_configuration_id); -- references eum_configuration
ALTER TABLE eum_configuration_eum_parser_rule_mapping ADD INDEX FK50EF73DE3C92304D (eum_configuration_id); -- references eum_configuration
ALTER TABLE eum_configuration_eum_parser_rule_mapping ADD INDEX FK50EF73DEE60C4190 (eum_parser_rule_id); -- references eum_parser_rule
ALTER TABLE eum_injection_rule ADD INDEX FKD08398265C28294A (instrumentation_method_id); -- references method_definition
ALTER TABLE eum_injection_rule ADD INDEX FKD08398269E812B91 (output_stream_pointer_id); -- references method_invocation_data_gatherer_config
ALTER TABLE eum_parser_rule ADD INDEX FK21F5039A2F21E44B (method_definition_id); -- references method_definition
ALTER TABLE eum_target_tier ADD INDEX FK9A64204E5E35B3C5 (target_tier_id); -- references application_component
ALTER TABLE eum_target_tier ADD INDEX FK9A64204E3C92304D (eum_configuration_id); -- references eum_configuration
ALTER TABLE event_filter_application_mapping ADD INDEX FK30BA565D872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_bt_mapping ADD INDEX FKD4932A3872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_component_mapping ADD INDEX FK7E03B88A872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_custom_filter_mapping ADD INDEX FK3BE97F93872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_custom_filter_mapping ADD INDEX FK3BE97F93662DA137 (custom_event_filter_id); -- references custom_event_filter
ALTER TABLE event_filter_error_mapping ADD INDEX FK112D6195872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_missing_entities ADD INDEX FK33C3E9BC872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_node_mapping ADD INDEX FKEF44FBD3872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_policy_mapping ADD INDEX FKC381BA83C1B26A48 (policy_id); -- references policy
ALTER TABLE event_filter_policy_mapping ADD INDEX FKC381BA83872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_type_mapping ADD INDEX FK61CF250B872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_filter_type_mapping ADD INDEX FK61CF250B190D1E67 (event_type_id); -- references event_type
ALTER TABLE event_list_widget ADD INDEX FK5D4212E0872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_list_widget ADD INDEX FK5D4212E066B6067E (id); -- references widget
ALTER TABLE event_reactor ADD INDEX FK575462FD872AF876 (event_filter_id); -- references event_filter
ALTER TABLE event_reactor ADD INDEX FK575462FDFCC82BD9 (modified_by_id); -- references identity
ALTER TABLE event_reactor ADD INDEX FK575462FD54DAD4B8 (created_by_id); -- references identity
ALTER TABLE event_reactor ADD INDEX FK575462FD3013DF52 (application_id); -- references application
ALTER TABLE event_reactor_action_mapping ADD INDEX FK726CB94743EE8253 (event_reactor_id); -- references event_reactor
ALTER TABLE event_reactor_action_mapping ADD INDEX FK726CB9472D01C903 (action_id); -- references action_wrapper
ALTER TABLE event_reactor_affected_mapping ADD INDEX FKA037B70543EE8253 (event_reactor_id); -- references event_reactor
ALTER TABLE event_reactor_affected_mapping ADD INDEX FKA037B7052398D11 (affected_id); -- references apolicy_affected_match_criteria
ALTER TABLE eventdata_user_comment_mapping ADD INDEX FKC1A5729528C27C9B (user_comment_id); -- references user_comment
ALTER TABLE federation_backend_info ADD INDEX FKCEA02AF590F97639 (federated_application_metadata_id); -- references federated_entity_metadata
ALTER TABLE federation_backend_info ADD INDEX FKCEA02AF576BE5B4D (backend_id); -- references unresolved_backend_call_info
ALTER TABLE file ADD INDEX FK2FF57CC3F6BE79 (file_content_id); -- references file_content
ALTER TABLE flowmap_widget ADD INDEX FK4029123566B6067E (id); -- references widget
ALTER TABLE gauge_widget ADD INDEX FK3E88AC4A66B6067E (id); -- references widget
ALTER TABLE graph_widget ADD INDEX FK7A072255872AF876 (event_filter_id); -- references event_filter
ALTER TABLE graph_widget ADD INDEX FK7A07225566B6067E (id); -- references widget
ALTER TABLE graph_widget_static_threshold ADD INDEX FK44269084353E0A5E (graph_widget_id); -- references graph_widget
ALTER TABLE health_list_entity_mapping ADD INDEX FK926687D07E133E16 (health_list_id); -- references health_list_widget
ALTER TABLE health_list_widget ADD INDEX FK499D0FA266B6067E (id); -- references widget
ALTER TABLE health_metric_definition ADD INDEX FKD8FEB41F811EDB08 (metric_id); -- references metric
ALTER TABLE health_metric_definition ADD INDEX FKD8FEB41F201BDE07 (application_component_id); -- references application_component
ALTER TABLE http_request_action ADD INDEX FKAF4C9E7D9BFA161F (id); -- references action
ALTER TABLE http_request_action ADD INDEX FKAF4C9E7D28C5A58F (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_action_header_value ADD INDEX FKC6A9F7C128C5A58F (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_action_media_type ADD INDEX FK2380DDB773870EF2 (account_id); -- references account
ALTER TABLE http_request_action_media_type ADD INDEX FK2380DDB78478DC59 (modified_by); -- references identity
ALTER TABLE http_request_action_media_type ADD INDEX FK2380DDB73226F7DA (created_by); -- references identity
ALTER TABLE http_request_action_payload ADD INDEX FKA2E459CCCBC44949 (content_type_id); -- references http_request_action_media_type
ALTER TABLE http_request_action_payload_form_data ADD INDEX FK_http_request_action_payload_form_data (payload_id); -- references http_request_action_payload
ALTER TABLE http_request_action_plan ADD INDEX FK78A32BABF879C40B (payload_id); -- references http_request_action_payload
ALTER TABLE http_request_action_plan ADD INDEX FK78A32BAB73870EF2 (account_id); -- references account
ALTER TABLE http_request_action_plan ADD INDEX FK78A32BAB8478DC59 (modified_by); -- references identity
ALTER TABLE http_request_action_plan ADD INDEX FK78A32BAB3226F7DA (created_by); -- references identity
ALTER TABLE http_request_action_plan_property_default ADD INDEX FK_http_request_action_plan_property_default (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_action_plan_test_event ADD INDEX FK896FA5C128C5A58F (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_action_plan_test_property ADD INDEX FK_http_request_action_plan_test_property (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_action_property ADD INDEX FK_http_request_action_property (action_id); -- references http_request_action
ALTER TABLE http_request_action_response_match_criteria_any ADD INDEX FK80C22742CBC44949 (content_type_id); -- references http_request_action_media_type
ALTER TABLE http_request_action_response_match_criteria_any ADD INDEX FK80C2274228C5A58F (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_action_response_match_criteria_none ADD INDEX FK9788ACA2CBC44949 (content_type_id); -- references http_request_action_media_type
ALTER TABLE http_request_action_response_match_criteria_none ADD INDEX FK9788ACA228C5A58F (plan_id); -- references http_request_action_plan
ALTER TABLE http_request_data_gatherer_config ADD INDEX FKAF9EBCEBEC4829C8 (id); -- references adata_gatherer_config
ALTER TABLE identity_account_role_mapping ADD INDEX identity_account_role_mapping_role (account_role_id); -- references account_role
ALTER TABLE iframe_widget ADD INDEX FK51A2543F66B6067E (id); -- references widget
ALTER TABLE image ADD INDEX FK5FAA95B73870EF2 (account_id); -- references account
ALTER TABLE image ADD INDEX FK5FAA95BCF71B88D (type_id); -- references image_type
ALTER TABLE image ADD INDEX FK5FAA95B8478DC59 (modified_by); -- references identity
ALTER TABLE image ADD INDEX FK5FAA95BDBC406A9 (image_repository_id); -- references image_repository
ALTER TABLE image ADD INDEX FK5FAA95BE0943CD1 (os_type_id); -- references os_type
ALTER TABLE image ADD INDEX FK5FAA95B3226F7DA (created_by); -- references identity
ALTER TABLE image_property_mapping ADD INDEX FK617E32C872ED7EF2 (image_id); -- references image
ALTER TABLE image_property_mapping ADD INDEX FK617E32C8C67D9668 (property_id); -- references property
ALTER TABLE image_repository ADD INDEX FK113CB0AE73870EF2 (account_id); -- references account
ALTER TABLE image_repository ADD INDEX FK113CB0AE5905E777 (type_id); -- references image_repository_type
ALTER TABLE image_repository ADD INDEX FK113CB0AE8478DC59 (modified_by); -- references identity
ALTER TABLE image_repository ADD INDEX FK113CB0AE3226F7DA (created_by); -- references identity
ALTER TABLE image_repository_property_mapping ADD INDEX FKBAF75BD5DBC406A9 (image_repository_id); -- references image_repository
ALTER TABLE image_repository_property_mapping ADD INDEX FKBAF75BD5C67D9668 (property_id); -- references property
ALTER TABLE image_repository_type ADD INDEX FKD78DD42B73870EF2 (account_id); -- references account
ALTER TABLE image_repository_type ADD INDEX FKD78DD42B8478DC59 (modified_by); -- references identity
ALTER TABLE image_repository_type ADD INDEX FKD78DD42B3226F7DA (created_by); -- references identity
ALTER TABLE image_repository_type_image_creation_definition_mapping ADD INDEX FK8075B74A1AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE image_repository_type_image_creation_definition_mapping ADD INDEX FK8075B74ACDA5B0E6 (image_repository_type_id); -- references image_repository_type
ALTER TABLE image_repository_type_property_definition_mapping ADD INDEX FKF7798A781AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE image_repository_type_property_definition_mapping ADD INDEX FKF7798A78CDA5B0E6 (image_repository_type_id); -- references image_repository_type
ALTER TABLE image_type ADD INDEX FKAA013F9E73870EF2 (account_id); -- references account
ALTER TABLE image_type ADD INDEX FKAA013F9E8478DC59 (modified_by); -- references identity
ALTER TABLE image_type ADD INDEX FKAA013F9E3226F7DA (created_by); -- references identity
ALTER TABLE image_type_compute_center_type_mapping ADD INDEX FKDACCDB4AA9967DA9 (image_type_id); -- references image_type
ALTER TABLE image_type_compute_center_type_mapping ADD INDEX FKDACCDB4A8E56A37C (compute_center_type_id); -- references compute_center_type
ALTER TABLE image_type_property_definition_mapping ADD INDEX FK62D21B6B1AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE image_type_property_definition_mapping ADD INDEX FK62D21B6BA9967DA9 (image_type_id); -- references image_type
ALTER TABLE image_widget ADD INDEX FK32E781A866B6067E (id); -- references widget
ALTER TABLE info_point_affected_match_criteria ADD INDEX FK43870444F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE info_point_affected_match_criteria ADD INDEX FK4387044473533B0F (string_match_id); -- references string_match
ALTER TABLE info_point_affected_match_criteria_info_point_mapping ADD INDEX FKE03FA7297B988D1F (info_point_id); -- references info_point_gatherer_config
ALTER TABLE info_point_affected_match_criteria_info_point_mapping ADD INDEX FKE03FA72992F37FEF (info_point_affected_match_criteria_id); -- references info_point_affected_match_criteria
ALTER TABLE info_point_gatherer_config ADD INDEX FK9D26CDF92F21E44B (method_definition_id); -- references method_definition
ALTER TABLE info_point_gatherer_config ADD INDEX FK9D26CDF93013DF52 (application_id); -- references application
ALTER TABLE info_point_gatherer_config_info_point_metric_def_map ADD INDEX FK2042C14D3D822495 (info_point_metric_definition_id); -- references info_point_metric_definition
ALTER TABLE info_point_gatherer_config_info_point_metric_def_map ADD INDEX FK2042C14DE01D9FA5 (info_point_gatherer_config_id); -- references info_point_gatherer_config
ALTER TABLE info_point_gatherer_config_metric_mapping ADD INDEX FK969BD445811EDB08 (metric_id); -- references metric
ALTER TABLE info_point_gatherer_config_metric_mapping ADD INDEX FK969BD445E01D9FA5 (info_point_gatherer_config_id); -- references info_point_gatherer_config
ALTER TABLE info_point_metric_definition ADD INDEX FKCE2E1C2811EDB08 (metric_id); -- references metric
ALTER TABLE info_point_metric_definition ADD INDEX FKCE2E1C2E6EA698 (method_invocation_data_gatherer_config_id); -- references method_invocation_data_gatherer_config
ALTER TABLE infrastructure_affected_match_criteria ADD INDEX FK9E0D3B282729E93E (node_match_criteria_id); -- references node_match_criteria
ALTER TABLE infrastructure_affected_match_criteria ADD INDEX FK9E0D3B28F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE instance_tracker_configuration ADD INDEX FK1ECB2405DAC8BF68 (pojo_class_id); -- references pojo_object_configuration
ALTER TABLE instance_tracker_configuration ADD INDEX FK1ECB2405201BDE07 (application_component_id); -- references application_component
ALTER TABLE instrumentation_point ADD INDEX FKDCFE1D7F2F21E44B (method_definition_id); -- references method_definition
ALTER TABLE instrumentation_point_business_transaction_mapping ADD INDEX FK829AB42E4BB36D2B (instrumentation_point_id); -- references instrumentation_point
ALTER TABLE instrumentation_point_business_transaction_mapping ADD INDEX FK829AB42E882D3391 (business_transaction_id); -- references business_transaction
ALTER TABLE instrumentation_point_data_gatherer_configuration_map ADD INDEX FK4B7558F14BB36D2B (instrumentation_point_id); -- references instrumentation_point
ALTER TABLE instrumentation_point_data_gatherer_configuration_map ADD INDEX FK4B7558F1612252F9 (data_gatherer_configuration_id); -- references method_invocation_data_gatherer_config
ALTER TABLE instrumentation_point_info_point_metric_definition_map ADD INDEX FK132F981F4BB36D2B (instrumentation_point_id); -- references instrumentation_point
ALTER TABLE instrumentation_point_info_point_metric_definition_map ADD INDEX FK132F981F3D822495 (info_point_metric_definition_id); -- references info_point_metric_definition
ALTER TABLE instrumentation_point_metric_mapping ADD INDEX FKE3B6C7FF4BB36D2B (instrumentation_point_id); -- references instrumentation_point
ALTER TABLE instrumentation_point_metric_mapping ADD INDEX FKE3B6C7FF811EDB08 (metric_id); -- references metric
ALTER TABLE issue_tracking_widget ADD INDEX FK182B96666B6067E (id); -- references widget
ALTER TABLE issue_tracking_widget_date_fields ADD INDEX FK9ACE5B114EF5A80F (issue_tracking_widget_id); -- references issue_tracking_widget
ALTER TABLE issue_tracking_widget_detail_fields ADD INDEX FK98C4B74E4EF5A80F (issue_tracking_widget_id); -- references issue_tracking_widget
ALTER TABLE issue_tracking_widget_people_fields ADD INDEX FK14643B504EF5A80F (issue_tracking_widget_id); -- references issue_tracking_widget
ALTER TABLE jira_action ADD INDEX FK883C53E79BFA161F (id); -- references action
ALTER TABLE jira_action ADD INDEX FK883C53E728C5A58F (plan_id); -- references http_request_action_plan
ALTER TABLE jira_oauth_config ADD INDEX FK1FF336DBFCC82BD9 (modified_by_id); -- references identity
ALTER TABLE jira_oauth_config ADD INDEX FK1FF336DB54DAD4B8 (created_by_id); -- references identity
ALTER TABLE jmx_affected_match_criteria ADD INDEX FK55339B1A3F5FC954 (jmx_match_criteria_id); -- references jmx_match_criteria
ALTER TABLE jmx_affected_match_criteria ADD INDEX FK55339B1A2729E93E (node_match_criteria_id); -- references node_match_criteria
ALTER TABLE jmx_affected_match_criteria ADD INDEX FK55339B1AF27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE jmx_attribute_definition ADD INDEX FKE4886540F72D7517 (rule_id); -- references jmx_rule
ALTER TABLE jmx_instance_name_component_mapping ADD INDEX FKFEE03518201BDE07 (application_component_id); -- references application_component
ALTER TABLE jmx_instance_name_component_mapping ADD INDEX FKFEE035187F25335C (jmx_instance_name_id); -- references jmx_instance_name
ALTER TABLE jmx_match_instance_name_mapping ADD INDEX FK2FBA4DE07F25335C (jmx_instance_name_id); -- references jmx_instance_name
ALTER TABLE jmx_match_instance_name_mapping ADD INDEX FK2FBA4DE0B511583C (jmx_match_id); -- references jmx_match_criteria
ALTER TABLE jmx_query_expression ADD INDEX FKFC4EC5D9F72D7517 (rule_id); -- references jmx_rule
ALTER TABLE jmx_rule ADD INDEX FK5B79A9662834D2F0 (rule_Collection_id); -- references jmx_rule_collection
ALTER TABLE jmx_rule_collection ADD INDEX FK1EEE9F173013DF52 (application_id); -- references application
ALTER TABLE label_widget ADD INDEX FKF22CDDEF66B6067E (id); -- references widget
ALTER TABLE leaf_condition_entity_mapping ADD INDEX FK81A31D7C596E3A3 (leaf_condition_id); -- references policy_leaf_condition
ALTER TABLE leaf_condition_metric_mapping ADD INDEX FKB36E26A4811EDB08 (metric_id); -- references metric
ALTER TABLE leaf_condition_metric_mapping ADD INDEX FKB36E26A4C596E3A3 (leaf_condition_id); -- references policy_leaf_condition
ALTER TABLE local_script_action ADD INDEX FK3E151A569BFA161F (id); -- references action
ALTER TABLE log_collector ADD INDEX FKF4D62552201BDE07 (application_component_id); -- references application_component
ALTER TABLE log_tail_widget ADD INDEX FKC65BE49866B6067E (id); -- references widget
ALTER TABLE ma_affected_match_criteria_ma_mapping ADD INDEX FK46C2B50931AF284D (mobile_application_id); -- references mobile_application
ALTER TABLE ma_affected_match_criteria_ma_mapping ADD INDEX FK46C2B509904D66C3 (mobile_application_affected_match_criteria_id); -- references mobile_application_affected_match_criteria
ALTER TABLE machine_descriptor_property_mapping ADD INDEX FK98F0533CC67D9668 (property_id); -- references property
ALTER TABLE machine_descriptor_property_mapping ADD INDEX FK98F0533CF992C861 (machine_descriptor_id); -- references machine_descriptor
ALTER TABLE machine_instance ADD INDEX FKFED5618D61E803BC (explicit_os_type_id); -- references os_type
ALTER TABLE machine_instance ADD INDEX FKFED5618D72ED7EF2 (image_id); -- references image
ALTER TABLE machine_instance ADD INDEX FKFED5618DDE704801 (compute_center_id); -- references compute_center
ALTER TABLE machine_instance ADD INDEX FKFED5618DF992C861 (machine_descriptor_id); -- references machine_descriptor
ALTER TABLE machine_instance_agent_mapping ADD INDEX FK73E52662DE94BF32 (agent_id); -- references agent
ALTER TABLE machine_instance_agent_mapping ADD INDEX FK73E52662FD83BB21 (machine_instance_id); -- references machine_instance
ALTER TABLE mds_rbac.legacy_permission ADD INDEX FKC42E2005AB08D70D (account_role_id); -- references account_role
ALTER TABLE mds_metering.meter_config ADD INDEX meter_config_reference (entity_type, scope_entity_type, scope_entity_id, meter_type);
ALTER TABLE memory_configuration ADD INDEX FKA010AE38201BDE07 (application_component_id); -- references application_component
ALTER TABLE method_invocation_data_match_condition ADD INDEX FK87D89D7DE6EA698 (method_invocation_data_gatherer_config_id); -- references method_invocation_data_gatherer_config
ALTER TABLE method_invocation_data_match_condition ADD INDEX FK87D89D7D2F21E44B (method_definition_id); -- references method_definition
ALTER TABLE metric ADD INDEX FKBFC5F5B083764C38 (account_wide_metric_id); -- references account_wide_metric
ALTER TABLE metric ADD INDEX FKBFC5F5B03013DF52 (application_id); -- references application
ALTER TABLE metric_baseline ADD INDEX FK86F87F43013DF52 (application_id); -- references application
ALTER TABLE metric_config_map ADD INDEX FKE2F3D8CE811EDB08 (metric_id); -- references metric
ALTER TABLE metric_match_criteria ADD INDEX FK773FC708FECBDD37 (affected_entity_id); -- references apolicy_affected_match_criteria
ALTER TABLE metric_match_criteria ADD INDEX FK773FC7083013DF52 (application_id); -- references application
ALTER TABLE metric_match_criteria_entity_mapping ADD INDEX FKB689C689EF0DD28D (metric_match_criteria_id); -- references metric_match_criteria
ALTER TABLE metric_match_criteria_metric_mapping ADD INDEX FK61DDBB56811EDB08 (metric_id); -- references metric
ALTER TABLE metric_match_criteria_metric_mapping ADD INDEX FK61DDBB56EF0DD28D (metric_match_criteria_id); -- references metric_match_criteria
ALTER TABLE metric_match_criteria_missing_entities ADD INDEX FKFE5EB6D1EF0DD28D (metric_match_criteria_id); -- references metric_match_criteria
ALTER TABLE mobile_application ADD INDEX FK7B6D11333013DF52 (application_id); -- references application
ALTER TABLE mobile_application_affected_match_criteria ADD INDEX FKA89F96B8F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE mobile_application_affected_match_criteria ADD INDEX FKA89F96B873533B0F (string_match_id); -- references string_match
ALTER TABLE mobile_device ADD INDEX FKF00CF093927377A8 (user_id); -- references user
ALTER TABLE name_value_match_criteria ADD INDEX FKC7E4465B73533B0F (string_match_id); -- references string_match
ALTER TABLE node_match_criteria ADD INDEX FKC7642076CB339E14 (component_match_criteria_id); -- references component_match_criteria
ALTER TABLE node_match_criteria_environment_variable ADD INDEX FK_node_match_criteria_environment_variable (node_match_criteria_id); -- references node_match_criteria
ALTER TABLE node_match_criteria_meta_info ADD INDEX FK_node_match_criteria_meta_info (node_match_criteria_id); -- references node_match_criteria
ALTER TABLE node_match_criteria_system_property ADD INDEX FK_node_match_criteria_system_property (node_match_criteria_id); -- references node_match_criteria
ALTER TABLE node_match_node_mapping ADD INDEX FKDAF029283E059F2C (node_match_id); -- references node_match_criteria
ALTER TABLE node_match_node_mapping ADD INDEX FKDAF029281AF540F5 (node_id); -- references application_component_node
ALTER TABLE nodejs_error_configuration_http_error_return_code_map ADD INDEX FK803CCABFB97A8042 (error_configuration_id); -- references nodejs_error_configuration
ALTER TABLE nodejs_error_configuration_http_error_return_code_map ADD INDEX FK803CCABF3029DDC1 (http_error_return_code_id); -- references http_error_return_code
ALTER TABLE nodejs_error_configuration_ignore_exception_msg_p_map ADD INDEX FKCC909626B97A8042 (error_configuration_id); -- references nodejs_error_configuration
ALTER TABLE nodejs_error_configuration_ignore_exception_msg_p_map ADD INDEX FKCC90962673533B0F (string_match_id); -- references string_match
ALTER TABLE other_affected_match_criteria ADD INDEX FKC3007D95F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE overall_affected_match_criteria ADD INDEX FK75D73D22729E93E (node_match_criteria_id); -- references node_match_criteria
ALTER TABLE overall_affected_match_criteria ADD INDEX FK75D73D2F27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE php_error_configuration_ignore_exception_msg_p_map ADD INDEX FK8FECCBD962E1A299 (error_configuration_id); -- references php_error_configuration
ALTER TABLE php_error_configuration_ignore_exception_msg_p_map ADD INDEX FK8FECCBD973533B0F (string_match_id); -- references string_match
ALTER TABLE php_error_configuration_ignore_logger_msg_pattern ADD INDEX FK5E3F086962E1A299 (error_configuration_id); -- references php_error_configuration
ALTER TABLE php_error_configuration_ignore_logger_msg_pattern ADD INDEX FK5E3F086973533B0F (string_match_id); -- references string_match
ALTER TABLE pie_widget ADD INDEX FK1E81105766B6067E (id); -- references widget
ALTER TABLE pojo_data_gatherer_config ADD INDEX FK1C3642BFEC4829C8 (id); -- references adata_gatherer_config
ALTER TABLE pojo_data_gatherer_config ADD INDEX FK1C3642BF2F21E44B (method_definition_id); -- references method_definition
ALTER TABLE pojo_data_gatherer_method_data_gatherer_mapping ADD INDEX FK9BC7C24BCF40A22E (method_data_gatherer_id); -- references method_invocation_data_gatherer_config
ALTER TABLE pojo_data_gatherer_method_data_gatherer_mapping ADD INDEX FK9BC7C24B61B67001 (pojo_data_gatherer_config_id); -- references pojo_data_gatherer_config
ALTER TABLE pojo_object_configuration ADD INDEX FK6C3EEDD12F21E44B (method_definition_id); -- references method_definition
ALTER TABLE pojo_object_configuration ADD INDEX FK6C3EEDD1E3011EB4 (static_field_id); -- references class_field_definition
ALTER TABLE policy ADD INDEX FKC56DA532B59B0F3C (critical_condition_id); -- references policy_execution_criteria
ALTER TABLE policy ADD INDEX FKC56DA53269B27A5F (warning_condition_id); -- references policy_execution_criteria
ALTER TABLE policy ADD INDEX FKC56DA532FCC82BD9 (modified_by_id); -- references identity
ALTER TABLE policy ADD INDEX FKC56DA532DDADC581 (rule_schedule_id); -- references rule_schedule
ALTER TABLE policy ADD INDEX FKC56DA53254DAD4B8 (created_by_id); -- references identity
ALTER TABLE policy ADD INDEX FKC56DA5323013DF52 (application_id); -- references application
ALTER TABLE policy ADD INDEX FKC56DA532FECBDD37 (affected_entity_id); -- references apolicy_affected_match_criteria
ALTER TABLE policy_boolean_condition ADD INDEX FK73C327F7EE5F047A (condition1_id); -- references abstract_policy_condition
ALTER TABLE policy_boolean_condition ADD INDEX FK73C327F79C9FF211 (id); -- references abstract_policy_condition
ALTER TABLE policy_boolean_condition ADD INDEX FK73C327F7EE5F78D9 (condition2_id); -- references abstract_policy_condition
ALTER TABLE policy_execution_criteria ADD INDEX FKD21960D354F10FB5 (condition_id); -- references abstract_policy_condition
ALTER TABLE policy_leaf_condition ADD INDEX FK927968279C9FF211 (id); -- references abstract_policy_condition
ALTER TABLE process_snapshot_request ADD INDEX FK3A767AE4DFC7F284 (application_component_node_id); -- references application_component_node
ALTER TABLE process_snapshot_user_comment_mapping ADD INDEX FKC587944528C27C9B (user_comment_id); -- references user_comment
ALTER TABLE property ADD INDEX FKC4CDDDD51AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE property ADD INDEX FKC4CDDDD574BF8548 (file_id); -- references file
ALTER TABLE property_binding ADD INDEX FK9EAD8E1BEA046CA8 (from_property_definition_id); -- references property_definition
ALTER TABLE property_binding_value ADD INDEX FK1ADC424D83412DC7 (property_binding_id); -- references property_binding
ALTER TABLE property_definition ADD INDEX FKF00C25FD74BF8548 (file_id); -- references file
ALTER TABLE python_error_configuration_http_error_return_code_map ADD INDEX FK4F91DC8EC06DEF33 (error_configuration_id); -- references python_error_configuration
ALTER TABLE python_error_configuration_http_error_return_code_map ADD INDEX FK4F91DC8E3029DDC1 (http_error_return_code_id); -- references http_error_return_code
ALTER TABLE python_error_configuration_ignore_exception_msg_p_map ADD INDEX FK9BE5A7F5C06DEF33 (error_configuration_id); -- references python_error_configuration
ALTER TABLE python_error_configuration_ignore_exception_msg_p_map ADD INDEX FK9BE5A7F573533B0F (string_match_id); -- references string_match
ALTER TABLE python_error_configuration_ignore_logger_msg_pattern ADD INDEX FK87EC38CDC06DEF33 (error_configuration_id); -- references python_error_configuration
ALTER TABLE python_error_configuration_ignore_logger_msg_pattern ADD INDEX FK87EC38CD73533B0F (string_match_id); -- references string_match
ALTER TABLE requestdata_user_comment_mapping ADD INDEX FKA456604028C27C9B (user_comment_id); -- references user_comment
ALTER TABLE ruby_error_configuration_http_error_return_code_map ADD INDEX FK1AC293D06B81E0F1 (error_configuration_id); -- references ruby_error_configuration
ALTER TABLE ruby_error_configuration_http_error_return_code_map ADD INDEX FK1AC293D03029DDC1 (http_error_return_code_id); -- references http_error_return_code
ALTER TABLE ruby_error_configuration_ignore_exception_msg_p_map ADD INDEX FK67165F376B81E0F1 (error_configuration_id); -- references ruby_error_configuration
ALTER TABLE ruby_error_configuration_ignore_exception_msg_p_map ADD INDEX FK67165F3773533B0F (string_match_id); -- references string_match
ALTER TABLE rule_schedule ADD INDEX FKC7CA487AED4CF700 (id); -- references schedule
ALTER TABLE saml_authentication_config_account_role_mapping ADD INDEX FKA87B817FAB08D70D (account_role_id); -- references account_role
ALTER TABLE saml_authentication_config_account_role_mapping ADD INDEX FKA87B817FF03892D8 (saml_authentication_config_id); -- references saml_authentication_config
ALTER TABLE saml_group_and_account_role_mapping ADD INDEX FK6B85411AB08D70D (account_role_id); -- references account_role
ALTER TABLE saml_group_and_account_role_mapping ADD INDEX FK6B85411F03892D8 (saml_authentication_config_id); -- references saml_authentication_config
ALTER TABLE schedule ADD INDEX FKD66692973013DF52 (application_id); -- references application
ALTER TABLE scheduled_report ADD INDEX FK89C3E50673870EF2 (account_id); -- references account
ALTER TABLE scheduled_report ADD INDEX FK89C3E5068478DC59 (modified_by); -- references identity
ALTER TABLE scheduled_report ADD INDEX FK89C3E5063226F7DA (created_by); -- references identity
ALTER TABLE scheduled_report_audit_filter_name_value_pair_mapping ADD INDEX FK761757613DD4D78D (scheduled_report_id); -- references scheduled_report
ALTER TABLE scheduled_report_recipient ADD INDEX FK_scheduled_report_recipient (scheduled_report_id); -- references scheduled_report
ALTER TABLE scheduled_report_user_url_name_value_pair_mapping ADD INDEX FK2FB7B1803DD4D78D (scheduled_report_id); -- references scheduled_report
ALTER TABLE selected_user_preference ADD INDEX FKB56E1C2BFE5A27C0 (owner_id); -- references user
ALTER TABLE sim_affected_match_criteria ADD INDEX FKA394965CF27A9F66 (id); -- references apolicy_affected_match_criteria
ALTER TABLE sim_affected_match_criteria_machine_mapping ADD INDEX FKB0F980F33DF5BA62 (sim_affected_match_criteria_id); -- references sim_affected_match_criteria
ALTER TABLE sim_affected_match_criteria_machine_mapping ADD INDEX FKB0F980F3FD83BB21 (machine_instance_id); -- references machine_instance
ALTER TABLE sms_action ADD INDEX FKD4E7B7DC9BFA161F (id); -- references action
ALTER TABLE sql_data_gatherer_config ADD INDEX FKAAE4CEB5EC4829C8 (id); -- references adata_gatherer_config
ALTER TABLE sql_data_gatherer_method_data_gatherer_mapping ADD INDEX FKDD551C1CF40A22E (method_data_gatherer_id); -- references method_invocation_data_gatherer_config
ALTER TABLE sql_data_gatherer_method_data_gatherer_mapping ADD INDEX FKDD551C18DE078BF (sql_data_gatherer_config_id); -- references sql_data_gatherer_config
ALTER TABLE sql_data_gatherer_unresolved_backend_call_info_mapping ADD INDEX FKE57AF8988DE078BF (sql_data_gatherer_config_id); -- references sql_data_gatherer_config
ALTER TABLE status_light_widget ADD INDEX FKA13AF0BAC1B26A48 (policy_id); -- references policy
ALTER TABLE status_light_widget ADD INDEX FKA13AF0BA66B6067E (id); -- references widget
ALTER TABLE streaming_graph_widget ADD INDEX FK3F44A312B1086434 (id); -- references graph_widget
ALTER TABLE super_widget ADD INDEX FK9531978866B6067E (id); -- references widget
ALTER TABLE task ADD INDEX FK363585216B628D (definition_id); -- references task_definition
ALTER TABLE task ADD INDEX FK36358573870EF2 (account_id); -- references account
ALTER TABLE task ADD INDEX FK3635853013DF52 (application_id); -- references application
ALTER TABLE task_definition ADD INDEX FKACF9204D73870EF2 (account_id); -- references account
ALTER TABLE task_definition ADD INDEX FKACF9204D74BF8548 (file_id); -- references file
ALTER TABLE task_definition ADD INDEX FKACF9204D8478DC59 (modified_by); -- references identity
ALTER TABLE task_definition ADD INDEX FKACF9204D3226F7DA (created_by); -- references identity
ALTER TABLE task_definition_output_property_definition_mapping ADD INDEX FK43DDCF801AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE task_definition_output_property_definition_mapping ADD INDEX FK43DDCF80786CDD53 (task_definition_id); -- references task_definition
ALTER TABLE task_definition_property_definition_mapping ADD INDEX FK2D72F9A1AEDA473 (property_definition_id); -- references property_definition
ALTER TABLE task_definition_property_definition_mapping ADD INDEX FK2D72F9A786CDD53 (task_definition_id); -- references task_definition
ALTER TABLE task_execution ADD INDEX FKCEC2D8DEFBCA4E13 (output_content_id); -- references task_execution_content
ALTER TABLE task_execution ADD INDEX FKCEC2D8DEFD83BB21 (machine_instance_id); -- references machine_instance
ALTER TABLE task_execution ADD INDEX FKCEC2D8DE1A83B1E8 (task_id); -- references task
ALTER TABLE task_execution ADD INDEX FKCEC2D8DE52947AAC (error_content_id); -- references task_execution_content
ALTER TABLE task_execution ADD INDEX FKCEC2D8DE56D39873 (task_snapshot_id); -- references task_snapshot
ALTER TABLE task_execution_output_property_binding_value_mapping ADD INDEX FK5F891D3968A127FC (property_binding_value_id); -- references property_binding_value
ALTER TABLE task_execution_output_property_binding_value_mapping ADD INDEX FK5F891D3917DF47 (task_execution_id); -- references task_execution
ALTER TABLE task_output_property_binding_mapping ADD INDEX FKC004856E83412DC7 (property_binding_id); -- references property_binding
ALTER TABLE task_output_property_binding_mapping ADD INDEX FKC004856E1A83B1E8 (task_id); -- references task
ALTER TABLE task_property_mapping ADD INDEX FKCC3B3FDE1A83B1E8 (task_id); -- references task
ALTER TABLE task_property_mapping ADD INDEX FKCC3B3FDEC67D9668 (property_id); -- references property
ALTER TABLE task_snapshot ADD INDEX FK117D373E216B628D (definition_id); -- references task_definition
ALTER TABLE task_snapshot ADD INDEX FK117D373E3013DF52 (application_id); -- references application
ALTER TABLE task_snapshot_output_property_binding_mapping ADD INDEX FKBDEE632783412DC7 (property_binding_id); -- references property_binding
ALTER TABLE task_snapshot_output_property_binding_mapping ADD INDEX FKBDEE632756D39873 (task_snapshot_id); -- references task_snapshot
ALTER TABLE task_snapshot_property_mapping ADD INDEX FK3122C74556D39873 (task_snapshot_id); -- references task_snapshot
ALTER TABLE task_snapshot_property_mapping ADD INDEX FK3122C745C67D9668 (property_id); -- references property
ALTER TABLE text_widget ADD INDEX FKDD2E559666B6067E (id); -- references widget
ALTER TABLE thread_dump_action ADD INDEX FK7F3942C9BFA161F (id); -- references action
ALTER TABLE unresolved_backend_call_info ADD INDEX FKBFF66ED6201BDE07 (application_component_id); -- references application_component
ALTER TABLE unresolved_backend_call_info ADD INDEX FKBFF66ED63013DF52 (application_id); -- references application
ALTER TABLE unresolved_backend_call_info ADD INDEX FKBFF66ED6DFC7F284 (application_component_node_id); -- references application_component_node
ALTER TABLE user ADD INDEX FK36EBCB73870EF2 (account_id); -- references account
ALTER TABLE user ADD INDEX FK36EBCB8478DC59 (modified_by); -- references identity
ALTER TABLE user ADD INDEX FK36EBCB3226F7DA (created_by); -- references identity
ALTER TABLE user_account_role_mapping ADD INDEX FK9BBD06CBAB08D70D (account_role_id); -- references account_role
ALTER TABLE user_account_role_mapping ADD INDEX FK9BBD06CB927377A8 (user_id); -- references user
ALTER TABLE user_comment ADD INDEX FK939585EB3226F7DA (created_by); -- references identity
ALTER TABLE user_group ADD INDEX FK72A9010B73870EF2 (account_id); -- references account
ALTER TABLE user_group ADD INDEX FK72A9010B8478DC59 (modified_by); -- references identity
ALTER TABLE user_group ADD INDEX FK72A9010B3226F7DA (created_by); -- references identity
ALTER TABLE user_group_account_role_mapping ADD INDEX FK1E48B98BAB08D70D (account_role_id); -- references account_role
ALTER TABLE user_group_account_role_mapping ADD INDEX FK1E48B98B72F4AB66 (user_group_id); -- references user_group
ALTER TABLE user_preference ADD INDEX FKF89169CFFE5A27C0 (owner_id); -- references user
ALTER TABLE user_preference ADD INDEX FKF89169CF58543DE (value_id); -- references file_content
ALTER TABLE user_role_mapping ADD INDEX FK5D9A9F9E6D34788 (role_id); -- references role
ALTER TABLE user_role_mapping ADD INDEX FK5D9A9F9927377A8 (user_id); -- references user
ALTER TABLE user_user_group_mapping ADD INDEX FKE2E6FE8E927377A8 (user_id); -- references user
ALTER TABLE user_user_group_mapping ADD INDEX FKE2E6FE8E72F4AB66 (user_group_id); -- references user_group
ALTER TABLE virtual_metric_metric_mapping ADD INDEX FK_virtual_metric_child_metric_id (metric_id); -- references metric
ALTER TABLE virtual_metric_metric_mapping ADD INDEX FK_virtual_metric_virtual_metric_id (virtual_metric_id); -- references metric
ALTER TABLE war_room ADD INDEX FK1CE0FFD225E791FE (custom_dashboard_id); -- references dashboard
ALTER TABLE war_room ADD INDEX FK1CE0FFD23013DF52 (application_id); -- references application
ALTER TABLE war_room_note ADD INDEX FK7EAE7C3F47C35C63 (war_room_id); -- references war_room
ALTER TABLE war_room_participant ADD INDEX FK80224647C35C63 (war_room_id); -- references war_room
ALTER TABLE war_room_template ADD INDEX FKA1ACAA4773870EF2 (account_id); -- references account
ALTER TABLE war_room_template ADD INDEX FKA1ACAA4725E791FE (custom_dashboard_id); -- references dashboard
ALTER TABLE war_room_template_note ADD INDEX FK204412EAE1023EE8 (war_room_template_id); -- references war_room_template
ALTER TABLE widget ADD INDEX FKD1075A44AFBED3F0 (dashboard_id); -- references dashboard
ALTER TABLE widget_metric_match_criteria ADD INDEX FKC9B4974D4D58BA59 (widget_id); -- references widget
ALTER TABLE widget_metric_match_criteria ADD INDEX FKC9B4974DEF0DD28D (metric_match_criteria_id); -- references metric_match_criteria
ALTER TABLE widget_metric_match_criteria ADD INDEX FKC9B4974DAFBED3F0 (dashboard_id); -- references dashboard
ALTER TABLE widget_missing_entities ADD INDEX FK628083154D58BA59 (widget_id); -- references widget
ALTER TABLE widget_properties ADD INDEX FK9D98360E4D58BA59 (widget_id); -- references widget
ALTER TABLE workflow ADD INDEX FK21BD7BF3013DF52 (application_id); -- references application
ALTER TABLE workflow_action ADD INDEX FK63D43EB6754CBEA8 (workflow_id); -- references workflow
ALTER TABLE workflow_action ADD INDEX FK63D43EB69BFA161F (id); -- references action
ALTER TABLE workflow_action_runtime_activity_parameters ADD INDEX FK5788642A97B5B17C (activity_parameters_id); -- references activity_parameters
ALTER TABLE workflow_action_runtime_activity_parameters ADD INDEX FK5788642A1FE980A8 (activity_id); -- references activity
ALTER TABLE workflow_action_runtime_activity_parameters ADD INDEX FK5788642A5DE942A7 (workflow_action_id); -- references workflow_action
ALTER TABLE workflow_snapshot ADD INDEX FK337176443013DF52 (application_id); -- references application

-- ---------------------------------------------------------------------------------------------
-- (b) Tables the code reaches only through SQL strings (JDBC, JDBI, LOAD DATA), with the columns
--     those statements use. Time-series tables are RANGE-partitioned on their time column with the
--     single initial partition PARTMAX, which PerfDataPartitionPurge splits and drops at runtime.
-- ---------------------------------------------------------------------------------------------

-- Metrics.getShardList: one row per performance-data shard, naming its JNDI datasource.
CREATE TABLE shard_connection (
  id INT NOT NULL,
  shard_jndi VARCHAR(255) NOT NULL,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ConfigurationManagerBean: values are updated in the cluster or the local table and read through
-- the global_configuration view, whose scope column tells which table a row lives in.
CREATE TABLE global_configuration_cluster (
  name VARCHAR(255) NOT NULL,
  value VARCHAR(4000),
  description VARCHAR(2000),
  updateable TINYINT(1) NOT NULL DEFAULT 1,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE global_configuration_local (
  name VARCHAR(255) NOT NULL,
  value VARCHAR(4000),
  description VARCHAR(2000),
  updateable TINYINT(1) NOT NULL DEFAULT 1,
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE VIEW global_configuration AS
  SELECT name, value, description, updateable, 'CLUSTER' AS scope FROM global_configuration_cluster
  UNION ALL
  SELECT name, value, description, updateable, 'LOCAL' AS scope FROM global_configuration_local;

-- BackgroundDataMigrationRunner: Flyway's schema history of the background data migrations (Flyway 5's
-- own layout); Flyway migrates the schema controller only when this table exists (no baseline).
CREATE TABLE migration_history (
  installed_rank INT NOT NULL,
  version VARCHAR(50),
  description VARCHAR(200) NOT NULL,
  type VARCHAR(20) NOT NULL,
  script VARCHAR(1000) NOT NULL,
  checksum INT,
  installed_by VARCHAR(100) NOT NULL,
  installed_on TIMESTAMP NOT NULL DEFAULT CURRENT_TIMESTAMP,
  execution_time INT NOT NULL,
  success BOOL NOT NULL,
  PRIMARY KEY (installed_rank),
  KEY migration_history_s_idx (success)
) ENGINE=InnoDB;

-- BlitzConfigurationManager
CREATE TABLE blitz_system_properties (
  name VARCHAR(255) NOT NULL,
  value VARCHAR(4000),
  description VARCHAR(2000),
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- APMEventsConfigurationLoader
CREATE TABLE apm_events_configuration (
  name VARCHAR(255) NOT NULL,
  value VARCHAR(4000),
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE apm_event_enablement_state (
  name VARCHAR(255) NOT NULL,
  value VARCHAR(4000),
  PRIMARY KEY (name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- AuditManager, ControllerAuditQueryManagerBean (INSERT IGNORE deduplicates on content_sha1)
CREATE TABLE controller_audit_v2 (
  id BIGINT NOT NULL AUTO_INCREMENT,
  ts_ms BIGINT NOT NULL,
  account_id BIGINT,
  account_name VARCHAR(255),
  user_security_provider_type VARCHAR(64),
  user_id BIGINT,
  user_name VARCHAR(255),
  api_key_id BIGINT,
  api_key_name VARCHAR(255),
  object_type VARCHAR(255),
  object_id VARCHAR(255),
  object_name VARCHAR(1024),
  action VARCHAR(255),
  execution_time_ms BIGINT,
  changes MEDIUMTEXT,
  application_name VARCHAR(255),
  content_sha1 VARCHAR(40),
  PRIMARY KEY (id),
  UNIQUE KEY content_sha1 (content_sha1),
  KEY ts_account (ts_ms, account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DefaultAnalyticsAutoDataCollectionManager
CREATE TABLE auto_collected_method_info_v1 (
  appId BIGINT NOT NULL,
  appName VARCHAR(255),
  KEY appName (appName)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- DigestManagerBean
CREATE TABLE event_reactor_digest_last_updated_min (
  event_reactor_id BIGINT NOT NULL,
  last_updated_min BIGINT NOT NULL,
  PRIMARY KEY (event_reactor_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE event_reactor_event_digest_state (
  event_reactor_id BIGINT NOT NULL,
  event_type VARCHAR(255),
  event_id BIGINT NOT NULL,
  KEY event_reactor (event_reactor_id, event_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE event_reactor_rsd_digest_state (
  event_reactor_id BIGINT NOT NULL,
  request_experience VARCHAR(64),
  rsd_id BIGINT NOT NULL,
  KEY event_reactor (event_reactor_id, rsd_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MdsMappingRowManagerImpl, OldToNewIdMappingLoader, MappingConsistencyChecker
CREATE TABLE mds_controller_entity_id_mapping (
  controller_entity_id BIGINT NOT NULL,
  entity_type VARCHAR(128) NOT NULL,
  account_id VARCHAR(64),
  mds_entity_id VARCHAR(255) NOT NULL,
  create_time DATETIME,
  last_update_time DATETIME,
  PRIMARY KEY (controller_entity_id, entity_type),
  KEY mds_entity_id (mds_entity_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- EntitySearchResourceImpl (JdbiEntitySearchIndexDao): the entity search index
CREATE TABLE entity_search_index (
  account_id VARCHAR(64) NOT NULL,
  entity_type VARCHAR(255) NOT NULL,
  entity_id VARCHAR(255) NOT NULL,
  name VARCHAR(1024),
  active TINYINT(1) NOT NULL DEFAULT 1,
  version BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  attributes MEDIUMTEXT,
  PRIMARY KEY (account_id, entity_type, entity_id),
  KEY entity_search_index_name (account_id, name(191))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- EntitySearchMigrationResourceImpl (JdbiEntitySearchStatusDao): migration state of the index
CREATE TABLE entity_search_module_type (
  module_name VARCHAR(255) NOT NULL,
  entity_type VARCHAR(255) NOT NULL,
  PRIMARY KEY (module_name, entity_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE entity_search_migration_status (
  account_id VARCHAR(64) NOT NULL,
  module_name VARCHAR(255) NOT NULL,
  entity_type VARCHAR(255) NOT NULL,
  completed TINYINT(1) NOT NULL DEFAULT 0,
  update_time BIGINT,
  PRIMARY KEY (account_id, module_name, entity_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MdsFlagsImpl
CREATE TABLE mds_controller_flags (
  controller_entity_id BIGINT NOT NULL,
  controller_entity_type VARCHAR(128) NOT NULL,
  flag_name VARCHAR(255) NOT NULL,
  flag_value VARCHAR(4000),
  PRIMARY KEY (controller_entity_id, controller_entity_type, flag_name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MetricHierarchyModificationServiceImpl
CREATE TABLE metric_hierarchy (
  application_id BIGINT NOT NULL,
  tree_root_type VARCHAR(64),
  config_entity_type VARCHAR(64),
  config_entity_id BIGINT,
  metric_id BIGINT NOT NULL,
  metric_name VARCHAR(1024),
  KEY metric_id (metric_id),
  KEY application_id (application_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ShortLivedMetricPurgerImpl
CREATE TABLE metric_purger_pattern (
  account_id BIGINT NOT NULL,
  metric_pattern VARCHAR(1024) NOT NULL,
  KEY account_id (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- MetricMetadataTracker: last virtual-metrics rollup minute per metric data table
CREATE TABLE last_virtual_metrics_rollup (
  metricdata_table VARCHAR(64) NOT NULL,
  ts_min INT NOT NULL DEFAULT 0,
  PRIMARY KEY (metricdata_table)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Personal-data delete jobs (com.appdynamics.controller.piidelete): one row per job status step
CREATE TABLE pii_delete_job (
  id VARCHAR(64) NOT NULL,
  status INT NOT NULL,
  user VARCHAR(255),
  description TEXT,
  ts_ms TIMESTAMP(3) NOT NULL DEFAULT CURRENT_TIMESTAMP(3),
  PRIMARY KEY (id, status)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE pii_delete_job_item (
  job_id VARCHAR(64) NOT NULL,
  type INT NOT NULL,
  item_id BIGINT NOT NULL,
  item_ts BIGINT NOT NULL,
  KEY job (job_id, type),
  KEY item (item_id, item_ts)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- SimMachineDao (JDBI over the controller datasource)
CREATE TABLE sim_machine (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  host_id VARCHAR(255),
  name VARCHAR(255),
  type VARCHAR(64),
  machine_instance_id BIGINT,
  PRIMARY KEY (id),
  KEY account_host (account_id, host_id),
  KEY machine_instance_id (machine_instance_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- com.appdynamics.ua.controller.db (JDBI over the controller datasource)
CREATE TABLE ua_agent (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  agent_version VARCHAR(255),
  book_name VARCHAR(255),
  environment TEXT,
  PRIMARY KEY (id),
  KEY account_name (account_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ua_book (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  comments TEXT,
  version BIGINT,
  config_entity TEXT,
  config MEDIUMTEXT,
  rules MEDIUMTEXT,
  PRIMARY KEY (id),
  KEY account_id (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ua_configuration (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  version BIGINT,
  name VARCHAR(255) NOT NULL,
  model TEXT,
  config MEDIUMTEXT,
  referred_rule_books TEXT,
  PRIMARY KEY (id),
  KEY account_name (account_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ua_group (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  comments TEXT,
  current_book_id BIGINT,
  PRIMARY KEY (id),
  KEY account_id (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE ua_group_agent (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  group_id BIGINT NOT NULL,
  agent_id BIGINT NOT NULL,
  PRIMARY KEY (id),
  KEY account_agent (account_id, agent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Metrics.INSERT_ENTITY_HEALTH
CREATE TABLE entity_health (
  ts_min BIGINT NOT NULL,
  entity_type VARCHAR(64) NOT NULL,
  entity_id BIGINT NOT NULL,
  source VARCHAR(255),
  health VARCHAR(64),
  KEY entity_time (entity_type, entity_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----- Metric data (Metrics, MetricTable, MetricDataInserter, MetricDataRollupHandler) ----------
-- ts_min is the epoch minute. Column order of metricdata_min matches the code's temporary staging
-- table metricdata_min_tmp (copied with SELECT *). The PRIMARY key is read back from
-- information_schema.STATISTICS as the rollup's sort columns; metric_id_time is the index
-- NodePurgerImpl may force.
CREATE TABLE metricdata_min (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL,
  cluster_rollup_type TINYINT NOT NULL,
  node_id INT NOT NULL,
  application_component_instance_id INT NOT NULL,
  application_id INT NOT NULL,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  PRIMARY KEY (ts_min, metric_id, node_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_ten_min (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL,
  cluster_rollup_type TINYINT NOT NULL,
  node_id INT NOT NULL,
  application_component_instance_id INT NOT NULL,
  application_id INT NOT NULL,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  weight_value_square BIGINT,
  weight_value BIGINT,
  PRIMARY KEY (ts_min, metric_id, node_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_hour (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL,
  cluster_rollup_type TINYINT NOT NULL,
  node_id INT NOT NULL,
  application_component_instance_id INT NOT NULL,
  application_id INT NOT NULL,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  weight_value_square BIGINT,
  weight_value BIGINT,
  hr_of_day TINYINT,
  hr_of_week SMALLINT,
  hr_of_month SMALLINT,
  PRIMARY KEY (ts_min, metric_id, node_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_min_agg (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL DEFAULT 0,
  cluster_rollup_type TINYINT NOT NULL DEFAULT 0,
  application_component_instance_id INT NOT NULL,
  application_id INT NOT NULL,
  group_count_val BIGINT NOT NULL DEFAULT 0,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  PRIMARY KEY (ts_min, metric_id, application_component_instance_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_ten_min_agg (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL DEFAULT 0,
  cluster_rollup_type TINYINT NOT NULL DEFAULT 0,
  application_component_instance_id INT NOT NULL,
  application_id INT NOT NULL,
  group_count_val BIGINT NOT NULL DEFAULT 0,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  PRIMARY KEY (ts_min, metric_id, application_component_instance_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_hour_agg (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL DEFAULT 0,
  cluster_rollup_type TINYINT NOT NULL DEFAULT 0,
  application_component_instance_id INT NOT NULL,
  application_id INT NOT NULL,
  group_count_val BIGINT NOT NULL DEFAULT 0,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  weight_value_square BIGINT,
  weight_value BIGINT,
  hr_of_day TINYINT,
  hr_of_week SMALLINT,
  hr_of_month SMALLINT,
  PRIMARY KEY (ts_min, metric_id, application_component_instance_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_min_agg_app (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL DEFAULT 0,
  cluster_rollup_type TINYINT NOT NULL DEFAULT 0,
  application_id INT NOT NULL,
  group_count_val BIGINT NOT NULL DEFAULT 0,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  PRIMARY KEY (ts_min, metric_id, application_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_ten_min_agg_app (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL DEFAULT 0,
  cluster_rollup_type TINYINT NOT NULL DEFAULT 0,
  application_id INT NOT NULL,
  group_count_val BIGINT NOT NULL DEFAULT 0,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  PRIMARY KEY (ts_min, metric_id, application_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE metricdata_hour_agg_app (
  ts_min INT NOT NULL,
  metric_id INT NOT NULL,
  rollup_type TINYINT NOT NULL DEFAULT 0,
  cluster_rollup_type TINYINT NOT NULL DEFAULT 0,
  application_id INT NOT NULL,
  group_count_val BIGINT NOT NULL DEFAULT 0,
  count_val BIGINT UNSIGNED NOT NULL,
  sum_val BIGINT NOT NULL,
  min_val BIGINT NOT NULL,
  max_val BIGINT NOT NULL,
  cur_val BIGINT NOT NULL,
  weight_value_square BIGINT,
  weight_value BIGINT,
  hr_of_day TINYINT,
  hr_of_week SMALLINT,
  hr_of_month SMALLINT,
  PRIMARY KEY (ts_min, metric_id, application_id),
  KEY metric_id_time (metric_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

-- ----- Request segment data (snapshots): Metrics, RequestDataInserter/Retriever/Purger, RsdQuery ----
CREATE TABLE requestdata_summary (
  ts_ms BIGINT NOT NULL,
  guid VARCHAR(255),
  id BIGINT NOT NULL,
  node_id BIGINT,
  application_component_id BIGINT,
  application_id BIGINT,
  bt_id BIGINT,
  first_in_chain TINYINT(1),
  error_occured TINYINT(1),
  error_summary TEXT,
  summary TEXT,
  time_taken_millis INT,
  cpu_time_taken_millis BIGINT,
  original_length INT,
  has_snapshot TINYINT(1),
  snapshot_data LONGBLOB,
  call_chain TEXT,
  unresolved_call_in_call_chain TINYINT(1),
  async TINYINT(1),
  local_id BIGINT,
  request_user_experience VARCHAR(64),
  session_guid VARCHAR(255),
  deep_dive_policy VARCHAR(255),
  delayed_deep_dive TINYINT(1),
  delayed_deep_dive_offset INT,
  exit_calls_data_truncated TINYINT(1),
  exit_calls_data_truncated_message TEXT,
  snapshot_exit_sequence VARCHAR(1024),
  url TEXT,
  session_id VARCHAR(255),
  security_id VARCHAR(255),
  thread_id VARCHAR(255),
  thread_name VARCHAR(1024),
  warning_threshold VARCHAR(255),
  critical_threshold VARCHAR(255),
  stall_dump MEDIUMTEXT,
  local_time BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY guid (guid),
  KEY ts_ms (ts_ms),
  KEY bt_time (bt_id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE requestdata_archive_summary (
  ts_ms BIGINT NOT NULL,
  guid VARCHAR(255),
  id BIGINT NOT NULL,
  node_id BIGINT,
  application_component_id BIGINT,
  application_id BIGINT,
  bt_id BIGINT,
  first_in_chain TINYINT(1),
  error_occured TINYINT(1),
  error_summary TEXT,
  summary TEXT,
  time_taken_millis INT,
  cpu_time_taken_millis BIGINT,
  original_length INT,
  has_snapshot TINYINT(1),
  snapshot_data LONGBLOB,
  call_chain TEXT,
  unresolved_call_in_call_chain TINYINT(1),
  async TINYINT(1),
  local_id BIGINT,
  request_user_experience VARCHAR(64),
  session_guid VARCHAR(255),
  deep_dive_policy VARCHAR(255),
  delayed_deep_dive TINYINT(1),
  delayed_deep_dive_offset INT,
  exit_calls_data_truncated TINYINT(1),
  exit_calls_data_truncated_message TEXT,
  snapshot_exit_sequence VARCHAR(1024),
  url TEXT,
  session_id VARCHAR(255),
  security_id VARCHAR(255),
  thread_id VARCHAR(255),
  thread_name VARCHAR(1024),
  warning_threshold VARCHAR(255),
  critical_threshold VARCHAR(255),
  stall_dump MEDIUMTEXT,
  local_time BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY guid (guid),
  KEY ts_ms (ts_ms),
  KEY bt_time (bt_id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE requestdata_exitcall (
  id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  exitpoint_type VARCHAR(255),
  custom_exit_point_id BIGINT,
  detail_string TEXT,
  properties_string TEXT,
  to_comp_id VARCHAR(255),
  time_taken_millis INT,
  count INT,
  error_count INT,
  calling_method VARCHAR(1024),
  error_details TEXT,
  request_id BIGINT NOT NULL,
  snapshot_sequence_counter VARCHAR(255),
  KEY request (request_id, ts_ms),
  KEY id (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE requestdata_archive_exitcall (
  id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  exitpoint_type VARCHAR(255),
  custom_exit_point_id BIGINT,
  detail_string TEXT,
  properties_string TEXT,
  to_comp_id VARCHAR(255),
  time_taken_millis INT,
  count INT,
  error_count INT,
  calling_method VARCHAR(1024),
  error_details TEXT,
  request_id BIGINT NOT NULL,
  snapshot_sequence_counter VARCHAR(255),
  KEY request (request_id, ts_ms),
  KEY id (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE requestdata_properties (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  type VARCHAR(255),
  name VARCHAR(255),
  value VARCHAR(4000),
  prop_num BIGINT,
  prop_str VARCHAR(4000),
  KEY request (request_id, ts_ms),
  KEY name_val (name, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE requestdata_archive_properties (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  type VARCHAR(255),
  name VARCHAR(255),
  value VARCHAR(4000),
  prop_num BIGINT,
  prop_str VARCHAR(4000),
  KEY request (request_id, ts_ms),
  KEY name_val (name, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE parent_snapshot_to_rsd_mapping (
  ts_ms BIGINT NOT NULL,
  parent_snapshot_guid VARCHAR(255),
  parent_snapshot_exit_sequence VARCHAR(1024),
  parent_snapshot_exit_sequence_sha1 VARCHAR(40),
  snapshot_guid VARCHAR(255),
  rsd_id BIGINT,
  KEY parent (parent_snapshot_guid, parent_snapshot_exit_sequence_sha1),
  KEY snapshot_guid (snapshot_guid),
  KEY rsd_id (rsd_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE parent_snapshot_to_rsd_mapping_archive (
  ts_ms BIGINT NOT NULL,
  parent_snapshot_guid VARCHAR(255),
  parent_snapshot_exit_sequence VARCHAR(1024),
  parent_snapshot_exit_sequence_sha1 VARCHAR(40),
  snapshot_guid VARCHAR(255),
  rsd_id BIGINT,
  KEY parent (parent_snapshot_guid, parent_snapshot_exit_sequence_sha1),
  KEY snapshot_guid (snapshot_guid),
  KEY rsd_id (rsd_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----- Process snapshots: Metrics, ProcSnapDataInserter/Retriever/Purger ----
CREATE TABLE process_snapshot_summary (
  ts_ms BIGINT NOT NULL,
  guid VARCHAR(255),
  id BIGINT NOT NULL,
  node_id BIGINT,
  application_component_id BIGINT,
  application_id BIGINT,
  summary TEXT,
  time_taken_millis INT,
  cpu_time_taken_millis BIGINT,
  original_length INT,
  has_snapshot TINYINT(1),
  snapshot_data LONGBLOB,
  local_id BIGINT,
  local_time BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY guid (guid),
  KEY node_time (node_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE process_snapshot_archive_summary (
  ts_ms BIGINT NOT NULL,
  guid VARCHAR(255),
  id BIGINT NOT NULL,
  node_id BIGINT,
  application_component_id BIGINT,
  application_id BIGINT,
  summary TEXT,
  time_taken_millis INT,
  cpu_time_taken_millis BIGINT,
  original_length INT,
  has_snapshot TINYINT(1),
  snapshot_data LONGBLOB,
  local_id BIGINT,
  local_time BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY guid (guid),
  KEY node_time (node_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE process_snapshot_properties (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  type VARCHAR(255),
  name VARCHAR(255),
  value VARCHAR(4000),
  prop_num BIGINT,
  prop_str VARCHAR(4000),
  KEY request (request_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE process_snapshot_archive_properties (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  type VARCHAR(255),
  name VARCHAR(255),
  value VARCHAR(4000),
  prop_num BIGINT,
  prop_str VARCHAR(4000),
  KEY request (request_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE process_snapshot_bt_calls (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  bt_id BIGINT,
  count INT,
  total_time BIGINT,
  KEY request (request_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE process_snapshot_archive_bt_calls (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  bt_id BIGINT,
  count INT,
  total_time BIGINT,
  KEY request (request_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE process_snapshot_allocation_data (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  allocation_data_length INT,
  allocation_graph_data LONGBLOB,
  KEY request (request_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE process_snapshot_archive_allocation_data (
  ts_ms BIGINT NOT NULL,
  request_id BIGINT NOT NULL,
  allocation_data_length INT,
  allocation_graph_data LONGBLOB,
  KEY request (request_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----- Machine snapshots: Metrics, MachineSnapshotDataInserter/Retriever/Purger ----
CREATE TABLE machine_snapshot_summary (
  ts_ms BIGINT NOT NULL,
  id BIGINT NOT NULL,
  machine_id BIGINT,
  cpu_usage INT,
  memory_usage INT,
  snapshot_type VARCHAR(64),
  policy_event_type VARCHAR(255),
  local_time BIGINT,
  original_length INT,
  snapshot_data LONGBLOB,
  PRIMARY KEY (id, ts_ms),
  KEY machine_time (machine_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE machine_snapshot_archive_summary (
  ts_ms BIGINT NOT NULL,
  id BIGINT NOT NULL,
  machine_id BIGINT,
  cpu_usage INT,
  memory_usage INT,
  snapshot_type VARCHAR(64),
  policy_event_type VARCHAR(255),
  local_time BIGINT,
  original_length INT,
  snapshot_data LONGBLOB,
  PRIMARY KEY (id, ts_ms),
  KEY machine_time (machine_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----- Events: Metrics, EventDataInserter/Retriever/Purger/Archiver, EventDao, EventQuery ----
-- ts_min holds the event time in epoch milliseconds (EventDataInserter).
CREATE TABLE eventdata_min (
  ts_min BIGINT NOT NULL,
  id BIGINT NOT NULL,
  event_type VARCHAR(255),
  severity VARCHAR(64),
  summary TEXT,
  marked_as_read TINYINT(1) NOT NULL DEFAULT 0,
  marked_as_resolved TINYINT(1) NOT NULL DEFAULT 0,
  end_time BIGINT,
  guid VARCHAR(255),
  sub_type VARCHAR(255),
  triggered_entity_type VARCHAR(64),
  triggered_entity_id BIGINT,
  PRIMARY KEY (id, ts_min),
  KEY ts_type (ts_min, event_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE eventdata_archive_min (
  ts_min BIGINT NOT NULL,
  id BIGINT NOT NULL,
  event_type VARCHAR(255),
  severity VARCHAR(64),
  summary TEXT,
  marked_as_read TINYINT(1) NOT NULL DEFAULT 0,
  marked_as_resolved TINYINT(1) NOT NULL DEFAULT 0,
  end_time BIGINT,
  guid VARCHAR(255),
  sub_type VARCHAR(255),
  triggered_entity_type VARCHAR(64),
  triggered_entity_id BIGINT,
  PRIMARY KEY (id, ts_min),
  KEY ts_type (ts_min, event_type)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE eventdata_detail (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  name VARCHAR(255),
  value TEXT,
  KEY event (event_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE eventdata_archive_detail (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  name VARCHAR(255),
  value TEXT,
  KEY event (event_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE eventdata_property (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  name VARCHAR(500),
  long_value BIGINT,
  string_value VARCHAR(5000),
  KEY event (event_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE eventdata_archive_property (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  name VARCHAR(500),
  long_value BIGINT,
  string_value VARCHAR(5000),
  KEY event (event_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE eventdata_affected (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  entity_id BIGINT NOT NULL,
  entity_type VARCHAR(64) NOT NULL,
  KEY event (event_id, ts_min),
  KEY entity (entity_type, entity_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE eventdata_archive_affected (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  entity_id BIGINT NOT NULL,
  entity_type VARCHAR(64) NOT NULL,
  KEY event (event_id, ts_min),
  KEY entity (entity_type, entity_id, ts_min)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE eventdata_correlation_key (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  key_type VARCHAR(255),
  key_value VARCHAR(1024),
  KEY event (event_id, ts_min),
  KEY key_value (key_type, key_value(255))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_min) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE eventdata_archive_correlation_key (
  ts_min BIGINT NOT NULL,
  event_id BIGINT NOT NULL,
  key_type VARCHAR(255),
  key_value VARCHAR(1024),
  KEY event (event_id, ts_min),
  KEY key_value (key_type, key_value(255))
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- ----- Top summary stats: Metrics, TopSummaryStatsDataInserter/Retriever/RollupHandler/Purger ----
CREATE TABLE top_summary_stats (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  component_id BIGINT,
  node_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_tier_five_min (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  component_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_app_five_min (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_one_hour (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  component_id BIGINT,
  node_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_tier_one_hour (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  component_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_app_one_hour (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_half_day (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  component_id BIGINT,
  node_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_tier_half_day (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  component_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

CREATE TABLE top_summary_stats_app_half_day (
  id BIGINT NOT NULL,
  type VARCHAR(64),
  rollup_type INT,
  ts_ms BIGINT NOT NULL,
  detail_string_id BIGINT,
  max_time BIGINT,
  min_time BIGINT,
  total_time BIGINT,
  count BIGINT,
  rsd_ids TEXT,
  to_component_id VARCHAR(255),
  to_component_type VARCHAR(64),
  application_id BIGINT,
  PRIMARY KEY (id, ts_ms),
  KEY app_time (application_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (ts_ms) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);

-- Partitioned by id (TopSummaryStatsPurger: 50,000 ids per partition).
CREATE TABLE top_summary_stats_detail_string_map (
  id BIGINT NOT NULL,
  detail_string TEXT,
  create_ts_ms BIGINT,
  last_modified_ts_ms BIGINT,
  PRIMARY KEY (id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4
  PARTITION BY RANGE (id) (PARTITION PARTMAX VALUES LESS THAN MAXVALUE);


-- ----- Columns the code's SQL uses on entity tables beyond their JPA mapping --------------------
-- JMXInstanceNameDao keeps when an instance-to-tier mapping was last used (a forward-only time in
-- ms) and purges mappings unused since a cut-off; the join table of JMXInstanceNameEntity has no
-- such field, so rows inserted by Hibernate take the default.
ALTER TABLE jmx_instance_name_component_mapping ADD COLUMN last_used_timestamp BIGINT NOT NULL DEFAULT 0;

SET FOREIGN_KEY_CHECKS = 1;


-- database monitoring (com.appdynamics.dbmon)
-- The stores of the embedded database monitoring service (com.appdynamics.dbmon.jdbi); every row
-- belongs to one account. Times are in ms.
CREATE TABLE dbmon_config (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  type VARCHAR(32),
  hostname VARCHAR(255),
  use_windows_auth TINYINT(1) NOT NULL DEFAULT 0,
  username VARCHAR(255),
  password VARCHAR(255),
  port INT NOT NULL DEFAULT 0,
  logging_enabled TINYINT(1) NOT NULL DEFAULT 0,
  excluded_schemas VARCHAR(1024),
  enabled TINYINT(1) NOT NULL DEFAULT 0,
  database_name VARCHAR(255),
  failover_partner VARCHAR(255),
  connect_as_sysdba TINYINT(1) NOT NULL DEFAULT 0,
  use_service_name TINYINT(1) NOT NULL DEFAULT 0,
  sid VARCHAR(255),
  custom_connection_string VARCHAR(1024),
  enterprise_db TINYINT(1) NOT NULL DEFAULT 0,
  enable_os_monitor TINYINT(1) NOT NULL DEFAULT 0,
  host_os VARCHAR(32),
  use_local_wmi TINYINT(1) NOT NULL DEFAULT 0,
  host_domain VARCHAR(255),
  host_username VARCHAR(255),
  host_password VARCHAR(255),
  certificate_auth TINYINT(1) NOT NULL DEFAULT 0,
  remove_literals TINYINT(1) NOT NULL DEFAULT 0,
  ssh_port INT NOT NULL DEFAULT 0,
  agent_name VARCHAR(255),
  db_instance_identifier VARCHAR(255),
  region VARCHAR(255),
  db_cyberark_enabled TINYINT(1) NOT NULL DEFAULT 0,
  db_cyberark_application VARCHAR(255),
  db_cyberark_safe VARCHAR(255),
  db_cyberark_folder VARCHAR(255),
  db_cyberark_object VARCHAR(255),
  hw_cyberark_enabled TINYINT(1) NOT NULL DEFAULT 0,
  hw_cyberark_application VARCHAR(255),
  hw_cyberark_safe VARCHAR(255),
  hw_cyberark_folder VARCHAR(255),
  hw_cyberark_object VARCHAR(255),
  orapki_ssl_enabled TINYINT(1) NOT NULL DEFAULT 0,
  orassl_client_auth_enabled TINYINT(1) NOT NULL DEFAULT 0,
  orassl_truststore_loc VARCHAR(255),
  orassl_truststore_type VARCHAR(255),
  orassl_truststore_password VARCHAR(255),
  orassl_keystore_loc VARCHAR(255),
  orassl_keystore_type VARCHAR(255),
  orassl_keystore_password VARCHAR(255),
  ldap_enabled TINYINT(1) NOT NULL DEFAULT 0,
  created_on BIGINT,
  modified_on BIGINT,
  sub_configs MEDIUMTEXT,
  jdbc_connection_properties TEXT,
  PRIMARY KEY (id),
  UNIQUE KEY account_name (account_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_server (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255),
  internal_name VARCHAR(255),
  node_id BIGINT NOT NULL DEFAULT 0,
  config_id BIGINT NOT NULL DEFAULT 0,
  role VARCHAR(64),
  type VARCHAR(32),
  created_on BIGINT,
  modified_on BIGINT,
  PRIMARY KEY (id),
  KEY account_config (account_id, config_id),
  KEY account_node (account_id, node_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Backends (unresolved_backend_call_info ids) mapped to DB servers.
CREATE TABLE dbmon_server_backend (
  account_id BIGINT NOT NULL,
  backend_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  PRIMARY KEY (account_id, backend_id, db_server_id),
  KEY server (db_server_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_client (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_schema (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_namespace (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_module (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_session (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_program (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_app_name (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_user (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  db_server_id BIGINT NOT NULL,
  name VARCHAR(512) COLLATE utf8mb4_bin NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_server_name (account_id, db_server_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_wait_state (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255) COLLATE utf8mb4_bin NOT NULL,
  db_type VARCHAR(32) NOT NULL,
  excluded TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  UNIQUE KEY account_type_name (account_id, db_type, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_sql_query (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  query_text MEDIUMTEXT,
  display_name VARCHAR(255),
  query_hash_code VARCHAR(128),
  query_java_hash_code VARCHAR(64),
  group_id VARCHAR(64),
  db_type VARCHAR(32),
  PRIMARY KEY (id),
  UNIQUE KEY account_hash (account_id, query_hash_code),
  KEY account_java_hash (account_id, query_java_hash_code),
  KEY account_group (account_id, group_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_sql_group (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255),
  config_id BIGINT NOT NULL,
  PRIMARY KEY (id),
  KEY account_config (account_id, config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The query hash codes (categories) a SQL group holds.
CREATE TABLE dbmon_sql_group_category (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  group_id BIGINT NOT NULL,
  query_hash_code VARCHAR(128) NOT NULL,
  PRIMARY KEY (id),
  UNIQUE KEY account_group_hash (account_id, group_id, query_hash_code),
  KEY account_hash (account_id, query_hash_code)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Clusters of a config (Cassandra), their data centers (per DB server), and the keyspaces and
-- column families below them (type KEYSPACE or COLUMNFAMILY, parent_id the element above).
CREATE TABLE dbmon_cluster (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255),
  config_id BIGINT NOT NULL,
  type VARCHAR(32),
  PRIMARY KEY (id),
  KEY account_config (account_id, config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_cassandra_data_center (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255),
  db_server_id BIGINT NOT NULL,
  PRIMARY KEY (id),
  KEY account_server (account_id, db_server_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_cassandra_element (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(512),
  parent_id BIGINT NOT NULL,
  type VARCHAR(32) NOT NULL,
  PRIMARY KEY (id),
  KEY account_parent (account_id, parent_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_custom_metric (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  name VARCHAR(255),
  query_text TEXT,
  time_interval_in_min INT NOT NULL DEFAULT 0,
  is_db_type_metric TINYINT(1) NOT NULL DEFAULT 0,
  db_server_type VARCHAR(32),
  is_event TINYINT(1) NOT NULL DEFAULT 0,
  PRIMARY KEY (id),
  KEY account (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- The configs a custom metric is collected on.
CREATE TABLE dbmon_custom_metric_config (
  custom_metric_id BIGINT NOT NULL,
  config_id BIGINT NOT NULL,
  PRIMARY KEY (custom_metric_id, config_id),
  KEY config (config_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_property (
  account_id BIGINT NOT NULL,
  name VARCHAR(255) NOT NULL,
  value TEXT,
  PRIMARY KEY (account_id, name)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Last change of an account's configs, servers or backend mappings; read by the controller's
-- synchronizer.
CREATE TABLE dbmon_account_modification (
  account_id BIGINT NOT NULL,
  modified_on BIGINT NOT NULL,
  PRIMARY KEY (account_id),
  KEY modified_on (modified_on)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- Measurements; stat_values is JSON keyed by statistic id, plan_handles comma separated.
CREATE TABLE dbmon_query_stat (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  query_id BIGINT NOT NULL,
  group_id VARCHAR(64),
  server_id BIGINT NOT NULL,
  config_id BIGINT NOT NULL,
  stat_values TEXT,
  plan_handles TEXT,
  PRIMARY KEY (id),
  KEY account_server_time (account_id, server_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_wait_time (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  query_id BIGINT NOT NULL,
  group_id VARCHAR(64),
  server_id BIGINT NOT NULL,
  config_id BIGINT NOT NULL,
  schema_id BIGINT NOT NULL,
  namespace_id BIGINT NOT NULL,
  client_id BIGINT NOT NULL,
  session_id BIGINT NOT NULL,
  db_user_id BIGINT NOT NULL,
  wait_state_id BIGINT NOT NULL,
  statement_start_offset BIGINT NOT NULL,
  statement_end_offset BIGINT NOT NULL,
  wait_duration_millis BIGINT NOT NULL,
  snapshot_guid VARCHAR(255),
  program_id BIGINT NOT NULL,
  app_name_id BIGINT NOT NULL,
  module_id BIGINT NOT NULL,
  command_type VARCHAR(255),
  PRIMARY KEY (id),
  KEY account_server_time (account_id, server_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_block_state (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  server_id BIGINT NOT NULL,
  config_id BIGINT NOT NULL,
  blocked_session_id BIGINT NOT NULL,
  blocker_session_id BIGINT NOT NULL,
  query_id BIGINT NOT NULL,
  blocker_query_id BIGINT NOT NULL,
  blocker_client_id BIGINT NOT NULL,
  blocked_client_id BIGINT NOT NULL,
  blocker_user_id BIGINT NOT NULL,
  blocked_user_id BIGINT NOT NULL,
  block_duration_millis BIGINT NOT NULL,
  lock_object_name VARCHAR(1024),
  PRIMARY KEY (id),
  KEY account_server_time (account_id, server_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_snapshot_query (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  query_text MEDIUMTEXT,
  snapshot_guid VARCHAR(255),
  node_id BIGINT NOT NULL,
  bt_id BIGINT NOT NULL,
  db_backend_id BIGINT NOT NULL,
  db_server_type VARCHAR(32),
  PRIMARY KEY (id),
  KEY account_backend_time (account_id, db_backend_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

CREATE TABLE dbmon_bucket_stat (
  id BIGINT NOT NULL AUTO_INCREMENT,
  account_id BIGINT NOT NULL,
  ts_ms BIGINT NOT NULL,
  bucket_id BIGINT NOT NULL,
  server_id BIGINT NOT NULL,
  config_id BIGINT NOT NULL,
  stat_values TEXT,
  PRIMARY KEY (id),
  KEY account_server_time (account_id, server_id, ts_ms)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;

-- CustomActionManagerInternalImpl: the Azure configuration of an account, one row per account. The
-- application password is encrypted by the secure credential store when password_encryption_scheme
-- is 'scs', else stored as given.
CREATE TABLE azure_configuration (
  account_id BIGINT NOT NULL,
  display_name VARCHAR(255),
  application_password VARCHAR(4000),
  password_encryption_scheme VARCHAR(32),
  PRIMARY KEY (account_id)
) ENGINE=InnoDB DEFAULT CHARSET=utf8mb4;
