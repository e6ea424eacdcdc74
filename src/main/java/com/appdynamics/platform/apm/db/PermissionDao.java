/*
 * Reads permissions and role names for a user. Three JPQL methods load PermissionEntity rows
 * reached through account roles: roles attached to the user, roles attached to the user's groups,
 * or roles picked by id. Each runs on the EntityManager from the injected provider. findKRoles
 * uses plain JDBC on a DataSource the caller passes in. It runs a direct role-mapping query and,
 * unless AuthRealm reports an agent user name, a second query over account-role and group
 * mappings, then merges the names into one array without duplicates.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.fenvetra.ee.controller.api.dto.SecurityProviderType;
import com.fenvetra.ee.controller.auth.AuthRealm;
import com.fenvetra.ee.controller.auth.ParsedPrincipal;
import com.fenvetra.ee.controller.entity.PermissionEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.EntityManager;
import javax.sql.DataSource;

public class PermissionDao extends JPADao<Long, PermissionEntity>{
    /**
     * Follows only the user's own account roles; the group query below goes from user to group to
     * account role, so the two together cover both ways a role can reach a user.
     */
    private static String FIND_USER_DIRECT_ASSIGNED_PERMISSIONS = "select ar.permissions from UserEntity e join e.accountRoles ar where e.id = :userId";
    private static String FIND_USER_GROUP_ASSIGNED_PERMISSIONS = "select ar.permissions from UserEntity e join e.groups g join g.accountRoles ar where e.id = :userId";
    /**
     * The IN list takes a whole collection bound as one parameter, so the caller passes the full
     * id set at once.
     */
    private static String FIND_PERMISSIONS_BY_ROLE_ID = "select ar.permissions from AccountRoleEntity ar where ar.id in (:accountRoleIds)";

    @Inject
    public PermissionDao(Provider<EntityManager> emProvider) {
        super(emProvider);
    }

    /**
     * No distinct is applied, so a permission held by two of the user's roles can come back twice
     * in the list.
     */
    public List<PermissionEntity> findUserDirectAssignedPermissions(long userId){
        javax.persistence.Query query = emProvider.get().createQuery(FIND_USER_DIRECT_ASSIGNED_PERMISSIONS);
        query.setParameter("userId", userId);
        return query.getResultList();
    }

    /**
     * Covers only roles reached through groups; a caller wanting every permission must also call
     * the direct lookup.
     */
    public List<PermissionEntity> findUserGroupAssignedPermissions(long userId){
        javax.persistence.Query query = emProvider.get().createQuery(FIND_USER_GROUP_ASSIGNED_PERMISSIONS);
        query.setParameter("userId", userId);
        return query.getResultList();
    }

    public List<PermissionEntity> findPermissionsByAccountRoleIds(Set<Long> accountRoleIds){
        javax.persistence.Query query = emProvider.get().createQuery(FIND_PERMISSIONS_BY_ROLE_ID);
        query.setParameter("accountRoleIds", accountRoleIds);
        return query.getResultList();
    }

    /**
     * Native SQL for role names linked straight to the user through user_role_mapping, with the
     * user matched by name, security provider type and account name, bound in that order.
     */
    private static final String KROLE_QUERY =
            "SELECT " +
            "  r.name role_name "+
            "FROM "+
            "  user u,"+
            "  account a, "+
            "  user_role_mapping map, "+
            "  role r " +
            "WHERE u.name = ? "+
            "AND u.security_provider_type = ? "+
            "AND a.name = ? "+
            "AND u.account_id = a.id "+
            "AND u.id = map.user_id "+
            "AND map.role_id = r.id";

    /**
     * Union of two branches: roles reached through the user's account roles and roles reached
     * through the account roles of the user's groups. Each branch repeats the same three
     * placeholders, giving six parameters, and UNION drops names found by both.
     */
    private static final String KROLES_MAPPED_TO_ACCOUNT_ROLES_QUERY =
            "(SELECT distinct (r.name) role_name FROM user u " +
                "JOIN account a ON u.account_id = a.id " +
                "JOIN user_account_role_mapping uarm on u.id = uarm.user_id " +
                "JOIN account_role ar on uarm.account_role_id = ar.id " +
                "JOIN account_role_role_mapping arrm ON ar.id = arrm.account_role_id " +
                "JOIN role r ON arrm.role_id = r.id " +
                "WHERE u.name = ?  AND u.security_provider_type = ? AND a.name = ?) " +
            "UNION (SELECT distinct (r.name) role_name FROM user u " +
                "JOIN account a ON u.account_id = a.id " +
                "JOIN user_user_group_mapping uugm on u.id = uugm.user_id " +
                "JOIN user_group ug on uugm.user_group_id = ug.id " +
                "JOIN user_group_account_role_mapping ugarm on ug.id = ugarm.user_group_id " +
                "JOIN account_role ar on ugarm.account_role_id = ar.id " +
                "JOIN account_role_role_mapping arrm ON ar.id = arrm.account_role_id " +
                "JOIN role r ON arrm.role_id = r.id " +
                "WHERE u.name = ? AND u.security_provider_type = ? AND a.name = ?)";

    /**
     * Every connection, statement and result set opened here is closed by try-with-resources
     * before the method returns.
     */
    public String[] findKRoles( DataSource ds, String usrName, SecurityProviderType spType)
    {
        ParsedPrincipal principal = new ParsedPrincipal(usrName);

        // Rejects a name whose parsed username or account is missing; this throw comes before the
        // try block, so it reaches the caller unwrapped.
        if( principal.getUsername() == null || principal.getAccount() == null ) {
            throw new RuntimeException("Invalid user : "+usrName);
        }

        // A set so that a role found by both queries, for example one mapped directly and also
        // through a group, appears only once.
        Set<String> rolesSet = new HashSet<String>(7);
        try {
            try(Connection conn = ds.getConnection();) {
                try(PreparedStatement psTmp = conn.prepareStatement(KROLE_QUERY);){
                    psTmp.setString(1, principal.getUsername());
                    // The enum is bound as its string form; a null spType would bind the text
                    // null.
                    psTmp.setString(2, String.valueOf(spType));
                    psTmp.setString(3, principal.getAccount());
                    try(ResultSet rs = psTmp.executeQuery();) {
                        while (rs.next()) {
                            String role = rs.getString(1);
                            // Null or empty role names are dropped rather than returned.
                            if (role != null && role.length() > 0) {
                                rolesSet.add(role);
                            }
                        }
                    }
                }
                // agent users get only their directly mapped roles
                if (!AuthRealm.isSingularityAgentUserName(principal.getUsername())) {
                    try(PreparedStatement psTmp = conn.prepareStatement(KROLES_MAPPED_TO_ACCOUNT_ROLES_QUERY);){
                        psTmp.setString(1, principal.getUsername());
                        psTmp.setString(2, String.valueOf(spType));
                        psTmp.setString(3, principal.getAccount());
                        // Parameters 4 to 6 feed the second UNION branch and repeat the values of
                        // 1 to 3.
                        psTmp.setString(4, principal.getUsername());
                        psTmp.setString(5, String.valueOf(spType));
                        psTmp.setString(6, principal.getAccount());
                        try(ResultSet rs = psTmp.executeQuery();){
                            while (rs.next()) {
                                String role = rs.getString(1);
                                if (role != null && role.length() > 0) {
                                    rolesSet.add(role);
                                }
                            }
                        }
                    }
                }
            }
        } catch(Exception e) {
            // Any failure in the JDBC work, checked or not, is rethrown wrapped in a
            // RuntimeException, so callers never see an SQLException directly.
            throw new RuntimeException(e);
        }

        // HashSet order is not defined, so the order of the array can differ between calls; the
        // array is empty when no role matched.
        return rolesSet.toArray( new String[ rolesSet.size() ] );
    }
}
