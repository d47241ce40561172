package com.google.zxing;

/**
 * IDS开发需要，自定义常用的识别码
 */
public class IDSCode
{
	/**
	 * 自动对焦操作
	 */
	public final static short auto_focus = 17; 
	
	/**
	 * 请求解码
	 */
	public final static short decode = 18; 
	 
	/**
	 * 解码失败
	 */
	public final static short decode_failed = 19; 
	 
	/**
	 * 解码成功
	 */
	public final static short decode_succeeded = 20; 
	
	/**
	 * 编码失败
	 */
	public final static short encode_failed = 21; 
	 
	/**
	 * 编码成功
	 */
	public final static short encode_succeeded = 22; 
	 
	/**
	 * 启动图书信息查询
	 */
	public final static short launch_product_query = 23; 
	 
	/**
	 * 退出扫描
	 */
	public final static short quit = 24; 
	
	/**
	 * 重新预览
	 */
	public final static short restart_preview = 25; 
	
  	/**
  	 * 返回扫描结果
  	 */
	public final static short return_scan_result = 32;
	
	/**
	 * 搜索图书内容错误
	 */
	public final static short search_book_contents_failed = 33;
	 
  	/**
  	 * 搜索图书内容成功
  	 */
	public final static short search_book_contents_succeeded = 34;
}
