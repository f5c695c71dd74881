// Stand-in for the share SDK's QQ platform (a plain stand-in for an outside service): its name.
package cn.sharesdk.tencent.qq;

public class QQ {

    public static final String NAME = "QQ";
}
