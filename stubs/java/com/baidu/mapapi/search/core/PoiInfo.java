// Stand-in for the Baidu search SDK point of interest: a plain bean, so Gson can write and read it.
package com.baidu.mapapi.search.core;

public class PoiInfo {
    public String name;
}
