/*
 * Holds a user's online-status figures: daily and monthly pay totals, the daily time total, night
 * and holiday flags, and a timestamp. All fields are boxed and start as null.
 */
package com.xxx.sdk.data;

public class OnlineInfo {

	private Long currTimeStamp;
	private Integer dayTotalPay;
	private Integer dayTotalTime;
	private Integer isHoliday;
	private Integer isNight;
	private Integer monthTotalPay;

	private String userID;

	public Long getCurrTimeStamp() {
		return currTimeStamp;
	}

	public Integer getDayTotalPay() {
		return dayTotalPay;
	}

	public Integer getDayTotalTime() {
		return dayTotalTime;
	}

	public Integer getIsHoliday() {
		return isHoliday;
	}

	public Integer getIsNight() {
		return isNight;
	}

	public Integer getMonthTotalPay() {
		return monthTotalPay;
	}

	public String getUserID() {
		return userID;
	}

	/**
	 * The Integer is unboxed before the comparison with 1, so only the value 1 counts as true.
	 * isNight must be set first, because a null unboxes with a NullPointerException.
	 */
	public boolean isAtNight() {
		return isNight == 1;
	}

	/**
	 * Same rule as isAtNight, applied to isHoliday.
	 */
	public boolean isInHoliday() {
		return isHoliday == 1;
	}


	public void setCurrTimeStamp(Long currTimeStamp) {
		this.currTimeStamp = currTimeStamp;
	}

	public void setDayTotalPay(Integer dayTotalPay) {
		this.dayTotalPay = dayTotalPay;
	}

	public void setDayTotalTime(Integer dayTotalTime) {
		this.dayTotalTime = dayTotalTime;
	}

	public void setIsHoliday(Integer isHoliday) {
		this.isHoliday = isHoliday;
	}

	public void setIsNight(Integer isNight) {
		this.isNight = isNight;
	}

	public void setMonthTotalPay(Integer monthTotalPay) {
		this.monthTotalPay = monthTotalPay;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

}
