/*
 * Lazily builds one Spring application context from the classpath file
 * applicationContext-config.xml and hands out its beans by name, so the first lookup from any
 * caller loads the whole context.
 */
package org.cyronix.commons;

import org.springframework.context.ApplicationContext;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * File: ClassHandle.java
 * 根据配置获取Javabean实例
 */

public class ClassHandle {
	//spring容器
	private static ApplicationContext javaApplicationContext = null;

	/**
	 * 创建对象
	 * @param classAlias  classAlias
	 * @return
	 */
	public static Object createInstance(String classAlias) {
		return getInstance().getBean(classAlias);
	}
	/**
	 * 只实例化spring
	 * @return
	 */
	public static synchronized ApplicationContext getInstance() {
		// Synchronization stops concurrent first callers from each building a separate context.
		if (javaApplicationContext == null) {
			javaApplicationContext =  new ClassPathXmlApplicationContext("applicationContext-config.xml");
		}
		return javaApplicationContext;
	}
 
}
