/*
 * Holds the server address, domain and user credentials for a login; ValvotorWrapper.login and
 * refreshRegister pass it whole to native code. Every accessor takes the object lock, so setServer
 * and setUserInfo write each pair in one step with respect to the getters.
 */
package org.valvotor;

public class LoginInfo {
	private String domainName;
	private String serverIP;
	private String serverPort;
	private String userId;
	private String password;
	
	public LoginInfo(String domainName, String serverIp, String port, String jid, String pwd)
	{
		this.domainName = domainName;
		serverIP = serverIp;
		serverPort = port;
		this.userId = jid;
		this.password = pwd;
	}
	
	public synchronized void setServer(String ip, String port){
		serverIP = ip;
		serverPort = port;
	}
	
	public synchronized String getIp(){
		return serverIP;
	}
	
	public synchronized String getPort(){
		return serverPort;
	}
	
	public synchronized void setDomain(String domain){
		domainName = domain;
	}
	
	public synchronized void setUserInfo(String jid, String pwd){
		this.userId = jid;
		this.password = pwd;
	}
	
	public synchronized String getJid(){
		return userId;
	}

}
