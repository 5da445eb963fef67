/*
 * Deserializes a JSON resource into nested plain classes with Gson, then answers queries by
 * scanning those lists in order, returning the first match or null (typeName gives an empty string
 * instead). load fails with IllegalStateException if the resource is absent or unreadable, and
 * parseTime does the same for a malformed time. parseTime picks the minute pattern only for
 * strings longer than ten characters and gives 0 for null or empty input. minPrice reports 0 for a
 * master without services rather than Integer.MAX_VALUE.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The fixed part of the backend stand-in (see ApiServer): service types, masters with their
 * services and prices, seed comments, boards, tabs, ads by dex, welcome messages and the city
 * table. Read once from catalogue.json on the class path; never changed afterwards.
 */
final class Catalogue {

    static final String RESOURCE = "/stubserver/catalogue.json";

    static final class ServiceType {
        int id;
        String name;
        boolean needBirth;
    }

    static final class Sex {
        String name;
        int type;
    }

    static final class Service {
        int typeId;
        int price;
        long itemId;
    }

    static final class Master {
        long id;
        String name;
        int sex;
        String tel;
        String avatar;
        String photo;
        String intro;
        String desc;
        List<String> photos = new ArrayList<>();
        List<String> strongFields = new ArrayList<>();
        List<String> qualifications = new ArrayList<>();
        JsonArray learningXps = new JsonArray();
        int isExclCoop;
        String example;
        int orderStatus;
        String joined;
        int baseOrders;
        int baseAnswers;
        List<Service> services = new ArrayList<>();

        Service service(int typeId) {
            for (Service s : services) {
                if (s.typeId == typeId) {
                    return s;
                }
            }
            return null;
        }

        int minPrice() {
            int min = Integer.MAX_VALUE;
            for (Service s : services) {
                min = Math.min(min, s.price);
            }
            return services.isEmpty() ? 0 : min;
        }
    }

    static final class SeedComment {
        long masterId;
        int typeId;
        String user;
        String content;
        List<String> labels = new ArrayList<>();
        int[] score;
        String time;
    }

    static final class BuyRecord {
        String user;
        long masterId;
        int typeId;
        String time;
    }

    static final class Board {
        int type;
        String name;
        String sort;
    }

    static final class Topic {
        int topic_id;
        String topicname;
        int typeId;
    }

    static final class HomeTab {
        List<Long> recommend = new ArrayList<>();
    }

    static final class MasterTab {
        List<Topic> topics = new ArrayList<>();
        int hotComments;
        int scrollingTexts;
    }

    static final class Tabs {
        HomeTab home = new HomeTab();
        MasterTab master = new MasterTab();
    }

    static final class Ad {
        int id;
        String title;
        String icon;
        String action_url;
        int startDays;
        int stopDays;
    }

    static final class AdLayout {
        String key;
        List<Ad> ads = new ArrayList<>();
    }

    static final class AdDex {
        int dex;
        List<AdLayout> layout = new ArrayList<>();
    }

    static final class WelcomeMessage {
        String title;
        String content;
        String image;
        String module_url;
    }

    static final class City {
        String cityid;
        String city_level_id;
        String name;
        double lat;
        double lon;
    }

    List<ServiceType> serviceTypes = new ArrayList<>();
    List<Sex> sexes = new ArrayList<>();
    List<Master> masters = new ArrayList<>();
    List<SeedComment> comments = new ArrayList<>();
    List<BuyRecord> buyRecords = new ArrayList<>();
    List<Board> boards = new ArrayList<>();
    Tabs tabs = new Tabs();
    List<AdDex> ads = new ArrayList<>();
    List<WelcomeMessage> welcomeMessages = new ArrayList<>();
    List<City> cities = new ArrayList<>();

    static Catalogue load() {
        InputStream in = Catalogue.class.getResourceAsStream(RESOURCE);
        if (in == null) {
            throw new IllegalStateException(RESOURCE + " is not on the class path");
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            return new Gson().fromJson(reader, Catalogue.class);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
    }

    Master master(long id) {
        for (Master m : masters) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }

    Master masterByTel(String tel) {
        for (Master m : masters) {
            if (m.tel != null && m.tel.equals(tel)) {
                return m;
            }
        }
        return null;
    }

    ServiceType type(int id) {
        for (ServiceType t : serviceTypes) {
            if (t.id == id) {
                return t;
            }
        }
        return null;
    }

    String typeName(int id) {
        ServiceType t = type(id);
        return t == null ? "" : t.name;
    }

    /** The master and service sold under an item id, or null. */
    Object[] item(long itemId) {
        for (Master m : masters) {
            for (Service s : m.services) {
                if (s.itemId == itemId) {
                    return new Object[]{m, s};
                }
            }
        }
        return null;
    }

    Board board(int type) {
        for (Board b : boards) {
            if (b.type == type) {
                return b;
            }
        }
        return null;
    }

    AdDex dex(int dex) {
        for (AdDex d : ads) {
            if (d.dex == dex) {
                return d;
            }
        }
        return null;
    }

    static long parseTime(String time) {
        if (time == null || time.isEmpty()) {
            return 0;
        }
        String pattern = time.length() > 10 ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException e) {
            throw new IllegalStateException("bad time in catalogue: " + time, e);
        }
    }

    static JsonObject contentModel(String key, long value) {
        JsonObject o = new JsonObject();
        o.addProperty(key, value);
        return o;
    }
}
