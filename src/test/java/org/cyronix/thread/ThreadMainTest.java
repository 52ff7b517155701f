/*
 * Checks that ThreadMain hands each of five rows to the callback exactly once, for both a paged
 * "_SP" statement and a plain one. The collected ids are sorted after startThread returns, so the
 * order in which threads run does not matter. In the paged case the totals are read from the
 * PageParameter held by ThreadMain.
 */
package org.cyronix.thread;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.cyronix.dao.DaoHelper;
import org.cyronix.dao.DaoHelperTest;
import org.cyronix.dao.DaoHelperUtil;
import org.junit.Before;
import org.junit.Test;

public class ThreadMainTest {

	private DaoHelper daoHelper;

	/**
	 * The list is synchronized because the callback runs on several threads at once.
	 */
	private List<Integer> handedOver = Collections.synchronizedList(new ArrayList<Integer>());

	@Before
	public void fiveRows() {
		daoHelper = DaoHelperUtil.getInstance().getDaoHelper();
		daoHelper.update("daoTest.createTable");
		daoHelper.delete("daoTest.clear");
		for (int i = 1; i <= 5; i++) {
			daoHelper.insert("daoTest.insert", DaoHelperTest.row(i, "n" + i));
		}
	}

	private ThreadMain run(String sqlMapName) {
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("minId", 1);
		ThreadMain threadMain = new ThreadMain(daoHelper, sqlMapName, hashMap, 2, 3, true,
				(commonHashMap, indepHashMap, helper, threadName) -> handedOver.add((Integer) indepHashMap.get("id")));
		threadMain.startThread();
		Collections.sort(handedOver);
		// This check right after startThread relies on startThread returning only after every row
		// has been handled.
		assertEquals(Arrays.asList(1, 2, 3, 4, 5), handedOver);
		return threadMain;
	}

	/**
	 * The timeout fails the test if startThread never returns.
	 */
	@Test(timeout = 30000)
	public void pagedStatementHandsEveryRowOnce() {
		ThreadMain threadMain = run("daoTest.selectRows_SP");
		assertEquals(5, threadMain.getPageParameter().getTotalCount());
		// Five rows in 3 pages match a page size of 2: (5 + 2 - 1) / 2 = 3.
		assertEquals(3, threadMain.getPageParameter().getTotalPage());
	}

	@Test(timeout = 30000)
	public void unpagedStatementHandsEveryRowOnce() {
		run("daoTest.selectRows");
	}
}
