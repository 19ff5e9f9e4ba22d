/*
 * Callback that PolygonView invokes when a drag of its outline ends.
 */
package com.zalvobex.jolimark_inkjct.view;

public interface ShapeCallback {
    void onShapeValid();
}
