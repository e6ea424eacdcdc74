/*
 * JPA entity that holds the raw bytes of an uploaded file in a large-object column, keyed by an id
 * drawn from the shared sequence table; reading the bytes logs that id at FINE level.
 */
package com.fenvetra.ee.controller.entity;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.persistence.Entity;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.Lob;
import javax.persistence.Table;
import javax.persistence.TableGenerator;

@Entity
@Table(name = "file_content")
public class FileContentEntity {
    private static final Logger LOGGER = Logger.getLogger(FileContentEntity.class.getName());

    @TableGenerator(name = "file_content", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue="file_content", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "file_content")
    private Long id;

    @Lob
    private byte[] content;

    public byte[] getContent() {
        // The level check skips building the message string when FINE logging is off.
        if(LOGGER.isLoggable(Level.FINE))
            LOGGER.log(Level.FINE, "Retrieving file content for id "+id);

        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
