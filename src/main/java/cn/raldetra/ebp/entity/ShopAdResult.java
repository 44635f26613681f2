package cn.raldetra.ebp.entity;

import java.util.List;

public class ShopAdResult extends HttpResult{

	private static final long serialVersionUID = 1L;
	public List<ShopAd> data;
}
