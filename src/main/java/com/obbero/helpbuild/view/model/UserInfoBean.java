/*
 * Holds the logged-in user's profile in static fields shared across the process, and mirrors them
 * to the "login_sp" preferences file. The phone, password and remember flag live separately in
 * "password_sp". Login code sets the statics with userSuccessLogin and persists them with
 * saveUserinfo. getUserInfo reloads the statics from the file when id is empty or no instance
 * exists yet, and clearUserInfo blanks both memory and the file. getIsLogin treats a non-empty
 * token as signed in, and addMe reloads the profile and emits the user id over the application's
 * socket client.
 */
package com.obbero.helpbuild.view.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.util.Log;

import com.obbero.helpbuild.chatuidemo.DemoApplication;
import com.obbero.helpbuild.util.StringUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoBean {

    /**
     * Names of the two preference files. getSP takes one of them as its type, while the methods
     * below write the same names as literals.
     */
    public static String typeone_sp="login_sp";
    public static String typetwo_sp="password_sp";
    /**
     * Instance returned by getUserInfo. It carries no data of its own; its presence, together with
     * a non-empty id, lets getUserInfo skip reading preferences.
     */
    private static UserInfoBean bean;
    public static String  id;
    public static String  phone;
    public static String  logo_id;
    public static String  logo;
    public static String  token;
    public static String  name;
    public static String  nickname;
    public static String  company;
    public static String  duty;
    public static String  city;
    public static String  lng;
    public static String  lat;
    public static String  is_vip;
    public static String  is_visible;
    public static String  rnumber;
    public static String action_no_read_info;
    public static String friend_no_read_info;
    public static String is_business_vip;//=1标志是商户VIP，否则不是

    /**
     * The context is ignored and the object holds no state; every value lives in the static
     * fields.
     */
    public UserInfoBean(Context context){

    }
    /**
     * Clears memory only, and sets each profile field to "" rather than null. The preferences
     * file, guanggao and the cached bean are left as they are; clearUserInfo calls this and also
     * wipes the file.
     */
    public static void userLogout(){
        id = "";
        phone = "";
        logo_id = "";
        logo = "";
        token = "";
        name = "";
        nickname = "";
        company = "";
        duty = "";
        city = "";
        lng = "";
        lat = "";
        is_vip = "";
        is_visible = "";
        rnumber = "";
        action_no_read_info = "";
        friend_no_read_info = "";
        is_business_vip = "";
    }
    /**
     * Process-wide array with a static getter and setter. It is not persisted and not reset by
     * userLogout.
     */
    public static  String[] guanggao;

    public static String[] getGuanggao() {
        return guanggao;
    }

    public static void setGuanggao(String[] guanggao) {
        UserInfoBean.guanggao = guanggao;
    }

    /**
     * Instance getters and setters read and write the static fields, so every UserInfoBean object
     * sees and changes the same values.
     */
    public String getId() {
        return id;
    }
    public void setId(String id) {
        this.id = id;
    }
    public String getPhone() {
        return phone;
    }
    public void setPhone(String phone) {
        this.phone = phone;
    }
    public String getLogo_id() {
        return logo_id;
    }
    public void setLogo_id(String logo_id) {
        this.logo_id = logo_id;
    }
    public String getLogo() {
        return logo;
    }
    public void setLogo(String logo) {
        this.logo = logo;
    }
    public String getToken() {
        return token;
    }
    public void setToken(String token) {
        this.token = token;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getNickname() {
        return nickname;
    }
    public void setNickname(String nickname) {
        this.nickname = nickname;
    }
    public String getCompany() {
        return company;
    }
    public void setCompany(String company) {
        this.company = company;
    }
    public String getDuty() {
        return duty;
    }
    public void setDuty(String duty) {
        this.duty = duty;
    }
    public String getCity() {
        return city;
    }
    public void setCity(String city) {
        this.city = city;
    }
    public String getLng() {
        return lng;
    }
    public void setLng(String lng) {
        this.lng = lng;
    }
    public String getLat() {
        return lat;
    }
    public void setLat(String lat) {
        this.lat = lat;
    }
    public String getIs_vip() {
        return is_vip;
    }
    public void setIs_vip(String is_vip) {
        this.is_vip = is_vip;
    }
    public String getIs_visible() {
        return is_visible;
    }
    public void setIs_visible(String is_visible) {
        this.is_visible = is_visible;
    }
    public String getRnumber() {
        return rnumber;
    }
    public void setRnumber(String rnumber) {
        this.rnumber = rnumber;
    }
    public String getAction_no_read_info() {
        return action_no_read_info;
    }
    public void setAction_no_read_info(String action_no_read_info) {
        this.action_no_read_info = action_no_read_info;
    }
    public String getFriend_no_read_info() {
        return friend_no_read_info;
    }
    public void setFriend_no_read_info(String friend_no_read_info) {
        this.friend_no_read_info = friend_no_read_info;
    }

    public String getIs_business_vip() {
        return is_business_vip;
    }

    public void setIs_business_vip(String is_business_vip) {
        this.is_business_vip = is_business_vip;
    }

    /**
     * Sets fifteen fields in memory only; persisting needs a separate saveUserinfo call.
     * action_no_read_info, friend_no_read_info and is_business_vip are left untouched. The
     * parameter order (id, token, logo_id, phone, logo, ...) must match every caller, since all
     * the parameters are Strings and a swap still compiles.
     */
    public static void userSuccessLogin(String id, String token, String logo_id, String phone,String logo,String name,String nickname,String company,String duty,String city,String lng,String lat,String is_vip,String is_visible,String rnumber){
        UserInfoBean.id = id;
        UserInfoBean.phone = phone;
        UserInfoBean.logo_id = logo_id;
        UserInfoBean.logo = logo;
        UserInfoBean.token = token;
        UserInfoBean.name = name;
        UserInfoBean.nickname = nickname;
        UserInfoBean.company = company;
        UserInfoBean.duty = duty;
        UserInfoBean.city = city;
        UserInfoBean.lat = lat;
        UserInfoBean.lng = lng;
        UserInfoBean.is_vip = is_vip;
        UserInfoBean.is_visible = is_visible;
        UserInfoBean.rnumber = rnumber;
    }
    public static boolean getIsLogin(){
       // Only the token decides this; id is not checked.
       return  !(StringUtil.isEmpty(token));
    }
    // 获取用户信息
    public static UserInfoBean getUserInfo(Context context) {
        // Preferences are read only when id is empty or bean is null. Each key present in the file
        // overwrites its static field, and an absent key leaves the current value, which may still
        // be null. For example, on a fresh process id is null, so every stored key is loaded and
        // bean is created. A second call then returns bean without touching the file, so later
        // writes to the file are not seen until id becomes empty again.
        SharedPreferences login_sp = context.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
        UserInfoBean user=null;
        if(!StringUtil.isEmpty(id) && bean!=null) {
        	user= bean;
        }else{
            Log.e("????????","数据恢复111");
        	if(login_sp.contains("id")){
        		id=login_sp.getString("id","");
        	}
        	if(login_sp.contains("phone")){
        		phone=login_sp.getString("phone","");
        	}
        	if(login_sp.contains("logo_id")){
        		logo_id=login_sp.getString("logo_id","");
        	}
        	if(login_sp.contains("logo")){
        		logo=login_sp.getString("logo","");
        	}
        	if(login_sp.contains("token")){
        		token=login_sp.getString("token","");
        	}
        	if(login_sp.contains("name")){
        		name=login_sp.getString("name","");
        	}
        	if(login_sp.contains("nickname")){
        		nickname=login_sp.getString("nickname","");
        	}
        	if(login_sp.contains("company")){
        		company=login_sp.getString("company","");
        	}
        	if(login_sp.contains("duty")){
        		duty=login_sp.getString("duty","");
        	}
        	if(login_sp.contains("city")){
        		city=login_sp.getString("city","");
        	}
        	if(login_sp.contains("lng")){
        		lng=login_sp.getString("lng","");
        	}
        	if(login_sp.contains("lat")){
        		lat=login_sp.getString("lat","");
        	}
        	if(login_sp.contains("is_vip")){
        		is_vip=login_sp.getString("is_vip","");
        	}
        	if(login_sp.contains("is_visible")){
        		is_visible=login_sp.getString("is_visible","");
        	}
        	if(login_sp.contains("rnumber")){
        		rnumber=login_sp.getString("rnumber","");
        	}
            if(login_sp.contains("is_business_vip")){
                is_business_vip=login_sp.getString("is_business_vip","");
            }


        	
        	// Setting bean marks the statics as loaded for later calls.
        	bean = new UserInfoBean(context);
        	user = bean;
        }
        return user;
    }
    //保存用户信息
    public static void saveUserinfo(SharedPreferences sp,String id, String token, String logo_id, String phone,String logo,String name,String nickname,String company,String duty,String city,String lng,String lat,String is_vip,String is_visible,String rnumber) {
    	// Writes into whichever file the caller passes. is_business_vip is not among the keys
    	// here; saveVip stores it. commit writes synchronously, and its boolean result is ignored.
    	Editor edit = sp.edit();
    	edit.putString("id", id);
    	edit.putString("token", token);
    	edit.putString("logo_id", logo_id);
    	edit.putString("phone", phone);
    	edit.putString("logo", logo);
    	edit.putString("name", name);
    	edit.putString("nickname", nickname);
    	edit.putString("company", company);
    	edit.putString("duty", duty);
    	edit.putString("city", city);
    	edit.putString("lng", lng);
    	edit.putString("lat", lat);
    	edit.putString("is_vip", is_vip);
    	edit.putString("is_visible", is_visible);
    	edit.putString("rnumber", rnumber);
    	edit.commit();
    }
    //保存用户信息
    public static void saveUserinfo(Context context) {
    	// Persists the current statics into "login_sp". A field that is still null is passed to
    	// putString as null, which removes that key, so a later getUserInfo keeps whatever value
    	// is then in memory.
    	SharedPreferences sp = context.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
    	Editor edit = sp.edit();
    	edit.putString("id", id);
    	edit.putString("token", token);
    	edit.putString("logo_id", logo_id);
    	edit.putString("phone", phone);
    	edit.putString("logo", logo);
    	edit.putString("name", name);
    	edit.putString("nickname", nickname);
    	edit.putString("company", company);
    	edit.putString("duty", duty);
    	edit.putString("city", city);
    	edit.putString("lng", lng);
    	edit.putString("lat", lat);
    	edit.putString("is_vip", is_vip);
    	edit.putString("is_visible", is_visible);
    	edit.putString("rnumber", rnumber);
    	edit.commit();
    }
    
    //清除保存用户信息
    public static void clearUserInfo(Context context) {
    	// Memory is blanked first, then every key in "login_sp" is removed. "password_sp" is not
    	// touched, so a remembered phone and password survive the logout.
    	userLogout();
		SharedPreferences sp = context.getSharedPreferences("login_sp", Context.MODE_PRIVATE);
		Editor edit = sp.edit();
		edit.clear();
		edit.commit();
	}
    
    //保存Vip信息
    public static void saveVip(SharedPreferences sp,String is_vip, String is_business_vip) {
    	// Writes the two VIP keys only; the statics are not changed. A later reload in getUserInfo
    	// picks up is_business_vip from here.
    	Editor edit = sp.edit();
    	edit.putString("is_vip", is_vip);
    	edit.putString("is_business_vip", is_business_vip);
    	edit.commit();
    }
    //  保存是否自动登录
    public static void setAutoLogin(SharedPreferences sp,boolean isAutoLogin){
        Editor edit = sp.edit();
        edit.putBoolean("isAutoLogin", isAutoLogin);
        edit.commit();
    }
    //    获取是否自动登录
    public static boolean getAutoLogin(SharedPreferences sp){
        // A missing key yields false, the same as an explicit false.
        if (sp.contains("isAutoLogin")) {
            return sp.getBoolean("isAutoLogin",false);
        }
        return false;
    }


    // 保存密码
    public static void savePassword(Context context,Boolean is_remeber,String phone,String password) {
        // Keeps the flag, phone and password in a file separate from "login_sp", so clearUserInfo
        // does not remove them.
        SharedPreferences password_sp = context.getSharedPreferences("password_sp", Context.MODE_PRIVATE);
        Editor edit = password_sp.edit();
        edit.putBoolean("is_remeber", is_remeber);
        edit.putString("phone", phone);
        edit.putString("password", password);
        edit.commit();
    }
    //是否记住密码
    public static boolean getIsRemberPassword(Context context){
        SharedPreferences password_sp = context.getSharedPreferences("password_sp", Context.MODE_PRIVATE);
        // Returns false when nothing has been saved yet.
        return password_sp.getBoolean("is_remeber",false);
    }
    //获取保存的手机号码
    public static String getPhone(Context context){
        SharedPreferences password_sp = context.getSharedPreferences("password_sp", Context.MODE_PRIVATE);
        // Returns "" when no phone has been saved.
        return password_sp.getString("phone","");
    }
    // 获取保存的密码
    public static String getPassword(Context context) {
        SharedPreferences password_sp = context.getSharedPreferences("password_sp", Context.MODE_PRIVATE);
        // Returns "" when no password has been saved.
        return password_sp.getString("password","");
    }
    //获得sp
    public static SharedPreferences getSP(Context context,String type) {
        // The type is used directly as the file name, for example typeone_sp or typetwo_sp.
        return context.getSharedPreferences(type, Context.MODE_PRIVATE);
    }
    //发送socket 添加自己
    public static void addMe(Context context){
        // Builds an array with one object {"user_id": id} after getUserInfo has made sure id is
        // loaded, then emits it as the "addme" event. A JSONException from put is caught and
        // printed, so no event is sent in that case.
        JSONArray ja = new JSONArray();
        JSONObject json =new JSONObject();
        try {
            getUserInfo(context);
            json.put("user_id", id);
            ja.put(json);
            DemoApplication.client.emit("addme", ja);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
