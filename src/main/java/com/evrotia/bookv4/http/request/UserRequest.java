package com.evrotia.bookv4.http.request;

import com.evrotia.bookv4.http.DataParse;

import java.util.Map;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;
import unnamed.ApiResponse;

/** 用户相关的服务器接口（Retrofit，经 Http.http.createApi 创建） */
public interface UserRequest {

    /** 各月的签到娃娃（List<DollInfo> 的 JSON） */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("ActivityInf/userDollList")
    Observable<String> getUsetDoll(@Field("ggid") String ggid, @FieldMap Map<String, Object> params);

    /** 本月签到日历（JSON 对象） */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("ActivityInf/monthSignInfo")
    Observable<String> getAttendInfo(@Field("ggid") String ggid, @FieldMap Map<String, Object> params);

    /** QQ 根据登录 token 返回 unionid（不是 JSON：callback( {...} );） */
    @DataParse(DataParse.ParseType.NONE)
    @GET("https://graph.qq.com/oauth2.0/me?unionid=1")
    Observable<String> getUnionid(@Query("access_token") String token);

    /** 第三方账号登录，Content 为 ggid */
    @DataParse(DataParse.ParseType.DATA)
    @FormUrlEncoded
    @POST("UserInf/qqlogin")
    Observable<ApiResponse> login(@Field("open_id") String unionid, @Field("sdklogintype") String type,
            @FieldMap Map<String, Object> params);

    /** 搜索框提示的书（List<BookDetail> 的 JSON） */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("BookRecommend/searchkeyword")
    Observable<String> getTopWord(@FieldMap Map<String, Object> params);
}
