package com.talrolia.camera.view;

/**
 * Rotatable is an interface for the widgets that can be rotated.
 */
public interface Rotatable {
    /**
     * Sets the orientation of this object.
     */
    public void setOrientation(int orientation);
}
