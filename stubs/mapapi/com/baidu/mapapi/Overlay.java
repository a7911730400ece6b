// Stand-in for the map SDK: base class of what a MapView keeps over its map.
package com.baidu.mapapi;

public class Overlay {
}
