/*
 * Paging state for requests. The public constructor sets the page and its size and leaves
 * pageTotal at 0. After construction, only setPageNow can change anything.
 */
package com.draneza.merchant.entity;

/**
 * 分页信息：请求时带 pageNow、pageSize，应答的 page 另有总页数 pageTotal。
 */
public class Page {

	private int pageNow;//当前页，从1开始
	private int pageSize;//每页条数
	private int pageTotal;//总页数

	/** JSONUtil 从应答创建时使用 */
	private Page() {
	}

	public Page(int pageNow, int pageSize) {
		this.pageNow = pageNow;
		this.pageSize = pageSize;
	}

	public int getPageNow() {
		return pageNow;
	}

	public void setPageNow(int pageNow) {
		this.pageNow = pageNow;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getPageTotal() {
		return pageTotal;
	}
}
