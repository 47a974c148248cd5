/*
 * Holds a single mutable flag recording whether the toolbar service is enabled.
 */
package com.alsato.boost.toolbar.model;

/**
 * toolbar服务的状态
 */
public class ToolbarState
{

	public boolean enabled; //是否已启用

	public ToolbarState(boolean enabled)
	{
		this.enabled = enabled;
	}
}
