/*
 * Click listener that opens TheHotActivity on the order activity's huodong_link_url with an empty
 * title, then dismisses that activity's subdialog.
 */
package cn.raldetra.ebp.activity;

import android.content.Intent;
import android.view.View;

class OrderHuodongClickListener implements View.OnClickListener
{
    final OrderActivity orderActivity;

    OrderHuodongClickListener(OrderActivity activity)
    {
        this.orderActivity = activity;
    }

    public void onClick(View v)
    {
        Intent intent = new Intent(this.orderActivity, TheHotActivity.class);
        intent.putExtra("linkUrl", this.orderActivity.huodong_link_url);
        intent.putExtra("title", "");
        this.orderActivity.startActivity(intent);
        this.orderActivity.subdialog.dismiss();
    }
}
