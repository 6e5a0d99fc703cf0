/*
 * Sends one plain-text mail with a UTF-8 body. The recipients are gathered through addToList, and
 * the sender address is read from global config when the transport is built. At send time it reads
 * the mail server list and reply-to address from global config. For each server it builds JavaMail
 * session properties (host, port, timeouts, optional local address) and stops at the first server
 * that accepts the mail. If every server fails, it throws with the last error text. send(String)
 * sets the body and delegates to send(), and shutdown only logs.
 */
package com.dalvalio.module.transport.email;

import com.dalvalio.constant.CallHomeConst;
import com.dalvalio.constant.Constants;
import com.dalvalio.exception.CallHomeException;
import com.dalvalio.module.config_manager.GlobalConfigHandler;
import com.dalvalio.module.config_manager.GlobalConfigInfo;
import com.dalvalio.module.transport.BaseTransport;
import com.dalvalio.module.transport.SourceInterfaceManager;
import com.dalvalio.service.entity.MailServerInfo;
import com.dalvalio.util.PropertyMgr;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/*
 * Handles SMTP message sending: one mail with the message body to every address of the list,
 * through the configured mail servers in priority order.
 */
public class EmailTransport extends BaseTransport {

	private static final Logger event_msg_sender_logger = LoggerFactory.getLogger("event_msg_sender_log");

	private static final int DEFAULT_SMTP_PORT = 25;

	private PropertyMgr mPropMgr;

	/**
	 * Read once when the transport is built, so a later change in global config does not reach an
	 * existing instance unless setFrom is called.
	 */
	private String from = GlobalConfigHandler.getInstance().getFromAddr();

	private String body = "";

	/**
	 * addToList appends, so repeated calls add up and duplicates are kept.
	 */
	private List<String> toList = new ArrayList<String>();

	public EmailTransport(PropertyMgr propMgr) {
		super();
		type = CallHomeConst.TransportType.SMTP;
		mPropMgr = propMgr;
	}

	public EmailTransport addBody(String body) {
		this.body = body;
		return this;
	}

	public EmailTransport addToList(List<String> addrList) {
		toList.addAll(addrList);
		return this;
	}

	public String getFrom() {
		return from;
	}

	public void setFrom(String from) {
		this.from = from;
	}

	public List<String> getToList() {
		return toList;
	}

	public String send(String msg) throws CallHomeException {
		addBody(msg).send();
		// A mail server gives no reply text, so the result is always an empty string.
		return "";
	}

	/**
	 * Tries each mail server in priority order and stops at the first that takes the mail; an
	 * entry is "host" or "host:port".
	 */
	public void send() throws CallHomeException {
		List<MailServerInfo> servers = GlobalConfigHandler.getInstance().getMailServerList();
		if (servers.isEmpty()) {
			// An empty server list fails at once with its own message instead of the generic
			// all-servers error.
			throw new CallHomeException("No mail server configured");
		}
		String errorStr = null;
		for (MailServerInfo server : servers) {
			String addr = server.getMailServerAddr();
			try {
				Session session = Session.getInstance(getSessionProps(addr));
				MimeMessage message = new MimeMessage(session);
				if (StringUtils.isEmpty(from)) {
					// With no sender configured, the no-argument setFrom lets JavaMail derive the
					// address from the session or the local host.
					message.setFrom();
				} else {
					message.setFrom(new InternetAddress(from));
				}
				String replyTo = GlobalConfigHandler.getInstance().getReplyToAddr();
				if (!StringUtils.isEmpty(replyTo)) {
					message.setReplyTo(InternetAddress.parse(replyTo));
				}
				// A malformed address makes parse throw. The catch below then moves on to the next
				// server, where the same list fails again.
				message.setRecipients(Message.RecipientType.TO, InternetAddress.parse(StringUtils.join(toList, ",")));
				// A null property manager or a missing CallHome_MessageDescription value gives an
				// empty subject.
				message.setSubject(StringUtils.defaultString(mPropMgr == null ? null : mPropMgr.getValue("CallHome_MessageDescription")));
				message.setText(body, "utf-8");
				Transport.send(message);
				event_msg_sender_logger.info(String.format("Sent mail to %s through %s", toList, addr));
				return;
			} catch (Exception e) {
				// Only the last server's error text survives into the final exception; each
				// earlier failure is logged.
				errorStr = e.getMessage();
				event_msg_sender_logger.error(String.format("Fail to send mail through %s", addr), e);
			}
		}
		throw new CallHomeException("Cannot send out mail through any mail server: " + errorStr);
	}

	private Properties getSessionProps(String serverAddr) throws Exception {
		GlobalConfigInfo globalConfigInfo = GlobalConfigHandler.getInstance().getGlobalConfigInfo();
		String host = serverAddr;
		int port = DEFAULT_SMTP_PORT;
		// The port is split at the last colon, and only when the colon is not the first character.
		// "smtp1:2525" gives host smtp1 and port 2525, and "relay" keeps port 25. A non-numeric
		// port throws NumberFormatException, which send catches before trying the next server.
		int portIdx = serverAddr.lastIndexOf(':');
		if (portIdx > 0) {
			host = serverAddr.substring(0, portIdx);
			port = Integer.parseInt(serverAddr.substring(portIdx + 1));
		}
		Properties props = new Properties();
		props.put("mail.smtp.host", host);
		props.put("mail.smtp.port", String.valueOf(port));
		// The configured timeouts are in seconds and are scaled by MILLIS_PER_SECOND, because
		// JavaMail takes milliseconds.
		props.put("mail.smtp.connectiontimeout", String.valueOf(globalConfigInfo.getConnectTimeOut() * Constants.MILLIS_PER_SECOND));
		props.put("mail.smtp.timeout", String.valueOf(globalConfigInfo.getConnectReadTimeOut() * Constants.MILLIS_PER_SECOND));
		InetAddress localAddr = SourceInterfaceManager.getInstance().getSourceInterfaceIpAddress();
		// Binds to the configured source interface only when one is known; otherwise the operating
		// system chooses the local address.
		if (localAddr != null) {
			props.put("mail.smtp.localaddress", localAddr.getHostAddress());
		}
		return props;
	}

	public void shutdown() {
		event_msg_sender_logger.info("Closed CallHome mail transport");
	}
}
