package com.bririvio.personal.bean;

/**
 * 分页列表结果，与影讯的ResultBean相同
 */
public class ResultBean<T> extends com.bririvio.imovie.bean.ResultBean<T> {
}
