// Stand-in for the map SDK: a result type named by MKSearchListener, unused here.
package com.baidu.mapapi;

public class MKSuggestionResult {
}
