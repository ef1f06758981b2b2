/*
 * Anything that can be asked to load its data again.
 */
package com.welritro.library.widget;

/**
 * 刷新数据到视图中
 * 
 */
public interface Reloadable {

	void reload();
}
