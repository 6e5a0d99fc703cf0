package com.dalvalio.interfaces;

import com.dalvalio.exception.CallHomeException;

import java.security.cert.Certificate;
import java.util.Collection;

/**
 * The trust pool the HTTPS transport trusts besides the JDK's own. The platform may hand in its
 * own implementation (tp_impl_class); otherwise DefaultTrustPool is used.
 */
public interface TrustPoolInterface {
    void autoDownload() throws CallHomeException;

    void autoDownload(String downloadURL, boolean dbUpdateFlg) throws CallHomeException;

    void setCAFilePath(String path) throws CallHomeException;

    String getCAFilePath() throws CallHomeException;

    void setAutoDownLoadAllowed(boolean enable) throws CallHomeException;

    boolean isAutoDownLoadAllowed() throws CallHomeException;

    void importPrivateCertificate(String privateCertificatePath) throws CallHomeException;

    void removePrivateCertificate(String privateCertificatePath) throws CallHomeException;

    Collection<? extends Certificate> getCertsFromTrustPool() throws CallHomeException;

    void setNonProdSSLCertImportFlg(boolean enableFlg);

    boolean getNonProdSSLCertImportFlg();
}
