/*
 * A field-only holder for one court. id identifies it and the other fields are display text.
 */
package com.calromex.model;

/**
 * A court shown on the locations map: short title, full name, street address and phone.
 */
public class TLocation {
	public long id;
	public String title;
	public String fullTitle;
	public String address;
	public String phone;
}
