package unnamed;

import com.evrotia.bookv4.ad.ApiContentBean;

import java.util.HashMap;

import retrofit2.http.GET;
import retrofit2.http.QueryMap;

/**
 * 广告配置接口：每个广告位一个地址，直接返回 ApiContentBean（同步，见 RetrofitBuilder）
 */
public interface ApiService {

    @GET("Advert/api_screen_new")
    ApiContentBean getScreen(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_book_banner")
    ApiContentBean getBookBanner(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_class_banner")
    ApiContentBean getClassBanner(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_search_banner")
    ApiContentBean getSearchBanner(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_read_native")
    ApiContentBean getReadNative(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_read_reward")
    ApiContentBean getReadReward(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_home_exit_new")
    ApiContentBean getHomeExit(@QueryMap HashMap<String, String> params);

    @GET("Advert/api_read_banner_new")
    ApiContentBean getReadBanner(@QueryMap HashMap<String, String> params);
}
