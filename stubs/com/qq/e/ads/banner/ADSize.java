// Stand-in for the ad service SDK (com.qq.e): there is no ad service here, so every load
// answers "no ad".
package com.qq.e.ads.banner;

public enum ADSize {
    BANNER
}
