/*
 * Copies a rating bar's value into PingJiaActivity's tv_pingfen followed by 分, so a rating of 4.5
 * shows 4.5分.
 */
package cn.raldetra.ebp.activity;

import android.widget.RatingBar;

class PingJiaRatingListener implements RatingBar.OnRatingBarChangeListener {
	PingJiaRatingListener(PingJiaActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		activity.tv_pingfen.setText(rating + "分");
	}

	final PingJiaActivity activity;
}
