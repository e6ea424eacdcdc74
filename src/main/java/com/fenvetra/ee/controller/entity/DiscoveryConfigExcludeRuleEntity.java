/*
 * Persists one exclude rule of a transaction match point config as a row, turning the ExcludeRule
 * DTO into a validated name plus the match point rule serialized to XML, and back again. Both
 * directions hand the rule to BTRuleConverter with the owning config's entry point type. So the
 * owner must be linked through setMatchPointConfig before doFromDTO or doToDTO runs.
 */
package com.fenvetra.ee.controller.entity;

import org.apache.xerces.util.XMLChar;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.ExcludeRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.IMatchPointRule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name="discovery_config_exclude_rule")
public class DiscoveryConfigExcludeRuleEntity extends AEntity<ExcludeRule>
{
    /**
     * Each new row takes its id from the sequence table row keyed discovery_config_exclude_rule;
     * with allocationSize 1 that row is advanced for every insert instead of caching a block of
     * ids.
     */
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "discovery_config_exclude_rule")
    @TableGenerator(name = "discovery_config_exclude_rule", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "discovery_config_exclude_rule", allocationSize = 1)
    private Long id;

   /**
    * Reverse foreign key to the owning {@link TransactionMatchPointConfigEntity}.
    */
   @ManyToOne(fetch = FetchType.LAZY)
   @JoinColumn(name = "match_point_config_id", nullable = false)
   private TransactionMatchPointConfigEntity matchPointConfig;

    @Column(nullable = false)
    private String name;

    @Column(name = "match_point_rule", nullable = false)
    private String matchPointRule;

    /**
     * The name is validated first, so a rejected name throws IllegalArgumentException before any
     * rule conversion happens.
     */
    @Override
    protected void doFromDTO(ExcludeRule rule, EntityManager em, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException
    {
        this.setName(rule.getName());
        this.setMatchPointRule(rule.getMatchPointRule());
    }

    /**
     * The XML form depends on the owner's entry point type, read from matchPointConfig at call
     * time.
     */
    private void setMatchPointRule(IMatchPointRule rule){
        matchPointRule = BTRuleConverter.getMatchRuleAsXML(rule, matchPointConfig.getEntryPointType());
    }

    void setMatchPointConfig(TransactionMatchPointConfigEntity entity){
        this.matchPointConfig = entity;
    }

    /**
     * Rejects null, empty or whitespace-only names, then scans each character and fails on the
     * first one XMLChar counts as markup; for example "a<b" fails at '<'. The field is assigned
     * only after every character has passed.
     */
    public final void setName(String _name) {
        if (StringUtils.isBlank(_name)) {
            throw new IllegalArgumentException("name is not specified");
        }
        // Reject names containing XML markup characters
        int iLen = _name.length();
        for (int i = 0; i < iLen; i++) {
            if (XMLChar.isMarkup(_name.charAt(i))) {
                throw new IllegalArgumentException("Name contains invalid markup character '" + _name.charAt(i)
                        + "'. Markup characters such as '<' , '>', '&' and '%' are not allowed");
            }
        }
        this.name = _name;
    }

    @Override
    protected ExcludeRule doToDTO(){
        ExcludeRule dto = new ExcludeRule();
        dto.setId(getId());
        dto.setName(name);
        // The stored XML is parsed back with the same entry point type used when it was written.
        dto.setMatchPointRule(BTRuleConverter.readFromXML(matchPointRule, matchPointConfig.getEntryPointType()));
        return dto;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }
}
