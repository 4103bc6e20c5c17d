/*
 * Supplies a weather icon URL and a short weather text to an OnWeatherListener. A same-day copy
 * cached in preferences is used when one exists; otherwise it fetches fresh data over the network.
 * That fetch is two chained requests: the device's public IP is cut out of a lookup response, then
 * passed into a weather query. The parsed weather result is cached as a WeatherBean and then
 * reported. A malformed response, a missing IP field or a request error each end in
 * onGetWeatherFailed.
 */
package com.mivivel.business.weather;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.blankj.utilcode.util.ThreadUtils;
import com.mivivel.net.NetWorkInterface;
import com.mivivel.utils.NetWorkUtil;
import com.mivivel.utils.PreferencesUtil;

import app.service.DateUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class WeatherTask {
    public OnWeatherListener listener;

    public WeatherTask(OnWeatherListener listener){
        this.listener = listener;
    }

    /**
     * The cache is used only when the stored bean's day matches today's formatted date. A parse
     * error or a stale day falls through silently to a fresh network lookup.
     */
    public void startWeather() {
            String dailyWeatherData = PreferencesUtil.getDailyWeatherData();
            if (!TextUtils.isEmpty(dailyWeatherData)){
                try {
                    WeatherBean weatherBean = JSON.parseObject(dailyWeatherData, WeatherBean.class);
                    if (weatherBean.getDay() == DateUtil.getFormatDate()){
                        listener.onGetWeatherSuccess(weatherBean.getImgUrl(),weatherBean.getTemText());
                        return;
                    }
                }catch (Exception e){
                }
            }
            //获取ip
            GetNetIp();
    }

    public void getConnection(String ip,NetWorkInterface networkInterface){
        // The IP is spliced unencoded between the fixed query prefix and the fixed suffix that
        // selects JSON output.
        String httpkey = "http://api.k780.com/?app=weather.today&weaid=";//网络接口地址
        String endkey = "&appkey=YOUR_APP_KEY&sign=YOUR_SIGN&format=json";

        String path = httpkey + ip + endkey;

        NetWorkUtil.postHttpThread(path,null,"", networkInterface);
    }

    /**
     * The weather callback is built first so the IP callback below can hand it to getConnection
     * once the IP is known.
     */
    public final void GetNetIp() {
        NetWorkInterface networkInterface = new NetWorkInterface() {
            @Override
            public void onSuccess(String json) {
                if (listener!=null){
                    try {
                        JSONObject jsonObject = new JSONObject(json);
                        JSONObject resultObject = jsonObject.getJSONObject("result");
                        //基础数据
                        String weather_curr = resultObject.getString("weather_curr");//天气
                        String tem = resultObject.getString("temperature");//温度

                        // A one-character condition is joined to the temperature with a space, and
                        // a longer one puts the temperature on its own line. For example,
                        // condition "AB" with "20℃" gives "AB\n20℃".
                        String temText = weather_curr + (weather_curr.length() >1 ? "\n":" ") + tem ;
                        String imgUrl = resultObject.getString("weather_icon");

                        // The result is cached before the listener is notified, so another
                        // startWeather call on the same day skips the network.
                        PreferencesUtil.updateDailyWeatherData(JSON.toJSONString(new WeatherBean(DateUtil.getFormatDate(),imgUrl,temText)));

                        listener.onGetWeatherSuccess(imgUrl,temText);
                    } catch (JSONException e) {
                        e.printStackTrace();
                        listener.onGetWeatherFailed(e);
                    }
                }
            }

            @Override
            public void onFailed(int errorCode, final String msg) {
                if (listener!=null){
                    // Failures of the weather request are posted to the UI thread before the
                    // listener sees them.
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            listener.onGetWeatherFailed( new Exception(msg));
                        }
                    });
                }
            }
        };



        NetWorkUtil.postHttpThread("http://pv.sohu.com/cityjson?ie=utf-8", null, "", new NetWorkInterface() {
            @Override
            public void onSuccess(String json) {
                try {
                    // The IP is the text between the marker `cip": "` and the next `",`. If the
                    // closing `",` is absent, indexOf gives -1 and substring throws; the catch
                    // below turns that into a failure.
                    String flag = "cip\": \"";
                    int indexOf = json.indexOf(flag);
                    if (indexOf != -1){
                        indexOf+=flag.length();
                        String ip = json.substring(indexOf, json.indexOf("\",",indexOf));
                        getConnection(ip,networkInterface);
                    }else {
                        if (listener!=null){
                            // A response without the marker fails with an exception that has no
                            // message.
                            listener.onGetWeatherFailed( new Exception());
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener!=null){
                        listener.onGetWeatherFailed( e);
                    }
                }

            }

            @Override
            public void onFailed(int errorCode, String msg) {
                if (listener!=null){
                    listener.onGetWeatherFailed( new Exception(msg));
                }
            }
        });
    }

    public interface OnWeatherListener {
        void onGetWeatherSuccess(String imgUrl, String temText);

        void onGetWeatherFailed(Exception e);
    }

}
