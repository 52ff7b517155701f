/*
 * Per-row callback that RunThread invokes with the shared parameter map, one row's map, the
 * DaoHelper and the worker thread's name.
 */
package org.cyronix.thread.interfaces;

import java.util.Map;

import org.cyronix.dao.DaoHelper;

public interface CustomMethod {

	/**
	 * 执行自定义方法的操作
	 * 
	 * @param commonHashMap
	 * @param indepHashMap
	 */
	void doCustomMethod(Map<String, Object> commonHashMap,
			Map<String, Object> indepHashMap, DaoHelper daoHelper,
			String threadName);

}
