// Stand-in for PhotoView's OnPhotoTapListener (com.github.chrisbanes.photoview): told of a single tap on the picture, x and y as fractions (0..1) of its width and height.
package com.github.chrisbanes.photoview;

import android.widget.ImageView;

public interface OnPhotoTapListener {
    void onPhotoTap(ImageView view, float x, float y);
}
