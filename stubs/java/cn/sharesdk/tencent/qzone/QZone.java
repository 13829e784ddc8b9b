/*
 * Stand-in for ShareSDK's QZone platform (not served by any registry): only its name, which the
 * app passes to OnekeyShare.addHiddenPlatform.
 */
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
