// Stand-in for the Umeng share SDK content shared to Sina Weibo.
package com.umeng.socialize.media;

public class SinaShareContent extends ShareContent {
}
