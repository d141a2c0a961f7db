/*
 * Mutable pair holding an int icon value and a title string for one tool entry; both are set in
 * the constructor and can be replaced through the setters.
 */
package com.telsabex.callshow.bean;

public class ToolsBean {

	/**
	 * 图标
	 */
	private int toolsLabel;


	/**
	 * 标题
	 */
	private String toolsTitle;

	/**
	 * 构造方法
	 */
	public ToolsBean(int toolsLabel, String toolsTitle) {
		this.toolsLabel = toolsLabel;
		this.toolsTitle = toolsTitle;
	}

	public int getToolsLabel() {
		return toolsLabel;
	}

	public void setToolsLabel(int toolsLabel) {
		this.toolsLabel = toolsLabel;
	}

	public String getToolsTitle() {
		return toolsTitle;
	}

	public void setToolsTitle(String toolsTitle) {
		this.toolsTitle = toolsTitle;
	}
}
