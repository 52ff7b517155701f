/*
 * Runs a ProxyInit once on its own thread and adds the proxies it returns to the static
 * HttpProxyHandle.proxySet. The merge happens while holding the HttpProxyHandle class lock.
 * Afterwards it resets HttpProxyHandle.ifStartThread to "-1" whether loading succeeded, failed or
 * was skipped because no ProxyInit was set.
 */
package org.cyronix.http.thread;

import java.util.HashSet;

import org.apache.log4j.Logger;
import org.cyronix.http.HttpProxyHandle;
import org.cyronix.http.inter.ProxyInit;

public class ProxyGetThread implements Runnable {

	private Logger logger = Logger.getLogger(getClass());

	private ProxyInit proxyInit;

	public ProxyGetThread(ProxyInit proxyInit) {
		this.proxyInit = proxyInit;
	}

	@Override
	public void run() {
		try {
			if (proxyInit != null) {
				logger.info("开始初始化代理集合~~~");
				HashSet<String> proxySet = proxyInit.initProxySet();
				// A null or empty result adds nothing and logs a count of zero.
				if (proxySet != null && proxySet.size() > 0) {
					// The getters drain the shared set while holding this lock.
					synchronized (HttpProxyHandle.class) {
						HttpProxyHandle.proxySet.addAll(proxySet);
						// The logged count is the size of the shared set after the merge, so it
						// includes proxies that were already there.
						logger.info("初始化代理集合完成，共初始化代理："
								+ HttpProxyHandle.proxySet.size() + "个~~~");
					}
				} else {
					logger.info("初始化代理集合完成，共初始化代理：" + 0 + "个~~~");
				}
			}
		} catch (Exception e) {
			logger.info("代理集合初始化异常~~~");
			e.printStackTrace();
		} finally {
			// In finally so the flag is reset even when proxyInit is null or initProxySet throws.
			HttpProxyHandle.ifStartThread = "-1";
		}
	}

	public ProxyInit getProxyInit() {
		return proxyInit;
	}

	public void setProxyInit(ProxyInit proxyInit) {
		this.proxyInit = proxyInit;
	}

}
