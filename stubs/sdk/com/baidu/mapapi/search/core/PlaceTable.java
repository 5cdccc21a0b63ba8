/* Stand-in for the Baidu map/location/search SDK (not served here, and native): a plain Java
 * replacement with only the members the app calls. */
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The stand-in's own small table of places (not part of the real SDK): the geocoder and the
 * suggestion search answer from it; the location client's default position is its first place.
 */
public final class PlaceTable {
    public static final class Place {
        public final String name;
        public final String city;
        public final String district;
        public final String address;
        public final LatLng location;

        Place(String name, String city, String district, String address, double lat, double lng) {
            this.name = name;
            this.city = city;
            this.district = district;
            this.address = address;
            this.location = new LatLng(lat, lng);
        }
    }

    public static final List<Place> PLACES = Arrays.asList(
            new Place("天安门广场", "北京市", "东城区", "北京市东城区东长安街", 39.9088, 116.4039),
            new Place("北京西站", "北京市", "丰台区", "北京市丰台区莲花池东路118号", 39.9010, 116.3285),
            new Place("北京大学", "北京市", "海淀区", "北京市海淀区颐和园路5号", 39.9925, 116.3105),
            new Place("人民广场", "上海市", "黄浦区", "上海市黄浦区人民大道", 31.2363, 121.4804),
            new Place("上海虹桥站", "上海市", "闵行区", "上海市闵行区申贵路1500号", 31.2003, 121.3270),
            new Place("广州塔", "广州市", "海珠区", "广东省广州市海珠区阅江西路222号", 23.1124, 113.3306),
            new Place("深圳北站", "深圳市", "龙华区", "广东省深圳市龙华区致远中路28号", 22.6144, 114.0360),
            new Place("西湖", "杭州市", "西湖区", "浙江省杭州市西湖区龙井路1号", 30.2490, 120.1550),
            new Place("天府广场", "成都市", "锦江区", "四川省成都市锦江区人民南路一段86号", 30.6637, 104.0722),
            new Place("人民公园", "成都市", "青羊区", "四川省成都市青羊区少城路12号", 30.6594, 104.0568));

    private PlaceTable() {
    }

    /** Distance in metres (haversine). */
    public static double distance(LatLng a, LatLng b) {
        double dLat = Math.toRadians(b.latitude - a.latitude);
        double dLng = Math.toRadians(b.longitude - a.longitude);
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
                * Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The nearest place within maxMetres, or null. */
    public static Place nearest(LatLng point, double maxMetres) {
        Place best = null;
        double bestDistance = maxMetres;
        for (Place place : PLACES) {
            double d = distance(point, place.location);
            if (d <= bestDistance) {
                best = place;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places whose name or address holds the keyword, those in the given city first. */
    public static List<Place> search(String keyword, String city) {
        List<Place> inCity = new ArrayList<>();
        List<Place> elsewhere = new ArrayList<>();
        if (keyword == null || keyword.trim().isEmpty()) return inCity;
        String key = keyword.trim();
        for (Place place : PLACES) {
            if (!place.name.contains(key) && !place.address.contains(key)) continue;
            boolean sameCity = city != null && !city.isEmpty() && (place.city.contains(city) || city.contains(place.city));
            (sameCity ? inCity : elsewhere).add(place);
        }
        inCity.addAll(elsewhere);
        return inCity;
    }
}
