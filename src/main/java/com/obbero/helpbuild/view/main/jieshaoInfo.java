package com.obbero.helpbuild.view.main;

/**
 * 介绍页的标题和内容（内容保存在 DemoApplication 里）
 */
public class jieshaoInfo {
}
