/*
 * Holds one suggestion that never changes after it is built: the constructor sets all five fields,
 * and only getters follow. The position is kept as two doubles, not as text the way UserLatLng
 * keeps it.
 */
package cn.raldetra.ebp.entity;

/**
 * An address suggestion: a place name with its city, district and position.
 */
public class SearchAddress {

    private String key;
    private String city;
    private String district;
    private double lat;
    private double lng;

    /**
     * Nothing is checked here, so null names stay null.
     */
    public SearchAddress(String key, String city, String district, double lat, double lng) {
        this.key = key;
        this.city = city;
        this.district = district;
        this.lat = lat;
        this.lng = lng;
    }

    public String getKey() {
        return key;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }
}
