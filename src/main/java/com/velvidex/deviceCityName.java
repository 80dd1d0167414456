package com.velvidex;

/**
 * Pairs a city name with the outdoor PM2.5 the cloud gives for it.
 */
public class deviceCityName {

	private String cityName;
	private String pm25;

	public String getCityName() {
		return cityName;
	}
	public void setCityName(String cityName) {
		this.cityName = cityName;
	}
	public String getPm25() {
		return pm25;
	}
	public void setPm25(String pm25) {
		this.pm25 = pm25;
	}

}
