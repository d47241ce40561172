package com.bririvio.personal.util;

/**
 * 尺寸换算，与影讯的MathUtil相同
 */
public class MathUtil extends com.bririvio.imovie.utils.MathUtil {
}
