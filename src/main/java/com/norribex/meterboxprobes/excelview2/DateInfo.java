/*
 * Holds a date string and a week string, each with a plain getter and setter and no checks.
 */
package com.norribex.meterboxprobes.excelview2;

public class DateInfo {

	private String Date;
	private String week;
	
	public String getDate() {
		return Date;
	}
	public void setDate(String date) {
		Date = date;
	}
	public String getWeek() {
		return week;
	}
	public void setWeek(String week) {
		this.week = week;
	}
	
}
