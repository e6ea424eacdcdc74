/*
 * Keeps a task execution's accumulated text as a single character large object. Each appendText
 * call adds a timestamp header line followed by the new text after the existing content. DTO
 * conversion in either direction is unsupported and throws.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;

import java.nio.CharBuffer;
import java.util.Date;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EntityManager;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "task_execution_content")
public class TaskExecutionContentEntity extends AEntity<TaskExecutionContent>
{

    @TableGenerator(name = "task_execution_content", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue = "task_execution_content", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "task_execution_content")
    private Long id;

    @Lob
    @Column(name = "content", nullable = true)
    private char[] content;

    public char[] getContent()
    {
        return this.content;
    }

    /**
     * newText must be non-null because its length is read; the header uses Date.toString, which
     * formats in the default time zone.
     */
    public void appendText(long timestamp, char[] newText)
    {
        // Add a timestamp marker before the new text
        char[] timestampBytes = ("\nTimestamp:" + new Date(timestamp) + "\n").toCharArray();

        // Example: 10 stored chars, a 40-char header and 5 new chars give a buffer of exactly 55.
        int size = timestampBytes.length + newText.length;
        if (this.content != null) {
            size += this.content.length;
        }

        // The buffer is sized exactly, so array() returns a fully filled backing array with no
        // unused tail; each append copies the whole existing content.
        CharBuffer appendedText = CharBuffer.allocate(size);
        if (this.content != null) {
            appendedText.put(this.content);
        }
        appendedText.put(timestampBytes);
        appendedText.put(newText);

        this.content = appendedText.array();
    }

    @Override
    protected void doFromDTO(TaskExecutionContent dto, EntityManager entityManager, Optional appOrComponentEntityForBatchInsert) throws IllegalObjectStateException
    {
        // This entity is written only through appendText, never from a DTO.
        throw new UnsupportedOperationException();
    }

    @Override
    protected TaskExecutionContent doToDTO()
    {
        throw new UnsupportedOperationException("");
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
}
