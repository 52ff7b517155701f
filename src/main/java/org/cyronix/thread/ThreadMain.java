/*
 * Coordinates paged, multi-threaded processing of query results. It runs the named query through
 * DaoHelper with a parameter map that carries a PageParameter, and keeps the current page's rows
 * in a shared list. It then starts threadCount threads on one shared RunThread. Workers take rows
 * one at a time through initDataHashMap and call initDataList to load the next page when the list
 * is empty. They register and unregister their names in threadList. startThread must be called
 * once after construction; if waitingThis is set, it blocks until every worker has finished.
 */
package org.cyronix.thread;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.cyronix.dao.DaoHelper;
import org.cyronix.dao.bean.PageParameter;
import org.cyronix.thread.interfaces.CustomMethod;

public class ThreadMain {

	private Logger logger = Logger.getLogger(this.getClass());

	/**
	 * Query name; names ending in "_SP" keep whatever page numbers the PageParameter holds, while
	 * for any other name startThread pins both current and total page to 1, so only the first
	 * query's rows are processed.
	 */
	private String sqlMapName;

	/**
	 * Parameter map shared by every query and every CustomMethod call; a null map makes the
	 * constructor throw at the put below.
	 */
	private HashMap<String, Object> hashMap;

	private int threadCount;

	private CustomMethod customMethod;

	private List<Map<String, Object>> dataList;

	/**
	 * Snapshot copied from pageParameter inside initDataList; RunThread reads pageParameter
	 * directly, not this field.
	 */
	private int currentPage;

	private int totalPage;

	private PageParameter pageParameter;

	private DaoHelper daoHelper;

	/**
	 * Set true only around the next-page query in initDataList; RunThread polls it to decide
	 * whether to sleep.
	 */
	private boolean selectDateTime = false;

	/**
	 * When true, startThread polls once a second until threadList is empty.
	 */
	private boolean waitingThis;

	private List<String> threadList;

	public ThreadMain(DaoHelper daoHelper, String sqlMapName,
			HashMap<String, Object> hashMap, int pageSize, int threadCount,
			boolean waitingThis, CustomMethod customMethod) {
		this.sqlMapName = sqlMapName;
		this.hashMap = hashMap;
		this.threadCount = threadCount;
		this.customMethod = customMethod;
		this.pageParameter = new PageParameter();
		this.pageParameter.setPageSize(pageSize);
		this.waitingThis = waitingThis;
		// Stored under "pageParameter" so the query sees each change initDataList makes to the
		// page number.
		hashMap.put("pageParameter", pageParameter);
		this.daoHelper = daoHelper;
	}

	public void startThread() {
		if (!sqlMapName.endsWith("_SP")) {
			this.pageParameter.setCurrentPage(1);
			this.pageParameter.setTotalPage(1);
		}

		// Created before any worker starts, so addThreadList and removeThreadList always find a
		// list.
		this.threadList = new ArrayList<String>();

		// The first page is loaded on the calling thread before any worker exists; an exception
		// here leaves startThread without starting any thread.
		this.initDataList(true, "主线程");
		// One instance serves every thread; threads differ only by name, e.g. threadCount 3 gives
		// "线程0" to "线程2".
		RunThread runThread = new RunThread(this);

		// 启动线程
		for (int i = 0; i < this.threadCount; i++) {
			String threadName = "线程" + i;
			Thread thread = new Thread(runThread, threadName);
			// The name is added before start, so a thread that finishes at once never removes its
			// name before it was added.
			this.addThreadList(threadName);
			thread.start();
		}

		// 是否等待该方法
		while (waitingThis) {
			// With threadCount 0 the list is already empty and the loop ends after one more
			// one-second sleep.
			if (threadList.size() == 0) {
				this.waitingThis = false;
				logger.info("~~~~~~多线程执行完毕~~~~~~");
			}
			try {
				Thread.sleep(1 * 1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 添加线程
	 * 
	 * @param threadName
	 */
	public synchronized void addThreadList(String threadName) {
		this.threadList.add(threadName);
		logger.info("~~~~~~启动线程数~~~~~~" + this.threadList.size());
	}

	/**
	 * 移除线程
	 * 
	 * @param threadName
	 */
	public synchronized void removeThreadList(String threadName) {
		this.threadList.remove(threadName);
		logger.info("~~~~~~剩余线程数~~~~~~" + this.threadList.size());
	}

	/**
	 * 初始化数据集合
	 * 
	 * @param ifFirst
	 */
	public synchronized void initDataList(boolean ifFirst, String threadName) {
		// Keeps the page number from before the increment so a failed query can roll it back.
		int oldPageNum = 0;

		if (ifFirst) {
			logger.info(threadName + "：第一次查询数据~~~~~");
			// Unlike later pages, this query is not caught, so its exception reaches startThread.
			this.dataList = (List<Map<String, Object>>) this.daoHelper
					.queryForList(sqlMapName, hashMap);
		} else {
			// A worker that waited on the lock while another refilled the list finds rows here and
			// returns without querying.
			if (dataList == null || dataList.size() == 0) {
				this.currentPage = this.pageParameter.getCurrentPage();
				this.totalPage = this.pageParameter.getTotalPage();
				oldPageNum = currentPage;
				if (this.currentPage < this.totalPage) {
					// 查询下一页数据
					this.pageParameter.setCurrentPage(oldPageNum + 1);
					this.selectDateTime = true;
					logger.info("线程" + threadName + "：再次查询数据~~~~~" + "共"
							+ this.pageParameter.getTotalCount() + "条数据，分"
							+ this.pageParameter.getTotalPage() + "页，当前第"
							+ this.pageParameter.getCurrentPage() + "页！");
					try {
						// Replaces the list; the drained list is not reused.
						this.dataList = (List<Map<String, Object>>) this.daoHelper
								.queryForList(sqlMapName, hashMap);
					} catch (Exception e) {
						logger.info("数据查询失败~~~");
						e.printStackTrace();
						this.pageParameter.setCurrentPage(oldPageNum);
					} finally {
						this.selectDateTime = false;
					}
				} else {
					logger.info("数据已获取完毕~");
				}

			}
		}
	}

	/**
	 * 初始化hashMap
	 * 
	 * @return
	 */
	public synchronized HashMap<String, Object> initDataHashMap() {
		HashMap<String, Object> dataHashMap = null;
		// The loop only fetches the first element; an empty list leaves the result null.
		for (Map<String, Object> map : dataList) {
			// The cast requires the query to return HashMap rows.
			dataHashMap = (HashMap<String, Object>) map;
			break;
		}
		if (dataHashMap != null) {
			// Removing under the method's lock means each row is handed to exactly one worker.
			dataList.remove(dataHashMap);
		}
		return dataHashMap;
	}

	public String getSqlMapName() {
		return sqlMapName;
	}

	public void setSqlMapName(String sqlMapName) {
		this.sqlMapName = sqlMapName;
	}

	public HashMap<String, Object> getHashMap() {
		return hashMap;
	}

	public void setHashMap(HashMap<String, Object> hashMap) {
		this.hashMap = hashMap;
	}

	public int getThreadCount() {
		return threadCount;
	}

	public void setThreadCount(int threadCount) {
		this.threadCount = threadCount;
	}

	public CustomMethod getCustomMethod() {
		return customMethod;
	}

	public void setCustomMethod(CustomMethod customMethod) {
		this.customMethod = customMethod;
	}

	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}

	public int getCurrentPage() {
		return currentPage;
	}

	public void setCurrentPage(int currentPage) {
		this.currentPage = currentPage;
	}

	public int getTotalPage() {
		return totalPage;
	}

	public void setTotalPage(int totalPage) {
		this.totalPage = totalPage;
	}

	public PageParameter getPageParameter() {
		return pageParameter;
	}

	public void setPageParameter(PageParameter pageParameter) {
		this.pageParameter = pageParameter;
	}

	public DaoHelper getDaoHelper() {
		return daoHelper;
	}

	public void setDaoHelper(DaoHelper daoHelper) {
		this.daoHelper = daoHelper;
	}

	public boolean isSelectDateTime() {
		return selectDateTime;
	}

	public void setSelectDateTime(boolean selectDateTime) {
		this.selectDateTime = selectDateTime;
	}

	public boolean isWaitingThis() {
		return waitingThis;
	}

	public void setWaitingThis(boolean waitingThis) {
		this.waitingThis = waitingThis;
	}

	public List<String> getThreadList() {
		return threadList;
	}

	public void setThreadList(List<String> threadList) {
		this.threadList = threadList;
	}

}
