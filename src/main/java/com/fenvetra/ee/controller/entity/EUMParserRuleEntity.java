/*
 * Maps an EUM parser rule between the eum_parser_rule table and the EUMParserRule DTO. doFromDTO
 * validates each required string and builds a new method definition entity, which the rule owns
 * through a cascading one-to-one link. When the entity already has an id, the stored rule is
 * reloaded and the DTO must name the same method definition id. doToDTO copies every column back
 * and converts the linked method definition to its DTO.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EUMParserRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.FetchType;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.apache.commons.lang.StringUtils;

@Entity
@Table(name = "eum_parser_rule")
public class EUMParserRuleEntity extends AEntity<EUMParserRule> {

  /**
   * Ids come from the eum_parse_rule row of the shared sequence table, one value per insert
   * because allocationSize is 1.
   */
  @TableGenerator(name = "eum_parse_rule", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "eum_parse_rule", allocationSize = 1)
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE, generator = "eum_parse_rule")
  private Long id;

  /**
   * Lazy and not updatable: doToDTO needs an open persistence context to read it, and the join
   * column is written only when the rule is inserted.
   */
  @OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
  @JoinColumn(name = "method_definition_id", nullable = false, updatable = false)
  private MethodDefinitionEntity methodDefinition;

  @Column(name = "write_method_params", nullable = false)
  private String writeMethodParams;

  @Column(name = "write_method_name", nullable = false)
  private String writeMethodName;

  /**
   * Held as a single int and copied unchanged in both directions; no range check is applied.
   */
  @Column(name = "param_indexes", nullable = false)
  private int paramIndexes;

  @Column(name = "invoke_method_name", nullable = false)
  private String invokeMethodName;

  @Column(name = "invoke_class_name", nullable = false)
  private String invokeClassName;

  /**
   * The only optional column; each of the other string columns is checked for blank input in its
   * setter.
   */
  @Column(name = "header_prefix", nullable = true)
  private String headerPrefix;

  @Column(name = "name", nullable = false)
  private String name;

  @Override
  protected EUMParserRule doToDTO() {
    EUMParserRule parserRule = new EUMParserRule();
    parserRule.setId(this.id);
    parserRule.setHeaderPrefix(this.headerPrefix);
    parserRule.setInvokeClassName(this.invokeClassName);
    parserRule.setInvokeMethodName(this.invokeMethodName);
    parserRule.setParamIndexes(this.paramIndexes);
    parserRule.setWriteMethodName(this.writeMethodName);
    parserRule.setWriteMethodParams(this.writeMethodParams);
    parserRule.setMethodDefinition(this.methodDefinition.toDTO());
    parserRule.setName(name);
    return parserRule;
  }

  @Override
  protected void doFromDTO(EUMParserRule dto, EntityManager entityManager,
      Optional AppOrComponentEntityForBatchInsert)
      throws IllegalObjectStateException {
    setHeaderPrefix(dto.getHeaderPrefix());
    // Runs the id-based check, so the entity's id must be set before doFromDTO for an existing
    // rule to be protected against a changed method definition.
    setInstrumentationMethod(dto.getMethodDefinition(), entityManager);
    setInvokeClassName(dto.getInvokeClassName());
    setInvokeMethodName(dto.getInvokeMethodName());
    // No validation happens here, so any int from the DTO, including zero or a negative value, is
    // stored.
    setParamIndexes(dto.getParamIndexes());
    setWriteMethodName(dto.getWriteMethodName());
    setWriteMethodParams(dto.getWriteMethodParams());
    setName(dto.getName());
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  private void setInstrumentationMethod(POJOMethodDefinition methodDefinition,
      EntityManager entityManager) throws IllegalObjectStateException {
    if (methodDefinition == null) {
      throw new IllegalArgumentException("Method definition is not specified");
    }

    // For an existing rule, a mismatch throws; for example, stored method definition id 12 with
    // DTO id 13. An id with no stored rule also throws.
    if (this.getId() != null) {
      EUMParserRuleEntity entity = entityManager.find(EUMParserRuleEntity.class, id);
      if (entity == null) {
        throw new IllegalArgumentException("Invalid parser rule id:" + id);
      }
      if (!entity.methodDefinition.getId().equals(methodDefinition.getId())) {
        throw new IllegalArgumentException("Invalid method definition id:" + methodDefinition.getId() + " is specified");
      }
    }

    // A new MethodDefinitionEntity is created and filled from the DTO on each call, replacing the
    // previous object.
    this.methodDefinition = new MethodDefinitionEntity();
    this.methodDefinition.fromDTO(methodDefinition, entityManager);
  }

  private void setName(String name) {
    if (StringUtils.isBlank(name)) {
      throw new IllegalArgumentException("Name is not specified");
    }
    this.name = name;
  }

  private void setWriteMethodParams(String writeMethodParams) {
    // isBlank rejects null, empty and whitespace-only text; the message uses this.name as it
    // stands when this setter runs.
    if (StringUtils.isBlank(writeMethodParams)) {
      throw new IllegalArgumentException("Write method params is not specified in " + this.name
          + " parser rule");
    }
    this.writeMethodParams = writeMethodParams;
  }

  private void setWriteMethodName(String writeMethodName) {
    if (StringUtils.isBlank(writeMethodName)) {
      throw new IllegalArgumentException("Write Method name is not specified in " + this.name
          + " parser rule");
    }
    this.writeMethodName = writeMethodName;
  }

  private void setParamIndexes(int paramIndexes) {
    this.paramIndexes = paramIndexes;
  }

  private void setInvokeMethodName(String invokeMethodName) {
    if (StringUtils.isBlank(invokeMethodName)) {
      throw new IllegalArgumentException("Invoke Method name is not specified in "
          + this.name + " parser rule");
    }

    this.invokeMethodName = invokeMethodName;
  }

  private void setInvokeClassName(String invokeClassName) {
    if (StringUtils.isBlank(invokeClassName)) {
      throw new IllegalArgumentException("Invoke Class name is not specified in "
          + this.name + " parser rule");
    }

    this.invokeClassName = invokeClassName;
  }

  private void setHeaderPrefix(String headerPrefix) {
    this.headerPrefix = headerPrefix;
  }
}
