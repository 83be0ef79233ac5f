// Stand-in for the chat SDK's XMPP address helper.
package com.appkefu.smack.util;

public class StringUtils {

	/**
	 * The part of an XMPP address before '@', e.g. "ann@host/res" gives "ann"; an address with no
	 * '@' is returned whole, and null stays null.
	 */
	public static String parseName(String address) {
		if (address == null) {
			return null;
		}
		int at = address.indexOf('@');
		return at < 0 ? address : address.substring(0, at);
	}
}
