package org.cyronix.http;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.apache.log4j.Logger;
import org.cyronix.http.inter.ProxyInit;
import org.cyronix.http.thread.ProxyGetThread;

public class HttpProxyHandle {

	private static Logger logger = Logger.getLogger(HttpProxyHandle.class);

	/**
	 * 爬取第几页
	 */
	private int pageCount;

	/**
	 * 代理池内有多少代理
	 */
	private int listNumber;

	/**
	 * 启动线程信号："-1"时可再次启动代理获取线程
	 */
	public static String ifStartThread = "-1";

	/**
	 * 爬取的新的代理Set
	 */
	public static HashSet<String> proxySet = new HashSet<String>();

	/**
	 * 最终使用的代理list
	 */
	private static List<String> proxyList = new ArrayList<String>();
	
	/**
	 * 初始化代理所需参数
	 */
	private static ProxyInit proxyInit;

	/**
	 * @desc 获得一个代理
	 * @return 代理
	 * 
	 */
	public synchronized static String getProxyHostAndPort() {
		int proxySize = proxyList.size();
		String proxy = "";
		// The pool is refilled while fewer than 6 proxies remain. Pending crawled proxies are moved
		// in first. A crawl thread starts only when none are pending and ifStartThread is "-1".
		if (proxySize > 0) {
			if (proxySize < 6) {
				/** 设置代理 */
				if (proxySet.size() > 0) {
					logger.info("\u6dfb\u52a0\u4ee3\u7406~~~");
					proxyList.addAll(proxySet);
					proxySet.clear();
				} else if ("-1".equals(ifStartThread)) {
					logger.info("\u518d\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408~~~");
					initAgainProxyHost();
				}
			}
			// This always hands out the head entry. The entry stays there until removeProxyList
			// drops it.
			proxy = proxyList.get(0);
		} else {
			logger.info("\u65e0\u4ee3\u7406\u53ef\u7528~");
			// Pending crawled proxies are moved in here too; the next call hands them out.
			if (proxySet.size() > 0) {
				proxyList.addAll(proxySet);
				proxySet.clear();
			} else if("-1".equals(ifStartThread)){
				logger.info("\u518d\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408~~~");
				initAgainProxyHost();
			}
		}
		logger.info("\u5f00\u59cb\u83b7\u53d6\u8bf7\u6c42\u4ee3\u7406,\u4ee3\u7406\u4e3a\uff1a" + proxy + "\uff0c\u4ee3\u7406\u5269\u4f59\uff1a" + proxySize);
		return proxy;
	}

	/**
	 * @desc 获得一个代理
	 * @param proxyNum
	 * @return 下一个序号与代理，以逗号分隔
	 * 
	 */
	public synchronized static String getProxyHostAndPort(int proxyNum) {
		int proxySize = proxyList.size();
		String proxy = "";
		String proxyInfo="";
		if (proxySize > 0) {
			if (proxySize < 6) {
				/** 设置代理 */
				if (proxySet.size() > 0) {
					logger.info("\u6dfb\u52a0\u4ee3\u7406~~~");
					proxyList.addAll(proxySet);
					proxySet.clear();
				} else if ("-1".equals(ifStartThread)) {
					logger.info("\u518d\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408~~~");
					initAgainProxyHost();
				}
			}
			// proxyNum is the index to use, and the returned number is the next index. With size
			// 8, proxyNum 3 gives "4,<entry 3>", and proxyNum 8 wraps to "1,<entry 0>". proxySize
			// was read before the refill, so new entries are reached only on later calls. A
			// negative proxyNum makes get throw.
			if (proxyNum>=proxySize) {
				proxyNum=1;
				proxy = proxyList.get(0);
				proxyInfo=proxyNum+","+proxy;
			}else {
				proxy = proxyList.get(proxyNum);
				proxyNum+=1;
				proxyInfo=proxyNum+","+proxy;
			}
		} else {
			logger.info("\u65e0\u4ee3\u7406\u53ef\u7528~");
			// Pending crawled proxies are moved in here too; the next call hands them out.
			if (proxySet.size() > 0) {
				proxyList.addAll(proxySet);
				proxySet.clear();
			} else if("-1".equals(ifStartThread)){
				logger.info("\u518d\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408~~~");
				initAgainProxyHost();
			}
		}
		logger.info("\u5f00\u59cb\u83b7\u53d6\u8bf7\u6c42\u4ee3\u7406,\u4ee3\u7406\u4e3a\uff1a" + proxyInfo + "\uff0c\u4ee3\u7406\u5269\u4f59\uff1a" + proxySize);
		return proxyInfo;
	}
	/**
	 * @param needRemoveProxy
	 * @desc 删除一个代理
	 */
	public synchronized static void removeProxyList(String needRemoveProxy) {
		// This removes only the first equal entry. Duplicates can exist, because a refill adds
		// proxies already in the list.
		proxyList.remove(needRemoveProxy);
		logger.info("\u5220\u9664\u4e0d\u53ef\u7528\u4ee3\u7406\uff1a" + needRemoveProxy + "\uff0c\u5269\u4f59\u4ee3\u7406\uff1a" + proxyList.size());
	}

	/**
	 * @desc 启动线程再次爬取代理，
	 *       当代理数量少于6时由获取代理的方法调用
	 * 
	 */
	public synchronized static void initAgainProxyHost() {
		logger.info("\u518d\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408\u5f00\u59cb~~~");
		// "1" stops the getters from starting more threads until the flag is set back to "-1".
		ifStartThread = "1";
		new Thread(new ProxyGetThread(proxyInit)).start();
	}

	/**
	 * @desc 初始化代理
	 * 
	 */
	public synchronized static void initProxyHost() {
		logger.info("\u9996\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408\u5f00\u59cb~~~");
		// setProxyInit must be called before this. The fresh set (empty when null) replaces
		// proxySet and is then drained into proxyList.
		HashSet<String> initProxySet = proxyInit.initProxySet();
		proxySet = initProxySet != null ? initProxySet : new HashSet<String>();
		if (proxySet.size()>0) {
			proxyList.addAll(proxySet);
			proxySet.clear();
			logger.info("\u9996\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408\u7ed3\u675f\uff0c\u5171\u83b7\u53d6\u4ee3\u7406\u6570\uff1a"+proxyList.size());
		}else {
			logger.info("\u9996\u6b21\u521d\u59cb\u5316\u4ee3\u7406\u96c6\u5408\u5931\u8d25~~~");
		}
	}

	/**
	 * @desc 获取 当前页
	 * @return pageCount
	 */
	public int getPageCount() {
		return pageCount;
	}

	/**
	 * @desc 设置当前页面
	 * @param pageCount
	 *            要设置的 pageCount
	 */
	public void setPageCount(int pageCount) {
		this.pageCount = pageCount;
	}

	/**
	 * @desc 获取代理池内有多少代理
	 * @return listNumber
	 * 
	 */
	public int getListNumber() {
		// This is recomputed from the list on every read, so a value given to setListNumber does
		// not survive it.
		listNumber = proxyList.size();
		return listNumber;
	}

	/**
	 * @desc 设置代理池内有多少代理
	 * @param listNumber
	 *            要设置的 代理池内有多少代理
	 */
	public void setListNumber(int listNumber) {
		this.listNumber = listNumber;
	}

	/**
	 * @desc 获取最终使用的代理list
	 * @return proxyList
	 */
	public static List<String> getProxyList() {
		// This returns the live shared list, so changes made through it affect every caller.
		return proxyList;
	}

	/**
	 * @desc 设置最终使用的代理list
	 * @param needProxyList
	 *            要设置的 代理list
	 */
	public static void setProxyList(List<String> needProxyList) {
		proxyList = needProxyList;
	}

	/**
	 * @desc 获取启动线程信号
	 * @return ifStartThread
	 */
	public String getIfStartThread() {
		return ifStartThread;
	}

	/**
	 * @desc 获取初始化代理
	 * @return
	 */
	public ProxyInit getProxyInit() {
		return proxyInit;
	}

	/**
	 * @desc 获取爬取的新的代理set
	 * @return proxySet
	 */
	public static HashSet<String> getProxySet() {
		return proxySet;
	}

	/**
	 * @desc 设置爬取的新的代理set
	 * @param pproxySet
	 *            要设置的 pproxySet
	 */
	public static void setProxySet(HashSet<String> pproxySet) {
		proxySet = pproxySet;
	}

	/**
	 * @desc 设置启动线程信号
	 * @param pifStartThread
	 *            要设置的 ifStartThread
	 */
	public static void setIfStartThread(String pifStartThread) {
		ifStartThread = pifStartThread;
	}

	/**
	 * @desc 设置初始化代理
	 * @param pproxyInit
	 *            要设置的 proxyInit
	 */
	public static void setProxyInit(ProxyInit pproxyInit) {
		proxyInit = pproxyInit;
	}

}
