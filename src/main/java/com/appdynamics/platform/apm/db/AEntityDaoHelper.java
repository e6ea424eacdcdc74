/*
 * Narrows a list of entity ids to those whose chosen columns contain given substrings. It appends
 * an id IN clause and one LIKE condition per column to a caller-supplied native query, then runs
 * it through an EntityManager from the injected provider. Criteria are escaped for LIKE wildcards
 * before binding, and the integer ids the database returns are widened to longs.
 */
package com.appdynamics.platform.apm.db;

import com.appdynamics.platform.apm.paging.metadata.DomainColumn;
import com.google.inject.Inject;
import com.google.inject.Provider;
import com.google.inject.Singleton;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.Query;

import org.apache.commons.lang.StringUtils;

@Singleton
public class AEntityDaoHelper {

    protected final Provider<EntityManager> emProvider;

    @Inject
    public AEntityDaoHelper(Provider<EntityManager> emProvider){
        this.emProvider = emProvider;
    }

    /**
     * @param baseNativeQuery: It is expected that the baseNativeQuery here will have an "entity e" subQuery that will match the domain entity that this query is being executed against.
     */
    public List<Long> filterIdsInEntities(String baseNativeQuery, List<Long> entityIds, List<DomainColumn> filteringColumns, List<String> filteringCriteria){

        // Columns and criteria are paired by position, so unequal sizes are rejected even before
        // the empty-id shortcut.
        if (filteringColumns.size() != filteringCriteria.size()) {
            throw new IllegalArgumentException("The size of filtering columns and filtering criteria should be the same.");
        }

        // No query runs for null or empty ids; an immutable empty list comes back instead.
        if(entityIds == null || entityIds.isEmpty()){
            return Collections.emptyList();
        }
        StringBuilder sql = new StringBuilder(baseNativeQuery);

        sql.append(" where e.id IN (?1) ");

        int index = 0;
        for ( DomainColumn filteringColumn : filteringColumns) {
            // Placeholders start at 2 because ?1 is the id list; with two columns this appends AND
            // colA LIKE ?2 AND colB LIKE ?3. Column names are concatenated into the SQL, while
            // criteria are bound.
            sql.append(" AND ").append(filteringColumn.getCanonicalName()).append(" LIKE ").append("?" + (index + 2));
            index ++;
        }

        Query query = emProvider.get().createNativeQuery(sql.toString());
        int position = 1;
        query.setParameter(position, entityIds);

        for (String criteria : filteringCriteria) {
            criteria = escapeSpecialSQLChar(criteria);
            // Pre-increment keeps binding positions in step with the SQL, so the first criterion
            // goes to 2. The % wrapping makes a contains match, e.g. a_b becomes %a\_b%.
            query.setParameter(++position, "%" + criteria + "%");
        }

        // Rows are read as Integer and converted to Long below; a null result list is treated as
        // empty.
        List<Integer> result = query.getResultList();
        if (result == null){
            result = Collections.EMPTY_LIST;
        }

        List<Long> ret = new ArrayList<>(result.size());
        for (Integer i : result){
            ret.add(i.longValue());
        }
        return ret;
    }

    /**
     * Prefixes each underscore and percent with a backslash so LIKE matches them literally rather
     * than as wildcards.
     */
    protected String escapeSpecialSQLChar(String sql){
        sql = StringUtils.replace(sql, "_", "\\_");
        sql = StringUtils.replace(sql, "%", "\\%");
        return sql;
    }
}
