/*
 * Shows the chat conversation list, with a fixed customer-service row at position 0 and then the
 * private and chat-room conversations read from the RongIM client. The list is reloaded in
 * onResume and on each new-message event, and the adapter reads mConversations directly with
 * positions shifted by one. A tap starts SubContentActivity with a MessageTarget built from the
 * row view's tag. A long press stores the conversation on the ListView tag and opens a context
 * menu whose delete action removes that conversation, quitting a chat room first.
 */
package com.dalvano.fragment.chat;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.Menu;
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

public class MyConversationListFragment extends UmengAnalyticsFragment implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    private static final String TAG = "MyConversListFragment";
    /**
     * Menu item id shared by onCreateContextMenu, which adds the delete entry, and
     * onContextItemSelected, which matches it.
     */
    private static final int MENU_ITEM_DELETE_CONVERSATION = 50001;
    private ListView mConversationListView;
    /**
     * Replaced as a whole by onResume and onEventMainThread. getCount treats null as empty, which
     * leaves only the customer-service row.
     */
    private List<Conversation> mConversations = new LinkedList<Conversation>();
    /**
     * Re-queried every time row 0 is bound, and only its first element is ever shown.
     */
    private List<Conversation> mCustomService = new LinkedList<Conversation>();
    private SimpleAdapter mAdapter;
    /**
     * Pixel size read in onCreateView and used as both width and height when Fresco resizes
     * avatars.
     */
    private int portraitSize;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The cast means this fragment only works inside LauncherActivity; any other host throws
        // ClassCastException here.
        LauncherActivity activity = (LauncherActivity) getActivity();
        activity.setupNavigationNext(getResources().getDrawable(R.drawable.button_chat_rooms), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getToChatRoomList();
            }
        });

        activity.setPageName("聊天");

        portraitSize = getResources().getDimensionPixelSize(R.dimen.product_portrait_size);
        View view = inflater.inflate(R.layout.fragment_common_list, null);
        mConversationListView = (ListView) view.findViewById(R.id.list);
        mAdapter = new ConversationAdapter();
        mConversationListView.setAdapter(mAdapter);
        mConversationListView.setOnItemLongClickListener(this);
        mConversationListView.setOnItemClickListener(this);
        // Without this registration, the openContextMenu call in onItemLongClick would not show
        // the menu built in onCreateContextMenu.
        registerForContextMenu(mConversationListView);
        // Registered here and unregistered in onDestroyView, so new-message events reach this
        // fragment between those two calls.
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
        intent.setAction("chat_room_list");
        startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();
        //获取会话列表
        mConversations = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.CHATROOM);
        // The adapter keeps no copy of its own, so it must be notified after the field is pointed
        // at the new list.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getActivity(), "kChatPageClickChat");
        Intent intent = new Intent(getActivity(), SubContentActivity.class);
        intent.setAction("start_chat");
        // getView tags ordinary rows with their Conversation, and bindCustomService tags row 0
        // with a MessageTarget, so the type of the tag tells which row was tapped.
        Object tag = view.getTag();
        MessageTarget messageTarget;
        if (tag instanceof Conversation) {
            Conversation conversation = (Conversation) tag;
            // Target ids are parsed as ints, so an id that is not numeric throws
            // NumberFormatException here.
            int targetId = Integer.parseInt(conversation.getTargetId());
            if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
                User user = User.getUser(targetId);
                // If the user is not cached yet, a fetch is requested and no chat is opened;
                // tapping again after the fetch completes finds the user.
                if (user == null) {
                    DataUpdateManager.getInstance().getUserInfo(targetId);
                    Toast.makeText(getActivity(), "未知用户，请稍后再试！", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    messageTarget = MessageTarget.create(user);
                }
            } else {
                ChatRoom chatRoom = ChatRoom.getChatRoom(targetId);
                messageTarget = MessageTarget.create(chatRoom);
            }
        } else {
            // Only row 0 reaches this branch, because its tag is already a MessageTarget.
            messageTarget = (MessageTarget) tag;
        }
        intent.putExtra("chat_target", messageTarget);
        startActivity(intent);
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG, "position: " + position + "," + mAdapter.getItem(position));
        // getItem returns null for row 0, so a long press on the customer-service row opens no
        // menu. It still returns true, which consumes the press.
        if (mAdapter.getItem(position) != null) {
            // The context-menu callback does not get the conversation here, so it travels to
            // onContextItemSelected on the ListView's tag.
            mConversationListView.setTag(mAdapter.getItem(position));
            getActivity().openContextMenu(mConversationListView);
        }
        return true;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        menu.add(Menu.NONE, MENU_ITEM_DELETE_CONVERSATION, Menu.NONE, "删除此会话");
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The analytics event is sent for any context item, before the id is checked.
        MobclickAgent.onEvent(getActivity(), "kChatPageDeleteUser");
        boolean handled = false;
        if (item.getItemId() == MENU_ITEM_DELETE_CONVERSATION) {
            final Conversation conversation = (Conversation) mConversationListView.getTag();
            // A chat room is quit on the server first and removed only in onSuccess, so on failure
            // the row stays and a toast is shown.
            if (conversation.getConversationType() == Conversation.ConversationType.CHATROOM) {
                RongIM.getInstance().getRongIMClient().quitChatRoom(conversation.getTargetId(), new RongIMClient.OperationCallback() {
                    @Override
                    public void onSuccess() {
                        RongIM.getInstance().getRongIMClient().removeConversation(conversation.getConversationType(), conversation.getTargetId());
                        mConversations.remove(conversation);
                        mAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        Toast.makeText(getActivity(), "退出聊天室失败！", Toast.LENGTH_SHORT).show();
                    }
                });
            } else {
                RongIM.getInstance().getRongIMClient().removeConversation(conversation.getConversationType(), conversation.getTargetId());
                mConversations.remove(conversation);
            }
            // For chat rooms this runs before the callback and changes nothing; the callback
            // notifies again after the removal.
            mAdapter.notifyDataSetChanged();
            handled = true;
        }
        return handled;
    }

    /**
     * EventBus delivers this on the main thread, where the adapter must be notified. The list is
     * reloaded with the same types as onResume: customer service has its own row.
     */
    public void onEventMainThread(ChatFragment.NewMessageEvent newMessageEvent) {
        mConversations = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.PRIVATE, Conversation.ConversationType.CHATROOM);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Adds one row for customer service ahead of the conversations; each position p greater than 0
     * maps to mConversations index p - 1.
     */
    private class ConversationAdapter extends RemovableAdapter {

        public ConversationAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            // Every call inflates a fresh view and ignores the recycled one. Because of this, an
            // unread badge made visible by an earlier binding cannot carry over to another row.
            view = View.inflate(getActivity(), R.layout.item_chat_conversation, null);
            if (position == 0) {
                // Row 0 throws away the view just inflated and uses the customer-service layout
                // instead.
                view = View.inflate(getActivity(), R.layout.item_chat_conversation_custome_service, null);
                bindCustomService(view);
            } else {
                Conversation conversation = mConversations.get(position - 1);
                bindConversation(view, conversation);
                // Set after binding so onItemClick can read the conversation back from the view.
                view.setTag(conversation);
            }
            return view;
        }

        @Override
        public Object getItem(int position) {
            // For example, position 3 returns mConversations.get(2), and position 0 returns null.
            return position == 0 ? null : mConversations.get(position - 1);
        }

        @Override
        public int getCount() {
            // For example, 4 conversations give 5 rows, and a null list gives 1.
            return mConversations == null ? 1 : mConversations.size() + 1;
        }
    }

    private void bindCustomService(View view) {
        // The tag is set whether or not a customer-service conversation exists, so tapping row 0
        // always opens that target.
        MessageTarget target =  MessageTarget.createCustomService(getResources());
        view.setTag(target);
        SimpleDraweeView ivPortrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
        mCustomService = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.CUSTOMER_SERVICE);
        // With no customer-service conversation yet, the row shows the fixed name, avatar and
        // description from the target.
        if (mCustomService == null || mCustomService.isEmpty()) {
            TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
            TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
            EmojiTextView tvDescription = (EmojiTextView) view.findViewById(R.id.tv_description);
            tvNikeName.setText(target.getName());
            ivPortrait.setImageURI(target.getAvatar());
            tvDescription.setText(target.getDescription());
        } else {
            // Otherwise the row shows the first conversation's time, unread count and preview, and
            // the CUSTOMER_SERVICE branch of bindConversation supplies the name and avatar.
            bindConversation(view, mCustomService.get(0));
        }

    }

    private void bindConversation(View view, Conversation conversation) {
        TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
        TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);
        EmojiTextView tvDescription = (EmojiTextView) view.findViewById(R.id.tv_description);
        TextView tvUnreadMessageCount = (TextView) view.findViewById(R.id.unread_message_count);
        SimpleDraweeView ivPortrait = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
        int unreadCount = conversation.getUnreadMessageCount();
        // The badge is only ever made visible here, never hidden; a count of 0 leaves the layout's
        // default visibility.
        if (unreadCount > 0) {
            tvUnreadMessageCount.setVisibility(View.VISIBLE);
            tvUnreadMessageCount.setText(unreadCount + "");
        }
        // Shows the conversation's received time, formatted by TimeUtils.toDetails.
        tvCreatedTime.setText(TimeUtils.toDetails(getResources(), conversation.getReceivedTime()));
        MessageContent messageContent = conversation.getLatestMessage();
        // Builds the preview from the latest message. Product, text and image messages each get
        // their own text, and any other type leaves the layout's default.
        if (messageContent instanceof ProductMessage) {
            tvDescription.setText("商品信息：" + ((ProductMessage) messageContent).getProductName());
        } else if (messageContent instanceof TextMessage) {
            tvDescription.setText(((TextMessage) messageContent).getContent());
        } else if (messageContent instanceof ImageMessage) {
            tvDescription.setText("图片：" + ((ImageMessage) messageContent).getThumUri());
        }

        // Names and avatars come from the local User and ChatRoom lookups. When the lookup returns
        // null, the name and portrait keep their layout defaults.
        if (conversation.getConversationType() == Conversation.ConversationType.PRIVATE) {
            User user = User.getUser(Integer.parseInt(conversation.getTargetId()));
            if (user != null) {
                if (user.getAvatar() != null) {
                    // Loads the avatar resized to a portraitSize by portraitSize square.
                    FrescoUtils.setResizeController(ivPortrait, Uri.parse(user.getAvatar()), portraitSize, portraitSize);
                }
                tvNikeName.setText(user.getNickname());
            }
        } else if (conversation.getConversationType() == Conversation.ConversationType.CHATROOM) {
            ChatRoom chatRoom = ChatRoom.getChatRoom(Integer.parseInt(conversation.getTargetId()));
            if (chatRoom != null) {
                if (chatRoom.getRoomAvatar() != null) {
                    FrescoUtils.setResizeController(ivPortrait, Uri.parse(chatRoom.getRoomAvatar()), portraitSize, portraitSize);
                }
                tvNikeName.setText(chatRoom.getRoomName());
            }
        } else if (conversation.getConversationType() == Conversation.ConversationType.CUSTOMER_SERVICE) {
            // Customer-service rows always use the fixed identity built from resources, not data
            // from the conversation.
            MessageTarget messageTarget = MessageTarget.createCustomService(getResources());
            tvNikeName.setText(messageTarget.getName());
            ivPortrait.setImageURI(messageTarget.getAvatar());
        }
    }
}
