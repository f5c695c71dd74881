// Stand-in for the IM SDK's com.easemob.chat.MessageBody: base of the message bodies.
package com.easemob.chat;

import java.io.Serializable;

public abstract class MessageBody implements Serializable {
}
