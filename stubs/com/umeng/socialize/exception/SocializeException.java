// Stand-in for the share SDK's error type.
package com.umeng.socialize.exception;

/**
 * This stub has no error code or message, unlike the SDK's exception.
 */
public class SocializeException extends Exception {

	private static final long serialVersionUID = 1L;
}
