package com.bririvio.personal.bean;

/**
 * 消息盒子条目
 */
public class NewsboxBean {
}
