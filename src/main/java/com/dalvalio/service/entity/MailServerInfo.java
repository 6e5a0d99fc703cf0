/*
 * Holds one mail server address with a priority kept between 1 and 100 inclusive, since the
 * constructor passes both values through the setters and setPriority throws CallHomeException
 * outside that range. Instances order by ascending priority, so 1 sorts first, and clone returns a
 * field-by-field copy.
 */
package com.dalvalio.service.entity;

import com.dalvalio.exception.CallHomeException;

public class MailServerInfo implements Comparable<MailServerInfo>, Cloneable {

	private String mailServerAddr;

	private int priority;// 1~100, 1 is most prior level

	/**
	 * @return the mailServerAddr
	 */
	public final String getMailServerAddr() {
		return mailServerAddr;
	}

	/**
	 * @param mailServerAddr
	 *            the mailServerAddr to set
	 */
	public final void setMailServerAddr(String mailServerAddr) {
		this.mailServerAddr = mailServerAddr;
	}

	/**
	 * @return the priority
	 */
	public final int getPriority() {
		return priority;
	}

	/**
	 * @param priority
	 *            the priority to set
	 * @throws CallHomeException
	 */
	public final void setPriority(int priority) throws CallHomeException {
		if (priority < 1 || priority > 100) {
			throw new CallHomeException(
					"priority should be greater than 0 and less than 100");
		}
		this.priority = priority;
	}

	public MailServerInfo(String mailServerAddr, int priority)
			throws CallHomeException {
		this.setMailServerAddr(mailServerAddr);
		this.setPriority(priority);
	}

	public MailServerInfo() {

	}

	@Override
	public int compareTo(MailServerInfo o) {
		// Subtraction gives the order: priorities 3 and 10 yield -7, placing 3 ahead, and equal
		// priorities yield 0.
		return this.priority - o.priority;
	}

	@Override
	public MailServerInfo clone() throws CloneNotSupportedException {
		return (MailServerInfo) super.clone();
	}
}
