package com.fenvetra.ee.controller.beans.model;

import com.appdynamics.metadata.protobuf.generated.AccountProto;
import com.appdynamics.platform.GuiceInterceptor;
import com.google.common.net.MediaType;
import com.fenvetra.ee.controller.KAppServerConstants;
import com.fenvetra.ee.controller.api.constants.CustomActionConstants;
import com.fenvetra.ee.controller.api.dto.Account;
import com.fenvetra.ee.controller.api.exceptions.IllegalOperationException;
import com.fenvetra.ee.controller.api.exceptions.InternalServerException;
import com.fenvetra.ee.controller.api.exceptions.ObjectNotFoundException;
import com.fenvetra.ee.controller.api.exceptions.ServerException;
import com.fenvetra.ee.controller.api.services.model.IFileManager;
import com.fenvetra.ee.controller.beans.AControllerSessionBean;
import com.fenvetra.ee.controller.entity.AccountEntity;
import com.fenvetra.ee.controller.entity.FileEntity;
import com.fenvetra.ee.util.io.Chmod;
import com.fenvetra.ee.util.io.FileUtil;
import com.fenvetra.ee.util.io.StreamGobbler;
import com.fenvetra.ee.util.xml.XMLParseUtility;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.security.Key;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Properties;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.ejb.Local;
import javax.ejb.Stateless;
import javax.ejb.TransactionAttribute;
import javax.ejb.TransactionAttributeType;
import javax.interceptor.Interceptors;
import javax.persistence.EntityManager;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.Validate;

/**
 * Controller methods to manage Files.
 */
@Stateless
@Local({IFileManager.class, IFileManagerInternal.class})
@Interceptors( GuiceInterceptor.class )
public class FileManagerBean extends AControllerSessionBean implements IFileManagerInternal
{
    private static Logger logger = Logger.getLogger(FileManagerBean.class.getName());

    // Holds one file per upload token, named by the token itself.
    private static File tmpDir;

    public static final String DEFAULT_PERMISSIONS = "775";

    public static final String AZURE_CONFIG_PROPS = "azureconfig.properties";
    public static final String XML_KEYPASS = "key-pass";
    public static final String XML_ALIAS = "alias";

    // Runs once when the class loads. Any existing tmp directory is deleted with its contents and
    // recreated empty, so upload tokens issued earlier stop validating. A failed delete is only
    // printed, and mkdir then finds the directory still there.
    static
    {
        tmpDir  = new File(KAppServerConstants.getControllerHomeDir(), "tmp");

        if(tmpDir.exists())
        {
            try {
                FileUtils.deleteDirectory(tmpDir);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        tmpDir.mkdir();
    }

    static final byte[] PNG_MAGIC_BYTES = {(byte)0x89, (byte)0x50, (byte)0x4e, (byte)0x47, (byte)0x0d, (byte)0x0a, (byte)0x1a, (byte)0x0a};
    static final byte[] ZIP_MAGIC_BYTES = {(byte)0x50, (byte)0x4b, (byte)0x03, (byte)0x04};

    // Parameters such as charset are stripped on both sides, so "application/xml; charset=UTF-8"
    // and plain "text/xml" both take the XML branch. Only XML, PNG and ZIP are accepted. Any other
    // type, or a string MediaType cannot parse, throws IllegalArgumentException.
    public static void validateContents(File fileUploadContents, String contentType) {
        MediaType mediaType = MediaType.parse(contentType).withoutParameters();
        if (mediaType.equals(MediaType.APPLICATION_XML_UTF_8.withoutParameters()) || mediaType.equals(MediaType.XML_UTF_8.withoutParameters())) {
            try {
                // The whole document is parsed, and any parse failure comes out as a
                // RuntimeException.
                XMLParseUtility.getDocumentBuilder().parse(fileUploadContents);
            }
            catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        else if (mediaType.equals(MediaType.PNG.withoutParameters())) {
            validateMagicBytes(fileUploadContents, PNG_MAGIC_BYTES);
        }
        else if (mediaType.equals(MediaType.ZIP.withoutParameters())) {
            validateMagicBytes(fileUploadContents, ZIP_MAGIC_BYTES);
        }
        else {
            throw new IllegalArgumentException("Unsupported content type '" + contentType + "'");
        }
    }

    // Compares the file's first magicBytes.length bytes in order and reports the first position
    // that differs: 8 bytes for PNG, 4 for ZIP.
    private static void validateMagicBytes(File fileUploadContents, byte[] magicBytes) {
        try (FileInputStream fileInputStream = new FileInputStream(fileUploadContents)) {
            for (int i = 0; i < magicBytes.length; i++) {
                byte b = (byte) fileInputStream.read();
                if (b != magicBytes[i]) {
                    throw new IllegalArgumentException("Invalid magic byte at position " + i);
                }
            }
        }
        catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Check if the FileEntity requested is accessible by Context Account.
     * @param fileId id of the FileEntity.
     * @throws ServerException ObjectNotFoundException if the file is missing or not accessible.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public void checkFileAccess(long fileId) throws ServerException
    {
        // Called only for its exceptions. The entity it returns is not needed.
        getFile(fileId);
    }

    /**
     * Method checks if the account trying to access the file is either file's account or the system account
     * if yes then allow the request to succeed.
     * @param fileId Id to get file from DB.
     * @return FileEntity if successful.
     * @throws ServerException if Account does not match or File ID is invalid or DB issues occur.
     */
    private FileEntity getFile(long fileId) throws ServerException {
        FileEntity file = getEntityManager().find(FileEntity.class, fileId);
        if (file == null)
        {
            throw new ObjectNotFoundException("Invalid file id:" + fileId);
        }
        // Files of a system account are readable from any account. Other files are readable only
        // from their own account. A missing file and another account's file raise the same
        // exception and message, so the two cases look alike to a caller.
        final long fileAccountId = file.getAccountId();
        final long currentAccountId = _getCurrentAccountId();
        AccountProto.Account account = metadataCache.getAccountById(fileAccountId);
        boolean isFileSystemAccount = AccountEntity.isSystemAccount(account);
        if (!isFileSystemAccount && !Objects.equals(currentAccountId, fileAccountId))
        {
            throw new ObjectNotFoundException("Invalid file id:" + fileId);
        }
        return file;
    }

    /**
     * Returns a chunk of file data starting at the given position.
     *
     * @param fileId id of the FileEntity.
     * @param position the starting index of the file.
     * @return byte[] array containing chunk of file data
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.SUPPORTS)
    public byte[] read(long fileId, long position) throws ServerException
    {
        // The access check runs before any content is read.
        FileEntity file = getFile(fileId);
        try {
            return file.read(position);
        } catch (SQLException e) {
            throw new InternalServerException(e);
        }
    }

    // Issues a random UUID and creates an empty file of that name in tmpDir. The token is valid
    // only while that file exists. No database work happens here.
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public String getFileUploadToken() throws ServerException
    {

        String token = UUID.randomUUID().toString();

        File file = new File(tmpDir, token);

        try {
            file.createNewFile();
        } catch (IOException e) {
            throw new InternalServerException("Unable to create file", e);
        }

        return token;
    }

    public static File getFileUploadContents(String token) throws ServerException {
        // The token must be a lowercase UUID before it is used as a file name, so only a plain
        // name directly under tmpDir can be resolved. A failed check throws
        // IllegalArgumentException.
        Validate.isTrue(isFileUploadTokenValid(token));
        File file = new File(tmpDir, token);
        if (!file.exists()) {
            throw new IllegalOperationException("File contents for token " + token + " not found");
        }
        return file;
    }

    public static boolean isFileUploadTokenValid(String token) {
        // The 8-4-4-4-12 lowercase hex form matches what UUID.toString produces. A null token
        // throws NullPointerException.
        return token.matches("[a-f0-9]{8}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{4}-[a-f0-9]{12}") && new File(tmpDir, token).exists();
    }

    /**
     * Method added to handle upload of keyfile we will accept a keyfile location and a password.
     * The key file is located in p12 format. We will convert it to jks and save it in the account specific working dir.
     * The same password is used for both p12 & jks.
     * @param keyStorePass
     * @param alias
     * @param token
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void uploadAzureKeyStore(String keyStorePass, String alias, String token) throws ServerException {

        // Both values are required before the uploaded file is touched.
        if(StringUtils.isEmpty(keyStorePass)){
            throw new IllegalOperationException("Key Store Password has to be specified");
        }

        if(StringUtils.isEmpty(alias)){
            throw new IllegalOperationException("Alias has to be specified");
        }

        // The finally block deletes this file whether conversion succeeds or fails, so each token
        // can be used only once.
        File file = getFileUploadContents(token);
        Account account = _getCurrentAccount().toDTO();
        // One working directory per account, named after the account name.
        String certsDir = CustomActionConstants.ACCOUNT_SPECIFIC_WORKING_DIR +File.separator +
                account.getName();
        logger.info("Adding Certificates to the directory "+certsDir);
        File libFile = new File(certsDir);
        libFile.mkdirs();


        try {
            Chmod.applyPermissions(libFile, true, DEFAULT_PERMISSIONS);
            convertAndSaveKeyStore(certsDir, file, keyStorePass, alias);
        }catch (Exception e){
            throw new InternalServerException("Internal error", e);
        }finally {
            file.delete();
        }
    }

    /**
     * Method just accepts and copies a trust store.
     * @param token
     * @throws ServerException
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.NOT_SUPPORTED)
    public void uploadAzureTrustStore( String token) throws ServerException {
        Account account = _getCurrentAccount().toDTO();
        String certsDir = CustomActionConstants.ACCOUNT_SPECIFIC_WORKING_DIR +File.separator +
                account.getName();
        logger.info("Adding Certificates to the directory "+certsDir);
        File libFile = new File(certsDir);
        libFile.mkdirs();

        File file = getFileUploadContents(token);
        try {
            Chmod.applyPermissions(libFile, true, DEFAULT_PERMISSIONS);
            saveTrustStore(certsDir, file);

        } catch (IOException e) {
            throw new InternalServerException("uplaod failed",e);
        } catch (InterruptedException e) {
            throw new InternalServerException("uplaod failed",e);
        }
        finally {
            file.delete();
        }
    }

    // Any existing Azure.keystore is deleted first. That makes the exists() check on the load
    // below always false, so the JKS starts empty and each upload replaces the previous keystore
    // instead of merging into it.
    private void convertAndSaveKeyStore(String outputDir, File fileItem, String inputKey, String alias) throws Exception {
        File fileOut = new File(outputDir+File.separator+"Azure.keystore");
        if(fileOut.exists()){
            Chmod.applyPermissions(fileOut, false, DEFAULT_PERMISSIONS);
            fileOut.delete();
        }

        KeyStore keyStore_pkcs12 = KeyStore.getInstance("pkcs12");
        KeyStore keyStore_ksjks  = KeyStore.getInstance("jks");

        // The same password opens the PKCS12 input and protects both the JKS and its key entries.
        char[] inphrase = inputKey.toCharArray();
        char[] outphrase = inputKey.toCharArray();

        keyStore_pkcs12.load(new FileInputStream(fileItem), inphrase);

        //add p12 content to jks
        keyStore_ksjks.load(fileOut.exists()?new FileInputStream(fileOut):null, outphrase);

        Enumeration eAliases = keyStore_pkcs12.aliases();

        List<String> list = new ArrayList<>();
        // A PKCS12 file with no aliases is rejected. One whose aliases hold only certificates
        // still writes an empty keystore.
        if(!eAliases.hasMoreElements()){
            throw new InternalServerException("Certificate is not valid. It does not contain any alias.");
        }
        while (eAliases.hasMoreElements()) {
            String strAlias = (String) eAliases.nextElement();
            // Certificate-only entries are skipped.
            if (keyStore_pkcs12.isKeyEntry(strAlias)) {
                Key key = keyStore_pkcs12.getKey(strAlias, inphrase);
                Certificate[] chain = keyStore_pkcs12.getCertificateChain(strAlias);
                // Every key entry is stored under the caller's alias. With several key entries
                // each overwrites the last, and only the final one enumerated remains.
                strAlias = alias;
                keyStore_ksjks.setKeyEntry(strAlias, key, outphrase, chain);
                list.add(strAlias);
            }
        }

        OutputStream out = new FileOutputStream(fileOut);
        keyStore_ksjks.store(out, outphrase);
        out.close();
    }

    // Copies the upload to truststore.cer, removes any old truststore.trustcacerts, then runs the
    // truststore script in outputDir to build it. azureconfig.properties and the script must
    // already exist in outputDir, and a missing properties file surfaces as an IOException.
    private void saveTrustStore(String outputDir, File trustItem) throws ServerException, IOException, InterruptedException {
        String cerFile = outputDir+File.separator+"truststore.cer";
        File fileOut = new File(cerFile);

        if(fileOut.exists()) {
            Chmod.applyPermissions(fileOut, false, DEFAULT_PERMISSIONS);
            fileOut.delete();
        }

        fileOut.createNewFile();
        Chmod.applyPermissions(fileOut, false, DEFAULT_PERMISSIONS);
        if(!fileOut.canWrite()){
            throw new InternalServerException("Truststore file is not writable: "+fileOut.getPath());
        }

        FileUtils.copyFile(trustItem, fileOut);
        String newTrustLoc = outputDir+File.separator+"truststore.trustcacerts";
        File newTrust = new File(newTrustLoc);
        if(newTrust.exists()) {
            Chmod.applyPermissions(newTrust, false, DEFAULT_PERMISSIONS);
            newTrust.delete();
        }

        Properties properties = new Properties();
        properties.load(new FileInputStream(outputDir + File.separator + AZURE_CONFIG_PROPS));

        //upload CER file to JKS
        List<String> commandList = new ArrayList<>();
        String execFile = "truststore.sh";
        String os = System.getProperty("os.name").toLowerCase();
        // Chooses the .bat script when os.name contains "win", otherwise the .sh script.
        if (os.contains("win")) {
            execFile = "truststore.bat";
        }
        String trustBatLoc = outputDir+File.separator+execFile;
        File trustBat = new File(trustBatLoc);
        Chmod.applyPermissions(trustBat, false, DEFAULT_PERMISSIONS);
        commandList.add(trustBatLoc);
        commandList.add(newTrustLoc);

        String keyPass = properties.getProperty(XML_KEYPASS);
        commandList.add(keyPass);

        String trustPass = properties.getProperty(XML_ALIAS);
        commandList.add(trustPass);
        commandList.add(cerFile);


        // Arguments in order: output trust store path, the "key-pass" property, the "alias"
        // property, then the .cer path.
        ProcessBuilder processBuilder = new ProcessBuilder(trustBatLoc,newTrustLoc,keyPass,trustPass,cerFile);
        processBuilder.directory(new File(outputDir));

        Process process = processBuilder.start();

        // Stdout is drained on its own thread while stderr is read here. This keeps either pipe
        // from filling and stalling the script.
        StreamGobbler gobbler = new StreamGobbler(process.getInputStream(), "Custom Action Exec Gobbler");
        gobbler.start();

        // only the script path is logged, the command line carries the passwords
        InputStream errStream = process.getErrorStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(errStream));
        try
        {
            String line;
            while ((line = reader.readLine()) != null) {
                logger.log(Level.SEVERE, "Process [" + trustBatLoc + "] error msg: " + line);
            }
        }
        finally
        {
            reader.close();
        }

        int processExitCode = 0;
        try
        {
            processExitCode = process.waitFor();
        }
        catch (InterruptedException e)
        {
            // do nothing
        }

        // Any nonzero exit becomes an InternalServerException after being logged.
        if (processExitCode != 0)
        {
            logger.log(Level.SEVERE, "Process [" + trustBatLoc + "] Exited with error code " + processExitCode);
            throw new InternalServerException("Process [" + trustBatLoc + "] Exited with error code" + processExitCode);
        }
    }

    /**
     * Reads the file pointed to by fileId and uploads the contents to the corresponding File record.
     * Upon file content upload upload status is marked as completed.
     *
     * @param fileId id of the FileEntity to upload to.
     * @param fileItem File whose contents are to be uploaded.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadFile( long fileId, File fileItem ) throws SQLException, IOException
    {
        FileInputStream in = new FileInputStream(fileItem);
        uploadFileUsingStream ( fileId, in );
    }

    /**
     * Same as {@link com.fenvetra.ee.controller.beans.model.FileManagerBean#uploadFile} except the
     * contents are read from the strem.
     * @param fileId fileid id of the FileEntity to upload content to.
     * @param inputStream contents to be uploaded.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadFileUsingStream( long fileId, InputStream inputStream ) throws SQLException , IOException
    {
        // A null stream does nothing. Any other stream is closed here, even when the upload fails.
        if (inputStream == null) return;
        try {
            byte[] content = FileUtil.inputStreamToByteArray(inputStream);        
            uploadFileUsingByteArray(fileId, content);
        }
        finally {
            inputStream.close();
        }
    }
 
    /**
     * Uploads all files whose contents have been passed in the file vs input streams map. Also see {@link com.fenvetra.ee.controller.beans.model.FileManagerBean#uploadFileUsingStream}
     * @param fileVsStreams key holds the id of the file and the value holds inputstream of the contents of the corresponding file id
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadFileUsingBatchStream( Map<Long, InputStream> fileVsStreams ) throws SQLException , IOException
    {
        // Every entry joins the same caller transaction, and each stream is closed by
        // uploadFileUsingStream.
        for (Map.Entry<Long, InputStream> fileEntry : fileVsStreams.entrySet())
        {
            uploadFileUsingStream( fileEntry.getKey(), fileEntry.getValue());
        }
    }

    /**
     * This method is the ultimate method which performs the file upload. All other versions of the file upload methods call this method.
     * @param fileId id of the file entity to upload contents to.
     * @param content the binary content to upload.
     * @throws SQLException if there are any db errors occur.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void uploadFileUsingByteArray( long fileId, byte[] content ) throws SQLException
    {
        FileEntity file = getEntityManager().find(FileEntity.class, fileId);
        // Clearing the pending flag together with setting content marks the upload complete. The
        // flush writes both immediately, so database errors surface inside this call.
        file.setUploadPending(false);
        file.setContent(content);
        getEntityManager().flush();
    }

    /**
     * Performs a copy of the content of file pointed to by fromFileEntityId to toFileEntityId.
     *
     * @param fromFileEntityId id of the source file to copy contents from.
     * @param toFileEntityId id of destinatnion file to copy contents to.
     * @throws SQLException if there is an error in accessing the database.
     */
    @Override
    @TransactionAttribute(TransactionAttributeType.REQUIRED)
    public void copyContent(long fromFileEntityId, long toFileEntityId ) throws SQLException
    {
        EntityManager entityManager = getEntityManager();
        FileEntity fromFileEntity = entityManager.find(FileEntity.class, fromFileEntityId);
        FileEntity toFileEntity = entityManager.find(FileEntity.class, toFileEntityId);
        // A missing source or target makes this a silent no-op. Within one persistence context the
        // same id returns the same instance, so the identity test catches copying a file onto
        // itself.
        if (  fromFileEntity == null
              || toFileEntity == null
              || fromFileEntity == toFileEntity )// no need to copy if its same file.
            return;

        byte[] content = fromFileEntity.getContent();
        if (content == null)
        {
            // A source with no content is copied as zero bytes, so the target is still marked as
            // uploaded.
            content = "".getBytes();
        }
        uploadFileUsingByteArray( toFileEntityId, content );
    }
}
