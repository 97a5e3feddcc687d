/*
 * Pages one image per Question in a ViewPager, loading each through Picasso from the string
 * returned by getDes. When NetWorkUtil.checkWifiConnection reports Wi-Fi, a page loads at once.
 * Otherwise the page shows a download button, and loading waits until the user confirms in a
 * dialog. Confirmed strings are kept in isDownload, so later pages with the same string load
 * without asking for the life of this adapter.
 */
package com.ralsalia.endusertest.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.view.PagerAdapter;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;
import com.ralsalia.endusertest.R;
import com.ralsalia.endusertest.model.Question;
import com.ralsalia.endusertest.utils.NetWorkUtil;

import java.util.ArrayList;

public class PushOnePicturePagerAdapter extends PagerAdapter {
    private Context context;
    private ArrayList<Question> questions;
    //点击开始下载已下载的图片集合
    private ArrayList<String> isDownload;



    /**
     * The questions list is held by reference; the confirmed list starts empty for each new
     * adapter.
     */
    public PushOnePicturePagerAdapter(Context context, ArrayList<Question> questions) {
        this.context = context;
        this.questions = questions;
        isDownload = new ArrayList<String>();
    }

    public int getCount() {
        return this.questions.size();
    }

    /**
     * instantiateItem returns the page view itself as its key, so identity comparison matches a
     * page to its view.
     */
    public boolean isViewFromObject(View view, Object ob) {
        return view == ob;
    }

    public void destroyItem(ViewGroup container, int position,
                            Object object) {
        // Removes the view that instantiateItem added to the same container.
        container.removeView((View) object);
    }

    public Object instantiateItem(final ViewGroup container, final int position) {
        // Each call inflates a fresh view; nothing is reused between positions.
        View view = LayoutInflater.from(context).inflate(R.layout.viewpager_img, null);
        ImageView imgView = (ImageView) view.findViewById(R.id.viewpager_img);
        ImageView imgDownload = (ImageView) view.findViewById(R.id.viewpager_dowload);

        if (NetWorkUtil.checkWifiConnection(context)) {
                //wifi 正常情况
                Picasso.with(context).load(questions.get(position).getDes()).into(imgView);
        } else {
            // Matching is by string, so two questions with the same getDes share one confirmation;
            // an already confirmed page hides the button and clears its listener.
            if(isDownload == null || isDownload.size() <=0 || !isDownload.contains(questions.get(position).getDes())){
                //资源不可以正常加载

                imgDownload.setVisibility(View.VISIBLE);

                imgDownload.setOnClickListener(new DownloadOnclickListener(position , imgView, imgDownload));
            } else {
                //可以正常加载
                imgDownload.setVisibility(View.GONE);
                imgDownload.setOnClickListener(null);
                Picasso.with(context).load(questions.get(position).getDes()).into(imgView);
            }
        }

        // The page must be added to the container before returning it, since destroyItem later
        // removes it from there.
        container.addView(view);
        return view;
    }

    /**
     * Holds the tapped page's position and its two image views, so the dialog callback updates
     * that same page.
     */
    class DownloadOnclickListener implements View.OnClickListener {
        private int position;
        private ImageView imgview;
        private ImageView imgDownload;
        public DownloadOnclickListener(int poisition, ImageView imgView, ImageView imgDownload){
            this.position = poisition;
            this.imgview = imgView;
            this.imgDownload = imgDownload;
        }
        @Override
        public void onClick(View v) {
            // The negative button's handler is empty, so cancelling only closes the dialog and
            // leaves the button visible for another try.
            new AlertDialog.Builder(context)
                    .setTitle("提示！")//设置对话框标题

                    .setMessage("当前使用的是流量，确定从网络加载该图片？")//设置显示的内容

                    .setPositiveButton("确定", new DialogInterface.OnClickListener() {//添加确定按钮


                        @Override

                        public void onClick(DialogInterface dialog, int which) {//确定按钮的响应事件

                            // Confirming hides the button, records the string so re-created pages
                            // load without asking, then loads into this page's image view.
                            imgDownload.setVisibility(View.GONE);
                            isDownload.add(questions.get(position).getDes());
                            Picasso.with(context).load(questions.get(position).getDes()).into(imgview);
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {//添加返回按钮

                @Override

                public void onClick(DialogInterface dialog, int which) {//响应事件

                }

            }).show();

        }
    }
}
