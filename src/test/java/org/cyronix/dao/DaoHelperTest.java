/*
 * Tests DaoHelper against statements in the "daoTest" mapper namespace: single writes, reads, a
 * failing write reported through QueryResult, and execute callbacks that commit or roll back as
 * one unit. Each test takes the shared DaoHelper from DaoHelperUtil and starts from an empty
 * table. row() builds the id/name map that ThreadMainTest also uses.
 */
package org.cyronix.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cyronix.commons.ClassHandle;
import org.junit.Before;
import org.junit.Test;

public class DaoHelperTest {

	private DaoHelper daoHelper;

	/**
	 * The keys must match the parameter names used by the daoTest insert and rename statements.
	 */
	public static Map<String, Object> row(int id, String name) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", id);
		row.put("name", name);
		return row;
	}

	@Before
	public void clearTable() {
		daoHelper = DaoHelperUtil.getInstance().getDaoHelper();
		// createTable runs before every test, so it must succeed when the table already exists.
		daoHelper.update("daoTest.createTable");
		daoHelper.delete("daoTest.clear");
	}

	@Test
	public void daoHelperUtilGivesConfiguredBean() {
		// The helper from DaoHelperUtil is the very bean ClassHandle builds for "daoHelper", and
		// later calls return the same instance.
		assertSame(ClassHandle.createInstance("daoHelper"), daoHelper);
		assertSame(daoHelper, DaoHelperUtil.getInstance().getDaoHelper());
	}

	@Test
	public void writes() {
		QueryResult result = daoHelper.insert("daoTest.insert", row(1, "a"));
		assertTrue(result.isSuccess());
		assertEquals(1, result.getSuccessNum());
		assertEquals(1, daoHelper.insert("daoTest.insertNext").getSuccessNum());
		assertEquals(1, daoHelper.update("daoTest.rename", row(1, "b")).getSuccessNum());
		// Both rows exist at this point, row 1 renamed to "b" and the row from insertNext, so 2
		// rows change and row 1 reads back as "B".
		assertEquals(2, daoHelper.update("daoTest.upperAll").getSuccessNum());
		assertEquals("B", ((Map<?, ?>) daoHelper.queryForObject("daoTest.selectById", 1)).get("name"));
		assertEquals(1, daoHelper.delete("daoTest.deleteById", 2).getSuccessNum());
		assertEquals(1, daoHelper.delete("daoTest.clear").getSuccessNum());
	}

	@Test
	public void failingWriteIsReturned() {
		daoHelper.insert("daoTest.insert", row(1, "a"));
		// A second insert with id 1 clashes with the first; the helper reports failure with 0 rows
		// and the exception instead of throwing.
		QueryResult result = daoHelper.insert("daoTest.insert", row(1, "a"));
		assertFalse(result.isSuccess());
		assertEquals(0, result.getSuccessNum());
		assertNotNull(result.getException());
	}

	@Test
	public void reads() {
		daoHelper.insert("daoTest.insert", row(1, "a"));
		daoHelper.insert("daoTest.insert", row(2, "b"));
		List<?> rows = daoHelper.queryForList("daoTest.selectRows", null);
		assertEquals(2, rows.size());
		// The second row comes back as id 2, and looking up a missing id returns null instead of
		// throwing.
		assertEquals("b", ((Map<?, ?>) rows.get(1)).get("name"));
		assertEquals("a", ((Map<?, ?>) daoHelper.queryForObject("daoTest.selectById", 1)).get("name"));
		assertNull(daoHelper.queryForObject("daoTest.selectById", 3));
	}

	@Test
	public void executeCommitsTogether() {
		// The callback's return value becomes successNum: 1 + 1 = 2.
		QueryResult result = daoHelper.execute(sqlSession -> sqlSession.insert("daoTest.insert", row(1, "a"))
				+ sqlSession.insert("daoTest.insert", row(2, "b")));
		assertTrue(result.isSuccess());
		assertEquals(2, result.getSuccessNum());
		assertEquals(2, daoHelper.queryForList("daoTest.selectRows", null).size());
	}

	@Test
	public void executeRollsBackOnFailure() {
		QueryResult result = daoHelper.execute(sqlSession -> sqlSession.insert("daoTest.insert", row(1, "a"))
				+ sqlSession.insert("daoTest.insert", row(1, "a")));
		// A failure inside execute gives successNum -1, and the first insert is rolled back too,
		// so the table stays empty.
		assertFalse(result.isSuccess());
		assertEquals(-1, result.getSuccessNum());
		assertEquals(0, daoHelper.queryForList("daoTest.selectRows", null).size());
	}

	@Test
	public void executeBatch() {
		// The callback returns a fixed 3 instead of summing the insert results; the row count
		// afterwards confirms that all three inserts were kept.
		QueryResult result = daoHelper.execute(true, sqlSession -> {
			for (int i = 1; i <= 3; i++) {
				sqlSession.insert("daoTest.insert", row(i, "n" + i));
			}
			return 3;
		});
		assertTrue(result.isSuccess());
		assertEquals(3, daoHelper.queryForList("daoTest.selectRows", null).size());
	}
}
