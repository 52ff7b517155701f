/*
 * Worker loop that ThreadMain runs on several threads through one shared instance. Each pass takes
 * one row from ThreadMain and hands it to the CustomMethod together with the common parameter map,
 * the DaoHelper and the thread's name. When no row is left, the loop does one of three things. If
 * another thread is running a page query, it sleeps two seconds. If more pages remain, it asks for
 * the next one. Otherwise it stops and removes its name from ThreadMain's thread list.
 */
package org.cyronix.thread;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

public class RunThread implements Runnable {

	private Logger logger = Logger.getLogger(this.getClass());

	private ThreadMain threadMain;

	private List<Map<String, Object>> dataList;

	public RunThread(ThreadMain threadMain) {
		this.threadMain = threadMain;
	}

	@Override
	public void run() {
		boolean ifContinue = true;
		String threadName = Thread.currentThread().getName();

		while (ifContinue) {
			HashMap<String, Object> dataHashMap = this.threadMain
					.initDataHashMap();
			// A null row means the current page's list is drained.
			if (dataHashMap != null) {
				this.threadMain.getCustomMethod().doCustomMethod(
						this.threadMain.getHashMap(), dataHashMap,
						this.threadMain.getDaoHelper(), threadName);
			} else {
				// selectDateTime is true only while some thread is inside initDataList's next-page
				// query, so this thread waits instead of reading page numbers that are being
				// changed.
				if (!this.threadMain.isSelectDateTime()) {
					// 查询下一页的数据
					int currentPage = this.threadMain.getPageParameter()
							.getCurrentPage();
					int totalPage = this.threadMain.getPageParameter()
							.getTotalPage();
					// This check reads the page numbers without the lock; initDataList repeats the
					// check under the lock, so two threads passing here together still load the
					// next page only once.
					if (currentPage < totalPage) {
						logger.info("线程" + threadName + "：尝试拿数据~~~~~~");
						this.threadMain.initDataList(false, threadName);
					} else {
						// 数据已查询完毕
						logger.info("线程" + threadName + "：准备结束~~~~~~");
						// Reached when currentPage >= totalPage with an empty list, e.g. on page 5
						// of 5.
						ifContinue = false;
					}
				} else {
					try {
						logger.info("线程" + threadName + "：等待中~~~~~~");
						Thread.sleep(2 * 1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// 移除该线程
		this.threadMain.removeThreadList(threadName);
	}

	public ThreadMain getThreadMain() {
		return threadMain;
	}

	public void setThreadMain(ThreadMain threadMain) {
		this.threadMain = threadMain;
	}

	public List<Map<String, Object>> getDataList() {
		return dataList;
	}

	public void setDataList(List<Map<String, Object>> dataList) {
		this.dataList = dataList;
	}

}
