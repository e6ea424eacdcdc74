package com.appdynamics.util.io;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * This class is a helper in backing up and recovering a file.
 */
public class BackupFileHelper
{
	private Path original;
	private Path backup;
	/**
	 * The same option is used when backing up and when reverting.
	 */
	private StandardCopyOption standardCopyOption;

	/**
	 * @param originalPath   the file to be backed up
	 * @param backupPath     the backup file
	 * @param standardCopyOption  {@link StandardCopyOption}
	 */
	public BackupFileHelper(Path originalPath, Path backupPath, StandardCopyOption standardCopyOption)
	{
		original = originalPath;
		backup = backupPath;
		this.standardCopyOption = standardCopyOption;
	}

	/**
	 * @param originalPath   the file to be backed up, using REPLACE_EXISTING as its StandardCopyOption
	 * @param backupPath     the backup file
	 */
	public BackupFileHelper(Path originalPath, Path backupPath)
	{
		// REPLACE_EXISTING lets a repeated backup overwrite an earlier backup file instead of
		// failing.
		this(originalPath, backupPath, StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * @param originalPath   the file to be backed up (path)
	 * @param backupPath     the backup file (path)
	 * @param standardCopyOption  {@link StandardCopyOption}
	 */
	public BackupFileHelper(String originalPath, String backupPath, StandardCopyOption standardCopyOption)
	{
		this(Paths.get(originalPath), Paths.get(backupPath), standardCopyOption);
	}

	/**
	 * @param originalPath   the file to be backed up (path), using REPLACE_EXISTING as its StandardCopyOption
	 * @param backupPath     the backup file (path)
	 */
	public BackupFileHelper(String originalPath, String backupPath)
	{
		this(Paths.get(originalPath), Paths.get(backupPath), StandardCopyOption.REPLACE_EXISTING);
	}

	/**
	 * Back up the file.
	 *
	 * @throws IOException when fail to back up
	 */
	public void backup() throws IOException
	{
		// Without REPLACE_EXISTING, this throws if the backup file already exists.
		Files.copy(original, backup, standardCopyOption);
	}

	/**
	 * Revert the backup file and delete the current back up file.
	 *
	 * @throws IOException when fail to revert back and to delete the backup file
	 */
	public void revertAndDeleteBackup() throws IOException
	{
		// The copy runs before the delete, so the backup is removed only after the original is
		// restored. If the copy fails, the backup stays.
		Files.copy(backup, original, standardCopyOption);
		Files.delete(backup);
	}
}
