/*
 * Converts image bytes to Base64 text, and back, with Android's Base64 DEFAULT flags, which wrap
 * long output into lines. Decoding hands the bytes to ImageOperate.getBitmapFromByte to build a
 * Bitmap.
 */
package com.obbero.chat.util;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.util.Base64;

import com.obbero.helpbuild.util.ImageOperate;

/**
 * 功能描述：二进制数据、base64编码与字符串之间的转换
 */
@SuppressLint({"InlinedApi", "NewApi"})
public class ComplexOperation {

    public static String encodeBase64Img(byte[] imgByte) {
        return Base64.encodeToString(imgByte, Base64.DEFAULT);
    }

    public static Bitmap decodeBase64Img(String codedStr) {
        // Base64.decode throws IllegalArgumentException on malformed input.
        byte[] imgByte = Base64.decode(codedStr, Base64.DEFAULT);
        return ImageOperate.getBitmapFromByte(imgByte);
    }


}
