package com.mivivel.business.weather;

/**
 * The day's weather as cached by WeatherTask: the day (DateUtil.getFormatDate), icon and text.
 */
public class WeatherBean {
    public int day;
    public String imgUrl;
    public String temText;

    public WeatherBean() {
    }

    public WeatherBean(int day, String imgUrl, String temText) {
        this.day = day;
        this.imgUrl = imgUrl;
        this.temText = temText;
    }

    public int getDay() {
        return day;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getTemText() {
        return temText;
    }
}
