/*
 * Plain mutable holder for five connection settings with no validation; the ints start at 0 and ip
 * at null until set.
 */
package com.ixrimex.app.bean;

/**
 * The connection settings: server ip and port, capture count and interval, network type.
 */
public class SettingBean {
	private String ip;
	/**
	 * Any int is accepted; nothing here checks the port range.
	 */
	private int port;
	private int numbers;
	private int interval;
	private int netType;

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public int getNumbers() {
		return numbers;
	}

	public void setNumbers(int numbers) {
		this.numbers = numbers;
	}

	public int getInterval() {
		return interval;
	}

	public void setInterval(int interval) {
		this.interval = interval;
	}

	public int getNetType() {
		return netType;
	}

	public void setNetType(int netType) {
		this.netType = netType;
	}
}
