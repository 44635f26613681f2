/*
 * Click listener that dismisses the subdialog of the OrderActivity given to its constructor.
 */
package cn.raldetra.ebp.activity;

import android.view.View;

class OrderDialogDismissListener implements View.OnClickListener
{
    final OrderActivity orderActivity;

    OrderDialogDismissListener(OrderActivity activity)
    {
        this.orderActivity = activity;
    }

    public void onClick(View v)
    {
        this.orderActivity.subdialog.dismiss();
    }
}
