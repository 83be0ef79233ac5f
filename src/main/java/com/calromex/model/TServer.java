package com.calromex.model;

/**
 * 可选择的服务器. serverIp is the full address stored as the app's server address.
 */
public class TServer {

	/** 服务器名称 */
	public String serverName;
	/** 服务器完整地址, e.g. "http://host:port/Sys_Module_Web" */
	public String serverIp;
	/** 在线咨询工作组ID */
	public String serverConsultGroupId;
	/** 投诉建议工作组ID */
	public String serverComplainGroupId;
}
