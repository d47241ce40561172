package com.bririvio.personal.util;

/**
 * 缓存大小和清理，与影讯的ClearCacheFileUtil相同
 */
public class ClearCacheFileUtil extends com.bririvio.imovie.utils.ClearCacheFileUtil {
}
