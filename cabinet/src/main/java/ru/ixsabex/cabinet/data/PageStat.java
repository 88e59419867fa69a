/*
 * Bundles one page of Tranzaction entries with its page number and a CSS string, set through the
 * constructor or the setters.
 */
package ru.ixsabex.cabinet.data;

import java.util.List;

public class PageStat {
	
private int pageNum;
private List<Tranzaction> page;
private String css;
	
	/**
	 * Routes each argument through its setter, so the getters return exactly what was passed; the
	 * list reference is stored as given.
	 */
	public PageStat(int pageNum, List<Tranzaction> page, String css) {
		this.setPageNum(pageNum);
		this.setPage(page);
		this.setCss(css);
	}

	/**
	 * @param pageNum the pageNum to set
	 */
	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	/**
	 * @return the pageNum
	 */
	public int getPageNum() {
		return pageNum;
	}

	public List<Tranzaction> getPage() {
		return page;
	}

	public void setPage(List<Tranzaction> page) {
		this.page = page;
	}

	public String getCss() {
		return css;
	}

	public void setCss(String css) {
		this.css = css;
	}
}
