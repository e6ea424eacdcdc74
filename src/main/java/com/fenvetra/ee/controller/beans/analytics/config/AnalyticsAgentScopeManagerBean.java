/*
 * Manages per-account analytics agent scopes as a stateless EJB. It validates scope DTOs and
 * persists them through the inherited config-object persistor, works out which analytics agents a
 * scope covers, and maintains the many-to-many links between scopes and log source configs. Static
 * scopes hold an explicit agent list. Conditional scopes are evaluated by turning each tag
 * condition into a regex in getRegexPattern and matching it against agent properties in
 * isAgentInConditionalScope; validateDTO compiles the same regexes at save time. Many methods
 * compare an entity's account with the current account before reading or changing it, and
 * getAllAgentScopeInfos reads its listing directly over JDBC rather than through JPA.
 */
package com.fenvetra.ee.controller.beans.analytics.config;

import com.appdynamics.audit.api.AuditLogService;
import com.appdynamics.platform.ControllerDataSource;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableSet;
import com.google.inject.Inject;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentConditionalScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentDetailDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentScopeInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsAgentStaticScopeDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceConfigDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.AnalyticsLogSourceInfoDTO;
import com.fenvetra.ee.controller.api.dto.analytics.log.ScopeConfigType;
import com.fenvetra.ee.controller.api.dto.analytics.log.TagConditionFilter;
import com.fenvetra.ee.controller.api.dto.analytics.log.TagKeyType;
import com.fenvetra.ee.controller.api.dto.analytics.log.TagOperatorType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InvalidScopeConditionException;
import com.fenvetra.ee.controller.api.exceptions.PermissionException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.exceptions.UnauthorizedAccessException;
import com.fenvetra.ee.controller.beans.model.AConfigObjectPersistorBean;
import com.fenvetra.ee.controller.entity.AgentEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsAgentConditionalScopeEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsAgentScopeEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsAgentStaticScopeEntity;
import com.fenvetra.ee.controller.entity.analytics.config.AnalyticsLogSourceConfigEntity;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import javax.annotation.security.PermitAll;
import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.Query;
import javax.sql.DataSource;

import org.apache.commons.lang.NullArgumentException;
import org.jboss.netty.handler.ipfilter.IpV4Subnet;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

@Stateless
@Local({IAnalyticsAgentScopeManager.class, IAnalyticsAgentScopeRetriever.class})
@PermitAll
@Interceptors(GuiceInterceptor.class)
public class AnalyticsAgentScopeManagerBean
        extends AConfigObjectPersistorBean<AnalyticsAgentScopeDTO, AnalyticsAgentScopeEntity>
        implements IAnalyticsAgentScopeManager, IAnalyticsAgentScopeRetriever {
    private static final Logger log = LoggerFactory.getLogger(AnalyticsAgentScopeManagerBean.class);
    // Named-parameter keys for the JPQL queries below; ACCOUNT is bound to an account object,
    // while ACCOUNT_ID and AGENT_ID are bound to numeric ids.
    private static final String ACCOUNT = "account";
    private static final String AGENT_ID = "agentId";

    private static final String ACCOUNT_ID = "account_id";

    // Native SQL used only by getAllAgentScopeInfos; its single placeholder takes the account id,
    // and the reading code depends on the column order id, name, description.
    private static final String GET_ALL_AGENT_SCOPE_IDS =
            "select id, name, description from analytics_agent_scope where account_id = ?";

    // Shared by getAllScopeEntities and getAllAgentScopeDetails; it compares the account
    // association itself, so it is bound to the account object, not its id.
    private static final String FIND_ALL_AGENT_SCOPES_DETAIL =
            "from AnalyticsAgentScopeEntity a where a.account=:account";

    // Candidate agents for conditional scopes: every agent of the account whose type is the
    // analytics agent type.
    private static final String FIND_ANALYTICS_AGENTS_FOR_ACCOUNT =
            "select ae from AgentEntity ae where ae.accountId = :account_id and ae.type = 'ANALYTICS_AGENT'";

    // Joins static scopes to their agent collection to find each static scope that lists a given
    // agent; used by removeAgentScopeMappings.
    private static final String FIND_ANALYTICS_AGENT_STATIC_SCOPES_BY_AGENT_ID =
            "select aas from AnalyticsAgentStaticScopeEntity aas join aas.agentEntities a where a.id = :agentId";

    // Used in getEmptyEntity to attach an audit session to each newly built entity.
    @Inject
    private AuditLogService auditLogService;

    // Raw controller data source, used only for the JDBC listing in getAllAgentScopeInfos.
    @Inject
    @ControllerDataSource
    private DataSource dataSource;

    // Rejects a null DTO with NullArgumentException and a null or empty name with
    // IllegalArgumentException. For conditional scopes it also compiles each condition's regex, so
    // a bad pattern fails at save time as InvalidScopeConditionException instead of later during
    // matching. Static scopes get no further checks.
    private void validateDTO(AnalyticsAgentScopeDTO dto) throws InvalidScopeConditionException {
        if (dto != null) {
            if (dto.getName() == null || dto.getName().isEmpty()) {
                throw new IllegalArgumentException("AnalyticsAgentScopeDTO: name found empty");
            }
            if (dto.getScopeType() != null && dto.getScopeType() == ScopeConfigType.CONDITIONAL) {
                // The cast assumes any DTO reporting CONDITIONAL is a conditional scope DTO; a
                // null or empty condition list is accepted here.
                List<TagConditionFilter> conditionFilterList = ((AnalyticsAgentConditionalScopeDTO) dto).getConditions();
                if (conditionFilterList != null && !conditionFilterList.isEmpty()) {
                    String regexPattern;
                    for (TagConditionFilter tagConditionFilter : conditionFilterList) {
                        // For IN_CIDR this returns only the quoted literal, so the CIDR text
                        // itself is not checked here; IpV4Subnet checks it when agents are
                        // matched.
                        regexPattern = getRegexPattern(tagConditionFilter);
                        try {
                            // The compiled pattern is discarded; only the syntax check matters.
                            Pattern.compile(regexPattern);
                        } catch (PatternSyntaxException pse) {
                            throw new InvalidScopeConditionException("Invalid Regex");
                        }
                    }
                }
            }
        } else {
            throw new NullArgumentException("AnalyticsAgentScopeDTO can not be null");
        }
    }

    @Override
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public AnalyticsAgentScopeDTO create(AnalyticsAgentScopeDTO dto) throws InvalidScopeConditionException, ServerException {
        // Validation comes first, so nothing is persisted for an invalid DTO.
        validateDTO(dto);
        AnalyticsAgentScopeEntity entity = createConfigEntity(dto);
        // Flushing forces the insert to run now, so values the database assigns can be on the
        // entity before populate copies entity state back into the caller's DTO, which is the
        // object returned.
        getEntityManager().flush();
        entity.populate(dto);
        return dto;
    }

    @Override
    @TransactionAttribute(javax.ejb.TransactionAttributeType.REQUIRED)
    public AnalyticsAgentScopeDTO update(AnalyticsAgentScopeDTO dto) throws InvalidScopeConditionException, ServerException {
        validateDTO(dto);
        // The base update calls setCustomUpdateProperties, so the scope keeps its existing
        // log-source links whatever the DTO holds.
        AnalyticsAgentScopeEntity entity = updateConfigEntity(dto);
        entity.populate(dto);
        return dto;
    }

    @Override
    public List<AnalyticsAgentScopeEntity> getAllScopeEntities() throws ServerException {
        // Returns the account's scope entities as they are, without DTO conversion, for callers
        // such as those of getAllAgentIdsForScope and isAgentInScope, which take entities.
        Query query = getEntityManager().createQuery(FIND_ALL_AGENT_SCOPES_DETAIL, AnalyticsAgentScopeEntity.class);
        query.setParameter(ACCOUNT, _getCurrentAccount());
        List<AnalyticsAgentScopeEntity> entities = query.getResultList();
        return entities;
    }

    /**
     * Get all the Analytics Agent Ids for given scope
     */
    @Override
    public Set<Long> getAllAgentIdsForScope(AnalyticsAgentScopeEntity scopeEntity, List<AgentEntity> agentEntities) throws ServerException {
        // valueOf throws IllegalArgumentException if the stored type string names no enum
        // constant, and NullPointerException if it is null.
        ScopeConfigType scopeType = ScopeConfigType.valueOf(scopeEntity.getScopeType());
        switch (scopeType) {
            case STATIC:
                Set<Long> agentIds = new HashSet<Long>();
                // Static scopes use their stored agent list; the agentEntities argument is not
                // consulted in this branch.
                for (AgentEntity entity : ((AnalyticsAgentStaticScopeEntity) scopeEntity).getAgentEntities()) {
                    agentIds.add(entity.getId());
                }
                return agentIds;
            case CONDITIONAL:
                // Conditional scopes test only the agents in the supplied list, so the result is
                // limited to those candidates.
                return getAllAgentIdsForConditionalScope((AnalyticsAgentConditionalScopeEntity) scopeEntity, agentEntities);
            default:
                return ImmutableSet.of();
        }
    }

    @Override
    public AnalyticsAgentDetailDTO[] getAgentsInScope(long scopeId) throws ServerException {
        // Returns null rather than an empty array when get yields no scope, so callers must tell
        // "no such scope" apart from "no agents".
        AnalyticsAgentScopeDTO scopeDTO = get(scopeId);
        if (null == scopeDTO) {
            return null;
        }
        switch (scopeDTO.getScopeType()) {
            case STATIC:
                // The agent array held by the static DTO is returned as it stands.
                return ((AnalyticsAgentStaticScopeDTO) scopeDTO).getAgents();
            case CONDITIONAL:
                return getAgentDetailsForConditionalScope((AnalyticsAgentConditionalScopeDTO) scopeDTO);
            default:
                return new AnalyticsAgentDetailDTO[0];
        }
    }

    @Override
    public AnalyticsAgentDetailDTO[] previewAgentsInScope(AnalyticsAgentScopeDTO scopeDTO) throws ServerException {
        // Same dispatch as getAgentsInScope, but on a DTO passed in directly, so nothing is loaded
        // by id and validateDTO is not run; an invalid REGEX value surfaces as
        // InvalidScopeConditionException from matching.
        switch (scopeDTO.getScopeType()) {
            case STATIC:
                return ((AnalyticsAgentStaticScopeDTO) scopeDTO).getAgents();
            case CONDITIONAL:
                return getAgentDetailsForConditionalScope((AnalyticsAgentConditionalScopeDTO) scopeDTO);
            default:
                return new AnalyticsAgentDetailDTO[0];
        }
    }

    @Override
    public AnalyticsAgentDetailDTO[] getAgentDetailsForConditionalScope(AnalyticsAgentConditionalScopeDTO scopeDTO) throws ServerException {
        List<AnalyticsAgentDetailDTO> agentsInScope = new ArrayList<AnalyticsAgentDetailDTO>();
        // Loads every analytics agent of the current account and keeps those the conditions
        // accept; the result keeps the query's order.
        Query query = getEntityManager().createQuery(FIND_ANALYTICS_AGENTS_FOR_ACCOUNT);
        query.setParameter(ACCOUNT_ID, _getCurrentAccountId());
        List<AgentEntity> agents = query.getResultList();
        for (AgentEntity agent : agents) {
            // Each test looks the agent up again by id and converts it to a DTO, so cost grows
            // with agents times conditions.
            if (isAgentInConditionalScope(agent.getId(), scopeDTO)) {
                agentsInScope.add(AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agent.toDTO()));
            }
        }
        return agentsInScope.toArray(new AnalyticsAgentDetailDTO[0]);
    }

    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    private Set<Long> getAllAgentIdsForConditionalScope(AnalyticsAgentConditionalScopeEntity scopeEntity, List<AgentEntity> agentEntities) throws ServerException {
        Set<Long> agentIds = new HashSet<Long>();
        for (AgentEntity agent : agentEntities) {
            // The scope entity is converted to a DTO again for every agent in the list.
            if (isAgentInConditionalScope(agent.getId(), (AnalyticsAgentConditionalScopeDTO) scopeEntity.toDTO())) {
                agentIds.add(agent.getId());
            }
        }
        return agentIds;
    }

    @Override
    public boolean isAgentInScope(long agentId, AnalyticsAgentScopeEntity scopeEntity) throws ServerException {
        // Dispatches on the stored type string; static scopes are checked by id against the stored
        // list, and conditional ones by the tag rules.
        switch (ScopeConfigType.valueOf(scopeEntity.getScopeType())) {
            case STATIC:
                return isAgentInStaticScope(agentId, (AnalyticsAgentStaticScopeEntity) scopeEntity);
            case CONDITIONAL:
                return isAgentInConditionalScope(agentId, (AnalyticsAgentConditionalScopeDTO) scopeEntity.toDTO());
            default:
                return false;
        }
    }

    private boolean isAgentInStaticScope(long agentId, AnalyticsAgentStaticScopeEntity scopeEntity) {
        // Linear scan over the scope's agent list, comparing ids.
        for (AgentEntity agentEntity : scopeEntity.getAgentEntities()) {
            if (agentId == agentEntity.getId()) {
                return true;
            }
        }
        return false;
    }

    private boolean isAgentInConditionalScope(long agentId, AnalyticsAgentConditionalScopeDTO scopeDTO) throws ServerException {
        // No conditions means the agent is never in scope, whatever include says.
        if (scopeDTO.getConditions().isEmpty()) {
            return false;
        }
        AgentEntity agentEntity = getEntityManager().find(AgentEntity.class, agentId);
        boolean include = scopeDTO.isInclude();
        for (TagConditionFilter scopeProperties : scopeDTO.getConditions()) {
            String scopeRegex = getRegexPattern(scopeProperties);
            String tagName = scopeProperties.getTagName();
            try {
                // Condition tag names are compared with the enum constant names, but agent tags
                // are looked up by the enum's value string; any other tag name is used as a tag
                // key as is.
                if (tagName.equals(TagKeyType.UNIQUE_HOST_ID.name())) {
                    // Tag Key: Unique host id
                    if (!AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agentEntity.toDTO()).getHostName().matches(scopeRegex)) {
                        // A failed condition ends the loop at once, so later conditions are not
                        // evaluated.
                        return false == include;
                    }
                } else if (tagName.equals(TagKeyType.IP_ADDRESS.name())) {
                    // Tag Key: Ip Address
                    if (scopeProperties.getTagOperator().equals(TagOperatorType.IN_CIDR)) {
                        try {
                            // IpV4Subnet parses the condition value as CIDR notation; a malformed
                            // value throws and is rethrown below as
                            // InvalidScopeConditionException.
                            IpV4Subnet subnet = new IpV4Subnet(scopeProperties.getTagValue());
                            String agentIp = AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agentEntity.toDTO()).getAgentTags().get(TagKeyType.IP_ADDRESS.getValue());
                            // An agent without an IP address tag counts as outside the subnet.
                            if (!(agentIp != null && subnet.contains(agentIp))) {
                                return false == include;
                            }
                        } catch (Exception e) {
                            log.error("There was an error when calculating the range of the given IP address.", e);
                            // Thrown inside the outer try, whose catch handles only
                            // PatternSyntaxException, so this propagates unchanged to the caller.
                            throw new InvalidScopeConditionException("There was an error when calculating the rangeof the given IP address [" + scopeProperties.getTagValue() + "].", e);
                        }
                    } else {
                        String ipAddress = AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agentEntity.toDTO()).getAgentTags().get(TagKeyType.IP_ADDRESS.getValue());
                        // Operators other than IN_CIDR on the IP tag use the regex; a missing tag
                        // fails the condition. String.matches needs the whole value to match,
                        // which is why getRegexPattern adds .* for partial operators.
                        if (ipAddress == null || !ipAddress.matches(scopeRegex)) {
                            return false == include;
                        }
                    }
                } else if (tagName.equals(TagKeyType.NAME.name())) {
                    // Tag Key: Name
                    if (!AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agentEntity.toDTO()).getName().matches(scopeRegex)) {
                        return false == include;
                    }
                } else {
                    // Custom tags: the condition's tag name is the key into the agent's tag map,
                    // and a missing tag fails the condition.
                    String agentPropertyValue = AnalyticsAgentDetailDTO.getFromAppdynamicsAgent(agentEntity.toDTO()).getAgentTags().get(scopeProperties.getTagName());
                    if (agentPropertyValue == null || !agentPropertyValue.matches(scopeRegex)) {
                        return false == include;
                    }
                }
            } catch (PatternSyntaxException e) {
                // A PatternSyntaxException from matching, for instance from a user REGEX value, is
                // rewrapped with the pattern text.
                throw new InvalidScopeConditionException("There was an error evaluating the regex expression [" + scopeRegex + "].", e);
            }
        }
        // Reached only when every condition matched.
        return true == include;
    }

    private String getRegexPattern(TagConditionFilter scopeProperty) {
        // \Q…\E quotes the value so its metacharacters match literally. For example, value web.1
        // with EQUALS gives ^\Qweb.1\E$, which matches web.1 but not webx1.
        String regex = "\\Q" + scopeProperty.getTagValue() + "\\E";
        switch (scopeProperty.getTagOperator()) {
            case EQUALS:
                regex = "^" + regex + "$";
                break;
            case NOT_EQUALS:
                // A negative lookahead accepts any value except exactly the quoted one:
                // ^(?!\Qprod\E$).*$ rejects prod but accepts prod2.
                regex = "^(?!" + regex + "$).*$";
                break;
            case STARTS_WITH:
                regex = "^" + regex + ".*";
                break;
            case ENDS_WITH:
                regex = ".*" + regex + "$";
                break;
            case CONTAINS:
                regex = ".*" + regex + ".*";
                break;
            case REGEX:
                // Only REGEX uses the raw, unquoted value. Because callers match the whole string,
                // web will not match web1 unless the user adds .* themselves.
                regex = scopeProperty.getTagValue();
                break;
            case IN:
                // The split eats spaces around commas: "a, b ,c" gives a, b and c, which are
                // joined as \Qa\E|\Qb\E|\Qc\E, an exact match on any one entry.
                String[] separatedRegex = scopeProperty.getTagValue().split(" *, *");
                StringBuilder regexBuilder = new StringBuilder();
                // Every entry but the last is followed by a bar; the last is appended alone after
                // the loop.
                for (int i = 0; i < separatedRegex.length - 1; i++) {
                    regexBuilder.append("\\Q" + separatedRegex[i] + "\\E|");
                }
                regexBuilder.append("\\Q" + separatedRegex[separatedRegex.length - 1] + "\\E");
                regex = regexBuilder.toString();
                break;
            // Keeps the quoted literal; for the IP tag the subnet test replaces regex matching,
            // and for other tags the literal acts as an exact match.
            case IN_CIDR:
                break;
            default:
                // An operator outside the switch raises a RuntimeException, also from validateDTO;
                // a null operator fails earlier, since switching on a null enum throws
                // NullPointerException.
                log.error("Failed to evaluate tag operator [{}] when evaluating the conditional scope rule.", scopeProperty.getTagOperator());
                throw new RuntimeException("Failed to evaluate tag operator [" + scopeProperty.getTagOperator() + "] when evaluating the conditional scope rule.");

        }
        return regex;
    }


    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsAgentScopeDTO[] getAllAgentScopeDetails() throws ServerException {
        // Same query as getAllScopeEntities, but each entity is converted to a full DTO; no
        // entities yields an empty array.
        Query query = getEntityManager().createQuery(FIND_ALL_AGENT_SCOPES_DETAIL, AnalyticsAgentScopeEntity.class);
        query.setParameter(ACCOUNT, _getCurrentAccount());
        List<AnalyticsAgentScopeEntity> entities = query.getResultList();
        List<AnalyticsAgentScopeDTO> dtoList = new ArrayList<AnalyticsAgentScopeDTO>();
        if (entities != null && entities.size() > 0) {
            for (AnalyticsAgentScopeEntity entity : entities) {
                dtoList.add(entity.toDTO());
            }
        }
        return dtoList.toArray(new AnalyticsAgentScopeDTO[0]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsAgentScopeInfoDTO[] getAllAgentScopeInfos() throws ServerException {
        ImmutableList.Builder<AnalyticsAgentScopeInfoDTO> agentScopeInfos = new ImmutableList.Builder<AnalyticsAgentScopeInfoDTO>();
        // Try-with-resources closes the result set, statement and connection even when reading
        // fails, so this direct JDBC path does not hold a connection.
        try (Connection connection = dataSource.getConnection();
             PreparedStatement statement = connection.prepareStatement(GET_ALL_AGENT_SCOPE_IDS)) {
            // The placeholder takes the numeric id of the current account object.
            statement.setLong(1, _getCurrentAccount().getId());
            try (ResultSet results = statement.executeQuery()) {
                while (results.next()) {
                    AnalyticsAgentScopeInfoDTO info = new AnalyticsAgentScopeInfoDTO();
                    // Column indexes 1 to 3 follow the select list: id, name, description.
                    info.setId(results.getLong(1));
                    info.setName(results.getString(2));
                    info.setDescription(results.getString(3));
                    agentScopeInfos.add(info);
                }
            }
        } catch (SQLException sqlException) {
            log.error("Failed to retrieve agent scope identifiers for account.", sqlException);
            // SQL failures are logged and rethrown as IllegalObjectStateException, with the
            // SQLException kept as cause.
            throw new IllegalObjectStateException("Failed to retrieve agent scope identifiers for account.", sqlException);
        }
        return agentScopeInfos.build().toArray(new AnalyticsAgentScopeInfoDTO[0]);
    }

    @Override
    public AnalyticsAgentScopeDTO get(long agentScopeId) throws UnauthorizedAccessException, PermissionException, IllegalOperationException {
        // Delegates to the inherited id lookup with a null second argument.
        return _getById(agentScopeId, null);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void delete(long agentScopeId) throws ServerException {
        AnalyticsAgentScopeEntity entity = getEntityManager().find(AnalyticsAgentScopeEntity.class, agentScopeId);
        // A missing scope, or one owned by another account, is ignored without error.
        if (entity == null || !entity.getAccount().getId().equals(_getCurrentAccount().getId())) {
            return;
        }
        ScopeConfigType scopeType = ScopeConfigType.valueOf(entity.getScopeType());
        switch (scopeType) {
            case STATIC:
                ((AnalyticsAgentStaticScopeEntity) entity).setAgentEntities(new ArrayList<AgentEntity>());
                break;
            case CONDITIONAL:
                ((AnalyticsAgentConditionalScopeEntity) entity).getConditionalProperties().clear();
                break;
        }
        // Log-source links are cleared for every scope type; the flush pushes these removals
        // before _delete runs.
        entity.setLscEntities(new ArrayList<AnalyticsLogSourceConfigEntity>());
        getEntityManager().flush();
        _delete(agentScopeId);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void removeAgentScopeMappings(long agentId) throws ServerException {
        // The agent is detached by editing each managed static scope's agent list, so the change
        // is written through the persistence context rather than by a bulk delete.
        Query query = getEntityManager().createQuery(FIND_ANALYTICS_AGENT_STATIC_SCOPES_BY_AGENT_ID, AnalyticsAgentScopeEntity.class);
        query.setParameter(AGENT_ID, agentId);
        List<AnalyticsAgentScopeEntity> analyticsAgentScopes = query.getResultList();
        if (null != analyticsAgentScopes && analyticsAgentScopes.size() > 0) {
            for (AnalyticsAgentScopeEntity analyticsAgentScope : analyticsAgentScopes) {
                // Repeats the static-type check on each result before casting to the static entity
                // class.
                if (ScopeConfigType.valueOf(analyticsAgentScope.getScopeType()) == ScopeConfigType.STATIC) {
                    List<AgentEntity> agents = ((AnalyticsAgentStaticScopeEntity) analyticsAgentScope).getAgentEntities();
                    if (agents != null && agents.size() > 0) {
                        Iterator<AgentEntity> agentIterator = agents.iterator();
                        while (agentIterator.hasNext()) {
                            AgentEntity agent = agentIterator.next();
                            if (agentId == agent.getId()) {
                                // Iterator.remove lets matches be dropped during the loop without
                                // ConcurrentModificationException, and removes each occurrence of
                                // the agent.
                                agentIterator.remove();
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsLogSourceInfoDTO[] getLogSourceInfosByScope(long scopeId) throws ServerException {
        List<AnalyticsLogSourceInfoDTO> lscList = new ArrayList<AnalyticsLogSourceInfoDTO>();
        // Reduces each full config to id, name and enabled; an unknown or foreign scope yields an
        // empty array.
        AnalyticsLogSourceConfigDTO[] configDTOs = getLogSourceConfigsByScope(scopeId);
        if (configDTOs != null && configDTOs.length > 0) {
            for (AnalyticsLogSourceConfigDTO configDTO : configDTOs) {
                lscList.add(convertToLogSourceInfoDTO(configDTO));
            }
        }
        return lscList.toArray(new AnalyticsLogSourceInfoDTO[0]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsLogSourceConfigDTO[] getLogSourceConfigsByScope(long agentScopeId) throws ServerException {
        List<AnalyticsLogSourceConfigDTO> lscList = new ArrayList<AnalyticsLogSourceConfigDTO>();
        AnalyticsAgentScopeEntity entity = getEntityManager().find(AnalyticsAgentScopeEntity.class, agentScopeId);
        // A scope from another account yields the same empty array as a scope with no links, so
        // callers cannot tell the two apart.
        if (entity != null && entity.getAccount().getId().equals(_getCurrentAccount().getId())) {
            if (entity.getLscEntities() != null && entity.getLscEntities().size() > 0) {
                for (AnalyticsLogSourceConfigEntity lsc : entity.getLscEntities()) {
                    lscList.add(lsc.toDTO());
                }
            }
        }
        return lscList.toArray(new AnalyticsLogSourceConfigDTO[0]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsAgentScopeInfoDTO[] getAgentScopeInfosForLsc(long lscId) throws ServerException {
        List<AnalyticsAgentScopeInfoDTO> infoDTOs = new ArrayList<AnalyticsAgentScopeInfoDTO>();
        // Reverse direction of getLogSourceInfosByScope: scopes linked to a log source, reduced to
        // id, name and description.
        AnalyticsAgentScopeDTO[] configDTOs = getAgentScopeConfigsForLsc(lscId);
        if (configDTOs != null && configDTOs.length > 0) {
            for (AnalyticsAgentScopeDTO configDTO : configDTOs) {
                infoDTOs.add(convertToScopeInfoDTO(configDTO));
            }
        }
        return infoDTOs.toArray(new AnalyticsAgentScopeInfoDTO[0]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public AnalyticsAgentScopeDTO[] getAgentScopeConfigsForLsc(long lscId) throws ServerException {
        List<AnalyticsAgentScopeDTO> configDTOs = new ArrayList<AnalyticsAgentScopeDTO>();
        AnalyticsLogSourceConfigEntity entity = getEntityManager().find(AnalyticsLogSourceConfigEntity.class, lscId);
        // Same account rule as getLogSourceConfigsByScope: an unknown or foreign log source gives
        // an empty array.
        if (entity != null && entity.getAccount().getId().equals(_getCurrentAccount().getId())) {
            if (entity.getAgentScopeEntities() != null && entity.getAgentScopeEntities().size() > 0) {
                for (AnalyticsAgentScopeEntity e : entity.getAgentScopeEntities()) {
                    configDTOs.add(e.toDTO());
                }
            }
        }
        return configDTOs.toArray(new AnalyticsAgentScopeDTO[0]);
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateLscListInAgentScope(long agentScopeId, List<Long> lscIdList) throws ServerException {
        long accountId = _getCurrentAccount().getId();
        AnalyticsAgentScopeEntity agentScopeEntity = getEntityManager().find(AnalyticsAgentScopeEntity.class, agentScopeId);
        // Unlike the read methods, a missing or foreign scope throws IllegalArgumentException.
        if (agentScopeEntity == null || agentScopeEntity.getAccount().getId() != accountId) {
            throw new IllegalArgumentException("AgentScope not found with id [" + agentScopeId + "] for accountId :"+accountId);
        }
        List<AnalyticsLogSourceConfigEntity> lscList = new ArrayList<AnalyticsLogSourceConfigEntity>();
        if (lscIdList != null) {
            for (Long lscId : lscIdList) {
                AnalyticsLogSourceConfigEntity lsc = getEntityManager().find(AnalyticsLogSourceConfigEntity.class, lscId);
                if (lsc != null && lsc.getAccount().getId() == accountId) {
                    lscList.add(lsc);
                }
            }
        }
        agentScopeEntity.setLscEntities(lscList);
        getEntityManager().merge(agentScopeEntity);
        // Flushing writes the new links now, within the caller's transaction.
        getEntityManager().flush();
    }

    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void updateAgentScopeListInLSC(long lscId, List<Long> agentScopeList) throws ServerException {
        long accountId = _getCurrentAccount().getId();
        AnalyticsLogSourceConfigEntity lsc = getEntityManager().find(AnalyticsLogSourceConfigEntity.class, lscId);
        if (lsc == null || lsc.getAccount().getId() != accountId) {
            throw new IllegalArgumentException("LogSourceConfig not found with id [" + lscId + "] for accountId :"+accountId);
        }
        List<AnalyticsAgentScopeEntity> agentScopeEntityList = new ArrayList<AnalyticsAgentScopeEntity>();
        if (agentScopeList != null) {
            for (Long agentScopeId : agentScopeList) {
                AnalyticsAgentScopeEntity agentScope = getEntityManager().find(AnalyticsAgentScopeEntity.class, agentScopeId);
                if (agentScope != null && agentScope.getAccount().getId() == accountId) {
                    agentScopeEntityList.add(agentScope);
                }
            }
        }
        lsc.setAgentScopeEntities(agentScopeEntityList);
        getEntityManager().merge(lsc);
        getEntityManager().flush();
    }

    // Copies only id, name and enabled flag into the lightweight info DTO.
    private static AnalyticsLogSourceInfoDTO convertToLogSourceInfoDTO(AnalyticsLogSourceConfigDTO configDTO) {
        AnalyticsLogSourceInfoDTO infoDTO = new AnalyticsLogSourceInfoDTO();
        infoDTO.setLogSourceId(configDTO.getId());
        infoDTO.setLogSourceName(configDTO.getName());
        infoDTO.setEnabled(configDTO.isEnabled());
        return infoDTO;
    }

    // Copies only id, name and description into the lightweight info DTO.
    private static AnalyticsAgentScopeInfoDTO convertToScopeInfoDTO(AnalyticsAgentScopeDTO configDTO) {
        AnalyticsAgentScopeInfoDTO infoDTO = new AnalyticsAgentScopeInfoDTO();
        infoDTO.setId(configDTO.getId());
        infoDTO.setName(configDTO.getName());
        infoDTO.setDescription(configDTO.getDescription());
        return infoDTO;
    }

    @Override
    protected void setCustomUpdateProperties(AnalyticsAgentScopeEntity entity, AnalyticsAgentScopeDTO object, AnalyticsAgentScopeEntity existingEntity) throws ServerException {
        entity.setLscEntities(existingEntity.getLscEntities());
    }

    @Override
    protected AnalyticsAgentScopeEntity getEmptyEntity(AnalyticsAgentScopeDTO obj) {
        try {
            AnalyticsAgentScopeEntity newInstance = null;
            if (obj.getScopeType().equals(ScopeConfigType.STATIC)) {
                newInstance = new AnalyticsAgentStaticScopeEntity();
            } else if (obj.getScopeType().equals(ScopeConfigType.CONDITIONAL)) {
                newInstance = new AnalyticsAgentConditionalScopeEntity();
            }
            auditLogService.attachAuditSession(newInstance);
            return newInstance;
        } catch (Exception e) {
            throw new RuntimeException("Entity class should have constructor with no parameters :" + entityClazz.getSimpleName(), e);
        }
    }
}
