// Stand-in for the SMS verification SDK's EventHandler (a plain stand-in for an outside service):
// receives the results SMSSDK reports.
package cn.smssdk;

public abstract class EventHandler {

    public abstract void afterEvent(int event, int result, Object data);
}
