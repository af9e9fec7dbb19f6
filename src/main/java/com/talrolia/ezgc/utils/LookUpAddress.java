/*
 * Resolves host names through InetAddress and rewrites file URLs by replacing everything before
 * the "/download.do?" marker, with the configured file server for downloads or with that server's
 * resolved IP and port 80 for sends. Lookup failures are logged; the resolve methods then return
 * null and the send rewrite returns its input unchanged.
 */
package com.talrolia.ezgc.utils;

import com.talrolia.ezgc.Constants;

import java.net.InetAddress;
import java.net.UnknownHostException;

/*
 * 通过DNS服务器得到域名对应的IP地址
 */
public class LookUpAddress {

	/**
	 * 将一个域名解析成IP地址
	 * @param doMain
	 * @return
	 */
	public static String getIpByName(String doMain){
		String doMainIP = null;
		try {
			InetAddress inetAddress = InetAddress.getByName(doMain);
			doMainIP = inetAddress.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return doMainIP;
	}
	
	
	/**
	 * 获取终端本地的ip地址
	 * @return
	 */
	public static String getLocalIP(){
		String ip = null ;
		try{
			ip = InetAddress.getLocalHost().getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		return ip;
	}
	
	/**
	 * 将接收的文件地址中的域名替换成文件服务器的域名
	 * @param oldFileUrl
	 * @return
	 */
	public static String getNewFileUrl2Download(String oldFileUrl){
		System.out.println("原始url="+oldFileUrl);
		String newFileUrl = oldFileUrl;
		int index = oldFileUrl.indexOf("/download.do?");
		// index > 0 leaves the URL as is when the marker is missing or starts the string; a marker
		// at index 20 means the first 20 characters are replaced.
		if(index > 0){
			newFileUrl = Constants.server("http://fileserver.example") + oldFileUrl.substring(index);
		}
		System.out.println("取文件，文件地址："+newFileUrl);
		return newFileUrl;
	}
	
	/**
	 * 将发送文件地址中的域名转换成文件服务器的IP地址和80端口
	 * @param oldFileUrl
	 * @return
	 */
	public static String getNewFileUrl2Send(String oldFileUrl){
		String newFileUrl = oldFileUrl;
		String doMain = Constants.server("http://fileserver.example");
		if(doMain.indexOf("http://") > -1){//去掉域名中的http://字符
			doMain = doMain.substring(7);
		}
		String ipByName = null;
		try {
			InetAddress byName = InetAddress.getByName(doMain);
			ipByName = byName.getHostAddress();
		} catch (UnknownHostException e) {
			e.printStackTrace();
			return newFileUrl;
		}
		int index = oldFileUrl.indexOf("/download.do?");
		if(index > 0){
			newFileUrl = "http://"+ipByName+":80" + oldFileUrl.substring(index);
		}
		System.out.println("发送文件，文件地址："+newFileUrl);
		return newFileUrl;
	}
}
