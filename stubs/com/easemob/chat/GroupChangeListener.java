// Stand-in for the IM SDK's com.easemob.chat.GroupChangeListener. No caller in the tree handles a
// group event, and the in-process hub raises none, so it declares no methods.
package com.easemob.chat;

public interface GroupChangeListener {
}
