package com.bririvio.personal.bean;

import com.bririvio.imovie.bean.UPResultBean;

/**
 * 支付结果，与影讯的UPResultBean相同
 */
public class UPPerResultBean extends UPResultBean {
}
