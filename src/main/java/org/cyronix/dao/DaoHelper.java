/*
 * Wraps MyBatis statement calls, addressed by mapped statement id. Write methods return a
 * QueryResult instead of throwing: it holds the affected row count, or a failure that carries the
 * exception. The two query methods return results directly. Batches run through a MybatisCallback,
 * either inside a Spring transaction on the data source bean named by dataSourceName, or on a
 * fresh BATCH-mode session from the stored SqlSessionFactory. Both setters must be called before
 * execute is used.
 */
package org.cyronix.dao;

import java.util.List;

import org.apache.commons.dbcp.BasicDataSource;
import org.apache.ibatis.session.ExecutorType;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.cyronix.commons.ClassHandle;
import org.cyronix.dao.inter.MybatisCallback;
import org.mybatis.spring.support.SqlSessionDaoSupport;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.TransactionDefinition;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.DefaultTransactionDefinition;

/**
 * 数据库访问帮助类
 */
public class DaoHelper extends SqlSessionDaoSupport {

	private String dataSourceName;
	
	/**
	 * Kept alongside the copy in SqlSessionDaoSupport because execute(boolean, ...) opens its own
	 * sessions from it; setSqlSessionFactory fills both.
	 */
	private SqlSessionFactory sqlSessionFactory;
	
	public DaoHelper() {
	}

	/*********************************增删改**********************/
	
	/**
	 * 插入
	 * @param sqlMapName
	 * @return
	 */
	public QueryResult insert(String sqlMapName) {
		// A failure yields success false with count 0, so a zero-row insert and a failed one
		// differ only in isSuccess.
		try {
			int count = this.getSqlSession().insert(sqlMapName);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			return new QueryResult(false, 0, e);
		}
	}

	/**
	 * 插入
	 * @param sqlMapName
	 * @param parameter
	 * @return
	 */
	public QueryResult insert(String sqlMapName,Object parameter) {
		try {
			int count = this.getSqlSession().insert(sqlMapName,parameter);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			e.printStackTrace();
			return new QueryResult(false, 0, e);
		}
	}
	
	/**
	 * 更新
	 * @param sqlMapName
	 * @return
	 */
	public QueryResult update(String sqlMapName) {
		try {
			int count = this.getSqlSession().update(sqlMapName);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			e.printStackTrace();
			return new QueryResult(false, 0, e);
		}
	}
	
	/**
	 * 更新
	 * @param sqlMapName
	 * @param parameter
	 * @return
	 */
	public QueryResult update(String sqlMapName,Object parameter) {
		try {
			int count = this.getSqlSession().update(sqlMapName,parameter);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			e.printStackTrace();
			return new QueryResult(false, 0, e);
		}
	}

	
	/**
	 * 删除
	 * @param sqlMapName
	 * @return
	 */
	public QueryResult delete(String sqlMapName) {
		try {
			int count = this.getSqlSession().delete(sqlMapName);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			return new QueryResult(false, 0, e);
		}
	}

	/**
	 * 删除
	 * @param sqlMapName
	 * @param parameter
	 * @return
	 */
	public QueryResult delete(String sqlMapName,Object parameter) {
		try {
			int count = this.getSqlSession().delete(sqlMapName,parameter);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			e.printStackTrace();
			return new QueryResult(false, 0, e);
		}
	}
	
	/*********************************增删改**********************/
	
	/*********************************查**********************/
	/**
	 * 查询列表
	 * @param sqlMapName
	 * @param parameter
	 * @return
	 */
	public List<?> queryForList(String sqlMapName,Object parameter) {
		// Unlike in the write methods, exceptions from the query reach the caller unchanged.
		return this.getSqlSession().selectList(sqlMapName, parameter);
	}
	
	/**
	 * 查询一个
	 * @param sqlMapName
	 * @param parameter
	 * @return
	 */
	public Object queryForObject(String sqlMapName,Object parameter) {
		// MyBatis selectOne returns null when no row matches and throws when more than one row
		// comes back.
		return this.getSqlSession().selectOne(sqlMapName, parameter);
	}
	
	/*********************************查**********************/
	
	/*********************************批量执行mybatis语句**********************/
	
	/**
	 * 执行批量语句
	 * @param callback
	 * @return
	 */
	public QueryResult execute(MybatisCallback callback) {
		
		DefaultTransactionDefinition def = new DefaultTransactionDefinition();
		//定义事务传播行为
		def.setPropagationBehavior( TransactionDefinition.PROPAGATION_REQUIRED);
		// The data source bean is looked up by name on every call and must be a BasicDataSource;
		// this lookup and cast sit outside the try, so their exceptions reach the caller.
		BasicDataSource dataSource=(BasicDataSource) ClassHandle.createInstance(dataSourceName);
		DataSourceTransactionManager txManager=new DataSourceTransactionManager(dataSource);
		// Under PROPAGATION_REQUIRED this joins a transaction already bound to the thread for this
		// data source, or starts a new one.
		TransactionStatus status = txManager.getTransaction(def); 
		try {
			// The callback's own return value becomes the reported count.
			int count = callback.doInSqlMapClient(this.getSqlSession());
			txManager.commit(status);
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			e.printStackTrace();
			// A failed commit has already rolled back and completed the transaction.
			if (!status.isCompleted()) {
				txManager.rollback(status);
			}
			// Failures here report -1, while the single-statement methods report 0.
			return new QueryResult(false, -1, e);
		}
	}
	
	/**
	 * 批量执行语句，始终以批量模式打开会话
	 * @param openBatch
	 * @param callback
	 * @return
	 */
	public QueryResult execute(boolean openBatch, MybatisCallback callback) {
		
		SqlSession sqlSession=null;
		try {
			// Auto-commit is off and the executor is BATCH, so statements are queued until flush
			// or commit. Counts that insert and update return inside the callback are therefore
			// placeholders, not affected rows.
			sqlSession=this.sqlSessionFactory.openSession(ExecutorType.BATCH, false);
			int count = callback.doInSqlMapClient(sqlSession);
			sqlSession.commit();
			return new QueryResult(true, count, null);
		} catch (Exception e) {
			e.printStackTrace();
			// sqlSession stays null if openSession itself failed, leaving nothing to roll back.
			if (sqlSession!=null) {
				sqlSession.rollback();
			}
			return new QueryResult(false, -1, e);
		}finally {
			// Runs after both commit and rollback, so every opened session is closed.
			if (sqlSession!=null) {
				sqlSession.close();
			}
		}
	}
	/*********************************批量执行mybatis语句**********************/
	
	public String getDataSourceName() {
		return dataSourceName;
	}
	public void setDataSourceName(String dataSourceName) {
		this.dataSourceName = dataSourceName;
	}
	public SqlSessionFactory getSqlSessionFactory() {
		return sqlSessionFactory;
	}
	public void setSqlSessionFactory(SqlSessionFactory sqlSessionFactory) {
		// Passing the factory to the superclass too keeps getSqlSession working for the
		// single-statement methods.
		super.setSqlSessionFactory(sqlSessionFactory);
		this.sqlSessionFactory = sqlSessionFactory;
	}
	
}
