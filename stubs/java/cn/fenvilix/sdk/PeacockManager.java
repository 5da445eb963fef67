package cn.fenvilix.sdk;

import android.content.Context;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/*
 * Stand-in for the ad/statistics SDK's manager (cn.fenvilix.sdk.PeacockManager), whose library is
 * not served by any registry. Instead of uploading, it keeps what it is given in memory so that it
 * can be read back: the ad events, the JSON events and the common data.
 */
public class PeacockManager {

    /** One JSON event as given to onEvent. */
    public static class JsonEvent {
        public final String name;
        public final JSONObject data;
        public final int type;

        JsonEvent(String name, JSONObject data, int type) {
            this.name = name;
            this.data = data;
            this.type = type;
        }
    }

    private static PeacockManager instance;

    private final String dir;
    private final List<ADEventBean> adEvents = Collections.synchronizedList(new ArrayList<ADEventBean>());
    private final List<JsonEvent> jsonEvents = Collections.synchronizedList(new ArrayList<JsonEvent>());
    private String uid = "";
    private String city = "";
    private boolean adInitialised;

    private PeacockManager(String dir) {
        this.dir = dir;
    }

    public static synchronized PeacockManager getInstance(Context context, String dir) {
        if (instance == null) {
            instance = new PeacockManager(dir);
        }
        return instance;
    }

    public void addAdEventUGC(Context context, ADEventBean event) {
        if (event != null) {
            adEvents.add(event);
        }
    }

    public void onEvent(Context context, String eventName, JSONObject data, int type) {
        jsonEvents.add(new JsonEvent(eventName, data, type));
    }

    public void setCommonData(String uid, String city, JSONObject extra) {
        this.uid = uid;
        this.city = city;
    }

    public void initPeacockAD(String appKey, JSONObject config) {
        adInitialised = true;
    }

    // ---- reading back ----

    public List<ADEventBean> getAdEvents() {
        synchronized (adEvents) {
            return new ArrayList<>(adEvents);
        }
    }

    public List<JsonEvent> getJsonEvents() {
        synchronized (jsonEvents) {
            return new ArrayList<>(jsonEvents);
        }
    }

    public String getUid() {
        return uid;
    }

    public String getCity() {
        return city;
    }

    public String getDir() {
        return dir;
    }

    public boolean isAdInitialised() {
        return adInitialised;
    }

    public void clearEvents() {
        adEvents.clear();
        jsonEvents.clear();
    }
}
