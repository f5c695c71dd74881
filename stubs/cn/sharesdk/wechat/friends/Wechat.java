// Stand-in for the share SDK's Wechat platform (a plain stand-in for an outside service): its name.
package cn.sharesdk.wechat.friends;

public class Wechat {

    public static final String NAME = "Wechat";
}
