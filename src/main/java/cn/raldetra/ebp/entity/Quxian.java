package cn.raldetra.ebp.entity;

/**
 * A district (QuxianResult.diqu, Gson).
 */
public class Quxian {

    private String name;

    public Quxian() {
    }

    public String getName() {
        return name;
    }
}
