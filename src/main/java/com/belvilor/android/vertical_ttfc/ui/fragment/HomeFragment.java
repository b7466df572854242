/*
 * Shows a paged list of recent videos loaded from a remote endpoint. onCreateView inflates the
 * layout, wires the list to an animated adapter and requests the first page of 20. Each response,
 * first page or later, arrives in onResponse. It appends the videos and stores the last video's
 * keyId in mFromKey. onMore sends that key to fetch the next page. An empty first page falls back
 * to locally stored scanned videos, and each resume posts a tip to the activity summarising
 * downloaded videos.
 */
package com.belvilor.android.vertical_ttfc.ui.fragment;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.nhaarman.listviewanimations.swinginadapters.prepared.SwingBottomInAnimationAdapter;
import com.belvilor.android.framework.domain.entity.Video;
import com.belvilor.android.framework.domain.tables.PrepDownloadVideoTable;
import com.belvilor.android.framework.domain.tables.ScanVideoTable;
import com.belvilor.android.framework.service.DataRequest;
import com.belvilor.android.framework.service.IConsumer;
import com.belvilor.android.framework.service.ScanVideoProducer;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_ttfc.R;
import com.belvilor.android.vertical_ttfc.config.ParamBuilder;
import com.belvilor.android.vertical_ttfc.config.WaquAPI;
import com.belvilor.android.vertical_ttfc.ui.activities.MainActivity;
import com.belvilor.android.vertical_ttfc.ui.adapters.HomeAdapter;
import com.belvilor.android.vertical_ttfc.widget.ScrollOverListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

public class HomeFragment extends MainPageFragment implements AdapterView.OnItemClickListener,ScrollOverListView.OnPullDownListener,  IConsumer<List<Video>> {

    private ScrollOverListView mListView;
    private HomeAdapter mAdapter;
    private ProgressBar mLoadingPb;

    /**
     * keyId of the last video added to the list. While it is 0, onResponse treats a response as
     * the first page, and onMore does not request further pages while it is 0 or less.
     */
    private int mFromKey;
    private View mContainerView;

    public static void invoke(Activity activity){
        ((MainActivity)activity).addFragment(HomeFragment.class, null);
    }

    /**
     * Needs mContainerView already inflated. The list is given the animation wrapper, but data is
     * added through mAdapter, which the wrapper wraps.
     */
    private void initView(){
        mLoadingPb = (ProgressBar) mContainerView.findViewById(R.id.pb_loading);
        mListView = (ScrollOverListView) mContainerView.findViewById(R.id.sov_home_list);
        mAdapter = new HomeAdapter(mActivity);
        SwingBottomInAnimationAdapter animationAdapter = new SwingBottomInAnimationAdapter(mAdapter);
        animationAdapter.setAbsListView(mListView);
        mListView.setAdapter(animationAdapter);
    }
    private void registListener(){
        this.mListView.setOnPullDownListener(this);
        this.mListView.setOnItemClickListener(this);
    }
    private void showLoading(){
        mLoadingPb.setVisibility(View.VISIBLE);
    }
    /**
     * Called on both success and error so the list's load-more state is reset whichever way the
     * request ends.
     */
    private void finishLoading(){
        mListView.loadMoreComplete();
        mLoadingPb.setVisibility(View.GONE);
    }

    /**
     * Builds the LATEST_VIDEOS GET URL with the device MAC address as sid and a page size of 20.
     * It submits the request with this fragment as consumer, so the reply comes back through
     * onResponse or onError.
     */
    public void loadData(boolean trynow){
        showLoading();

        ParamBuilder pb = new ParamBuilder();
        pb.append("sid", DeviceUtil.getMacAddress());
        pb.append("size",20);

        DataRequest.create(ScanVideoProducer.TYPE).setRequestUrl(
                WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.LATEST_VIDEOS)).setConsumer(this).submit();
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        this.mContainerView = inflater.inflate(R.layout.layer_home_list, null);
        // initView must run before loadData, because showLoading uses the progress bar that
        // initView looks up.
        initView();
        loadData(false);
        registListener();
        return this.mContainerView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // List positions count header views, so they are subtracted. For example, with one header,
        // a tap at position 3 plays adapter item 2.
        mActivity.playVideos(mAdapter.getList(), position - mListView.getHeaderViewsCount(),"phome");
    }

    @Override
    public void onResponse(List<Video> result) {
        finishLoading();

        // First page only: an empty reply is replaced by ScanVideoTable.getVideos(0, 20), and a
        // non-empty reply shows the activity a tip with its count.
        if(mFromKey == 0){
            if(CommonUtil.isEmpty(result)){
                result = ScanVideoTable.getInstance().getVideos(0, 20);
            }else{
                mActivity.setSpaceMgrTip("为你推荐了" + result.size() + "条新视频");
            }
        }
        // If the list is still empty, the footer is hidden. Otherwise the videos are appended and
        // the last one's key is kept: 20 videos ending with keyId 987 make the next onMore send
        // fk=987.
        if(CommonUtil.isEmpty(result)){
            mListView.setHideFooter();
        }else{
            mAdapter.addAll(result);
            mAdapter.notifyDataSetChanged();
            mListView.setShowFooter();
            mFromKey = result.get(result.size() - 1).keyId;

        }
    }

    @Override
    public void onError(String url, Throwable error) {
        finishLoading();
        CommonUtil.showToast(mActivity, R.string.net_error,Toast.LENGTH_LONG);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onMore() {
        // A key of 0 or less means no page has arrived yet, so the footer is hidden instead of
        // requesting.
        if (mFromKey <=0) {
            mListView.setHideFooter();
        } else {
            ParamBuilder pb = new ParamBuilder();

            pb.append("size",20);
            pb.append("sid", DeviceUtil.getMacAddress());
            // Because mFromKey is non-zero by now, the reply skips the first-page branch in
            // onResponse and is simply appended.
            pb.append("fk",mFromKey);
            DataRequest.create(ScanVideoProducer.TYPE).setRequestUrl(
                    WaquAPI.parseGetUrl(pb.getParamList(), WaquAPI.NEXT_VIDEOS)).setConsumer(this).submit();
        }
    }
    @Override
    public void onFragmentResume(boolean brandNewIntent) {
        // Redraws rows in case stored state changed while the fragment was hidden, then refreshes
        // the tip.
        mAdapter.notifyDataSetChanged();
        showSpaceMgrTip();
    }
    private void showSpaceMgrTip(){
        StringBuilder tip = new StringBuilder();
        List<Video> videos = PrepDownloadVideoTable.getInstance().getDownloadedList();
        if(CommonUtil.isEmpty(videos)){
            // With nothing downloaded, the text appears only on Wi-Fi.
            // Otherwise an empty string replaces any earlier tip.
            tip.append(NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI?"正在准备0流量视频":"");
        } else {
            // Adds up the durations of downloaded videos. Only when the total is positive is a
            // watch time, formatted by StringUtils.generateTime, appended: durations 0, 60000 and
            // 30000 give 90000.
            long duration = 0;
            for (Video v:videos) {
                if (v.duration != 0) {
                    duration+=v.duration;
                }
            }
            tip.append("已0流量下载").append(videos.size()).append("个视频");
            if (duration > 0)
                tip.append(",可观看").append(StringUtils.generateTime(duration));
        }
        mActivity.setSpaceMgrTip(tip.toString());
    }
}
