/*
 * String names for fields and columns, collected as interface constants, which Java makes
 * implicitly public, static and final. Any class that implements or references the interface can
 * use them without qualification.
 */
package com.appdynamics.platform.services.entitystore;

/**
 * Field and column names used by the entity store.
 */
public interface Constants {

    /**
     * The relationship side columns use snake_case (rhs_id, lhs_type), while the matching *_ALIAS
     * constants are camelCase. They are different strings, so keep each set where it belongs.
     */
    String RHS_ID = "rhs_id";
    String RHS_TYPE = "rhs_type";
    String RHS_ID_ALIAS = "rhsId";
    String RHS_NAME_ALIAS = "rhsName";
    String LHS_ID = "lhs_id";
    String LHS_TYPE = "lhs_type";
    String LHS_ID_ALIAS = "lhsId";
    String KEY = "key";
    String ID = "id";
    String TYPE_ID = "typeId";
    String ACCOUNT_ID = "accountId";
    String OWNING_ACCOUNT_ID = "owningAccountId";
    String APPLICATION_ID = "applicationId";
    String TIER_ID = "tierId";
    String NAME = "name";
    String HOST = "host";
    String PORT = "port";
    String VALUE = "value";
    String VERSION = "version";
    String ACTIVE = "active";
    String KIND = "kind";
    String PROPERTIES = "properties";
    String SERVER_ID = "serverId";
    String DISPLAY_NAME = "displayName";
    String GROUP_ID = "groupId";
    String AGENT_CONFIG = "agentConfig";
    String CONTROLLER_CONFIG = "controllerConfig";
    String PARENT_ID = "parentId";
    String ADMIN_STATE = "adminState";
    String LINK_STATE = "linkState";
    String OPER_STATE = "operState";
    String PHYSICAL = "physical";
    String LOOPBACK = "loopback";
    String MTU = "mtu";
    String HW_ADDR = "hwAddr";
    String SPEED = "speed";
    String DUPLEX = "duplex";
    String IPV4_GATEWAY = "ipv4Gateway";
    String IPV6_GATEWAY = "ipv6Gateway";
    String CLASS_ID = "classId";
    String PROCESS_ID = "processId";
    String PARENT_PROCESS_ID = "parentProcessId";
    String PROCESS_STATE = "processState";
    String START_TIME = "startTime";
    String END_TIME = "endTime";
    String PROCESS_PROPERTIES = "processProperties";
    String TAG = "tag";
    String TYPE = "type";
    /**
     * Unlike TYPE_ID ("typeId"), this value is snake_case. Changing either string changes the name
     * that is looked up.
     */
    String RELATIONSHIP_TYPE_ID = "rel_type_id";

}
