/*
 * Mutable record of four edge positions; it stores what callers set and computes nothing.
 */
package com.selvelix.jwt.component;

/**
 * Where a page's image lies on the screen once scaled: its left, top, right and bottom edges.
 */
public class ImageState {
	/**
	 * All edges start at 0 until set.
	 */
	private float left;
	private float top;
	private float right;
	private float bottom;

	public float getLeft() {
		return left;
	}

	public void setLeft(float left) {
		this.left = left;
	}

	public float getTop() {
		return top;
	}

	public void setTop(float top) {
		this.top = top;
	}

	public void setRight(float right) {
		this.right = right;
	}

	public void setBottom(float bottom) {
		this.bottom = bottom;
	}
}
