// Stand-in for PhotoView's OnScaleChangedListener (com.github.chrisbanes.photoview): told of each pinch step, with its factor and focus.
package com.github.chrisbanes.photoview;

public interface OnScaleChangedListener {
    void onScaleChange(float scaleFactor, float focusX, float focusY);
}
