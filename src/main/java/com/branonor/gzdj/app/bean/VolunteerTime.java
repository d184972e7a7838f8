/*
 * Wraps one volunteer time value as a String with a getter and setter.
 */
package com.branonor.gzdj.app.bean;

public class VolunteerTime {
	private String volunteerTime;

	public String getVolunteerTime() {
		return volunteerTime;
	}

	public void setVolunteerTime(String volunteerTime) {
		this.volunteerTime = volunteerTime;
	}
}
