/*
 * Parses a user-search response into a Bundle, with "state" as an int, "message" as a string and
 * the "list" array turned into a list of string maps stored under "list". Each map holds only the
 * keys its array element has, so two entries may have different key sets. A malformed response or
 * a non-object element throws JSONException and no Bundle is returned.
 */
package com.obbero.helpbuild.factory;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 搜索用户
 *解析“message”代码
 */
public class SearchUserFactory {

    public static Bundle parseResult(String result) throws JSONException{
        JSONObject jsonObject = new JSONObject(result);
        Bundle bundle = new  Bundle();

        if (jsonObject.has("state")){//网络请求状态码
            bundle.putInt("state", jsonObject.getInt("state"));
        }
        if (jsonObject.has("message")){
            bundle.putString("message",jsonObject.getString("message"));//服务端的错误码
        }
        if (jsonObject.has("list")){
            JSONArray jsonArray = jsonObject.getJSONArray("list");
            ArrayList<HashMap<String,String>> userList;//存放最终的数据

            userList = new ArrayList<HashMap<String, String>>();
            // Keeps the server's order. An empty array still stores an empty list, while a missing
            // "list" key stores nothing.
            for (int i = 0;i<jsonArray.length();i++){
                // getJSONObject throws if any element is not an object, which aborts the whole
                // parse rather than skipping that entry.
                JSONObject userObject = jsonArray.getJSONObject(i);
                HashMap<String,String> user = new HashMap<String, String>();
                if (userObject.has("user_id")){//id
                    user.put("user_id",userObject.getString("user_id"));
                }
                if (userObject.has("is_vip")){//是否是vip
                    user.put("is_vip",userObject.getString("is_vip"));
                }
                if (userObject.has("is_business_vip")){
                    user.put("is_business_vip",userObject.getString("is_business_vip"));
                }
                if (userObject.has("user_logo")){//头像
                    user.put("user_logo",userObject.getString("user_logo"));
                }
                if (userObject.has("user_name")){
                    user.put("user_name",userObject.getString("user_name"));
                }
                if (userObject.has("km")){
                    user.put("km",userObject.getString("km"));
                }
                if (userObject.has("duty")){//职务
                    user.put("duty",userObject.getString("duty"));
                }
                if (userObject.has("company")){//公司
                    user.put("company",userObject.getString("company"));
                }
                if (userObject.has("flag")){
                    user.put("flag",userObject.getString("flag"));
                }
                // The map is added even when none of the keys matched, so the list stays the same
                // length as the array.
                userList.add(user);
            }
            // The raw cast is what lets the list of maps pass the Parcelable-typed parameter.
            // Readers fetch it with getParcelableArrayList and cast it back.
            bundle.putParcelableArrayList("list",(ArrayList) userList);
        }

        return bundle;
    }
}
