/*
 * Fragment of HallHome that builds the circle home page. One request to the showCircles endpoint
 * returns every section, and loadData turns the response into a stack of section cells. The cells
 * live in mContentLayout inside mBodyLayout, and CircleHome2Adapter hands that body to the
 * CustomListView as its only row, which gives the whole page pull-to-refresh. The first load shows
 * a Loading overlay; a pull sends the same request without it. Each response rebuilds every
 * section from scratch.
 */
package com.ixdemex.view.circle2;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.ixdemex.R;
import com.ixdemex.net.asyn.AsyHttpMessage;
import com.ixdemex.net.asyn.AsyHttpReqPackage;
import com.ixdemex.service.AccountService;
import com.ixdemex.utils.CustomListView;
import com.ixdemex.utils.ResideMenu;
import com.ixdemex.view.firend.FriendHome;
import com.ixdemex.view.hall.HallFragment;
import com.ixdemex.view.hall.HallHome;
import com.ixdemex.view.loading.Loading;
import com.ixdemex.view.search.GolSearchHome;

import org.json.JSONException;
import org.json.JSONObject;

public class CircleHome2 extends HallFragment{

    private CircleHome2Adapter adapter;
    private HallHome hallHome;
    private RelativeLayout loadLayout;
    private CustomListView scroll;
    private ResideMenu resideMenu;
    private RelativeLayout rootView;


    LinearLayout mContentLayout = null;
    View mBodyLayout = null;

    Loading loading = null;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        rootView = (RelativeLayout)inflater.inflate(R.layout.circle_home2_fragment, container, false);
        ((HallHome)getActivity()).hiddenLoading();

        init();

        return rootView;
    }

    private void init(){
        hallHome = (HallHome)getActivity();
        resideMenu = hallHome.getResideMenu();

        loadLayout = (RelativeLayout)rootView.findViewById(R.id.load_layout);

        ImageButton img = (ImageButton)rootView.findViewById(R.id.search);
        img.setOnClickListener(onSearch);

        scroll = (CustomListView)rootView.findViewById(R.id.scroll);
        scroll.setOnRefreshListener(onRefresh);
        scroll.setDividerHeight(0);
        // The list is registered as ignored so that gestures on it go to the list and not to the
        // reside menu.
        resideMenu.addIgnoredView(scroll);

        rootView.findViewById(R.id.add_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), FriendHome.class);
                startActivity(intent);
            }
        });

        // Inflated without a parent, because the adapter, not this call, attaches it to the list.
        mBodyLayout = LayoutInflater.from(getActivity()).inflate(R.layout.mall_home_cell, null);
        mContentLayout = (LinearLayout) mBodyLayout.findViewById(R.id.scroll_layout);

        adapter = new CircleHome2Adapter();
        scroll.setAdapter(adapter);

        initCircleData(false);
    }

    View.OnClickListener onSearch = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent i = new Intent(getActivity(), GolSearchHome.class);
            i.putExtra("page", 1);
            startActivity(i);
        }
    };

    CustomListView.OnRefreshListener onRefresh = new CustomListView.OnRefreshListener() {
        @Override
        public void onRefresh() {
            initCircleData(true);
        }
    };

    private void initCircleData(Boolean refresh){
        if (!refresh){
            // The Loading instance is created on the first load and reused afterwards. A refresh
            // pass leaves the overlay off.
            if (loading==null){
                loading = new Loading(hallHome);
            }
            loading.show(loadLayout, "加载中...");
        }

        new AsyHttpReqPackage(){
            @Override
            public void onResponse(AsyHttpMessage message) {
                // Old sections are removed before the response is checked, so a failed or empty
                // response leaves the page blank. A nonzero code also shows the server message as
                // a toast.
                mContentLayout.removeAllViews();
                if (message.getData()!=null){
                    if (message.getCode()==0){
                        loadData(message.getData());
                    }else{
                        Toast.makeText(hallHome, message.getMsg(), Toast.LENGTH_SHORT).show();
                    }
                }
                // These steps run for every response, so the list's refresh state ends and the
                // overlay hides whether or not the request succeeded.
                adapter.notifyDataSetChanged();
                scroll.onRefreshComplete();
                if (loading!=null){
                    loading.hide();
                }
            }
        }.setUrl("/v2/client.do?showCircles")
                .addParam("userId", AccountService.getUserId())
                .commit();
    }

    private void loadData(String data){
        if (data==null || data.length()==0){
            return;
        }

        // Only the JSONObject constructor here can throw, because the opt getters return defaults.
        // Malformed text therefore adds no cells at all.
        try {
            JSONObject jData = new JSONObject(data);
            // Sections are added in a fixed order: the circle entry, then cells for the
            // famousPerson, activity, newestSubjects and localNewestSubjects arrays.
            if (jData.optBoolean("success")){
                CircleCell cc = new CircleCell(hallHome);
                mContentLayout.addView(cc);

                DarenCell dc = new DarenCell(hallHome);
                dc.updateData(jData.optJSONArray("famousPerson"));
                mContentLayout.addView(dc);

                ActivityCell ac = new ActivityCell(hallHome);
                ac.updateData(jData.optJSONArray("activity"));
                mContentLayout.addView(ac);

                SubjectCell sc = new SubjectCell(hallHome);
                sc.updateData(jData.optJSONArray("newestSubjects"));
                mContentLayout.addView(sc);

                LocalSubjectCell lsc = new LocalSubjectCell(hallHome);
                lsc.updateData(jData.optJSONArray("localNewestSubjects"));
                mContentLayout.addView(lsc);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onWindowFocusChanged(){

    }

    @Override
    public void notifyMsg(){

    }

    @Override
    public void notifyUpdate() {
        hallHome.updateSoft();
    }


    private class CircleHome2Adapter extends BaseAdapter {

        public CircleHome2Adapter(){

        }

        @Override
        public int getCount() { return 1; }

        @Override
        public Object getItem(int i) { return null; }

        @Override
        public long getItemId(int i) { return i; }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // With a single row, the list either passes back a recycled view or receives
            // mBodyLayout, so the same body is shown after each notifyDataSetChanged.
            return view == null ? mBodyLayout : view;
        }
    }
}
