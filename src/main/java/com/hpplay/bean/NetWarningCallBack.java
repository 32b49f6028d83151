/*
 * Single-method callback that receives a network warning as a string.
 */
package com.hpplay.bean;

public interface NetWarningCallBack {
    void onNetWarningCallback(String warning);
}
