package com.talrolor.tfws.model;

/**
 * 最近一次的定位信息
 */
public class MyLocation {
}
