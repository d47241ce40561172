package com.bririvio.personal.imove;

/**
 * 个人中心界面的基类，与影讯的BaseActivity相同
 */
public abstract class BaseActivity extends com.bririvio.imovie.BaseActivity {
}
