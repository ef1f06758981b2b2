/*
 * Holds a border's position, size and alpha as plain int properties with a getter and setter for
 * each, so an animator can read and write them by name; the setters store whatever value they are
 * given, unchecked.
 */
package com.taldavia.ext.widget;

/**
 * Bounds and alpha of a border; public because ObjectAnimator sets them by property name.
 */
public class ViewBoundHolder {

	private int x;
	private int y;
	private int width;
	private int height;
	private int alpha;

	public ViewBoundHolder() {
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	public int getAlpha() {
		return alpha;
	}

	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}
}
