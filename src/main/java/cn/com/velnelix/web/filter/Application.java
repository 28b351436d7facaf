/*
 * Holds one client's key, secret and IP patterns; addressMatching accepts an address when any
 * pattern matches the whole of it.
 */
package cn.com.velnelix.web.filter;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * One client of the signed API: its key, its secret and the address patterns it may call from.
 */
public class Application {
	private String appkey;
	private String appsecret;
	private List<String> addresses=new ArrayList<String>();

	public String getAppkey() {
		return appkey;
	}

	public void setAppkey(String appkey) {
		this.appkey = appkey;
	}

	public String getAppsecret() {
		return appsecret;
	}

	public void setAppsecret(String appsecret) {
		this.appsecret = appsecret;
	}

	/**
	 * Regular expressions for the client IP addresses.
	 */
	public List<String> getAddresses() {
		return addresses;
	}

	public void setAddresses(List<String> addresses) {
		this.addresses = addresses;
	}

	public boolean addressMatching(String ip) {
		for(String address:addresses) {
			if(Pattern.matches(address, ip)) {
				return true;
			}
		}
		return false;
	}
}
