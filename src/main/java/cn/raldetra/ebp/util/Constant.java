package cn.raldetra.ebp.util;

/**
 * 常量
 */
public final class Constant {

	/**
	 * 微信支付的AppID
	 * */
	public static final String APP_ID = "YOUR_WECHAT_APP_ID";

	// 服务器地址
	public static final String SERVER_URL = "https://api.shop.example/";

	// 图片服务器地址
	public static final String Image = "https://image.shop.example";

	// 获取服务器的时间戳及随机数
	public static final String Token = "api/OAuth/Get";
	// 获取服务器的版本
	public static final String GetVersion = "api/V1/GetVer";

	// 登录
	public static final String Login = "https://api.shop.example/api/V1/login?";
	// 语音验证码
	public static final String VOICE_VERIFICATION_CODE = "api/V1/rndVoicecode?";
	// 验证码
	public static final String Code = "api/V1/rndcode";
	// 注册
	public static final String Register = "https://api.shop.example/api/V1/register?";
	// 忘记密码
	public static final String ForgetPwd = "api/V1/findpwd?";

	// 首页接口
	public static final String Home = "api/V1/home?" ;
	
	// 首页搜索接口
	public static final String SearchShopGood = "api/V1/shopproduct";
	
	// 首页中头部
	public static final String MActivity = "api/V1/topappicon";
	
	
	// 助他力页面的接口
	public static final String Find = "api/V1/Article";
	

	
	// 商家接口
	public static final String Shops = "api/V1/shop?";
	// 店铺标签接口
	public static final String ShopTag = "api/V1/shopcategory";
	// 店铺商品接口
	public static final String ShopGood = "api/V1/shopproduct";

	// 商品的类别的接口
	public static final String ShopGoogs = "api/V1/shopcategory";

	// 商品列表页的商户信息的接口
	public static final String ShopInfo = "api/V1/shopinfo";

	// 商品列表页的广告的接口
	public static final String ShopAd = "api/V1/shopphoto";
	// 当前选中商品分类下的商品列表信息
	public static final String ShopDetail = "api/V1/shopdetail";

	// 获取购物车的数据接口
	public static final String GetShopCart = "api/V1/Cart";
	// 修改/新增购物车的接口
	public static final String SubmitShopCart = "api/V1/SaveCart?";
	// 提交订单接口
	public static final String SubmitOrder = "api/V1/SaveOrder?";
	// 获取我的订单接口
	public static final String MyOrder = "api/V1/Order";
	// 首页广告接口
	public static final String MaiAd = "api/V1/Adv";
	// 我的消息接口
	public static final String MyMessage = "api/V1/message";
	// 我的优惠券接口
	public static final String MyCoupon = "api/V1/Coupon";
	// 取消订单接口的接口
	public static final String CancelOrder = "api/V1/SaveOrderStatus?";
	// 客服意见反馈的接口
	public static final String IdeaBack = "api/V1/Savefeedback?";
	// 订单评价的接口
	public static final String PingJia = "api/V1/SaveEvaluate?";
	// 实时健康数据上报接口
	public static final String REALTH_REPORT = "api/V1/healthreport?";
	// 清空购物车接口--v10版本
	public static final String CLEAR_CART = "api/V1/ClearCartV10?";
	// 清空购物车接口
	public static final String CLEAR_ALL_CART = "api/V1/ClearCart?";

	// 获取购物车数据 -- v10版本
	public static final String GET_ALL_CART = "api/V1/CartV10?";
	// 上传更新时接口
	public static final String SAVEUSERDEVICE = "api/V1/SaveUserDevice?";

	// 货到付款
	public static final String HUODAOFUKUAN = "api/V1/SaveOrderPayment?";
	// 获取支付方式的接口
	public static final String GetPayMode = "api/V1/PayMentList";
	// 获取优惠券的接口
	public static final String CanUseCoupon = "api/V1/CouponToOrder";
	// 分享的活动的接口
	public static final String FIND_HOME = "api/V1/ArticleFind?";

	// 获取收货地址列表
	public static final String AddressList = "api/V1/address";
	// 新增收货地址或者编辑收货地址
	public static final String AddOrChangeAddress = "api/V1/saveaddress?";
	// 删除收货地址的接口
	public static final String DeleteAddress = "api/V1/deladdress?";
	//商品列表页的秒杀接口
	public static final String SECKILL = "api/V1/PromoteSecKill";
	// 商品信息接口
	public static final String GOOD_INFO = "api/V1/MallProductV10?";
	// 修改密码
	public static final String ChangePwd = "api/V1/editpwd?";
	// 保存收藏的商户
	public static final String CollectShop = "api/V1/saveshopfav?";
	// 快速登陆的接口
	public static final String QUICK_LOGIN = "api/V1/quicklogin?";
	// 上传微信或者qq的信息
	public static final String THIRD_PARTY_QQ = "api/V1/oauthlogin?";
	// 是否绑定了手机号码
	public static final String BOUNDPHONE = "api/V1/bindmobile?";
	// 修改用户信息的接口
	public static final String UPDATE_USER="api/V1/user?";
	// 修改昵称
	public static final String ChangeName="api/V1/editusername?";
	// 修改手机号
	public static final String ChangePhone="api/V1/editmobile?";
	// 获取默认的商户ID
	public static final String GETDEF_SHOPID = "api/V1/GetDefshopid?";
	// 设置消息的状态
	public static final String MESSAGE_STATUS = "api/V1/messagestatus?";
	// 获取收藏的商户的接口
	public static final String GetCollectShop = "api/V1/shopfav";
	// 微信支付的接口
	public static final String WxPay = "/payment/WxAppPay?";
	// 支付宝
	public static final String AliPay = "/payment/alipaymobile";
}
