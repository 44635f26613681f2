/*
 * Binds messages into rows and caches child views in a HoldView tag. Each row shows the title, a
 * shortened post time and an icon chosen by message type. Unread messages get a black title.
 */
package cn.raldetra.ebp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.raldetra.ebp.R;
import cn.raldetra.ebp.base.MyBaseAdapter;
import cn.raldetra.ebp.entity.MyMessage;
import cn.raldetra.ebp.util.StringUtil;

import java.util.List;

public class MyMessageAdapter extends MyBaseAdapter<MyMessage> {

	
	/**
	 * Reset at the start of each getView and then filled from a new holder or the view's tag.
	 */
	HoldView holdview;

	public MyMessageAdapter(List<MyMessage> list, Context context) {
		super(list, context);
	}
	
	public class HoldView{
		TextView tv_title,tv_post_time;
		ImageView iv_title;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		holdview=null;
		if(null==convertView){
			convertView=mInflater.inflate(R.layout.item_message, null);
			holdview=new HoldView();
			holdview.tv_title=(TextView) convertView.findViewById(R.id.tv_title);
			holdview.tv_post_time=(TextView) convertView.findViewById(R.id.tv_post_time);
			holdview.iv_title=(ImageView) convertView.findViewById(R.id.iv_title);
			convertView.setTag(holdview);
		}
		if(holdview==null){
			holdview=(HoldView) convertView.getTag();
		}
		MyMessage node=this.getItem(position);
		
		//0未读 1已读
		if (node.getIs_read().equals("0")) {
			// is_read must be non-null here, since equals is called on it directly.
			holdview.tv_title.setTextColor(Color.parseColor("#000000"));
		}
		if (!StringUtil.isEmpty(node.getTitle())) {
			holdview.tv_title.setText(node.getTitle());
		}
		if (!StringUtil.isEmpty(node.getPost_time())) {
			// The time is cut two characters past the last '-', e.g. "aaaa-bb-cc dd:ee" keeps
			// "aaaa-bb-cc"; text with no '-' keeps only its first two characters.
			String time=node.getPost_time().substring(0, node.getPost_time().lastIndexOf("-")+3);
			holdview.tv_post_time.setText(time);
		}
		if (!StringUtil.isEmpty(node.getType())) {
			//URL跳转连接  推广信息:per_shop
			//per_coupon优惠券
			//per_order产品订单
			//sys_message系统消息
			String type=node.getType();
			// Type strings other than the five below leave the icon as the layout or an earlier
			// bind set it.
			if (type.equals("per_order")) {
				holdview.iv_title.setBackgroundResource(R.drawable.myorder);
			}else if(type.equals("per_shop")){
				holdview.iv_title.setBackgroundResource(R.drawable.shopmsg);
			}else if(type.equals("per_coupon")){
				holdview.iv_title.setBackgroundResource(R.drawable.couponmsg);
			}else if(type.equals("sys_message")){
				holdview.iv_title.setBackgroundResource(R.drawable.messagemsg);
			}else if(type.equals("per_url")){
				holdview.iv_title.setBackgroundResource(R.drawable.linjie);
			}
		}
		
		return convertView;
	}

}
