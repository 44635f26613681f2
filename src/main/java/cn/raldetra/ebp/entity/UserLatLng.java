package cn.raldetra.ebp.entity;

/**
 * The user's current position, shared by the screens that send it (as locx/locy or locx/lngy).
 * The home screen fills it once a position is known; until then both parts are null, and a null
 * request parameter is left out.
 */
public class UserLatLng {

    private static final UserLatLng instance = new UserLatLng();

    private String lat;
    private String lng;

    private UserLatLng() {
    }

    public static UserLatLng getInstance() {
        return instance;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    /**
     * Latitude and longitude as decimal text, e.g. String.valueOf(location.getLatitude()).
     */
    public void setLatLng(String lat, String lng) {
        this.lat = lat;
        this.lng = lng;
    }
}
