/*
 * Turns a JSON response string for another user's profile into an Android Bundle, copying each
 * known top-level key only when the response has it. A missing key is left out of the Bundle
 * rather than given a default, so readers must allow for absent values. "state" is stored as an
 * int and every other field as a string, so callers must read them with getInt and getString. Keys
 * not checked here are dropped.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取他人信息所得部分信息
 *解析“message”代码
 */
public class OtherInfoFactory {

    /**
     * Throws JSONException when the text is not a JSON object or when "state" cannot be read as an
     * int, so a bad state code makes the whole parse fail rather than skipping it.
     */
    public static Bundle parseResult(String result) throws JSONException{
        JSONObject jsonObject = new JSONObject(result);
        Bundle bundle = new  Bundle();

        if (jsonObject.has("state")){//网络请求状态码
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")){
            bundle.putString("message",jsonObject.getString("message"));//服务端的错误码
        }
        if (jsonObject.has("id")){
            bundle.putString("id",jsonObject.getString("id"));//用户id
        }
        if (jsonObject.has("phone")){
            bundle.putString("phone",jsonObject.getString("phone"));//电话号码
        }
        if (jsonObject.has("logo_id")){
            bundle.putString("logo_id",jsonObject.getString("logo_id"));
        }
        if (jsonObject.has("logo")){
            bundle.putString("logo",jsonObject.getString("logo"));
        }
        if (jsonObject.has("token")){
            bundle.putString("token",jsonObject.getString("token"));
        }
        if (jsonObject.has("name")){
            bundle.putString("name",jsonObject.getString("name"));//用户名字
        }
        if (jsonObject.has("nickname")){
            bundle.putString("nickname",jsonObject.getString("nickname"));//用户昵称
        }
        if (jsonObject.has("company")){
            bundle.putString("company",jsonObject.getString("company"));//公司
        }
        if (jsonObject.has("duty")){
            bundle.putString("duty",jsonObject.getString("duty"));//职务
        }
        if (jsonObject.has("city")){
            bundle.putString("city",jsonObject.getString("city"));
        }
        // lng and lat are copied as text, not numbers, so any caller that needs coordinates must
        // parse them itself and handle a value that is not numeric.
        if (jsonObject.has("lng")){
            bundle.putString("lng",jsonObject.getString("lng"));
        }
        if (jsonObject.has("lat")){
            bundle.putString("lat",jsonObject.getString("lat"));
        }
        // The is_ flags are also kept as strings, so callers compare text rather than read a
        // boolean.
        if (jsonObject.has("is_visible")){
            bundle.putString("is_visible",jsonObject.getString("is_visible"));
        }
        if (jsonObject.has("register_num")){
            bundle.putString("register_num",jsonObject.getString("register_num"));
        }
        if (jsonObject.has("is_friend")){
            bundle.putString("is_friend",jsonObject.getString("is_friend"));
        }
        if (jsonObject.has("is_vip")){
            bundle.putString("is_vip",jsonObject.getString("is_vip"));//是否是会员
        }

        if (jsonObject.has("is_business_vip")){
            bundle.putString("is_business_vip",jsonObject.getString("is_business_vip"));//是否是商家会员
        }
        if (jsonObject.has("business_license")){
            bundle.putString("business_license",jsonObject.getString("business_license"));//营业执照
        }
        if (jsonObject.has("business_content")){
            bundle.putString("business_content",jsonObject.getString("business_content"));//经营范围
        }
        if (jsonObject.has("ID_number")){
            bundle.putString("ID_number",jsonObject.getString("ID_number"));//身份证
        }

        if (jsonObject.has("content")){
            bundle.putString("content",jsonObject.getString("content"));//公司标签
        }

        if (jsonObject.has("is_pass")){
            bundle.putString("is_pass",jsonObject.getString("is_pass"));//是否认证通过
        }

        // If none of the checked keys is present, for example the input "{}", an empty Bundle is
        // returned rather than null.
        return bundle;
    }
}
