// Stand-in for the Umeng share SDK content shared to QZone.
package com.umeng.socialize.media;

public class QZoneShareContent extends ShareContent {
}
