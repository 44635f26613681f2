/*
 * Splash screen: one second after setup, it chooses between the welcome guide and the main screen
 * using a stored preference flag. On the first launch it sets the flag and opens WelcomeActivity.
 * On later launches it opens MainActivity and restores a serialized Users object from a private
 * file into the application singleton. onDestroy removes the pending delayed message so a closed
 * splash does not navigate, and onResume and onPause forward to JPushInterface.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;

import cn.jpush.android.api.JPushInterface;
import cn.raldetra.ebp.R;
import cn.raldetra.ebp.application.BamsApplication;
import cn.raldetra.ebp.base.BaseHttpActivity;
import cn.raldetra.ebp.entity.Users;
import cn.raldetra.ebp.util.MyLog;

import java.io.IOException;
import java.io.ObjectInputStream;

public class StartActivity extends BaseHttpActivity {
    /**
     * A placeholder that is replaced only when the saved file is read successfully.
     */
    private Users user = new Users();

    @Override
    protected void request() {

    }

    @Override
    protected void onSuccess(int requestCode, String jsonStr) {

    }

    @Override
    protected int getContentView() {
        return R.layout.activity_start;
    }

    @Override
    protected void initView() {
        // Waits 1000 ms before deciding; the same message id is matched in the handler and removed
        // in onDestroy.
        mHandler.sendEmptyMessageDelayed(1638, 1000);
    }

    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1638) {
                // A missing key defaults to false, so a fresh install takes the welcome branch.
                SharedPreferences sp = getSharedPreferences("welcome_flag", MODE_PRIVATE);
                boolean welcome_boo = sp.getBoolean("welcome_tag", false);
                if (welcome_boo == true) {// 表示已经显示过引导页

                    Intent it = new Intent(StartActivity.this, MainActivity.class);
                    StartActivity.this.startActivity(it);
                    ObjectInputStream fileIn = null;
                    try {
                        // The whole "user_info" file is read as one object. A missing file, a
                        // wrong class or corrupt data is caught, and then the application's user
                        // is left unset.
                        fileIn = new ObjectInputStream(context.openFileInput("user_info"));
                        user = (Users) fileIn.readObject();// 将文件中的user对象实例化 ，并赋值
                        if (user != null) {
                            // Set only when the deserialized object is non-null.
                            BamsApplication.getInstance().setUser(user);// 若不为null,就保存在applcation里面,供其他activity上使用
                            MyLog.e("TAG", "从本地文件中获得user对象" + user.getUser_name());
                        } else {
                            MyLog.e("TAG", "从本地文件中获得user对象为null");
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    } finally {
                        try {
                            if (fileIn != null) {
                                // The finally block closes the stream whether or not the read
                                // succeeded.
                                fileIn.close();
                            }
                        } catch (IOException ex) {
                            ex.printStackTrace();
                        }
                    }

                    StartActivity.this.finish();
                    // The fade replaces the default activity transition.
                    StartActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                } else {
                    SharedPreferences mySharedPreferences = getSharedPreferences("welcome_flag", MODE_PRIVATE);
                    SharedPreferences.Editor editor = mySharedPreferences.edit();
                    editor.putBoolean("welcome_tag", true);
                    // commit writes synchronously before the guide opens, so the next launch takes
                    // the main-screen branch even if the guide is left early.
                    editor.commit();
                    Intent it = new Intent(StartActivity.this, WelcomeActivity.class);
                    StartActivity.this.startActivity(it);
                    StartActivity.this.finish();
                    StartActivity.this.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Removing the pending message stops navigation from firing after the splash is gone, for
        // example when back is pressed within the first second.
        mHandler.removeMessages(1638);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        JPushInterface.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        JPushInterface.onResume(this);
    }
}
