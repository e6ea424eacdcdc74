/*
 * Client for group administration: it reads groups, group summaries and a group's members, either
 * as full users or as bare ids, and creates, updates or deletes groups through
 * groupAdministrationUiService. Membership is set with one post of user ids per group, and
 * deletion posts an array of group ids in a single call.
 */
package com.appdynamics.restuiserviceclient.admin;

import com.appdynamics.restuiserviceclient.AControllerRestServiceClient;
import com.appdynamics.restuiserviceclient.ControllerInfo;
import com.fenvetra.ee.controller.api.dto.Group;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.api.dto.User;

public class GroupAdministrationUiServiceClient extends AControllerRestServiceClient {

    public GroupAdministrationUiServiceClient(ControllerInfo controllerInfo) {
        super(controllerInfo);
    }

    @Override
    public String getServiceUrl() {
        return "groupAdministrationUiService";
    }

    public Group[] getAllGroups() {
        return readGetUrl("groups", new Group[0]);
    }

    public Group[] getAllGroupSummaries()
    {
        return readGetUrl("groupSummaries", new Group[0]);
    }

    public User[] getUsersForGroup(long groupId) {
        return readGetUrl("groups/users/" + groupId, new User[0]);
    }

    public long[] getUserIdsForGroup(long groupId) {
        return readGetUrl("groups/userids/" + groupId, new long[0]);
    }

    public Group getGroupById(long groupId) {
        return readGetUrl("group/" + groupId, new Group());
    }

    public void setGroupMembership(long groupId, long[] users) {
        // Posts the whole user-id array for the group in one call and does not return the reply.
        readPostUrl("groups/" + groupId + "/members", users, null);
    }

    /**
     * roleIds is varargs, so a call with no ids passes an empty array rather than null. The new
     * group carries only a name, role ids and provider type.
     */
    public Group createGroup(String groupName, SecurityProviderType securityProviderType, long... roleIds) {
        Group group = new Group();
        group.setName(groupName);
        group.setAccountRoleIds(roleIds);
        group.setSecurityProviderType(securityProviderType);
        return readPostUrl("groups/create", group, new Group());
    }

    public Group updateGroup(Group group) {
        return readPostUrl("groups/update", group, new Group());
    }

    public void deleteGroup(long[] groupIds) {
        // Several groups can be removed in one call, and the reply is not returned.
        readPostUrl("groups/delete", groupIds, null);
    }

}
