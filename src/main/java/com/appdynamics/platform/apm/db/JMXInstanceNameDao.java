/*
 * Reads and prunes an application's JMX instance-name records and the rows that map them to
 * application tiers. Lookups run as JPQL or native queries on the injected EntityManager, and
 * several are marked cacheable for Hibernate's query cache. updateUsedTimeInBatch instead writes
 * last-used timestamps through a JDBC batch on the injected DataSource. Pruning takes two calls:
 * deleteStaleJmxInstanceNameMappingByAppId drops an application's mappings not used since a
 * cutoff, then deleteStaleJmxInstanceName removes unmapped names across all applications,
 * including those the first call orphaned.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.db.JPADao;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.purger.jmx.model.JmxInstanceComponentMapping;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.entity.JMXInstanceNameEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.lang.ArrayUtils;

@Singleton
public class JMXInstanceNameDao extends JPADao<Long, JMXInstanceNameEntity> {

    private static final String JMX_MBEAN_INSTANCE_ENTITY = JMXInstanceNameEntity.class.getSimpleName();
    private static final String JPA_QUERY_BY_SINGLE_ID = "select e from " + JMX_MBEAN_INSTANCE_ENTITY + " e where e.id = :entityId";
    /**
     * The last_used_timestamp < ? guard only moves a timestamp forward: with 100 stored, binding
     * 90 changes nothing and binding 120 sets 120.
     */
    private static final String QUERY_UPDATE_JMX_COMPONENT_MAPPING_USED_TIME = "update jmx_instance_name_component_mapping set last_used_timestamp = ? where jmx_instance_name_id = ? and application_component_id = ? and last_used_timestamp < ?";

    /**
     * Group 1 is the shortest text after "JMX|" up to the first '|', ':' or end, and group 3 is
     * whatever follows. For "JMX|Pool|Conn:main" group 1 is "Pool" and group 3 is "Conn:main"; for
     * "JMX|Pool" group 1 is "Pool" and group 3 is null.
     */
    private static final Pattern METRIC_PATH_PATTERN = Pattern.compile("^JMX\\|(.+?)(\\||:|$)(.+)?");
    /**
     * Native multi-table DELETE joined to tiers, so only mappings whose tier belongs to the given
     * application and whose last use is strictly before the cutoff are removed.
     */
    private static final String DELETE_JMX_INSTANCE_NAME_MAPPING_BY_APP_ID =
            "DELETE jmx_map FROM jmx_instance_name_component_mapping jmx_map "
            + "  INNER JOIN application_component tier "
            + "    ON jmx_map.application_component_id = tier.id WHERE tier.application_id = :appId "
            + "  AND jmx_map.last_used_timestamp < :lastUsedTime";

    /**
     * The LEFT JOIN with IS NULL selects instance names that no mapping row references.
     */
    private static final String DELETE_STALE_JMX_INSTANCE_NAME =
            "DELETE jmx FROM jmx_instance_name jmx "
            + "  LEFT JOIN jmx_instance_name_component_mapping jmx_map "
            + "    ON jmx.id = jmx_map.jmx_instance_name_id WHERE jmx_map.jmx_instance_name_id IS NULL";

    /**
     * Used both as the entity field name and as the named parameter in the JPQL built below.
     */
    public static final String APPLICATION_ID = "applicationId";

    /**
     * Only updateUsedTimeInBatch uses this, to get a raw JDBC connection for batching.
     */
    private DataSource dataSource;

    @Inject
    public JMXInstanceNameDao(Provider<EntityManager> emProvider,
                              @ControllerDataSource DataSource datasource) {
        super(emProvider);
        this.dataSource = datasource;
    }

    /**
     * Filters by application and, when prefixes are given, ORs one clause per prefix; null
     * prefixes return all of the application's instance names. Each prefix must start with "JMX|"
     * plus at least one character, because the result of find() is not checked and group() throws
     * IllegalStateException when nothing matched.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntityByMetricPath(long applicationId,
                                                                            String... metricPathPrefixes){
        StringBuilder jpaQuery = new StringBuilder("select e from " + JMX_MBEAN_INSTANCE_ENTITY + " e where e." + APPLICATION_ID + " = :" + APPLICATION_ID);
        Map<String, String> params = new HashMap<>();
        if (metricPathPrefixes != null) {
            jpaQuery.append(" and (");
            for (int i = 0; i < metricPathPrefixes.length; ++i) {
                String metricPathPrefix = metricPathPrefixes[i];
                Matcher matcher = METRIC_PATH_PATTERN.matcher(metricPathPrefix.trim());
                matcher.find();
                String jmxPath = matcher.group(1);
                String jmxInstanceName = matcher.group(3);
                if(jmxInstanceName != null) {
                    // Colons in the instance part become '|', so "Conn:main" is searched as
                    // "Conn|main".
                    jmxInstanceName = jmxInstanceName.replace(":", "|");
                }
                if (i != 0) {
                    jpaQuery.append(" or ");
                }
                // Index suffixes (path0, name0, path1, ...) keep each prefix's parameters distinct
                // within the single query and in params.
                String pathParam = "path" + i;
                String pathClause = "e.path = :";
                String nameParam = "name" + i;
                String nameClause = "e.name LIKE :";
                jpaQuery.append("(");
                if (jmxPath != null && jmxInstanceName != null) {
                    // full path and instance name present
                    jpaQuery.append(pathClause).append(pathParam).append(" and ").append(nameClause).append(nameParam);
                    params.put(pathParam, jmxPath);
                    // The path must match exactly, while the trailing % makes the name a
                    // starts-with match: "JMX|Pool|Conn:main" becomes e.path = 'Pool' and e.name
                    // LIKE 'Conn|main%'.
                    params.put(nameParam, jmxInstanceName + "%");
                } else if (jmxPath != null) {
                    jpaQuery.append(pathClause).append(pathParam);
                    params.put(pathParam, jmxPath);
                } else if (jmxInstanceName != null) {
                    jpaQuery.append(nameClause).append(nameParam);
                    params.put(nameParam, jmxInstanceName + "%");
                } else {
                    // An always-false clause keeps the OR chain well-formed when a prefix yields
                    // neither part.
                    jpaQuery.append("1 = 0");
                }
                jpaQuery.append(")");
            }
            jpaQuery.append(")");
        }

        Query query = getEntityManager().createQuery(jpaQuery.toString());
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter(APPLICATION_ID, applicationId);
        for (Map.Entry<String, String> paramEntries : params.entrySet()) {
            query.setParameter(paramEntries.getKey(), paramEntries.getValue());
        }
        return (List<JMXInstanceNameEntity>) query.getResultList();
    }

    public int deleteStaleJmxInstanceNameMappingByAppId(long appId, long lastUpdatedTimeInMillis){
        Query query = getEntityManager().createNativeQuery(DELETE_JMX_INSTANCE_NAME_MAPPING_BY_APP_ID);
        query.setParameter("appId", appId);
        query.setParameter("lastUsedTime", lastUpdatedTimeInMillis);
        return query.executeUpdate();
    }

    public int deleteStaleJmxInstanceName(){
        Query query = getEntityManager().createNativeQuery(DELETE_STALE_JMX_INSTANCE_NAME);
        return query.executeUpdate();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesByAppAndIds(long applicationId,
                                                                             long... jmxInstanceNameIds){
        String jpaQuery = "select e from " + JMX_MBEAN_INSTANCE_ENTITY + " e where e." + APPLICATION_ID + " = :" + APPLICATION_ID
                + " and e.id in (:ids)";
        Query query = getEntityManager().createQuery(jpaQuery);
        query.setParameter(APPLICATION_ID, applicationId);
        // ArrayUtils.toObject boxes the long[] so the IN parameter can be bound as a List<Long>.
        query.setParameter("ids", Arrays.asList(ArrayUtils.toObject(jmxInstanceNameIds)));
        return (List<JMXInstanceNameEntity>) query.getResultList();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<JMXInstanceNameEntity> getJmxInstanceNameEntitiesByApp(long applicationId) {
        String jpaQuery =
                "select e from " + JMX_MBEAN_INSTANCE_ENTITY + " e where e." + APPLICATION_ID + " = :" + APPLICATION_ID;
        Query query = getEntityManager().createQuery(jpaQuery);
        query.setParameter(APPLICATION_ID, applicationId);
        return (List<JMXInstanceNameEntity>) query.getResultList();
    }

    /**
     * Requires an exact match on both path and name, unlike the LIKE prefix search above. Returns
     * the first row, or null when no row matches.
     */
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public JMXInstanceNameEntity getJmxInstanceNameEntity(long applicationId,
                                                          String path,
                                                          String jmxInstanceName) {
        String jpaQuery =
                "select e from " + JMX_MBEAN_INSTANCE_ENTITY + " e where e." + APPLICATION_ID + " = :" + APPLICATION_ID
                        + " and e.path = :path and e.name = :name";
        Query query = getEntityManager().createQuery(jpaQuery);
        query.setHint("org.hibernate.cacheable", true);
        query.setParameter(APPLICATION_ID, applicationId);
        query.setParameter("path", path);
        query.setParameter("name", jmxInstanceName);
        List<JMXInstanceNameEntity> resultList = (List<JMXInstanceNameEntity>) query.getResultList();
        if (resultList != null && !resultList.isEmpty()) {
            return resultList.get(0);
        }
        return null;
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<JMXInstanceNameEntity> getOnlyValidJmxInstanceNameEntities(long... ids) {
        // getInClause writes the ids into the SQL text instead of binding them. Being longs, they
        // render only as digits and a minus sign.
        String queryString = "SELECT id, application_id, name, path, version FROM jmx_instance_name WHERE id in " + getInClause(
                ids);
        Query query = getEntityManager().createNativeQuery(queryString, JMXInstanceNameEntity.class);
        // COMMIT flush mode keeps the EntityManager from flushing pending changes before this
        // query, so it reads what is already in the database.
        query.setFlushMode(FlushModeType.COMMIT);
        return (List<JMXInstanceNameEntity>) query.getResultList();
    }

    /**
     * Joins ids into a parenthesised SQL list: {3, 7} gives "(3,7)" and a single id 5 gives "(5)".
     */
    String getInClause(long ids[]) {
        StringJoiner joiner = new StringJoiner(",", "(", ")");
        for(long  id: ids){
            joiner.add(Long.toString(id));
        }
        return joiner.toString();
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public List<JMXInstanceNameEntity> getOnlyValidJmxInstanceNameEntityById(long id) {
        Query query = getEntityManager().createQuery(JPA_QUERY_BY_SINGLE_ID);
        query.setParameter("entityId", id);
        return (List<JMXInstanceNameEntity>) query.getResultList();
    }

    public void updateUsedTimeInBatch(Map<JmxInstanceComponentMapping, Long> usedTimeMap)
            throws InternalServerException {
        try (Connection connection = dataSource.getConnection();
             PreparedStatement preparedStatement = connection.prepareStatement(QUERY_UPDATE_JMX_COMPONENT_MAPPING_USED_TIME)) {
            // Each entry adds one batched UPDATE, binding the time twice: once as the new value
            // and once as the guard. executeBatch then sends the whole batch in one call.
            for (Map.Entry<JmxInstanceComponentMapping, Long> mapping2Time : usedTimeMap.entrySet()) {
                JmxInstanceComponentMapping mapping = mapping2Time.getKey();
                preparedStatement.setLong(1, mapping2Time.getValue());
                preparedStatement.setLong(2, mapping.getInstanceNameId());
                preparedStatement.setLong(3, mapping.getComponentId());
                preparedStatement.setLong(4, mapping2Time.getValue());
                preparedStatement.addBatch();
            }
            preparedStatement.executeBatch();
        } catch (SQLException e) {
            throw new InternalServerException("Failed to update used time for JMX instance component mapping", e);
        }
    }

}
