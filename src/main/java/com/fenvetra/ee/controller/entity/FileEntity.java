/*
 * Persists a file's upload metadata (owning account, name, pending-upload flag, last upload time)
 * and reaches its bytes through a one-to-one content entity that is loaded lazily and cascades
 * every operation. doFromDTO copies the name and pending flag, then attaches the content entity: a
 * new empty one when this file has no id yet, or the stored file's existing one otherwise.
 * setContent writes bytes through that content entity and stamps the upload time, and read,
 * downloadToFile, getFileBytes and copyContentToStream all read from it, so the content entity
 * must be attached before any of them is called. doToDTO exports only the metadata, never the
 * bytes.
 */
package com.fenvetra.ee.controller.entity;

import com.google.common.base.Optional;
import com.fenvetra.ee.controller.api.dto.File;
import com.fenvetra.ee.controller.api.exceptions.IllegalObjectStateException;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.util.clock.ClockUtils;
import com.fenvetra.ee.util.io.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.sql.SQLException;
import java.util.Arrays;

import javax.persistence.Basic;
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

/**
 * entity for file resource for uploads
 *
 */
@Entity
@Table(name = "file")
public class FileEntity extends AEntity<File> {

    private static final long serialVersionUID = 1L;

    /**
     * allocationSize = 1 means ids are not reserved in blocks; each new row takes the next single
     * value from the "file" row of the sequence table.
     */
    @TableGenerator(name = "file", table = "sequence", pkColumnName = "seq_name", valueColumnName = "seq_value", pkColumnValue="file", allocationSize = 1)
    @Id
    @GeneratedValue(strategy = GenerationType.TABLE, generator = "file")
    private Long id;

    /**
     * Stored as a primitive with a NOT NULL column; setAccountId accepts a Long and rejects null
     * before unboxing.
     */
    @Column(name = "account_id", nullable = false)
    private long accountId;

    private String name;

    /**
     * Cascade ALL makes persisting or removing this file do the same to its content row; LAZY
     * defers loading the bytes until the content is first accessed.
     */
    @OneToOne(cascade = CascadeType.ALL, fetch = FetchType.LAZY)
    @JoinColumn(name="file_content_id", nullable=true)
    private FileContentEntity fileContent;

    //Indicates whether there is an ongoing upload for the file
    @Column(name = "upload_pending")
    private boolean uploadPending;

    //The time when the file was last uploaded
    @Basic
    @Column(name = "last_successful_upload_time", nullable = true)
    private Long lastSuccessfulUploadTime;

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    /**
     * Set the name of this file.
     *
     * @param name the non-blank name of this file.
     */
    public void setName(String name) {
        if (StringUtils.isBlank(name)) {
            throw new IllegalArgumentException("name is not specified");
        }
        this.name = name;
    }

    public FileContentEntity getFileContent() {
        return fileContent;
    }

    private void setFileContent(FileContentEntity fileContent) {
        this.fileContent = fileContent;
    }

    /**
     * Get the name of this file.
     *
     * @return the name of this file.
     */
    public String getName() {
        return name;
    }

    public byte[] getContent() {
        // Delegates to the content entity, which must already be attached.
        return fileContent.getContent();
    }

    public void setContent(byte[] content) {
        this.fileContent.setContent(content);

        // The upload time is stamped on every write, including a write of null bytes.
        setLastSuccessfulUploadTime(ClockUtils.getCurrentTime());
    }

    /**
     * @return id of the account this file belongs to
     */
    public long getAccountId() {
        return accountId;
    }

    /**
     * Set the account id associated with this file.
     *
     * @param accountId the non-null account associated with this file.
     */
    public void setAccountId(Long accountId) {
        // Checked here because unboxing a null Long into the primitive field would throw a
        // NullPointerException instead.
        if (accountId == null) {
            throw new IllegalArgumentException("account is not specified");
        }
        this.accountId = accountId;
    }

    /**
     * @return true if there are any pending upload operations for this file
     */
    public boolean isUploadPending() {
        return uploadPending;
    }

    /**
     * Set the file upload status as pending flag.
     * @param uploadPending Value to set the flag to
     */
    public void setUploadPending(boolean uploadPending) {
        this.uploadPending = uploadPending;
    }

    /**
     * Sets the last successful upload time.
     * @param lastSuccessfulUploadTime
     */
    private void setLastSuccessfulUploadTime(Long lastSuccessfulUploadTime) {
        this.lastSuccessfulUploadTime = lastSuccessfulUploadTime;
    }


    @Override
    protected File doToDTO() {
        File file = new File();
        file.setFileName(name);
        file.setId(id);
        file.setUploadPending(uploadPending);
        // A file that has never had content written carries a null time, which the DTO receives as
        // 0.
        file.setLastSuccessfulUploadTime(lastSuccessfulUploadTime == null? 0 : lastSuccessfulUploadTime);

        return file;
    }

    @Override
    protected void doFromDTO(File dto, EntityManager entityManager, Optional AppOrComponentEntityForBatchInsert)
            throws IllegalObjectStateException {
        this.setName(dto.getFileName());
        this.setUploadPending(dto.isUploadPending());

        // Runs after the metadata is copied so that setContent has a content entity to write into.
        updateFileContent(entityManager);
    }

    private void updateFileContent(EntityManager entityManager) throws IllegalObjectStateException {
        if (id == null) {
            this.setFileContent(new FileContentEntity());
        }
        else {
            // For a stored file, reuses the content entity already linked to its row, so later
            // writes go to that same content entity.
            this.setFileContent( entityManager.find(FileEntity.class, id).getFileContent() );
        }
    }

    /**
     * Returns the chunk starting at position, at most 8192 bytes, or null once position equals the
     * size. Example with 20000 bytes: position 0 and 8192 each give 8192 bytes, 16384 gives the
     * remaining 3616, 20000 gives null and 20001 throws.
     */
    public byte[] read(long position) throws SQLException, IllegalOperationException {
        if (position < 0) {
            throw new IllegalOperationException("Position cannot be less than 0");
        }

        byte[] content = fileContent.getContent();

        if(content == null) {
            // With no content, the size is treated as zero: position 0 means end of data, and any
            // later position is out of range.
            if (position == 0) {
                return null;
            }
            throw new IllegalOperationException("Cannot read at position:"
                    + position
                    + " as file size is only "
                    + 0);
        }

        long fileSize = content.length;
        long contentToRead = fileSize - position;
        if(contentToRead == 0) {
            return null;
        }

        if(contentToRead < 0) {
            throw new IllegalOperationException("Cannot read at position:"
                    + position
                    + " as file size is only "
                    + fileSize);
        }

        // read at most one 8K chunk per call
        if(contentToRead > 8192) {
            // The int casts hold because position is below the array length here, and position +
            // 8192 is at most that length.
            return Arrays.copyOfRange(content, (int)position, (int)(position + 8192));
        } else {
            return Arrays.copyOfRange(content, (int)position, (int)(position + contentToRead));
        }
    }

    /**
     * A missing file is created first and always filled. An existing file is overwritten only when
     * replaceContent is true. When there is no content, nothing is written.
     */
    public void downloadToFile(java.io.File file, boolean replaceContent)
            throws IOException, SQLException {
        if (!file.exists()) {
            file.createNewFile();
            replaceContent = true;
        }
        if (replaceContent && fileContent.getContent() != null) {
            FileUtil.transferContent(new FileOutputStream(file),
                    new ByteArrayInputStream(fileContent.getContent()),
                    8192);
        }
    }

    /**
     * Returns an empty array, not null, when there is no content; otherwise the bytes pass through
     * an in-memory stream, 8192 bytes at a time.
     */
    public byte[] getFileBytes() throws IOException, SQLException {
        if(fileContent.getContent() == null) {
            return new byte[0];
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream(8192);
        FileUtil.transferContent(baos,
                new ByteArrayInputStream(fileContent.getContent()),
                8192);
        return baos.toByteArray();
    }

    /**
     * When there is no content, the stream is closed without writing anything to it.
     */
    public void copyContentToStream(OutputStream os)
            throws IOException, SQLException {
        if (fileContent.getContent() != null) {
            FileUtil.transferContent(os,
                    new ByteArrayInputStream(fileContent.getContent()),
                    8192);
        } else {
            os.close();
        }
    }
}
