/* Stand-in for the host platform (see README, stubs/); not part of CUF. */
package com.talrarex.email;

import java.util.Date;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/** Sends mail by SMTP (javax.mail) through the mail server of the settings */
public class MailClient {

	private final String user;
	private final String password;
	private final String from;
	private final boolean auth;
	private final Properties properties = new Properties();

	/**
	 * @param user the account of the mail server (POP/IMAP: not used for sending)
	 * @param smtpUser the login of the SMTP server
	 * @param mailServer the mail server (POP/IMAP: not used for sending)
	 * @param debug javax.mail's debug output
	 * @param from the sender's address
	 */
	public MailClient(String user, String smtpUser, String password, String mailServer, String smtpMailServer, String smtpPort,
			String smtpAuth, boolean debug, String from, String useSSL, String useSTARTTLS) {
		this.user = smtpUser;
		this.password = password;
		this.from = from;
		this.auth = Boolean.parseBoolean(smtpAuth);
		properties.put("mail.smtp.host", smtpMailServer);
		properties.put("mail.smtp.port", smtpPort);
		properties.put("mail.smtp.auth", String.valueOf(auth));
		properties.put("mail.smtp.ssl.enable", String.valueOf(Boolean.parseBoolean(useSSL)));
		properties.put("mail.smtp.starttls.enable", String.valueOf(Boolean.parseBoolean(useSTARTTLS)));
		properties.put("mail.debug", String.valueOf(debug));
	}

	/** Sends the message (HTML or plain text) to the address */
	public void sendMessage(String to, String subject, String content, boolean html) throws MessagingException {
		MimeMessage message = new MimeMessage(Session.getInstance(properties));
		message.setFrom(new InternetAddress(from));
		message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
		message.setSubject(subject, "UTF-8");
		message.setSentDate(new Date());
		if (html) {
			message.setContent(content, "text/html; charset=UTF-8");
		} else {
			message.setText(content, "UTF-8");
		}
		if (auth) {
			Transport.send(message, user, password);
		} else {
			Transport.send(message);
		}
	}
}
