/*
 * Holds the paging input that the caller sets, page size and 1-based current page, along with the
 * total count and total page that PageInterceptor writes back.
 */
package org.cyronix.dao.bean;

/**
 * 分页参数，第一页为1
 */
public class PageParameter {

	/**
	 * Must be above zero before a paged query runs, since PageInterceptor divides by it.
	 */
	private int pageSize;

	private int currentPage = 1;

	private int totalPage;

	private int totalCount;

	public int getPageSize() {
		return pageSize;
	}

	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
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

	public int getTotalCount() {
		return totalCount;
	}

	public void setTotalCount(int totalCount) {
		this.totalCount = totalCount;
	}
}
