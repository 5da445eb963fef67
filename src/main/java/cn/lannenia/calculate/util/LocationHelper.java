/*
 * Runs a one-shot AMap location fix and keeps the city, district, coordinates, address and area
 * code in a process-wide singleton. It then sends them to a city lookup service, merges the first
 * result with those fields and saves it as a JSON record under the "location" key of the cache
 * database. Control flows from requestLocation to the SDK's onLocationChanged callback, then to
 * uploadCityInfo and its onSuccess handler, and all of these share the same instance fields.
 * uploadCityInfo can also be called directly, but its success handler still mixes in the city and
 * address left from the last fix.
 */
package cn.lannenia.calculate.util;

import android.content.Context;
import android.text.TextUtils;

import cn.lannenia.calculate.model.bean.CityResultBean;
import cn.lannenia.calculate.model.entity.DBHelper;
import cn.lannenia.common.Logger;
import cn.lannenia.common.network.callback.HttpCallback;
import cn.lannenia.common.http.network.HttpClient2;
import cn.lannenia.common.network.exception.ApiException;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * 定位服务封装类
 * 使用高德地图 SDK 获取经纬度、城市信息, 并提交位置数据至服务端
 */
public class LocationHelper implements AMapLocationListener {

    /**
     * Public and mutable. It is the default upload type and the value that adds the timestamp and
     * provider parameters.
     */
    public static String locationType = "gps";
    private static LocationHelper instance = null;
    private Context context;
    private AMapLocationClient locationClient;
    private AMapLocationClientOption locationOption;
    private String longitude = "";
    private String latitude = "";
    private String address = "";
    private String city = "";
    private String district = "";
    private String cityLevelId = "";
    private String cityId = "";
    private String adCode = "";

    /**
     * Built on first use from the application context, so holding the singleton does not keep an
     * Activity alive.
     */
    private LocationHelper(Context mContext){
        this.context = mContext;
        setupClient();
    }

    /**
     * 获取单例实例
     * @param context 上下文
     * @return LocationHelper 实例
     */
    public static LocationHelper getInstance(Context context){
        if(instance == null)
            instance = new LocationHelper(context.getApplicationContext());
        return instance;
    }

    /**
     * Takes one fix only, in battery-saving mode with address lookup, with no active Wi-Fi scan
     * and with mock locations disabled. The listener is this object, so results arrive in
     * onLocationChanged.
     */
    private void setupClient(){
        locationClient = new AMapLocationClient(context);
        locationOption = new AMapLocationClientOption();
        locationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Battery_Saving);
        locationOption.setNeedAddress(true);
        locationOption.setOnceLocation(true);
        locationOption.setWifiActiveScan(false);
        locationOption.setMockEnable(false);
        locationOption.setInterval(2000);
        locationClient.setLocationOption(locationOption);
        locationClient.setLocationListener(this);
    }

    /**
     * The argument is ignored; each call restarts the same configured client.
     */
    public void requestLocation(String reserved) {
        if(locationClient != null) {
            locationClient.startLocation();
        }
    }

    /**
     * 上传位置信息到服务端, 解析出城市码后写入缓存数据库
     * @param type 定位类型
     * @param keyWords 城市关键词
     * @param lat 纬度
     * @param lon 经度
     * @param adcode 行政区划编码
     * @param foreign 是否为海外
     */
    public void uploadCityInfo(String type, final String keyWords, final String lat, final String lon, final String adcode, boolean foreign){
        Hashtable<String,String> params = new Hashtable<>();
        // Missing values are sent as empty strings rather than left out, except adcode, which is
        // added only when present.
        params.put("type", TextUtils.isEmpty(type) ? locationType : type);
        params.put("keyword",TextUtils.isEmpty(keyWords) ? "" : keyWords);
        params.put("lat",TextUtils.isEmpty(lat) ? "" : lat);
        params.put("lon",TextUtils.isEmpty(lon) ? "" : lon);
        params.put("foreign", foreign + "");
        if (!TextUtils.isEmpty(adcode)) {
            params.put("adcode", adcode);
        }
        // For the default type, a millisecond timestamp and a gpstype of "gd" are added to the
        // request.
        if(type.equals(locationType)) {
            params.put("t", System.currentTimeMillis() + "");
            params.put("gpstype", "gd");
        }
        HttpClient2.getInstance().get("https://weather.example/Ecalender/api/city", params, CityResultBean.class).subscribe(new HttpCallback<CityResultBean>() {
            @Override
            public void onSuccess(CityResultBean result) {
                if(result == null || result.data== null || result.data.size() <= 0)
                    return;
                // Only the first match is used. The fallbacks below fill each name and id from its
                // partner. With city empty and a returned name "A", both city1 and city2 become
                // "A". If both ids are empty they stay empty.
                cityId = result.data.get(0).cityid;
                cityLevelId = result.data.get(0).city_level_id;
                district = result.data.get(0).name;
                if(TextUtils.isEmpty(city)) {
                    city = district;
                }
                if(TextUtils.isEmpty(district)) {
                    district = city;
                }
                if(TextUtils.isEmpty(cityLevelId)) {
                    cityLevelId = cityId;
                }
                if(TextUtils.isEmpty(cityId)) {
                    cityId = cityLevelId;
                }
                JSONObject jsonObject = new JSONObject();
                try {
                    // Keys ending in 1 hold the city-level name and id, and those ending in 2 hold
                    // the district-level ones. lat and lon are the values passed in, not the
                    // stored fields.
                    jsonObject.put("city1",city);
                    jsonObject.put("cityKey1",cityLevelId);
                    jsonObject.put("city2",district);
                    jsonObject.put("cityKey2",cityId);
                    jsonObject.put("lat",lat);
                    jsonObject.put("lon",lon);
                    jsonObject.put("address",address);
                    Logger.log(jsonObject.toString());
                    DBHelper.insertCacheData("location", jsonObject.toString());
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            // Failure, start and completion are ignored, so a failed lookup writes no record.
            @Override
            public void onFail(ApiException e) {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onComplete() {
            }
        });
    }

    @Override
    public void onLocationChanged(AMapLocation aMapLocation) {
        if(aMapLocation != null) {
            if (aMapLocation.getErrorCode() == 0) {
                try {
                    // Stops after the first good fix. A failure while stopping is printed, and the
                    // fields are still updated.
                    locationClient.stopLocation();
                }catch (Exception e) {
                    e.printStackTrace();
                }
                city = aMapLocation.getCity();
                district = aMapLocation.getDistrict();
                // Coordinates and address change only when a district is known; otherwise the
                // values from an earlier fix, or the initial empty strings, remain.
                if(!TextUtils.isEmpty(district)) {
                    longitude = String.valueOf(aMapLocation.getLongitude());
                    latitude = String.valueOf(aMapLocation.getLatitude());
                    address = aMapLocation.getAddress() ;
                }
                adCode = aMapLocation.getAdCode();
            }
        }
        // Runs even for a null or failed fix, sending whatever the fields hold, and always with
        // foreign set to true.
        uploadCityInfo(locationType, district, latitude, longitude, adCode, true);
    }
}
