/*
 * Maps a node type row to the NodeType DTO in one direction only: doToDTO fills a new DTO through
 * the inherited populate, and doFromDTO always refuses with IllegalObjectStateException. Together
 * with the Hibernate Immutable mark, this makes node types read-only through this entity.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.NodeType;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.io.Serializable;

import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

import org.hibernate.annotations.Immutable;

/**
 * Immutable O/R mapping entity for the {@link NodeType} DTO
 * 
 * @see com.fenvetra.ee.controller.api.dto.NodeType
 */
@Entity
@Immutable
@Table(name = "node_type")
public class NodeTypeEntity extends AConfigEntity<NodeType> implements Serializable
{
    private static final long serialVersionUID = 1L;

    /**
     * With allocationSize 1, ids come from the shared sequence table one at a time under the
     * node_type key.
     */
    @TableGenerator(
            name = "node_type",
            table = "sequence",
            pkColumnName = "seq_name",
            valueColumnName = "seq_value",
            pkColumnValue = "node_type",
            allocationSize = 1
    )
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "node_type")
    private Long id;

    public NodeTypeEntity()
    {
        super();
    }

    @Override
    public Long getId()
    {
        return id;
    }

    @Override
    public void setId(Long id)
    {
        this.id = id;
    }

    @Override
    protected NodeType doToDTO() {
        NodeType dto = new NodeType();
        this.populate(dto);
        return dto;
    }

    @Override
    protected void doFromDTO(NodeType dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException {
        // Throws on every call, whatever the DTO holds, so no update path can change a node type.
        throw new IllegalObjectStateException("node type state is immutable");
    }

    @Override
    public String toString()
    {
        // Uses the inherited name as the text form, so it is whatever getName returns, including
        // null.
        return getName();
    }
}
