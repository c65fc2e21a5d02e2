/*
 * Holds the protocol's buffer sizes, command and response codes, and a helper that formats an IPv4
 * address stored in an int.
 */
package com.sydetia.p2pdef;

public class P2pDef {
	//结构体定义
	public static final int  P2P_RANDOM_SIZE 		   = 32;
	/**
	 * P2P_RANDOM_SIZE and this size fix the byte-array lengths in struct_p2p_session and
	 * struct_p2p_init, and so their SIZE values of 40 and 20.
	 */
	public static final int  P2P_I2C_SIZE 			   = 16;

	//命令定义
	public static final int  P2P_INIT_SESSION        =	 0x101; //C->S,使用UDP发送的UDP会话初始化命令
	public static final int  P2P_SIGN_SESSION 		=   0x102; //S->C,使用UDP发送的UDP会话签名命令
	public static final int  P2P_QUERY_SESSION       =	 0x103; //C->S,UDP会话查询
	public static final int  P2P_END_SESSION        =	 0x104; //S->C,使用UDP发送的终止会话命令	
	public static final int  P2P_HEART_BEAT			=		 0x105; //C->S,心跳包
	public static final int  P2P_HEART_BEAT_BACK	    =	 0x106; //S->C,心跳包回复
	public static final int  P2P_GET_EXTERNAL_ADDR  =		 0x107; //C->S,获取网络外网地址

	//回送包
	public static final int  P2P_RESP_SESSION 		=   0x10101; //使用TCP发送的UDP会话签名命令	
	public static final int  P2P_RESP_NETADDR   		=	0x10102; //使用TCP发送的UDP打洞命令
	public static final int  P2P_RESP_NOSIGN 			=	0x10103; //使用TCP发送的UDP会话终止命令
	public static final int  P2P_RESP_ERROR_INIT 	=	0x10104; //初始化错误
	public static final int  P2P_RESP_ERROR_ID 		=	0x10105; //会话ID错误
	public static final int  P2P_RESP_ERROR_RANDOM 	=	0x10106; //随机码错误	
	public static final int  P2P_RESP_UNKNOWN 		 =	 0x1FFFF; //未知

	public static final String int2String4Ipv4(int valIpv4) {
		StringBuffer sb = new StringBuffer("");      
		//直接右移24位      
		sb.append(String.valueOf((valIpv4 >>>24)));      
		sb.append(".");      
		//将高8位置0，然后右移16位      
		sb.append(String.valueOf((valIpv4&0x00FFFFFF) >>> 16));      
		sb.append(".");      
		//将高16位置0，然后右移8位      
		sb.append(String.valueOf((valIpv4&0x0000FFFF) >>> 8));      
		sb.append(".");      
		//将高24位置0      
		sb.append(String.valueOf((valIpv4&0x000000FF)));      
		return sb.toString();      
	}  

	/**
	 * The private constructor keeps the class from being instantiated.
	 */
	private P2pDef() {}
	
}
