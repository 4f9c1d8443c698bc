/*
 * Gives the app a WeChat callback activity in its wxapi package, inheriting all behaviour from
 * Umeng's WXCallbackActivity.
 */
package com.BelnoLin.FreeDream.wxapi;

import com.umeng.socialize.view.WXCallbackActivity;

public class  WXEntryActivity extends WXCallbackActivity{
}
