/*
 * Closes the given BigImageActivity whenever the view it is attached to is clicked.
 */
package cn.raldetra.ebp.activity;

import android.view.View;

class BigImageClickListener implements View.OnClickListener
{
	final BigImageActivity bigImageActivity;

	BigImageClickListener(BigImageActivity activity)
	{
		bigImageActivity = activity;
	}

	@Override
	public void onClick(View v)
	{
		bigImageActivity.finish();
	}
}
