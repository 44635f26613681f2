package cn.raldetra.ebp.view.goodinfoviewpager;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import cn.raldetra.ebp.activity.GoodInfoActivity;

import java.lang.ref.WeakReference;

/**
 * Drives auto-play. Each MSG_UPDATE_IMAGE shows the page after currentItem and queues the next
 * update MSG_DELAY (2000 ms) later.
 */
public class ImageHandler extends Handler {

    /**
     * 请求更新显示的View。
     */
    public static final int MSG_UPDATE_IMAGE  = 1;
    /**
     * 请求暂停轮播。
     */
    public static final int MSG_KEEP_SILENT   = 2;
    /**
     * 请求恢复轮播。
     */
    public static final int MSG_BREAK_SILENT  = 3;
    /**
     * 记录最新的页号，当用户手动滑动时需要记录新页号，否则会使轮播的页面出错。
     * 例如当前如果在第一页，本来准备播放的是第二页，而这时候用户滑动到了末页，
     * 则应该播放的是第一页，如果继续按照原来的第二页播放，则逻辑上有问题。
     */
    public static final int MSG_PAGE_CHANGED  = 4;

    //轮播间隔时间
    public static final long MSG_DELAY = 2000;

    //使用弱引用避免Handler泄露
    private WeakReference<GoodInfoActivity> weakReference;
    private int currentItem = 0;

    public ImageHandler(WeakReference<GoodInfoActivity> wk){
        weakReference = wk;
    }

    @Override
    public void handleMessage(Message msg){
        super.handleMessage(msg);
        Log.d("TAG", "receive message" + msg.what);
        GoodInfoActivity activity = weakReference.get();
        if (activity == null){
            //Activity已经回收，无需再处理UI了
            return ;
        }
        //检查消息队列并移除未发的消息，这主要是避免在复杂环境下消息出现重复等问题。
        if (activity.handler.hasMessages(MSG_UPDATE_IMAGE)){
            // Every message first drops pending updates, so at most one update is ever queued.
            activity.handler.removeMessages(MSG_UPDATE_IMAGE);
        }
        switch (msg.what) {
            case MSG_UPDATE_IMAGE:
                // Moves on from the last page reported by MSG_PAGE_CHANGED, back to the first
                // after the last.
                currentItem = (currentItem + 1) % activity.viewPager.getAdapter().getCount();
                activity.viewPager.setCurrentItem(currentItem);
                //准备下次播放
                activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            // The pending update was already removed above, so the loop stops here until
            // MSG_BREAK_SILENT.
            case MSG_KEEP_SILENT:
                //只要不发送消息就暂停了
                break;
            case MSG_BREAK_SILENT:
                activity.handler.sendEmptyMessageDelayed(MSG_UPDATE_IMAGE, MSG_DELAY);
                break;
            case MSG_PAGE_CHANGED:
                //记录当前的页号，避免播放的时候页面显示不正确。
                currentItem = msg.arg1;
                break;
            default:
                    break;
        }
    }
}
