// Stand-in for the Baidu map SDK overlay description, the base of markers.
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
}
