/*
 * Stand-in for SMSSDK's EventHandler (the SMS service is not served): told of each SMSSDK event.
 */
package cn.smssdk;

public abstract class EventHandler {

	public abstract void afterEvent(int event, int result, Object data);
}
