/*
 * Lists the members of a chat room in a ListView. onCreateView inflates the members layout and
 * keeps its ListView. MyAdapter makes one row per entry in members, and bindData finds the
 * portrait, nickname, description and created-time views in each row.
 */
package com.dalvano.fragment.chat;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.dalvano.R;
import com.dalvano.model.User;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class ChatRoomMembersFragment extends UmengAnalyticsFragment {

    private ListView lvChatRoomMembers;

    private List<User> members;

    public ChatRoomMembersFragment() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_chat_room_members, container, false);
        lvChatRoomMembers = (ListView) view.findViewById(R.id.lv_chat_room_member);


        return view;
    }

    private void getToChatRoomList() {

    }

    private class MyAdapter extends SimpleAdapter {

        /**
         * SimpleAdapter gets null data and a zero layout id, so its own map binding is not used;
         * getCount and getView are overridden to drive rows from members instead.
         */
        public MyAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            // There is one row per user in members, so members has to be non-null whenever the
            // list asks for a count.
            return members.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A fresh row is inflated on every call and convertView is ignored, so no row ever
            // shows data left over from a recycled view.
            View view = View.inflate(getActivity(), R.layout.item_chat_room_member, null);
            bindData(view, position);
            return view;
        }
    }

    private void bindData(View view, int position) {
        SimpleDraweeView ivPortrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
        TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
        TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
        TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
    }

}
