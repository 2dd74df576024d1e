/*
 * Shows the user's Rong IM private and chat-room conversations, with a customer-service row fixed
 * at position 0. mConversations is reloaded from the IM client in onResume and on each
 * NewMessageEvent, and ConversationAdapter reads it with positions shifted by one. A tap turns the
 * row's tag into a MessageTarget, clears that target's unread status, and starts
 * SubContentActivity with the "start_chat" action. A long press keeps the conversation in the
 * ListView's tag and opens a context menu; its delete item removes the conversation, and a chat
 * room is quit first.
 */
package com.dalvano.fragment.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.LauncherActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.model.ChatRoom;
import com.dalvano.model.User;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.rongim.msg.ProductMessage;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.EmojiTextView;
import com.dalvano.widget.RemovableAdapter;
import com.facebook.drawee.view.SimpleDraweeView;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.util.LinkedList;
import java.util.List;

public class ConversationListFragment extends UmengAnalyticsFragment implements
        AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener {

    private static final String TAG = "MyConversListFragment";

    private ListView mConversationListView;

    /**
     * Holds private and chat-room conversations in the order the IM client returns them, and
     * adapter row n shows index n-1. onResume and the event handler replace the whole list, and it
     * can be null if the client returns null, which getCount tolerates.
     */
    private List<Conversation> mConversations = new LinkedList<>();
    /**
     * Refilled each time the customer-service row is bound; only its first entry is ever shown.
     */
    private List<Conversation> mCustomService = new LinkedList<>();

    private SimpleAdapter mAdapter;

    /**
     * A pixel size read in onCreateView and used as both width and height when portraits are
     * resized.
     */
    private int portraitSize;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host has to be a LauncherActivity; any other activity makes this cast throw
        // ClassCastException.
        LauncherActivity parent = (LauncherActivity) getActivity();
        parent.setupNavigationNext(getResources().getDrawable(R.drawable.button_chat_rooms), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                getToChatRoomList();
            }

        });
        parent.setPageName("聊天");

        portraitSize = getResources().getDimensionPixelSize(R.dimen.product_portrait_size);

        View view = inflater.inflate(R.layout.fragment_common_list, null);
        mConversationListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new ConversationAdapter();
        mConversationListView.setAdapter(mAdapter);
        mConversationListView.setOnItemLongClickListener(this);
        mConversationListView.setOnItemClickListener(this);

        // Registration lets openContextMenu in onItemLongClick show the menu built in
        // onCreateContextMenu.
        registerForContextMenu(mConversationListView);
        // Paired with the unregister call in onDestroyView; NewMessageEvent is delivered through
        // onEventMainThread.
        EventBus.getDefault().register(this);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    private void getToChatRoomList() {
        MobclickAgent.onEvent(getActivity(), "kChatPageClickRoomIcon");
        Intent intent = new Intent(getActivity(), SubContentActivity.class);
        // The action string is what tells this launch apart from the "start_chat" launch in
        // onItemClick.
        intent.setAction("chat_room_list");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloaded on every resume so unread badges and latest messages are current after coming
        // back from a chat. Customer-service conversations are not in this query;
        // bindCustomService fetches them separately.
        mConversations = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.CHATROOM);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getActivity(), "kChatPageClickChat");

        Intent intent = new Intent(getActivity(), SubContentActivity.class);
        intent.setAction("start_chat");

        // getView leaves a Conversation tag on ordinary rows, while bindCustomService puts a
        // MessageTarget on row 0, so the else branch handles the customer-service row.
        Object tag = view.getTag();
        MessageTarget target;
        if (tag instanceof Conversation) {
            Conversation conversation = (Conversation) tag;
            // Target ids are parsed as ints, so a non-numeric id throws NumberFormatException
            // here.
            int targetId = Integer.parseInt(conversation.getTargetId());
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                User user = User.getUser(targetId);
                // If the user is not cached yet, a fetch is started and the method returns after
                // the toast, so neither the unread status is cleared nor the chat opened until a
                // later tap.
                if (user == null) {
                    DataUpdateManager.getInstance().getUserInfo(targetId);
                    Toast.makeText(getActivity(), "未知用户，请稍后再试！", Toast.LENGTH_SHORT).show();

                    return;
                }
                target = MessageTarget.create(user);
            } else {
                ChatRoom chatRoom = ChatRoom.getChatRoom(targetId);
                target = MessageTarget.create(chatRoom);
            }
        } else {
            target = (MessageTarget) tag;
        }

        // Clearing unread status is asynchronous, and a failure is only logged. The badge is
        // recounted once it is cleared.
        RongIMClient.getInstance().clearMessagesUnreadStatus(target.getConversationType(), target.getTargetId(), new RongIMClient.ResultCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean aBoolean) {
                ((LauncherActivity) getActivity()).updateUnreadMsgCount();
            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {
                Log.d(TAG, "clear unread msg count error: " + errorCode);
            }
        });
        // putExtra only accepts a MessageTarget here because it is Serializable or Parcelable, and
        // the opened chat reads it back under "chat_target".
        intent.putExtra("chat_target", target);
        startActivity(intent);


    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view, int position, long id) {
        // getItem returns null for position 0, so the customer-service row never opens the menu;
        // the press still returns true and is consumed, so no click follows it.
        Log.d(TAG, "position: " + position + "," + mAdapter.getItem(position));
        if (mAdapter.getItem(position) != null) {
            // The ListView's tag carries the chosen Conversation from the long press to
            // onContextItemSelected, which reads it back.
            mConversationListView.setTag(mAdapter.getItem(position));
            getActivity().openContextMenu(mConversationListView);
        }

        return true;
    }

    /**
     * Only used to match the delete item in onContextItemSelected.
     */
    private static final int MENU_ITEM_DELETE_CONVERSATION = 50001;

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(0, MENU_ITEM_DELETE_CONVERSATION, 0, "删除此会话");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The analytics event is logged for any context item, before the id check.
        MobclickAgent.onEvent(getActivity(), "kChatPageDeleteUser");
        if (item.getItemId() == MENU_ITEM_DELETE_CONVERSATION) {
            final Conversation conversation = (Conversation) mConversationListView.getTag();
            // A chat room is quit on the server first, and it is only removed locally in the
            // success callback. If quitting fails, a toast is shown and the row stays.
            if (conversation.getConversationType() == Conversation.ConversationType.CHATROOM) {
                RongIM.getInstance().getRongIMClient().quitChatRoom(conversation.getTargetId(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        RongIM.getInstance().getRongIMClient().removeConversation(conversation.getConversationType(), conversation.getTargetId());
                        // Removal goes through Conversation.equals on the current list and runs on
                        // whatever thread the callback uses, followed by its own refresh.
                        mConversations.remove(conversation);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(getActivity(), "退出聊天室失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                // A private conversation is removed locally at once, with no server round trip.
                RongIM.getInstance().getRongIMClient().removeConversation(conversation.getConversationType(), conversation.getTargetId());
                mConversations.remove(conversation);
            }

            // This refresh runs at once for both branches, so for a chat room it comes before the
            // asynchronous removal.
            mAdapter.notifyDataSetChanged();
            return true;
        }

        return false;
    }

    /**
     * EventBus calls onEventMainThread handlers on the main thread, which makes the adapter
     * refresh legal here.
     */
    public void onEventMainThread(ChatFragment.NewMessageEvent event) {
        // The same types as onResume: customer service has its own row.
        mConversations = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.CHATROOM);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Built like SimpleAdapter with null data; count, item and view are all overridden to read
     * mConversations with the extra leading row.
     */
    private class ConversationAdapter extends RemovableAdapter {

        public ConversationAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = View.inflate(getActivity(), R.layout.item_chat_conversation, null);
            if (position == 0) {
                view = View.inflate(getActivity(), R.layout.item_chat_conversation_custome_service, null);
                bindCustomService(view);
            } else {
                // Rows are shifted by the customer-service row; for example position 3 shows
                // mConversations.get(2).
                Conversation conversation = mConversations.get(position - 1);
                bindConversation(view, conversation);
                view.setTag(conversation);
            }

            return view;
        }

        @Override
        public Object getItem(int position) {
            return position == 0 ? null : mConversations.get(position - 1);
        }

        @Override
        public int getCount() {
            // For example, 4 conversations give 5 rows; a null list still gives the one
            // customer-service row.
            return mConversations == null ? 1 : mConversations.size() + 1;
        }
    }

    private void bindCustomService(View view) {
        // The MessageTarget tag lets onItemClick use this row's target directly, with no lookup.
        MessageTarget target = MessageTarget.createCustomService(getResources());
        view.setTag(target);
        SimpleDraweeView ivPortrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);

        // This is queried again on every bind of row 0, so it always reflects the client's current
        // customer-service conversation.
        mCustomService = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.CUSTOMER_SERVICE);
        // With no customer-service conversation, the row shows the default target's name, avatar
        // and description, and the created time stays as inflated.
        if (mCustomService == null || mCustomService.isEmpty()) {
            TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
            TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
            EmojiTextView tvDescription = (EmojiTextView) view.findViewById(R.id.tv_description);

            tvNikeName.setText(target.getName());
            ivPortrait.setImageURI(target.getAvatar());
            tvDescription.setText(target.getDescription());

        } else {
            // Otherwise the first conversation is bound. Its CUSTOMER_SERVICE branch sets the same
            // name and avatar, and also adds the unread badge, time and latest message.
            bindConversation(view, mCustomService.get(0));

        }
    }

    private void bindConversation(View view, Conversation conversation) {
        TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
        TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
        EmojiTextView tvDescription = (EmojiTextView) view.findViewById(R.id.tv_description);
        View tvUnreadCountLayout = view.findViewById(R.id.layout_popup_num);
        TextView tvUnreadCount = (TextView) view.findViewById(R.id.tv_popup_num);
        SimpleDraweeView ivPortrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);

        int unreadCount = conversation.getUnreadMessageCount();
        // The badge is shown only for a positive count. Rows are freshly inflated, so with zero it
        // stays as the layout inflates it.
        if (unreadCount > 0) {
            tvUnreadCountLayout.setVisibility(View.VISIBLE);
            tvUnreadCount.setText(unreadCount + "");
        }

        tvCreatedTime.setText(TimeUtils.toDetails(getResources(), conversation.getReceivedTime()));
        MessageContent message = conversation.getLatestMessage();
        // Text, product and image messages each get their own description; any other type leaves
        // the description as inflated.
        if (message instanceof ProductMessage) {
            tvDescription.setText("商品信息：" + ((ProductMessage) message).getProductName());
        } else if (message instanceof TextMessage) {
            tvDescription.setText(((TextMessage) message).getContent());
        } else if (message instanceof ImageMessage) {
            tvDescription.setText("图片：" + ((ImageMessage) message).getThumUri());
        }
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            // If the user or room is not cached, the name and portrait are simply left unset; no
            // fetch is started here.
            User user = User.getUser(Integer.parseInt(conversation.getTargetId()));
            if (user != null) {
                if(user.getAvatar() != null) {
                    // The avatar is resized to a square of portraitSize pixels.
                    FrescoUtils.setResizeController(ivPortrait, Uri.parse(user.getAvatar()), portraitSize, portraitSize);
                }
                tvNikeName.setText(user.getNickname());
            }

        } else if (conversation.getConversationType() == Conversation.ConversationType.CHATROOM) {
            ChatRoom chatRoom = ChatRoom.getChatRoom(Integer.parseInt(conversation.getTargetId()));
            if (chatRoom != null) {
                if(chatRoom.getRoomAvatar() != null) {
                    FrescoUtils.setResizeController(ivPortrait, Uri.parse(chatRoom.getRoomAvatar()), portraitSize, portraitSize);
                }
                tvNikeName.setText(chatRoom.getRoomName());
            }
        } else if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
            MessageTarget target = MessageTarget.createCustomService(getResources());
            tvNikeName.setText(target.getName());
            ivPortrait.setImageURI(target.getAvatar());
        }
    }


}
