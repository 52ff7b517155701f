/*
 * A MyBatis plugin on Executor.query that pages chosen queries: when the statement id ends with
 * "_SP" and the parameter Map holds a PageParameter under "pageParameter", it counts the rows the
 * full SQL would return and writes the total count and page count back into that PageParameter. It
 * then swaps the RowBounds so MyBatis returns only the current page. Every other query passes
 * through unchanged, and callers read the totals from the same PageParameter object after the
 * query.
 */
package org.cyronix.dao;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.Map;
import java.util.Properties;

import org.apache.ibatis.executor.Executor;
import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.plugin.Interceptor;
import org.apache.ibatis.plugin.Intercepts;
import org.apache.ibatis.plugin.Invocation;
import org.apache.ibatis.plugin.Plugin;
import org.apache.ibatis.plugin.Signature;
import org.apache.ibatis.scripting.defaults.DefaultParameterHandler;
import org.apache.ibatis.session.ResultHandler;
import org.apache.ibatis.session.RowBounds;
import org.cyronix.dao.bean.PageParameter;

/**
 * 分页插件：语句id以_SP结尾、参数Map中有pageParameter时，统计总条数与总页数，只返回当前页的数据
 */
@Intercepts({ @Signature(type = Executor.class, method = "query", args = { MappedStatement.class, Object.class,
		RowBounds.class, ResultHandler.class }) })
public class PageInterceptor implements Interceptor {

	@Override
	public Object intercept(Invocation invocation) throws Throwable {
		Object[] args = invocation.getArgs();
		// The argument order follows the @Signature: statement, parameter, RowBounds,
		// ResultHandler; replacing args[2] before proceed is how the page limit reaches the real
		// query.
		MappedStatement mappedStatement = (MappedStatement) args[0];
		Object parameter = args[1];
		if (mappedStatement.getId().endsWith("_SP") && parameter instanceof Map
				&& ((Map<?, ?>) parameter).get("pageParameter") instanceof PageParameter) {
			PageParameter pageParameter = (PageParameter) ((Map<?, ?>) parameter).get("pageParameter");
			BoundSql boundSql = mappedStatement.getBoundSql(parameter);
			Connection connection = ((Executor) invocation.getTarget()).getTransaction().getConnection();
			// 在查询所用的连接上统计条数，参数按MyBatis的方式绑定
			PreparedStatement countStatement = connection
					.prepareStatement("select count(*) from (" + boundSql.getSql() + ") page_count");
			try {
				// Binds parameters with the same handler MyBatis uses, so the "?" placeholders in
				// the wrapped SQL get the same values as the real query.
				new DefaultParameterHandler(mappedStatement, parameter, boundSql).setParameters(countStatement);
				ResultSet resultSet = countStatement.executeQuery();
				// count(*) always yields exactly one row, so the result of next() is not checked.
				resultSet.next();
				pageParameter.setTotalCount(resultSet.getInt(1));
			} finally {
				// Only the statement is closed here; the connection still belongs to the
				// executor's transaction and is used by proceed below.
				countStatement.close();
			}
			int pageSize = pageParameter.getPageSize();
			// Ceiling division: 5 rows with pageSize 2 gives (5 + 1) / 2 = 3 pages, and 0 rows
			// gives 0; a pageSize of 0 throws ArithmeticException.
			pageParameter.setTotalPage((pageParameter.getTotalCount() + pageSize - 1) / pageSize);
			// The offset comes from the 1-based page: page 3 with pageSize 2 skips 4 rows and
			// takes 2.
			args[2] = new RowBounds((pageParameter.getCurrentPage() - 1) * pageSize, pageSize);
		}
		return invocation.proceed();
	}

	@Override
	public Object plugin(Object target) {
		// Plugin.wrap returns a proxy only for targets matching the @Intercepts signature, so only
		// Executor instances are wrapped.
		return Plugin.wrap(target, this);
	}

	@Override
	public void setProperties(Properties properties) {
	}
}
