/*
 * Holds pan and zoom, all starting at 0, for observers. Each setter marks a change only when the
 * value differs, and observers hear nothing until the owner calls notifyObservers.
 */
package com.selvelix.jwt.component;

import java.util.Observable;

/**
 * Zoom and pan of a shown image; observers are told when it changes.
 */
public class ZoomState extends Observable {
	private float panX;
	private float panY;
	private float zoom;

	public void setPanX(float panX) {
		if (panX != this.panX) {
			this.panX = panX;
			setChanged();
		}
	}

	public void setPanY(float panY) {
		if (panY != this.panY) {
			this.panY = panY;
			setChanged();
		}
	}

	public void setZoom(float zoom) {
		if (zoom != this.zoom) {
			this.zoom = zoom;
			setChanged();
		}
	}
}
