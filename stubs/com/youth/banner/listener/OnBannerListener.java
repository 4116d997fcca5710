// Stand-in for the Banner 1.x library (not served here): only the members the app calls.
package com.youth.banner.listener;

public interface OnBannerListener {
    void OnBannerClick(int position);
}
