/*
 * Builds and sends form-encoded POST requests to a remote platform, with one public method per
 * server action, all through one shared instance obtained from instean. Each method fills a fresh
 * HashMap with its parameters and serializes it with StringTool. It then adds a vcode entry
 * holding the MD5 of that first serialization, serializes the map again as the body, and calls
 * connect on a new HttpRequest. Every HttpRequest is built with the listener held at that moment
 * plus an integer code, so setListener must run before a request method is called. All endpoints
 * hang off the URL base except the two payment calls, which have their own addresses.
 */
package com.elvavik.vcareeu.http;

import android.content.Context;
import android.util.Log;

import com.elvavik.vcareeu.utils.MD5Util;
import com.elvavik.vcareeu.utils.StringTool;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no per-request state apart from the listener; each method builds its own map and
 * HttpRequest and keeps no reference to them after connect.
 */
public class ConnetionTools {
    /**
     * Resolved once when the class loads: the platform.url system property is used if set,
     * otherwise the built-in default. Every endpoint method appends a path beginning with a slash,
     * so register, for example, posts to URL followed by "/member/create".
     */
    private static final String URL = System.getProperty("platform.url", "http://203.0.113.10:5580/"
            + "api.php");

    /**
     * The single instance handed out by instean and returned by setListener; it stays null until
     * instean is first called.
     */
    private static ConnetionTools connetion;
    /**
     * Passed into each HttpRequest at construction, so a request gets whatever listener is set
     * when its method runs. Because the instance is shared, a later setListener call from any
     * caller replaces it for every request built afterwards.
     */
    private HttpResponseListener response;

    /**
     * The first call creates the instance and later calls return that same object, whatever
     * context is passed.
     */
    public static ConnetionTools instean(Context context) {
        if (connetion != null)
            return connetion;
        connetion = new ConnetionTools();
        return connetion;
    }

    /**
     * Returns the static instance rather than this; after instean has run they are the same
     * object, so instean(ctx).setListener(l).login(...) chains on one object.
     */
    public ConnetionTools setListener(HttpResponseListener response) {
        this.response = response;
        return connetion;
    }

    /**
     * 注册到平台
     */
    public void register(String phonemac, String gwmac, String gwname,
                         String gwssid, String gwip, String tel) {
        // The integer passed with the listener is 1 here. The other methods each pass their own
        // value, except the pairs noted at those methods, which share one.
        HttpRequest request = new HttpRequest(URL + "/member/create", response,
                1);
        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("phonemac", phonemac);
        data.put("gwmac", gwmac);
        data.put("gwname", gwname);
        data.put("gwssid", gwssid);
        data.put("gwip", gwip);
        data.put("tel", tel);

        // The digest covers only the six fields already in the map, because vcode is put after
        // serializing. The body below is serialized again with vcode included, so the server can
        // recheck it by dropping vcode and rebuilding the same string.
        data.put("vcode",
                getVCode(StringTool.insteans().getRequestData(data, "utf-8")
                        .toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        // Only this overload calls setTime (with 5); every other method leaves the request's own
        // default.
        request.setTime(5);
        request.connect();

    }

    /**
     * 注册到平台
     */
    public void register( String phonemac, String gwmac,
                          String gwname,  String tel) {
        // Same endpoint and code 1 as the six-argument overload, but without gwssid and gwip. The
        // vcode therefore covers only these four fields.
        HttpRequest request = new HttpRequest(URL + "/member/create", response,
                1);
        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("phonemac", phonemac);
        data.put("gwmac", gwmac);
        data.put("gwname", gwname);
        data.put("tel", tel);
        data.put("vcode",
                getVCode(StringTool.insteans().getRequestData(data, "utf-8")
                        .toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();

    }

    /**
     * 手机登录服务器获取sid
     */
    public void login(final String phonemac,Context context) {
        // Login uses code 2 and sends no sid; the server identifies the phone by phonemac alone.
        HttpRequest request = new HttpRequest(URL + "/member/login", response, 2);
        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("phonemac", phonemac);
        // pushtype is the app's package name read from the given context, so context must not be
        // null here.
        data.put("pushtype", context.getPackageName());
        // d is the serialization before vcode is added. It is both hashed and logged, so the log
        // line shows exactly the string the vcode was computed from.
        String d = StringTool.insteans().getRequestData(data, "utf-8").toString();

        data.put("vcode", getVCode(d));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        // Logged at error level under the tag "login" so it shows up in logcat without lowering
        // the log filter.
        Log.e("login","----===="+d);
        request.connect();

    }

    /**
     * Paging request with code 3. offset and count are passed through as strings with no range
     * check, so validation is left to the server.
     */
    public void notice(String sid,String offset,String count){
        HttpRequest request = new HttpRequest(URL + "/system/notice", response, 3);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("offset", offset);
        data.put("count", count);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * Code 4. file, latitude and longitude travel as plain text fields in the form body; no file
     * bytes are attached by this method.
     */
    public void sendMsg(String sid,String file,String latitude,String longitude){
        HttpRequest request = new HttpRequest(URL + "/member/sendsvideo", response, 4);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("file", file);
        data.put("latitude", latitude);
        data.put("longitude", longitude);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取设备
     */
    public void listDevice(String sid) {
        // Code 5; the only field besides vcode is sid.
        HttpRequest request = new HttpRequest(
                URL + "/member/gwlist", response, 5);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        // Worked flow: with sid "abc", the map {sid=abc} is serialized and hashed, the hash is
        // stored as vcode, and the two-entry map is serialized again as the body.
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    /**
     *            网关删除服务器端网关
     */
    public void delHostDevice(String gwmac, String sid) {
        // Code 37. The gateway is identified by its gwmac here, whereas most gateway calls use
        // gwid.
        HttpRequest request = new HttpRequest(
                URL + "/gw/del", response, 37);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwmac", gwmac);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    /**
     * 获取设备类型
     */
    public void listDeviceType(String sid, String gwid) {
        // Code 6; lists types for one gateway given by gwid.
        HttpRequest request = new HttpRequest(
                URL + "/gw/stdtype", response, 6);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    /**
     * 获取设备信息
     */
    public void listDeviceBelow(String sid, String gwid, String type) {
        // Code 14. listDeviceAll posts the same three fields to the same /gw/std path with code
        // 38, so only the code tells the two calls apart.
        HttpRequest request = new HttpRequest(
                URL + "/gw/std", response, 14);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("type", type);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    public void listControl(String sid, String gwid) {
        // Code 41, sent with sid and gwid like the other gateway queries.
        HttpRequest request = new HttpRequest(
                URL + "/gw/control", response, 41);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    /**
     * 获取所有设备信息
     */
    public void listDeviceAll(String sid, String gwid, String type) {
        // Code 38; see listDeviceBelow, which differs only in the code passed.
        HttpRequest request = new HttpRequest(URL + "/gw/std", response, 38);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("type", type);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 获取单个设备当前态
     */
    public void getSingleDeviceStatue(String sid, String gwid) {

        // Code 7; one gateway's state is requested by sid and gwid.
        HttpRequest request = new HttpRequest(
                URL + "/gw/detail", response, 7);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    /**
     * 获取单个设备当前配置
     */
    public void getSingleGWConfig(String sid, String gwid) {
        // Code 8. The path is just the URL base followed by a single slash, with no action segment
        // after it.
        HttpRequest request = new HttpRequest(
                URL + "/", response, 8);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();

    }

    /**
     * 获取单个设备报警记录
     */
    public void getAlarmRecord(String sid, String gwid, String offset,String count,String querytime) {
        // Code 9. querytime is passed through unchanged alongside the paging fields offset and
        // count.
        HttpRequest request = new HttpRequest(URL + "/gw/alarm", response, 9);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("offset", offset);
        data.put("count", count);
        data.put("querytime", querytime);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }
    /**
     * 获取单个设备某一类型报警记录
     */
    public void getAlarmRecordByType(String sid, String gwid, String offset,String count,
                                     String type,String querytime) {

            // Also uses code 9, the same as getAlarmRecord, and posts to /gw/alarmbytype with an
            // extra type field.
            HttpRequest request = new HttpRequest(
                URL + "/gw/alarmbytype", response, 9);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("offset", offset);
        data.put("count", count);
        data.put("type", type);
        data.put("querytime", querytime);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();

    }

    /**
     * 获取单个设备的成员
     */
    public void getGWMember(String sid, String gwid) {
        // Code 10; returns members for the gateway given by gwid.
        HttpRequest request = new HttpRequest(URL + "/gw/members", response, 10);
        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 删除单个设备的成员
     */
    public void delGWMember(String sid, String gwid, String memberid) {
        // Code 11; memberid names the member to remove from that gateway.
        HttpRequest request = new HttpRequest(URL + "/gw/delmember", response,
                11);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("memberid", memberid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8")
                .toString());
        request.connect();
    }

    /**
     * 录入 邀请码获取管理员信息
     */
    public void getAddInfo(String addcode){
        // Code 29. No sid is sent. The constant version value "new" is part of the map before
        // hashing, so it is covered by vcode.
        HttpRequest request = new HttpRequest(URL + "/member/getaddinfo", response, 29);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();

        data.put("addcode", addcode);
        data.put("version", "new");
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 录入设备所在位置
     */
    public void setAddress(String addr,String gwmac){
        // Code 32. No sid is sent, and the gateway is identified by gwmac.
        HttpRequest request = new HttpRequest(URL + "/gw/setaddress", response, 32);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();

        data.put("addr", addr);
        data.put("gwmac", gwmac);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 录入 管理员邀请码添加成员
     */
    public void addGWMember(String sid,String code,String phonemac,String tel,String name,String no,Context context){

        // Code 30. The posted fields are phonemac, code, tel, name, no and the app package name as
        // packetname, so context must be non-null.
        HttpRequest request = new HttpRequest(URL + "/gw/addtogw", response, 30);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();

        data.put("phonemac", phonemac);
        data.put("code", code);
        data.put("tel", tel);
        data.put("name", name);
        data.put("no", no);
        data.put("packetname", context.getPackageName());
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 获取邀请码
     */
    public void getInviCode(String sid,String gwid,String type){

        // Code 13; type is passed through unchanged with sid and gwid.
        HttpRequest request = new HttpRequest(URL + "/gw/code", response, 13);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("type", type);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 远程配置
     */
    public void config(String gwid,String sid,String type,String data1){

        // Code 15. The data1 argument becomes the data field. uploadPerson posts to the same
        // /member/appsync path with code 26 and no gwid.
        HttpRequest request = new HttpRequest(URL + "/member/appsync", response, 15);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("gwid",gwid);
        data.put("sid", sid);
        data.put("type", type);
        data.put("data",data1);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }
    /**
     * 远程配置 云机更新对应网关用户权限界面
     */
    public void gwlistcmdinfo(String sid){
        // Code 36; only sid is sent.
        HttpRequest request = new HttpRequest(URL + "/member/gwlistcmdinfo", response, 36);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 同步提示信息
     */
    public void hint(String sid,String type,String id,String data,String time){
        // Code 18. The map is named data1 because the parameter data already holds the value sent
        // as the data field.
        HttpRequest request = new HttpRequest(URL + "/member/appsynchint", response, 18);
        request.setMethod("POST");
        Map<String, String> data1 = new HashMap<>();
        data1.put("sid", sid);
        data1.put("type", type);
        data1.put("id", id);
        data1.put("data", data);
        data1.put("time", time);
        data1.put("vcode", getVCode(StringTool.insteans().getRequestData(data1, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data1, "utf-8").toString());
        request.connect();
    }

    /**
     * 下载同步配置
     */
    public void download(String gwid,String sid,String type){
        // Code 19; fetches sync settings for one gateway and type.
        HttpRequest request = new HttpRequest(URL + "/member/getappsyncinfo", response, 19);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("gwid", gwid);
        data.put("sid", sid);
        data.put("type", type);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取视频发送列表
     */
    public void videolist(String sid,String offset,String count){
        // Code 20; paging by offset and count, as in notice.
        HttpRequest request = new HttpRequest(URL + "/member/svideolist", response, 20);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("offset", offset);
        data.put("count", count);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 获取视频详情
     */
    public void videodetail(String sid,String vid){
        // Code 23; vid selects one entry from the list returned by videolist.
        HttpRequest request = new HttpRequest(URL + "/member/svideodetail", response, 23);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("vid", vid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取日记信息
     */
    public void log(String sid,String gwid,String type,String id){
        // Code 16. type is always put, even when null, while gwid and id are optional.
        HttpRequest request = new HttpRequest(URL + "/member/savedelete", response, 16);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("type", type);
        // A null gwid or id is left out of the map rather than sent, so neither the body nor the
        // vcode digest contains that key.
        if(gwid!=null)
        data.put("gwid", gwid);
        if(id!=null)
        data.put("id", id);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取支付宝订单
     */
    public void getOrderNo(String sid,String gwid,String expiry,String type,String money){
        // Code 21. money and expiry are sent as the caller formats them; nothing here converts or
        // checks them.
        HttpRequest request = new HttpRequest(URL + "/member/orderno", response, 21);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("type", type);
        data.put("gwid", gwid);
        data.put("expiry", expiry);
        data.put("money", money);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取微信订单
     */
    public void getWXOrderNo(String orderno,String expiry,String money){
        // The address comes from the wxpay.url system property, or its built-in default, instead
        // of the URL base. The vcode is computed the same way as elsewhere, and the code is 33.
        HttpRequest request = new HttpRequest(System.getProperty("wxpay.url", "http://192.168.1.220/payserver/wxpay/" +
                "unifiedorder.php"), response, 33);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("orderno", orderno);
        data.put("expiry", expiry);
        data.put("money", money);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 阿里平台验证签名
     */
    public void pay(String out_trade_no){
        // The address comes from the alipay.url system property, or its built-in default. The
        // single field out_trade_no is hashed into vcode, and the code is 22.
        HttpRequest request = new HttpRequest(System.getProperty("alipay.url", "http://203.0.113.20/payserver/alipay/" +
                "notify_url_test.php"), response, 22);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("out_trade_no", out_trade_no);
        data.put("vcode",getVCode(StringTool.insteans().getRequestData(data,"utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 更新版本号
     */
    public void update(String os,String phonemac){
        // Code 27; os and phonemac are sent without sid, so this works before login.
        HttpRequest request = new HttpRequest(URL + "/system/update", response, 27);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("os", os);
        data.put("phonemac", phonemac);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 更用户反馈
     */
    public void feedback(String sid,String name,String tel,String content){
        // Code 28; content is posted as one form field, with encoding left to StringTool.
        HttpRequest request = new HttpRequest(URL + "/member/feedback", response, 28);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("name", name);
        data.put("tel", tel);
        data.put("content", content);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取公告详情
     */
    public void noticedetail(String id,String sid){
        // Code 24; asks for one notice by id.
        HttpRequest request = new HttpRequest(URL + "/system/noticedetail", response, 24);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("id", id);
        data.put("sid", sid);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取公告内容
     */
    public void hintDown(String sid,String type,String offset,String count){
        // Same /system/noticedetail path and code 24 as noticedetail. It sends paging fields and
        // an optional type instead of id, so a listener sees the same code for both.
        HttpRequest request = new HttpRequest(URL + "/system/noticedetail", response, 24);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        // A null type is omitted from both the body and the hashed string.
        if(type!=null)
        data.put("type", type);
        data.put("offset", offset);
        data.put("count", count);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取本地公告消息
     */
    public void getHint(String sid, String offset, String count) {
        // Code 39; paging by offset and count.
        HttpRequest request = new HttpRequest(URL + "/member/gethint", response, 39);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("offset", offset);
        data.put("count", count);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 删除公告信息
     */
    public void delHint(String sid, String id) {
        // Code 40; id selects the entry to delete.
        HttpRequest request = new HttpRequest(URL + "/member/delhint", response, 40);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("id", id);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取监控设备码流
     */

    public  void getStbCode(String sid, String gwid)
    {
        // Code 42, with sid and gwid, like the other gateway queries.
        HttpRequest request = new HttpRequest(
                URL + "/gw/stbCode", response, 42);

        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);

        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));

        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }


    /**
     * 更新昵称
     */
    public  void upDataUserName(String  sid,String truename){
        // Code 34; only the truename field is changed.
        HttpRequest request = new HttpRequest(URL + "/member/setname", response, 34);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("truename", truename);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }


    /**
     * 更新个人信息
     */
    public  void upDataUserInfo(String  sid,String truename,String tel){
        // Code 35; sends truename and tel together.
        HttpRequest request = new HttpRequest(URL + "/member/setinfo", response, 35);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("truename", truename);
        data.put("tel", tel);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 更新个人信息
     */
    public  void uploadPerson(String  sid,String type,String data1){
        // Code 26, posting to /member/appsync like config, but without gwid.
        HttpRequest request = new HttpRequest(URL + "/member/appsync", response, 26);
        request.setMethod("POST");

        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        // A null type is left out, as in log and hintDown.
        if(type!=null)
        data.put("type", type);
        data.put("data", data1);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();

    }

    /**
     * 获取手机验证码
     */
    public void getVerificationCode(String sid,String phonemac){
        // Code 43; sid and phonemac are sent so the server can issue a code for that phone.
        HttpRequest request = new HttpRequest(URL + "/member/getVerificationCode", response, 43);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("phonemac", phonemac);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 创建密码
     */
    public void createPassword(String sid,String phonemac,String lockpassword,String email,String verificationcode){
        // Code 44. lockpassword, email and verificationcode are posted as given, with no hashing
        // in this method beyond the vcode.
        HttpRequest request = new HttpRequest(URL + "/member/appRegistered", response, 44);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("phonemac", phonemac);
        data.put("lockpassword", lockpassword);
        data.put("email", email);
        data.put("verificationcode", verificationcode);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 更改密码开启状态
     */

    public void changePwStatus(String sid,String phonemac,String lockpasswordstatus){
        // Code 45; lockpasswordstatus is passed through as a string.
        HttpRequest request = new HttpRequest(URL + "/member/appPasswordOpen", response, 45);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("phonemac", phonemac);
        data.put("lockpasswordstatus", lockpasswordstatus);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 更改密码
     */
    public void changePw(String sid,String phonemac,String newpassword){
        // Code 46. Only newpassword is sent, not the old password.
        HttpRequest request = new HttpRequest(URL + "/member/modifyAppPassword", response, 46);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("phonemac", phonemac);
        data.put("newpassword", newpassword);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 获取云机设置状态
     */
    public void getGwSettingsById(String sid,String gwid,String id){
        // Code 47; id selects one setting of the gateway.
        HttpRequest request = new HttpRequest(URL + "/member/getGwSettingsById", response, 47);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("gwid", gwid);
        data.put("id", id);
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }
    /**
     * Google push
     */
    public void  setGoogleToken(Context context,String sid,String devicetoken){
        // Code 48. devicetoken is the push token, and packetname is the app package name, so
        // context must not be null.
        HttpRequest request = new HttpRequest(URL + "/member/setgoogletoken", response, 48);
        request.setMethod("POST");
        Map<String, String> data = new HashMap<>();
        data.put("sid", sid);
        data.put("devicetoken", devicetoken);
        data.put("packetname", context.getPackageName());
        data.put("vcode", getVCode(StringTool.insteans().getRequestData(data, "utf-8").toString()));
        request.setPostData(StringTool.insteans().getRequestData(data, "utf-8").toString());
        request.connect();
    }

    /**
     * 请求参数的MD5校验码
     */
    private String getVCode(String data1) {
        // Every request method calls this with its map serialized before vcode is added. The
        // output format is whatever MD5Util.MD5Encode returns for that string and charset.
        String data2 = MD5Util.MD5Encode(data1, "utf-8");
        return data2;
    }

}
