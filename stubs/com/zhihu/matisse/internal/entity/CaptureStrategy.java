// Stand-in for Matisse (not served here): the capture settings the app passes; the stand-in offers no camera.
package com.zhihu.matisse.internal.entity;

public class CaptureStrategy {
    public CaptureStrategy(boolean isPublic, String authority) {
    }
}
