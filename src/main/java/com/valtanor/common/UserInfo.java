/*
 * Mutable holder for one user's account details and two server endpoints (uem and mm), filled by
 * the constructor and updated by setters. The setters for id, fid, name and password ignore null
 * and keep the current value. setDispatch and the IP and port setters assign whatever they get,
 * null included.
 */
package com.valtanor.common;

public class UserInfo
{
	/**
	 * The defaults "" and 1 never survive construction, because the only constructor assigns fid
	 * and utype.
	 */
	String fid = "";//组id
	String id;//用户id
	String name;//用户名字
	String password;//用户密码
	int utype = 1;//用户类型
	private String ip;//用户uem server ip
	private int port;//用户uem server 端口
	private String mmIp;//用户mm ip
	private int mmPort;//用户mm 端口
	String dispatchid;//调度中心id
	
	/**
	 * Stores every argument as given; unlike the guarded setters it accepts null strings.
	 */
	public UserInfo(String fid, String id, String name, String password,int utype,
                    String serverip, int serverport,String mip,int mport,String dispatchid){
		this.fid = fid;
		this.id = id;
		this.name = name;
		this.password = password;
		this.utype = utype;
		this.ip = serverip;
		this.port = serverport;
		this.mmIp = mip;
		this.mmPort = mport;
		this.dispatchid = dispatchid;
	}
	
	public void setIp(String ip){
	    this.ip = ip;
	}
	
	public String getIp() {
        return ip;
    }
	
	public void setPort(int port) {
        this.port = port;
    }
	
	public int getPort(){
	    return this.port;
	}
	
	public void setMMIp(String ip){
        this.mmIp = ip;
    }
    
    public String getMMIp(){
        return this.mmIp;
    }
    
    public void setMMPort(int port){
        this.mmPort = port;
    }
    
    public int getMMPort(){
        return this.mmPort;
    }
	
    public void setId(String id){
		if (id != null){
			this.id = id;
		}
	}
    
    public void setFid(String fid){
		if (fid != null){
			this.fid = fid;
		}
	}	
	
	public String getId() {
		return this.id;
	}
	
	public String getFid(){
		return this.fid;
	}
	
	public void setName(String name){
		if (name != null){
			this.name = name;
		}
	}
	public String getName() {
		return this.name;
	}
	
	public void setPWD(String pwd){
		if (pwd != null){
			this.password = pwd;
		}
	}
	public String getPWD() {
		return this.password;
	}
	
	public void setUtype(int utype){
		this.utype = utype;
	}
	
	public int getUtype() {
		return this.utype;
	}
	
	public String getDispatch() {
		return this.dispatchid;
	}
	
	public void setDispatch(String dispatchid){
		this.dispatchid = dispatchid;
	}
	
}
