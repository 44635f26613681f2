package cn.raldetra.ebp.entity;

/**
 * A delivery address (MyAddressResult.data, Gson; field names are the JSON keys).
 */
public class MyAddress {

    private String id;
    private String accept_name;
    private String mobile;
    private String area;
    private String address;
    /**
     * "1" for the default address.
     */
    private String is_default;
    /**
     * Coordinates of the address, passed on as the extras lat and lng.
     */
    private String realx;
    private String realy;
    /**
     * 1 inside the shop's delivery range, 0 outside.
     */
    private int isCanUse;

    public MyAddress() {
    }

    public String getId() {
        return id;
    }

    public String getAccept_name() {
        return accept_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getArea() {
        return area;
    }

    public String getAddress() {
        return address;
    }

    public String getIs_default() {
        return is_default;
    }

    public String getRealx() {
        return realx;
    }

    public String getRealy() {
        return realy;
    }

    public int getIsCanUse() {
        return isCanUse;
    }
}
