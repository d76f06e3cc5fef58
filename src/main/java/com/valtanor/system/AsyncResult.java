package com.valtanor.system;

/**
 * The result an event carries to the handlers that joined a RegistrantList: what the registrant
 * gave when it joined (userObj), the event's value (result) and its error, if any (exception).
 * A registrant's handler finds it in Message.obj.
 */
public class AsyncResult {
	public Object userObj;
	public Throwable exception;
	public Object result;

	/**
	 * The arguments come in the order userObj, result, exception, unlike the order in which the
	 * fields are declared.
	 */
	public AsyncResult(Object userObj, Object result, Throwable exception) {
		this.userObj = userObj;
		this.result = result;
		this.exception = exception;
	}
}
