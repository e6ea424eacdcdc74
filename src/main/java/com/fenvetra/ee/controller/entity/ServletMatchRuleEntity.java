/*
 * Stores one servlet match rule as XML in the servlet_match_rule table. Unlike the other entities
 * it extends no base class, and it converts with BTRuleConverter using the fixed "SERVLET" entry
 * point type in both directions. The static doToDTOs and doFromDTOs convert whole collections,
 * turning a null input into an empty result.
 */
package com.fenvetra.ee.controller.entity;

import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.http.servlet.ServletMatchRule;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.transactiondefinition.config.BTRuleConverter;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "servlet_match_rule")
public class ServletMatchRuleEntity {

    @TableGenerator(name = "servlet_match_rule", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "servlet_match_rule", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "servlet_match_rule")
    private Long id;

    @Column(name = "rule", nullable = false)
    private String rule;

    protected ServletMatchRule doToDTO() {
        // The parsed rule is cast to ServletMatchRule, which relies on the "SERVLET" type
        // producing that rule class.
        return (ServletMatchRule) BTRuleConverter.readFromXML(rule, "SERVLET");
    }

    protected void doFromDTO(ServletMatchRule dto) throws IllegalObjectStateException {
        // The rule column is overwritten directly, with no change event, unlike the hierarchical
        // config entities.
        rule = BTRuleConverter.getMatchRuleAsXML(dto, "SERVLET");
    }

    /**
     * The array is sized from the collection and filled in iteration order, so element order
     * follows the collection; a null collection yields a zero-length array.
     */
    public static ServletMatchRule[] doToDTOs(Collection<ServletMatchRuleEntity> servletMatchRules) {
        if (null == servletMatchRules) {
            return new ServletMatchRule[0];
        }

        ServletMatchRule[] dtos = new ServletMatchRule[servletMatchRules.size()];

        int index = 0;
        Iterator<ServletMatchRuleEntity> iterator = servletMatchRules.iterator();
        while (iterator.hasNext()) {
            ServletMatchRuleEntity servletMatchRule = iterator.next();
            dtos[index++] = servletMatchRule.doToDTO();
        }

        return dtos;
    }

    /**
     * Each DTO becomes a new entity with a null id until it is persisted; a null array gives an
     * empty list and a null element fails in the converter or in doFromDTO.
     */
    public static Collection<ServletMatchRuleEntity> doFromDTOs(ServletMatchRule[] dtos) throws IllegalObjectStateException {
        if (null == dtos) {
            return new ArrayList<ServletMatchRuleEntity>(0);
        }

        List<ServletMatchRuleEntity> entities = new ArrayList<ServletMatchRuleEntity>(dtos.length);
        for (ServletMatchRule dto : dtos) {
            ServletMatchRuleEntity entity = new ServletMatchRuleEntity();
            entity.doFromDTO(dto);
            entities.add(entity);
        }

        return entities;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getRule() {
        return rule;
    }

    public void setRule(String rule) {
        this.rule = rule;
    }

	@Override
	public String toString() {
		return "servlet match rule{" +
				"id=" + id +
				", rule='" + rule + '\'' +
				'}';
	}
}
