// Stand-in for the share SDK's WechatMoments platform (a plain stand-in for an outside service): its name.
package cn.sharesdk.wechat.moments;

public class WechatMoments {

    public static final String NAME = "WechatMoments";
}
