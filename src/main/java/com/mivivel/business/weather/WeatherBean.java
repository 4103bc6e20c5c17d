/*
 * Holds one weather entry as a day number, an image URL and a temperature text. The string getters
 * return an empty string instead of null, while the public fields themselves may still hold null.
 */
package com.mivivel.business.weather;


public class WeatherBean
{
    public int day;
    public String imgUrl;
    public String temText;

    public WeatherBean(){}

    public WeatherBean(int day, String imgUrl, String temText)
    {
        this.day = day;
        this.imgUrl = imgUrl;
        this.temText = temText;
    }

    public int getDay()
    {
        return day;
    }

    public String getImgUrl()
    {
        return imgUrl == null ? "" : imgUrl;
    }

    public String getTemText()
    {
        return temText == null ? "" : temText;
    }
}
