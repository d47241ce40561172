package com.bririvio.imovie.utils;

/**
 * 更新检测
 */
public class DetectionUpdatesUtil {

}
