/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.valdador.pwfl.workflow.cipher;

import com.valdador.pwfl.archive.WfFile;

import java.io.InputStream;
import java.security.GeneralSecurityException;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

/** Encryption of archived files with their algorithm and key (Base64) */
public class CipherManager {

	/** The decrypted content of an encrypted file; the stream itself for another one */
	public static InputStream decryptFile(InputStream is, WfFile file) throws GeneralSecurityException {
		if (!file.isEncrypted()) {
			return is;
		}
		Cipher cipher = Cipher.getInstance(file.getCipherAlgorithm());
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(file.getCipherKey()), file.getCipherAlgorithm()));
		return new CipherInputStream(is, cipher);
	}
}
