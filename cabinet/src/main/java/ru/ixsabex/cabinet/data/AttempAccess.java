/*
 * Holds a countdown of access attempts and the time of the most recent one.
 */
package ru.ixsabex.cabinet.data;

import java.util.Calendar;

public class AttempAccess {
	
	public static final int MAX_ATTEMP_ACCESS = 3;
	/**
	 * Starts at 2, one below the maximum; refresh lowers it by one.
	 */
	private int count = MAX_ATTEMP_ACCESS - 1;
	private Calendar timeStamp = Calendar.getInstance();
	
	public int getCount() {
		return count;
	}
	
	public Calendar getTime() {
		return timeStamp;
	}
	
	public void refresh() {
		count--;
		timeStamp = Calendar.getInstance();
	}
	
}
