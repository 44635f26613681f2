package cn.raldetra.ebp.view.pullableview;

/**
 * The two checks are separate, so a view can allow pulling in only one direction.
 */
public interface Pullable
{
	// 判断是否可以下拉，如果不需要下拉功能可以直接return false
	boolean canPullDown();

	// 判断是否可以上拉，如果不需要上拉功能可以直接return false
	boolean canPullUp();

}
