/*
 * Lists the chat rooms offered by the server and joins one when it is tapped. onCreateView
 * registers for EventBus, asks DataUpdateManager for the rooms and shows a cancellable progress
 * dialog. The HttpResultChatRooms event then fills the list through MyAdapter and closes the
 * dialog. Tapping a room stores it with ChatRoom.update, joins it through the RongIM client and,
 * once joined, replaces this screen with a ChatFragment aimed at that room.
 */
package com.dalvano.fragment.chat;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultChatRooms;
import com.dalvano.model.ChatRoom;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.DialogUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

import java.util.List;

/**
 * 聊天室列表
 */
public class ChatRoomListFragment extends UmengAnalyticsFragment {

    private static final String TAG = "ChatRoomListFragment";
    private ListView lvChatRooms;
    private List<ChatRoom> rooms;
    private SimpleAdapter roomsAdapter;
    /**
     * Created once per fragment instance and reused if the view is rebuilt.
     */
    private ProgressDialog waittingDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SubContentActivity) getActivity()).setPageName("聊天室列表");
        View root = inflater.inflate(R.layout.fragment_chat_room, container, false);
        // Registration comes before the rooms request whose HttpResultChatRooms event is handled
        // in onEventMainThread.
        EventBus.getDefault().register(this);
        DataUpdateManager.getInstance().getAvaliableChatRooms();
        lvChatRooms = (ListView) root.findViewById(R.id.lv_chat_room);
        if (waittingDialog == null) {
            waittingDialog = DialogUtils.getProgressDialog(getActivity(), "加载中...", true);
        }
        // Cancelling the wait leaves the screen instead of showing an empty list.
        waittingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getActivity().onBackPressed();
            }
        });
        waittingDialog.show();
        return root;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
        // Also closes the dialog if the view goes away before the rooms arrive.
        waittingDialog.dismiss();
    }

    private void gotoChatRoom(final ChatRoom room) {
        MobclickAgent.onEvent(getActivity(), "kChatPageClickRoom");
        ChatRoom.update(room);
        // The room id is passed as a string, and 20 is the number of recent messages fetched on
        // joining. The chat opens once the room is joined; the list may have been left by then.
        RongIM.getInstance().getRongIMClient().joinChatRoom("" + room.getRoomId(), 20, new RongIMClient.OperationCallback() {
            @Override
            public void onSuccess() {
                // The join completes asynchronously; if the fragment is no longer added, the
                // result is dropped instead of touching its fragment manager.
                if (!isAdded()) {
                    return;
                }
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ChatFragment fragment = new ChatFragment();
                fragment.setTarget(MessageTarget.create(room));
                // Not added to the back stack: the chat takes this list's place in
                // R.id.layout_fragment.
                ft.replace(R.id.layout_fragment, fragment).commit();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                if (isAdded()) {
                    Toast.makeText(getActivity(), "加入聊天室失败！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Main-thread handler for the rooms result. Each time the event arrives it sets a new adapter
     * and click listener, and it closes the dialog.
     */
    public void onEventMainThread(HttpResultChatRooms httpResultChatRooms) {
        rooms = httpResultChatRooms.getRoomList();
        roomsAdapter = new MyAdapter();
        lvChatRooms.setAdapter(roomsAdapter);
        lvChatRooms.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the same rooms list that MyAdapter renders.
                gotoChatRoom(rooms.get(position));
            }
        });
        waittingDialog.dismiss();
    }

    private void bindData(View item, int position) {
        SimpleDraweeView drawee = (SimpleDraweeView) item.findViewById(R.id.iv_portrait);
        TextView name = (TextView) item.findViewById(R.id.tv_nike_name);
        TextView description = (TextView) item.findViewById(R.id.tv_description);
        TextView notes = (TextView) item.findViewById(R.id.tv_created_time);

        ChatRoom room = rooms.get(position);
        drawee.setImageURI(Uri.parse(room.getRoomAvatar()));
        name.setText(room.getRoomName());
        // The created-time field of the shared row layout is left blank for rooms.
        notes.setText("");
        description.setText(room.getRoomDescription());
    }

    /**
     * Only getCount and getView are used; rows are inflated anew on every call and filled from
     * rooms by position.
     */
    private class MyAdapter extends SimpleAdapter {

        public MyAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            return rooms.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View root = View.inflate(getActivity(), R.layout.item_chat_room, null);
            bindData(root, position);
            return root;
        }
    }
}
