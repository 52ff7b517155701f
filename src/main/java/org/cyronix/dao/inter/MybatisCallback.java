/*
 * Work that DaoHelper.execute runs with a session; its return becomes the count.
 */
package org.cyronix.dao.inter;

import org.apache.ibatis.session.SqlSession;

public interface MybatisCallback {

	public int doInSqlMapClient(SqlSession sqlSession);
}
