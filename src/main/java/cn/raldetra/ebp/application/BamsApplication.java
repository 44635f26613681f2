/*
 * Process-wide holder reached through getInstance, keeping the logged-in user, the activities that
 * registered themselves and the shared WeChat API object.
 */
package cn.raldetra.ebp.application;

import android.app.Activity;
import android.app.Application;

import com.tencent.mm.sdk.openapi.IWXAPI;

import java.util.ArrayList;
import java.util.List;

import cn.raldetra.ebp.entity.Users;

/**
 * 应用入口：保存当前登录用户、打开的活动和共用的微信接口
 */
public class BamsApplication extends Application {
    private static BamsApplication instance;
    /** 微信接口，由第一个用到它的页面创建 */
    public static IWXAPI api;
    private Users user;
    private List<Activity> activities = new ArrayList<Activity>();

    @Override
    public void onCreate() {
        super.onCreate();
        // instance is set only here, so getInstance returns null until the Application has been
        // created.
        instance = this;
    }

    public static BamsApplication getInstance() {
        return instance;
    }

    /** 将活动放入管理类 */
    public void addActivity(Activity activity) {
        // Activities are appended without any duplicate check.
        activities.add(activity);
    }

    public void setUser(Users user) {
        this.user = user;
    }

    /** 当前登录的用户，未登录为null */
    public Users getUser_2() {
        return user;
    }
}
