/*
 * Holds one lazily created instance that fetches the daoHelper bean from ClassHandle's Spring
 * context on first request and reuses it afterwards.
 */
package org.cyronix.dao;

import org.cyronix.commons.ClassHandle;

public class DaoHelperUtil {
	private static DaoHelperUtil daoHelperUtil;
	private DaoHelper daoHelper;
	
	public static DaoHelperUtil getInstance(){
		if (daoHelperUtil==null) {
			daoHelperUtil=new DaoHelperUtil();
		}
		return daoHelperUtil;
	}
	
	/**
	 * 从spring容器获取名为daoHelper的bean
	 * @return
	 */
	public DaoHelper getDaoHelper(){
		if (this.daoHelper==null) {
			this.daoHelper=(DaoHelper) ClassHandle.createInstance("daoHelper");
		}
		return daoHelper;
	}
}
