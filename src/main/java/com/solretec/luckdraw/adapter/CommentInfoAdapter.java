/*
 * Binds comment rows (author, text, time, reply count, like count, avatar) and turns a tap on the
 * like count into two chained posts. A tap first checks the stored login values and opens
 * LoginActivity when they are missing. Otherwise the tapped item is saved in the commentInfo field
 * and setLike submits the like. When that reply carries ReturnValue "1", getLike asks for the
 * fresh count, and its reply writes likeCount into the same saved item and redraws the list. Both
 * requests share one listener and are told apart by the GET_LIKE and SET_LIKE request codes.
 */
package com.solretec.luckdraw.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.solretec.luckdraw.LuckDrawApplication;
import com.solretec.luckdraw.MyConst;
import com.solretec.luckdraw.R;
import com.solretec.luckdraw.activity.LoginActivity;
import com.solretec.luckdraw.domain.CommentInfo;
import com.solretec.luckdraw.network.NetWorkUtils;
import com.solretec.luckdraw.network.OnPostListener;
import com.solretec.luckdraw.utils.CommonUtil;
import com.solretec.luckdraw.utils.LoadImage;
import com.solretec.luckdraw.utils.SP;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论列表适配器
 */
public class CommentInfoAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read stored preference values and start the login screen.
     */
    private Context context;
    /**
     * Holds whatever list the constructor or notifyData passes in; the adapter keeps that
     * reference, not the initial empty list.
     */
    private List<CommentInfo> list = new ArrayList<CommentInfo>();

    /** 获取点赞数量 */
    public static final int GET_LIKE = 100;
    /** 点赞记录提交 */
    public static final int SET_LIKE = 101;
    /**
     * Item the like requests act on. Only the click handler assigns it (getView binds through a
     * local of the same name), and the GET_LIKE response writes the new count into it.
     */
    private CommentInfo commentInfo;
    /**
     * Single callback for both posts; requestTpye is the code passed to
     * NetWorkUtils.getResultDoPost, so each case handles only its own reply.
     */
    OnPostListener onPostListener = new OnPostListener() {
        @Override
        public void onSuccess(String result, int requestTpye) {
            JSONObject json = JSONObject.parseObject(result);
            switch (requestTpye) {
                case GET_LIKE:
                    if (!TextUtils.isEmpty(result)) {
                        // The new count replaces the saved item's value, so the next getView for
                        // that row shows it.
                        String likeCount = json.getString("likeCount");
                        commentInfo.setLikeCount(likeCount);
                        notifyDataSetChanged();
                    }
                    break;
                case SET_LIKE:
                    String returnValue = json.getString("ReturnValue");
                    // Only a ReturnValue of "1" triggers the follow-up count request; any other
                    // value leaves the displayed count unchanged.
                    if ("1".equals(returnValue)) {
                        getLike(commentInfo);
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public void onFailure(String result, int requestTpye) {
        }

        @Override
        public void onExceptionState(int state, String message, int requestTpye) {
            switch (requestTpye) {
                case SET_LIKE:
                    // Only state -5 on a like submission reaches the user, as a short toast with
                    // the server's message; other states and any GET_LIKE exception show nothing.
                    if (-5 == state) {
                        CommonUtil.showToast(message, Toast.LENGTH_SHORT);
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Stores the given list itself, so later edits to it appear after notifyDataSetChanged or
     * notifyData.
     */
    public CommentInfoAdapter(Context context, List<CommentInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int location) {
        return list.get(location);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when the list is replaced.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 设置view
        ViewHolder viewHolder = null;
        // Used for binding only; the click handler reads from list again by the captured position.
        final CommentInfo commentInfo = list.get(position);
        // A recycled row already carries its ViewHolder as tag, so findViewById runs once per
        // inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.layout_comment_item, null);
            viewHolder = new ViewHolder();
            viewHolder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
            viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
            viewHolder.tv_content = (TextView) convertView.findViewById(R.id.tv_content);
            viewHolder.tv_praise = (TextView) convertView.findViewById(R.id.tv_praise);
            viewHolder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
            viewHolder.iv_head = (ImageView) convertView.findViewById(R.id.iv_head);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // 填充数据
        viewHolder.tv_name.setText(commentInfo.getUserName());
        viewHolder.tv_content.setText(commentInfo.getComment());
        viewHolder.tv_time.setText(commentInfo.getCreatTime());
        viewHolder.tv_comment.setText(commentInfo.getReplyCount());
        viewHolder.tv_praise.setText(commentInfo.getLikeCount());
        
        LoadImage.loadCommnetHeadImg(commentInfo.getHeadPic(), viewHolder.iv_head);
        // A new listener is set on every bind, replacing the one from the row's previous item, so
        // a recycled row likes the comment it now shows.
        viewHolder.tv_praise.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // A missing userID falls back to "0", which is not empty, so in practice the
                // stored token decides whether the login screen opens; an explicitly empty stored
                // userID also does.
                String userID = SP.getStringSP(context, "userID", "0");
                String token = SP.getStringSP(context, "token", "");
                if(TextUtils.isEmpty(userID) || TextUtils.isEmpty(token)){
                    Intent intent = new Intent();
                    intent.setClass(context, LoginActivity.class);
                    context.startActivity(intent);
                }else{
                    // Re-read by the captured position and kept in the field the like
                    // responses read.
                    CommentInfoAdapter.this.commentInfo = list.get(position);
                    setLike(CommentInfoAdapter.this.commentInfo);
                }
            }
        });
        return convertView;
    }
    /**
     * 提交点赞
     *
     * @param commentInfo
     */
    private void setLike(CommentInfo commentInfo) {
        // Posts the like with the stored user id and token, the comment's id and the device id
        // from the application; the reply arrives in onPostListener under SET_LIKE.
        String userID = SP.getStringSP(context, "userID", "0");
        String token = SP.getStringSP(context, "token", "");
        String commentID = commentInfo.getCommentID();
        String deviceID = LuckDrawApplication.getInstance().getDeviceId_2();
        NetWorkUtils.getResultDoPost(context, "Setlike",
                MyConst.argSetLike, new Object[] { userID, token,
                        commentID,deviceID },
                onPostListener, SET_LIKE);
    }
    /**
     * 获取点赞人数
     *
     * @param commentInfo
     */
    private void getLike(CommentInfo commentInfo) {
        // Same credentials as setLike but without the device id; the reply goes to the GET_LIKE
        // case, which updates the saved item and redraws.
        String userID = SP.getStringSP(context, "userID", "0");
        String token = SP.getStringSP(context, "token", "");
        String commentID = commentInfo.getCommentID();
        NetWorkUtils.getResultDoPost(context, "GetlikeCount",
                MyConst.argGetlikeCount, new Object[] { userID, token,
                        commentID },
                onPostListener, GET_LIKE);
    }
    
    public void notifyData(List<CommentInfo> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Caches a row's views so recycled rows skip the id lookups.
     */
    class ViewHolder {
        TextView tv_comment; // 评论数
        TextView tv_name;// 用户昵称
        TextView tv_content;// 评论内容
        TextView tv_praise;// 点赞数
        TextView tv_time;// 评论时间

        ImageView iv_head;// 头像
    }
}
