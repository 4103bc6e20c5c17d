/*
 * Binds each saved voice file to a row with play, delete, upload and share buttons, and forwards
 * every tap to one onButtonClickListener. Each bind builds a fresh horizontal IconAdapter over the
 * shared iconlist and gives it the same listener, so app sends and deletions from any row reach
 * that listener. The share panel rl_sendnew is shown only on rows whose item has isShowShare set.
 * The send button toggles that flag, and updateShareIsVisible clears it on every other item before
 * a full refresh. recyclerView and adapternew end up pointing at the last row bound.
 */
package com.mivivel.business.mine.minevoice;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bytedance.applog.tracker.Tracker;
import com.mivivel.base.BaseApplication;
import com.mivivel.base.SimpleAdapter;
import com.mivivel.voice.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的语音界面
 */
public class MineVoiceAdapter extends SimpleAdapter<MineVoiceItem> {
    /**
     * One list shared by every row's IconAdapter, so an app added or removed in one row appears in
     * all rows once they rebind.
     */
    public List<Icon> iconlist = null;//app list

    public onButtonClickListener listener;
    /**
     * Callbacks from both the voice rows and the icon strips: deleteAPP and onSendFile come from
     * IconAdapter, and the rest come from this adapter.
     */
    public interface onButtonClickListener {
        void onPlayClick(SimpleAdapter.ViewHolder holder, MineVoiceItem MineVoiceItem);

        void onDeleteClick(MineVoiceItem MineVoiceItem, int position);
        void deleteAPP(int position);

        void onUploadClick(MineVoiceItem MineVoiceItem);

        void onSendClick(MineVoiceItem MineVoiceItem);

        void onSendFile(String pack);//文件分享
    }

    public void setListener(onButtonClickListener listener){
        this.listener = listener;
    }
    public RecyclerView recyclerView ;
    public IconAdapter adapternew;

    public MineVoiceAdapter(ArrayList<MineVoiceItem> data, int layoutResId,List<Icon> iconlist) {
        super(data, layoutResId);
        this.iconlist=iconlist;
    }

    @Override
    public void bindView(final SimpleAdapter.ViewHolder holder, final MineVoiceItem item) {
        // The first index equal to item is captured now and passed to onDeleteClick later, so it
        // matches the data only until the list next changes and rows rebind.
        final int position = getmData().indexOf(item);
        // Every bind resets the play flag on the model to stopped.
        item.setPlay(false);
        holder.setText(R.id.tv_mine_voice_filename, item.getFileName());
        holder.setText(R.id.tv_mine_voice_duration, item.getDuration());

        //分享
        //建立布局管理器
        recyclerView =(RecyclerView) holder.getView(R.id.recycler_view);//通过控件的Id获取对于的控件
        // The layout manager is built with the application's base context, not the row view's
        // context.
        LinearLayoutManager layoutManager = new LinearLayoutManager(BaseApplication.getInstance().getBaseContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);//将布局管理器放进去
        //设置adapter
        adapternew = new IconAdapter(iconlist);
        adapternew.setListener(listener);
        recyclerView.setAdapter(adapternew);


        //分享布局是否显示
        if (item.isShowShare()){
            // rl_send is hidden in both branches; only rl_sendnew depends on the flag.
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendnew, View.VISIBLE);
        }else{
            holder.setVisibility(R.id.rl_send, View.GONE);
            holder.setVisibility(R.id.rl_sendnew, View.GONE);
        }




        holder.setOnClickListener(R.id.ib_play, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onPlayClick(holder, item);
                }
            }
        });

        holder.setOnClickListener(R.id.ib_delete, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onDeleteClick(item, position);
                }

            }
        });

        holder.setOnClickListener(R.id.ib_upload, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);
                if (listener != null) {
                    listener.onUploadClick(item);
                }

            }
        });

        //分享按钮：切换分享布局的显示
        holder.setOnClickListener(R.id.ib_send, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Tracker.onClick(v);

                if (listener != null) {
                    listener.onSendClick(item);
                }
                // Tapping an open row closes it; tapping a closed one opens it and closes all
                // others.
                if(item.isShowShare() ){
                    item.setShowShare(false);
                    notifyDataSetChanged();
                }else{
                    updateShareIsVisible(item);
                }





            }
        });
    }

    /**
     * 更新播放按钮状态
     * @param holder 使用可视化组件获取Imagebutton
     * @param item 被点击的数据源
     */
    public void updatePlayButtonStatus(SimpleAdapter.ViewHolder holder, MineVoiceItem item) {
        // 更新状态
        if (item.isPlay()) {//如果是，显示暂停
            holder.setImageResource(R.id.ib_play,R.drawable.ic_voice_package_detail_stop);
        } else {//如果不是，显示开始
            holder.setImageResource(R.id.ib_play,R.drawable.ic_voice_package_detail_play);
        }
    }
    /**
     * 更新分享icon显示状态
     * @param item 选中的当前项，设置显示
     */
    public void updateShareIsVisible(MineVoiceItem item) {
        List<MineVoiceItem> data=this.getmData();
        // Items are matched by file name, not identity; e.g. with items a, b and c and b tapped,
        // only b keeps the flag.
        for(int i=0;i<data.size();i++){
            MineVoiceItem listItem=data.get(i);
            String listFileName=listItem.getFileName();
            String selectedFileName=item.getFileName();
            if(selectedFileName.equals(listFileName)){
                listItem.setShowShare(true);
            }else{
                listItem.setShowShare(false);
            }
        }
        notifyDataSetChanged();
    }
}
