package org.cyronix.thread.interfaces;

import java.util.Map;

import org.cyronix.dao.DaoHelper;

/**
 * Called once per row from several worker threads at once. The first map is the shared query map.
 */
public interface CustomMethod {

	/**
	 * 执行自定义方法的操作
	 * 
	 * @param indepHashMap
	 * @param commonHashMap
	 */
	void doCustomMethod(Map<String, Object> indepHashMap,
			Map<String, Object> commonHashMap, DaoHelper daoHelper,
			String threadName);

}
