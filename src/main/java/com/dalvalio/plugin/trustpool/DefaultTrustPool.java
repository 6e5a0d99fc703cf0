/*
 * Fallback trust-pool implementation. Most management operations throw CallHomeException with
 * errorString, and a few return without doing anything. getCertsFromTrustPool does real work: it
 * reads every X.509 certificate from the file at Constants.DEFAULT_CA_FILE_PATH. The class holds
 * no state. TrustPoolFactory switches to this class when no implementation class name is
 * configured.
 */
package com.dalvalio.plugin.trustpool;

import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.interfaces.TrustPoolInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.Collection;

import org.apache.commons.lang3.StringUtils;

public class DefaultTrustPool implements TrustPoolInterface {


    /**
     * This is the message of the exception thrown by each unsupported operation here.
     */
    public static final String errorString = "TrustPool is not enabled.";

    @Override
    public void autoDownload() throws CallHomeException {
        throw new CallHomeException(errorString);
    }

    @Override
    public void setCAFilePath(String path) throws CallHomeException{
        throw new CallHomeException(errorString);
    }

    @Override
    public void setAutoDownLoadAllowed(boolean enable) throws CallHomeException {
        throw new CallHomeException(errorString);
    }

    @Override
    public boolean isAutoDownLoadAllowed() throws CallHomeException {
        throw new CallHomeException(errorString);
    }

    @Override
    public void importPrivateCertificate(String privateCertificatePath) throws CallHomeException {
        throw new CallHomeException(errorString);
    }

    @Override
    public void removePrivateCertificate(String privateCertificatePath) throws CallHomeException {
        throw new CallHomeException(errorString);
    }


    /**
     * Unlike most methods here, this one neither throws nor acts.
     */
    public void rebuildTrustPoolCerts() throws  CallHomeException {
       // do nothing;
    }

    /**
     * The file is read again on every call, and nothing is cached. generateCertificates returns
     * each certificate it parses from the stream, so a file holding several certificates gives a
     * collection of several.
     */
    @Override
    public Collection<? extends Certificate> getCertsFromTrustPool() throws CallHomeException {
        if (StringUtils.isEmpty(Constants.DEFAULT_CA_FILE_PATH)) {
            String errMsg = "The Default Ca File Path is empty.";
            throw new CallHomeException(errMsg);
        }

        File caFile = new File(Constants.DEFAULT_CA_FILE_PATH);
        // exists() is also true for a directory. Opening a directory then fails with
        // FileNotFoundException, which is handled below.
        if (!caFile.exists()) {
            throw new CallHomeException(String.format("Certificate file [%s] doesn't exist",
                    Constants.DEFAULT_CA_FILE_PATH));
        }

        Collection<? extends Certificate> certs;
        try {
            FileInputStream inputStream = new FileInputStream(caFile);
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            certs = cf.generateCertificates(inputStream);
            inputStream.close();
        } catch (CertificateException e) {
            // Each failure prints its stack trace and is rethrown as a CallHomeException carrying
            // only the message text.
            e.printStackTrace();
            throw new CallHomeException(e.getMessage());
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            throw new CallHomeException(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new CallHomeException(e.getMessage());
        }

        return certs;
    }

    @Override
    public String getCAFilePath() throws CallHomeException {
        throw new CallHomeException(errorString);
    }

    /**
     * This URL overload returns silently, while the no-argument autoDownload throws.
     */
    @Override
    public void autoDownload(String downloadURL, boolean dbUpdateFlg) throws CallHomeException {
        return;
    }

    /**
     * The flag is ignored, and the getter below always reports false.
     */
    @Override
    public void setNonProdSSLCertImportFlg(boolean enableFlg){
        return;
    }

    @Override
    public boolean getNonProdSSLCertImportFlg(){
        return false;
    }
}
