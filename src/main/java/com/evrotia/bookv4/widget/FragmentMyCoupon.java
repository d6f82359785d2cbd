/*
 * Lists the coupons of one list type, fixed when the fragment is made by getInstance and read back
 * from its arguments in initView. onCreateView builds the RecyclerView and its adapter, and
 * onActivityCreated then starts a UseTypeListTask. That task's result arrives through the handler
 * as message 289 and becomes the shared list. Tapping a row's use button sends a GET request; on
 * success the coupon is handed to the host MyCouponActivity and dropped from this list. addUse
 * works the other way, pushing a coupon onto the top of this list.
 */
package com.evrotia.bookv4.widget;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.evrotia.bookv4.R;
import com.evrotia.bookv4.ui.MyCouponActivity;
import com.google.gson.Gson;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.GetRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.ApiClient;
import unnamed.ApiPaths;
import unnamed.ApiUtil;
import unnamed.ApiResponse;
import unnamed.BaseRecyclerAdapter;
import unnamed.Coupon;
import androidx.annotation.NonNull;
import unnamed.SharedPrefsHelper;
import unnamed.UseTypeListTask;
import unnamed.ViewHolder;

public class FragmentMyCoupon extends Fragment{
    /**
     * List types passed to getInstance; initView compares type against the literals 1, 2 and 3,
     * which match these values.
     */
    public static int UNUSE = 1;
    public static int USING = 2;
    public static int OUT = 3;
    private View mainView;
    private int type;
    private RecyclerView recyclerView;
    private BaseRecyclerAdapter<Coupon> adapter;
    private TextView noData;
    private List<Coupon> list;
    private MyCouponActivity activity;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the fragment, so the
     * task's message is handled there.
     */
    private Handler handler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                // coupon list loaded
                case 289:
                    if (msg != null) {
                        // The task's result replaces the list outright; a null or empty result
                        // shows the no-data view, while a non-empty one leaves visibility as it
                        // already was.
                        list = (List<Coupon>) msg.obj;
                        adapter.setData(list);
                        if(list == null)
                            setNoData();
                        if(list != null && list.size() == 0)
                            setNoData();
                    }else{
                        setNoData();
                    }
                    break;
                default:
                    break;
            }
            // Returning false lets Handler fall through to its own handleMessage, which is not
            // overridden here.
            return false;
        }
    });

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @NonNull
    public View onCreateView(LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.fragment_my_coupon, container, false);
        initView();
        return mainView;
    }

    @Override
    public void onActivityCreated(@NonNull Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        requestData();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a MyCouponActivity, or this cast throws at attach time; the reference
        // is kept only until onDetach clears it.
        this.activity = (MyCouponActivity) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        activity = null;
    }

    /**
     * The type goes into the arguments Bundle, which the framework keeps across fragment
     * recreation, so initView can read it back after a restore.
     */
    public static FragmentMyCoupon getInstance(int type) {
        FragmentMyCoupon fragmentMyCoupon = new FragmentMyCoupon();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragmentMyCoupon.setArguments(args);
        return fragmentMyCoupon;
    }

    private void initView() {
        // getArguments() is non-null only when the fragment came from getInstance, so that factory
        // is the required way to create it.
        type = getArguments().getInt("type");
        noData = (TextView) mainView.findViewById(R.id.no_data);
        recyclerView = (RecyclerView) mainView.findViewById(R.id.recycle_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        // list is still null here, because data is only assigned later when message 289 arrives.
        adapter = new BaseRecyclerAdapter<Coupon>(getActivity(), R.layout.item_my_coupon, list) {
            @Override
            protected void convert(final ViewHolder holder, final Coupon coupon, int position) {
                // The background is picked by coupon.type (3, then 1 or 2, then 4); any other
                // value leaves whatever background the recycled view already had.
                if(coupon.type == 3){
                    holder.setBackgroundResource(R.id.layout_left,R.drawable.bg_coupon);
                }else if(coupon.type == 1 || coupon.type == 2){
                    holder.setBackgroundResource(R.id.layout_left,R.drawable.bg_coupon_read);
                }else if(coupon.type == 4){
                    holder.setBackgroundResource(R.id.layout_left,R.drawable.bg_coupon_discount);
                }
                // The use button appears only for coupons of type 2 when this fragment shows list
                // type 1, the UNUSE list.
                if (coupon.type == 2 && type == 1){
                    holder.setVisible(R.id.bt_use,true);
                }else{
                    holder.setVisible(R.id.bt_use,false);
                }
                holder.setOnClickListener(R.id.bt_use, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is read from the holder at click time rather than the
                        // bind-time position, so it reflects where the row sits when tapped.
                        useTicket(holder.getPosition(), coupon.id);
                    }
                });
                holder.setText(R.id.coupon_content, coupon.instructions);
                holder.setText(R.id.coupon_title, coupon.title);
                holder.setText(R.id.coupon_type, coupon.content);
                // The date prefix depends on this fragment's list type; a type other than 1, 2 or
                // 3 leaves the date text as it was.
                if (type == 1) {
                    holder.setText(R.id.coupon_date, "有效期至 " + coupon.endtime);
                } else if (type == 2) {
                    holder.setText(R.id.coupon_date, "使用期限至 " + coupon.endtime);
                } else if (type == 3) {
                    holder.setText(R.id.coupon_date, "失效时间 " + coupon.endtime);
                }
            }
        };
        recyclerView.setAdapter(adapter);
    }

    /**
     * Builds the common parameters plus the ticket id and the stored ggid, then sends a GET.
     * tag(this) groups the request under this fragment so OkGo can cancel it by tag.
     */
    private void useTicket(final int position, String ticketId) {
        Log.e("MyCoupon", "useTicketId:" + ticketId);
        Map<String, Object> params = ApiUtil.buildCommonParams();
        params.put("ticketid", ticketId);
        params.put("ggid", SharedPrefsHelper.getString2(getActivity(), "ggid"));
        String url = ApiClient.buildUrl(ApiPaths.apkInfoUrl + ApiPaths.useTicketPath, params);
        Log.e("MyCoupon", "url:" + url);
        GetRequest request = OkGo.get(url);
        request.tag(this);
        request.execute(new AbsCallback<ApiResponse>() {
            @Override
            public ApiResponse convertResponse(okhttp3.Response response) throws Throwable {
                // Reads the whole body as text and maps it onto ApiResponse with Gson; the Success
                // and Content fields drive onSuccess.
                return new Gson().fromJson(response.body().string(), ApiResponse.class);
            }

            @Override
            public void onSuccess(Response<ApiResponse> response) {
                try {
                    ApiResponse apiResponse = response.body();
                    // On success the coupon at the clicked position is marked is_use = 1 and
                    // passed to the activity before being removed here. On failure the server's
                    // Content text is shown as a toast, and any exception is printed and
                    // swallowed.
                    if (apiResponse.Success) {
                        Log.e("MyCoupon", "use success");
                        Coupon coupon = list.get(position);
                        coupon.is_use = 1;
                        activity.onCouponUsed(coupon);
                        list.remove(position);
                        adapter.notifyDataSetChanged();
                    } else {
                        Toast.makeText(getActivity(), apiResponse.Content, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * If nothing has loaded yet but the adapter exists, an empty list is created so the coupon can
     * be stored. If both the list and the adapter are null, the coupon is dropped. Inserting at
     * index 0 puts it first, and the list is forced visible over the no-data text.
     */
    public void addUse(Coupon coupon) {
        if(list == null && adapter != null){
            list = new ArrayList<Coupon>();
            adapter.setData(list);
        }
        if(list != null){
            list.add(0,coupon);
            adapter.notifyDataSetChanged();
            recyclerView.setVisibility(View.VISIBLE);
            noData.setVisibility(View.GONE);
        }
    }

    /**
     * Hides the list and shows the empty-state text; it is called for both a null result and an
     * empty result.
     */
    private void setNoData() {
        recyclerView.setVisibility(View.GONE);
        noData.setVisibility(View.VISIBLE);
    }

    /**
     * Runs the list task for this fragment's type; its result comes back to handler as message
     * 289.
     */
    private void requestData() {
        new UseTypeListTask(getActivity(), handler, type).execute(new Void[]{});
    }
}
