/*
 * Gathers an outgoing message's fields: the instance initializer creates body and calls
 * inputMessage during construction; afterSuccess optionally runs after sending.
 */
package com.torririx.windbell.easemob;

public abstract class ChatCallBack {
  public MessageBody body;

  {
    body = new MessageBody();
    inputMessage(body);
  }

  public abstract void inputMessage(MessageBody body);

  public void afterSuccess() {
  }

  public class MessageBody {
    public String type, content, filePath, locationAddress;
    public double latitude, longitude;
    public Attribute attribute;
    public int length;
  }
}
