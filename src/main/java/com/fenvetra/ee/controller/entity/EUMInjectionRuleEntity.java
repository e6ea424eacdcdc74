/*
 * Maps an EUM injection rule between its row in eum_injection_rule and the EUMInjectionRule DTO.
 * doFromDTO validates and copies the DTO's scalar fields, then builds fresh child entities for the
 * output stream pointer and the instrumentation method, which the rule owns through cascading
 * one-to-one links. For a rule that already has an id, both child setters reload the stored rule
 * and reject a DTO whose child id differs, so those links keep their original targets after
 * creation. doToDTO copies the fields back and uses the thread-bound EntityManager to find which
 * business transactions point at this rule.
 */
package com.fenvetra.ee.controller.entity;

import com.appdynamics.entity.ThreadLocalEntityManager;
import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.EUMInjectionRule;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.MethodInvocationDataGathererConfig;
import com.fenvetra.ee.controller.api.dto.transactionmonitor.transactiondefinition.POJOMethodDefinition;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.util.collections.ArrayUtils;

import java.util.List;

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
@Table(name = "eum_injection_rule")
public class EUMInjectionRuleEntity extends AEntity<EUMInjectionRule> {

  /**
   * Ids come from the row keyed eum_injection_rule in the shared sequence table; with
   * allocationSize 1, each new id is taken from that table one at a time rather than from a cached
   * block.
   */
  @TableGenerator(name = "eum_injection_rule", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "eum_injection_rule", allocationSize = 1)
  @Id
  @GeneratedValue(strategy = GenerationType.TABLE, generator = "eum_injection_rule")
  private Long id;

  @Column(name = "enabled", nullable = false)
  private boolean enabled;

  @Column(name = "name", nullable = false)
  private String name;

  /**
   * Loaded lazily, so the toDTO call on it in doToDTO needs an open persistence context; the join
   * column is not updatable, so it is written only when the rule is inserted.
   */
  @OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
  @JoinColumn(name = "instrumentation_method_id", nullable = false, updatable = false)
  private MethodDefinitionEntity instrumentationMethod;

  @OneToOne(cascade = CascadeType.ALL, optional = false, fetch = FetchType.LAZY)
  @JoinColumn(name = "output_stream_pointer_id", nullable = false, updatable = false)
  private MethodInvocationDataGathererConfigEntity outputStreamPointer;

  @Column(name = "output_stream_method_name", nullable = false)
  private String outputStreamMethodName;

  @Column(name = "execute_on_method_begin", nullable = false)
  private boolean executeOnMethodBegin;

  @Column(name = "inject_header", nullable = false)
  private boolean injectHeader;

  @Column(name = "header_prefix")
  private String headerPrefix;

  /**
   * Stored with the rule, while the DTO's list of target business transaction ids is computed at
   * read time in doToDTO rather than held in a field.
   */
  @Column(name = "targets_all_bts", nullable = false)
  private boolean targetsAllBTs;

  @Override
  protected EUMInjectionRule doToDTO() {
    EUMInjectionRule injectionRule = new EUMInjectionRule();
    injectionRule.setId(this.id);
    injectionRule.setEnabled(this.enabled);
    injectionRule.setExecuteOnMethodBegin(this.executeOnMethodBegin);
    injectionRule.setHeaderPrefix(this.headerPrefix);
    injectionRule.setInjectHeader(this.injectHeader);
    injectionRule.setName(this.name);
    injectionRule.setTargetsAllBTs(this.targetsAllBTs);
    injectionRule.setOutputStreamMethodName(this.outputStreamMethodName);
    injectionRule.setOutputStreamPointer(this.outputStreamPointer.toDTO());
    injectionRule.setInstrumentationMethod(this.instrumentationMethod.toDTO());

    // Requires an EntityManager bound to the current thread; the injectHeader flag picks which
    // configuration property is matched, so a header rule queries "headerInjectionRule = :rule"
    // and a footer rule queries "footerInjectionRule = :rule".
    EntityManager entityManager = ThreadLocalEntityManager.getEntityManager();
    List<Long> result = entityManager
        .createQuery("select bt.id from BusinessTransactionEntity bt where bt.configuration."
            + (injectionRule.isInjectHeader() ? "header" : "footer") + "InjectionRule = :rule")
        .setParameter("rule", this).getResultList();

    // The query returns the ids as Long values, and ArrayUtils converts them to the primitive
    // array form the DTO expects.
    injectionRule.setTargetBTIDs(ArrayUtils.listToPrimitiveArray(result));
    return injectionRule;
  }

  @Override
  protected void doFromDTO(EUMInjectionRule dto, EntityManager entityManager,
      Optional AppOrComponentEntityForBatchInsert)
      throws IllegalObjectStateException {
    setEnabled(dto.isEnabled());
    setExecuteOnMethodBegin(dto.isExecuteOnMethodBegin());
    setHeaderPrefix(dto.getHeaderPrefix());
    setInjectHeader(dto.isInjectHeader());
    // The name is set before the output stream method name so that setter's error message can
    // include it.
    setName(dto.getName());
    setTargetsAllBTs(dto.isTargetsAllBTs());
    setOutputStreamMethodName(dto.getOutputStreamMethodName());
    // Both child setters consult getId(), so the id must already be set on this entity for the
    // unchangeable-child checks to run; with a null id they are skipped and the rule is treated as
    // new.
    setOutputStreamPointer(dto.getOutputStreamPointer(), entityManager);
    setInstrumentationMethod(dto.getInstrumentationMethod(), entityManager);
  }

  @Override
  public Long getId() {
    return id;
  }

  @Override
  public void setId(Long id) {
    this.id = id;
  }

  public void setEnabled(boolean enabled) {
    this.enabled = enabled;
  }

  public String getName() {
    return name;
  }

  private void setName(String name) {
    // isBlank rejects null, empty and whitespace-only names; for example, "  " throws
    // IllegalArgumentException.
    if (StringUtils.isBlank(name)) {
      throw new IllegalArgumentException("Name is not specified");
    }
    this.name = name;
  }

  public void setTargetsAllBTs(boolean targetsAllBTs) {
    this.targetsAllBTs = targetsAllBTs;
  }

  private void setInstrumentationMethod(POJOMethodDefinition instrumentationMethod,
      EntityManager entityManager) throws IllegalObjectStateException {
    if (instrumentationMethod == null) {
      throw new IllegalArgumentException("Instrumentation method is not specified");
    }

    // For an existing rule, the stored rule is looked up by id, and the DTO's instrumentation
    // method id must equal the stored one. For example, stored id 7 with DTO id 8 throws, and an
    // id with no stored rule also throws.
    if (this.getId() != null) {
      EUMInjectionRuleEntity entity = entityManager.find(EUMInjectionRuleEntity.class, id);
      if (entity == null) {
        throw new IllegalArgumentException("Invalid injection rule id:" + id);
      }
      if (!entity.instrumentationMethod.getId().equals(instrumentationMethod.getId())) {
        throw new IllegalArgumentException("Invalid instrumentation method id:" + instrumentationMethod.getId() + " is specified");
      }
    }

    // A new MethodDefinitionEntity is built on each call and filled from the DTO, replacing
    // whatever object the field held.
    this.instrumentationMethod = new MethodDefinitionEntity();
    this.instrumentationMethod.fromDTO(instrumentationMethod, entityManager);
  }

  private void setOutputStreamMethodName(String outputStreamMethodName) {
    // Blank means null, empty or whitespace; the message embeds this.name as it stands when this
    // setter runs.
    if (StringUtils.isBlank(outputStreamMethodName)) {
      throw new IllegalArgumentException("Output stream method name is not specified in "
          + this.name + " injection rule");
    }
    this.outputStreamMethodName = outputStreamMethodName;
  }

  private void setOutputStreamPointer(MethodInvocationDataGathererConfig outputStreamPointer,
      EntityManager entityManager) throws IllegalObjectStateException {
    if (outputStreamPointer == null) {
      throw new IllegalArgumentException("Output stream pointer is not specified");
    }

    // Enforce that the output stream pointer of an existing rule cannot be modified.
    if (this.getId() != null) {
      EUMInjectionRuleEntity entity = entityManager.find(EUMInjectionRuleEntity.class, id);
      if (entity == null) {
        throw new IllegalArgumentException("Invalid injection rule id:" + id);
      }
      if (!entity.outputStreamPointer.getId().equals(outputStreamPointer.getId())) {
        throw new IllegalArgumentException("Invalid output stream pointer id:" + outputStreamPointer.getId() + " is specified");
      }
    }
    
    // As with the instrumentation method, the pointer entity is rebuilt from the DTO once the id
    // check passes.
    this.outputStreamPointer = new MethodInvocationDataGathererConfigEntity();
    this.outputStreamPointer.fromDTO(outputStreamPointer, entityManager);
  }

  public void setExecuteOnMethodBegin(boolean executeOnMethodBegin) {
    this.executeOnMethodBegin = executeOnMethodBegin;
  }

  public void setInjectHeader(boolean injectHeader) {
    this.injectHeader = injectHeader;
  }

  public void setHeaderPrefix(String headerPrefix) {
    this.headerPrefix = headerPrefix;
  }
}
