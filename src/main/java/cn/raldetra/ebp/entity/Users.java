package cn.raldetra.ebp.entity;

import java.io.Serializable;

/**
 * The signed-in user. Field names are the JSON keys of the login replies' data (UserResult.data
 * is parsed by Gson); the screens also fill it key by key. Serializable: it goes into Intents, into
 * ACache and, through ObjectOutputStream, into the file user_info.
 */
public class Users implements Serializable {

    private static final long serialVersionUID = 1L;

    private String id;
    private String group_id;
    private String user_name;
    private String password;
    private String salt;
    private String email;
    private String nick_name;
    private String avatar;
    /**
     * "" when no phone is bound; some screens also treat "null" as none.
     */
    private String mobile;
    private String point;
    private String sex;
    /**
     * Account balance.
     */
    private String amount;
    private String exp;
    /**
     * "0" means a normal account; SubmitOrderActivity refuses orders otherwise.
     */
    private String status;
    private String reg_time;
    private String wxCard;
    /**
     * Position sent as clocx/clocy; no reply carries it and nothing sets it, so it stays null.
     */
    private String lat;
    private String lng;

    public Users() {
    }

    public String getId() {
        return id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getMobile() {
        return mobile;
    }

    public String getPoint() {
        return point;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getLat() {
        return lat;
    }

    public String getLng() {
        return lng;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setGroup_id(String group_id) {
        this.group_id = group_id;
    }

    public void setUser_name(String user_name) {
        this.user_name = user_name;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setNick_name(String nick_name) {
        this.nick_name = nick_name;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public void setExp(String exp) {
        this.exp = exp;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setReg_time(String reg_time) {
        this.reg_time = reg_time;
    }

    public void setWxCard(String wxCard) {
        this.wxCard = wxCard;
    }
}
