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

/** The user's server calls made through Retrofit (Http.http.createApi). */
public interface UserRequest {

    /** The months' dolls (List<DollInfo> as JSON). */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("ActivityInf/userDollList")
    Observable<String> getUsetDoll(@Field("ggid") String ggid, @FieldMap Map<String, Object> params);

    /** The sign-in calendar of this month (JSON object). */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("ActivityInf/monthSignInfo")
    Observable<String> getAttendInfo(@Field("ggid") String ggid, @FieldMap Map<String, Object> params);

    /** QQ's answer naming the unionid of a sign-in token (not JSON: callback( {...} );). */
    @DataParse(DataParse.ParseType.NONE)
    @GET("https://graph.qq.com/oauth2.0/me?unionid=1")
    Observable<String> getUnionid(@Query("access_token") String token);

    /** Signs in by a third-party id; Content is the ggid. */
    @DataParse(DataParse.ParseType.DATA)
    @FormUrlEncoded
    @POST("UserInf/qqlogin")
    Observable<ApiResponse> login(@Field("open_id") String unionid, @Field("sdklogintype") String type,
            @FieldMap Map<String, Object> params);

    /** The search box's hint books (List<BookDetail> as JSON). */
    @DataParse(DataParse.ParseType.NOT_DATA)
    @FormUrlEncoded
    @POST("BookRecommend/searchkeyword")
    Observable<String> getTopWord(@FieldMap Map<String, Object> params);
}
