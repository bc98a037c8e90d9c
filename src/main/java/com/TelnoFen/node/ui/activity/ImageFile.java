package com.TelnoFen.node.ui.activity;

/**
 * Caller mode of the picture picker. TaskParticipantFragment sets it to 3 before it opens
 * SendActivity; nothing reads it.
 */
public class ImageFile {
    public static int Type;
}
