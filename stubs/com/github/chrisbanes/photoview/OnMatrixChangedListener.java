// Stand-in for PhotoView's OnMatrixChangedListener (com.github.chrisbanes.photoview): told of every change of the display matrix, with the picture's new display rectangle.
package com.github.chrisbanes.photoview;

import android.graphics.RectF;

public interface OnMatrixChangedListener {
    void onMatrixChanged(RectF rect);
}
