package com.obbero.helpbuild.chatuidemo.activity;

import com.obbero.helpbuild.view.contacts.TabContactsActivity;

/** 首页第三个标签用的名字，界面就是 TabContactsActivity */
public class MainActivity extends TabContactsActivity {
}
