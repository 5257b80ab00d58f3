// 替身 (stand-in) of the Umeng share SDK for running under Robolectric: a platform on the share board.
package com.umeng.socialize.shareboard;

public class SnsPlatform {
}
