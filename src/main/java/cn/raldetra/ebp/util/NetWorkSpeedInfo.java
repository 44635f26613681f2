package cn.raldetra.ebp.util;

/**
 * 网络连接速度信息
 * 
 */
public class NetWorkSpeedInfo {
	public long speed = 0; // 下载速度
	public long hadFinishedBytes = 0; // 已下载的数据大小
	public long totalBytes = 1024; // 数据总大小
	public int networkType = 0; // 网络类型
	public int downloadPercent = 0; // 百分比
}
