/*
 * Holds the registered applications keyed by appkey, plus the union of all their addresses; a
 * subclass's init fills both through addApplication. The getters hand out the live collections.
 */
package cn.com.velnelix.web.filter;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public abstract class SecurityInformationComponent {
	private final Map<String,Application> appMap=new HashMap<String,Application>();
	private final Set<String> addressSet=new HashSet<String>();
	
	/**
	 * 初始化应用信息
	 */
	public abstract void init();
	
	public Map<String, Application> getAppMap() {
		return appMap;
	}

	public void addApplication(Application application) {
		// A repeated appkey replaces the earlier application, but addresses it already added stay
		// in the set.
		appMap.put(application.getAppkey(), application);
		for(int i=0,len=application.getAddresses().size();i<len;i++) {
			addressSet.add(application.getAddresses().get(i));
		}
	}
	
	public Set<String> getAddressSet() {
		return addressSet;
	}	
}
