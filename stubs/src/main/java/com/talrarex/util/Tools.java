/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.util;

import com.talrarex.standin.Archive;
import com.talrarex.standin.Db;
import com.talrarex.standin.EngineTransaction;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import org.apache.commons.lang.StringEscapeUtils;

import org.enhydra.shark.api.SharkTransaction;
import org.enhydra.shark.api.client.wfmodel.WfProcess;

public class Tools {

	/** Gives a new process the initial values of its definition's data fields */
	public static void SetDefaultVariablesForCreateProcess(SharkTransaction transaction, String creator, WfProcess process,
			String processDefinitionId, org.enhydra.shark.xpdl.elements.Package pack) {
		HashMap<String, Object> defaults = new HashMap<String, Object>();
		for (Map<String, Object> row : Db.query(EngineTransaction.of(transaction),
				"select id, initialvalue from xpdl_datafields where processdefinitionid=? and initialvalue is not null",
				processDefinitionId)) {
			defaults.put((String) row.get("id"), row.get("initialvalue"));
		}
		process.set_process_context(transaction, defaults);
	}

	/** Decodes the Java escapes (e.g. \\u0105) of the text */
	public static String decodeJavaUTF8String(String s) {
		return StringEscapeUtils.unescapeJava(s);
	}

	/** The folder of the document class's files */
	public static String GetFullDirPath(String docClassId) {
		return Archive.classPath(Long.parseLong(docClassId));
	}

	/** Encrypts the file (AES, a key of its own) when its document class asks for encrypted files */
	public static void EncryptFile(String fileId, String docClassId) throws Exception {
		Map<String, Object> file = Db.row(null, "select f.path, f.systemfilename from pm_files f join pm_docclasses c on"
				+ " c.id=f.docclassid where cast(f.id as text)=? and cast(c.id as text)=? and c.encrypt and not f.encrypted",
				fileId, docClassId);
		if (file == null) {
			return;
		}
		SecretKey key = KeyGenerator.getInstance("AES").generateKey();
		Cipher cipher = Cipher.getInstance("AES");
		cipher.init(Cipher.ENCRYPT_MODE, key);
		Path path = Paths.get((String) file.get("path") + file.get("systemfilename"));
		Files.write(path, cipher.doFinal(Files.readAllBytes(path)));
		Db.update(null, "update pm_files set encrypted=true, cipheralgorithm='AES', cipherkey=? where cast(id as text)=?",
				Base64.getEncoder().encodeToString(key.getEncoded()), fileId);
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.isEmpty();
	}
}
