/*
 * Keeps a list for a ListView and answers count, item and id from it, leaving row building to the
 * subclass's getView, which can use mInflater.
 */
package cn.raldetra.ebp.base;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 列表适配器的基类，子类只写getView
 */
public abstract class MyBaseAdapter<T> extends BaseAdapter {
    protected List<T> mList;
    protected Context context;
    protected LayoutInflater mInflater;

    public MyBaseAdapter(List<T> list, Context context) {
        this.mList = list;
        this.context = context;
        this.mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // A null list counts as empty, although getItem would throw on it.
        return mList == null ? 0 : mList.size();
    }

    @Override
    public T getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids shift when the list is replaced or reordered.
        return position;
    }

    /** 换成新的数据并刷新，null即清空 */
    public void replaceList(List<T> list) {
        this.mList = list;
        // Notifying after the swap makes the ListView query the new list again.
        notifyDataSetChanged();
    }
}
