/*
 * Lets the user pick a chat room or a followed user and share mProduct with them as a
 * ProductMessage. onAttach registers with EventBus, asks for the following list and loads
 * chat-room conversations. onEventMainThread(HttpFollowingPage) adds the users whose follow status
 * is not 1. ContactAdapter lays out a rooms header, the rooms, a users header and then the users.
 * Tapping a tagged row opens a confirm dialog, and its share button sends the message and replaces
 * this fragment with a ChatFragment. setProduct has to be called before a dialog opens, since the
 * dialog and the message both read mProduct.
 */
package com.dalvano.fragment.chat;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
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
import com.dalvano.http.result.HttpFollowingPage;
import com.dalvano.http.result.HttpResultChatRooms;
import com.dalvano.model.ChatRoom;
import com.dalvano.model.Product;
import com.dalvano.model.User;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.rongim.msg.ProductMessage;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.PriceFormat;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

import java.util.LinkedList;
import java.util.List;

public class ShareProductFragment extends UmengAnalyticsFragment implements View.OnClickListener {

    private ListView mListViewContact;
    private SimpleAdapter mAdapter;
    /**
     * Each HttpFollowingPage event appends to this list, and nothing here clears it.
     */
    private List<User> mFavours = new LinkedList<>();
    /**
     * Loaded once in onAttach and never null after it; getView calls size on it with no null
     * check.
     */
    private List<Conversation> mChatRooms = new LinkedList<>();

    private Product mProduct;

    public ShareProductFragment() {
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Registered before the following list is requested, so the result event can reach this
        // fragment; it is unregistered in onDestroyView.
        EventBus.getDefault().register(this);
        DataUpdateManager.getInstance().getFollowing();
        mChatRooms = RongIM.getInstance().getRongIMClient().getConversationList(Conversation.ConversationType.CHATROOM);
        // The null guard keeps the adapter's position arithmetic working when the client returns
        // null.
        if (mChatRooms == null) {
            mChatRooms = new LinkedList<>();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The host has to be a SubContentActivity, or this cast throws.
        SubContentActivity a = (SubContentActivity) getActivity();
        a.setPageName("选择联系人");
        a.clearNavigationStatus();

        View view = inflater.inflate(R.layout.fragment_common_list, container, false);
        mListViewContact = (ListView) view.findViewById(R.id.list);
        mAdapter = new ContactAdapter();
        mListViewContact.setAdapter(mAdapter);
        mListViewContact.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Header rows and rooms missing from the ChatRoom cache carry no tag, so tapping
                // them does nothing.
                if (view.getTag() != null) {
                    showShareDialog(view.getTag());
                }
            }
        });
        return view;
    }

    private void showShareDialog(Object o) {
        View view = View.inflate(getActivity(), R.layout.dialog_layout_share_product, null);

        // show() returns the dialog it displays, and keeping it lets both buttons close it.
        final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(view).show();

        View.OnClickListener onclick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the share button sends anything; the cancel button falls through to the
                // dismiss below.
                switch (v.getId()) {
                    case R.id.btn_share:
                        startConversation(v.getTag());
                        break;
                }

                dialog.dismiss();
            }
        };

        view.findViewById(R.id.btn_share_cancel).setOnClickListener(onclick);
        TextView tvShare = (TextView) view.findViewById(R.id.btn_share);
        tvShare.setOnClickListener(onclick);
        // The tag carries the chosen Conversation or User from the tapped row into
        // startConversation.
        tvShare.setTag(o);

        TextView shareTarget = (TextView) view.findViewById(R.id.dialog_share_target);
        if (o instanceof Conversation) {
            // Only rooms found in the ChatRoom cache are tagged, so the room is there.
            ChatRoom chatRoom = ChatRoom.getChatRoom(Integer.parseInt(((Conversation) o).getTargetId()));
            shareTarget.setText(chatRoom.getRoomName());
        } else if (o instanceof User) {
            shareTarget.setText(((User) o).getNickname());
        }

        SimpleDraweeView productImage = (SimpleDraweeView) view.findViewById(R.id.iv_product_image);
        TextView productName = (TextView) view.findViewById(R.id.tv_product_name);
        TextView productPrice = (TextView) view.findViewById(R.id.tv_product_price);

        // 100dp is converted to pixels and truncated to an int; for example, a display density of
        // 2.75 gives 275.
        FrescoUtils.setResizeController(productImage, mProduct.getImage(), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 100f, getResources().getDisplayMetrics()));
        productName.setText(mProduct.getName());
        productPrice.setText(PriceFormat.format(mProduct.getPrice()));
    }

    private void startConversation(Object o) {
        MessageTarget target;
        if (o instanceof Conversation) {
            // The room is looked up again from the cache by its int id, as in the dialog.
            ChatRoom chatRoom = ChatRoom.getChatRoom(Integer.parseInt(((Conversation) o).getTargetId()));
            target = MessageTarget.create(chatRoom);
        } else {
            // Every tag that is not a Conversation is treated as a User; getView only tags rows
            // with those two types.
            target = MessageTarget.create((User) o);
        }

        ProductMessage productMessage = ProductMessage.obtain(mProduct);
        // The push text is "新消息" with empty push data. The chat opens immediately; a failed send
        // is told in a toast, through the application because this fragment is gone by then.
        final Context context = getActivity().getApplicationContext();
        RongIM.getInstance().getRongIMClient().sendMessage(target.getConversationType(), target.getTargetId(), productMessage, "新消息", "", new RongIMClient.SendMessageCallback() {
            @Override
            public void onError(Integer integer, RongIMClient.ErrorCode errorCode) {
                Toast.makeText(context, "分享失败, 请稍后重试！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Integer integer) {

            }
        }, new RongIMClient.ResultCallback<Message>() {
            @Override
            public void onSuccess(Message message) {

            }

            @Override
            public void onError(RongIMClient.ErrorCode errorCode) {

            }
        });
        // No back-stack entry is added, so Back does not return to this contact picker after the
        // replace.
        ChatFragment fragment = new ChatFragment();
        fragment.setTarget(target);
        getFragmentManager().beginTransaction().replace(R.id.layout_fragment, fragment).commit();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void onEventMainThread(HttpResultChatRooms chatRooms) {
    }

    /**
     * Users whose follow status is 1 are skipped, and the list refreshes only when mFavours holds
     * at least one user.
     */
    public void onEventMainThread(HttpFollowingPage result) {
        for (User u : result.getResult()) {
            if (u.getFollowStatus() != 1) {
                mFavours.add(u);
            }
        }
        if (!mFavours.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Receives taps on the "more" link of the chat-room header set up in getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {

        }
    }

    private class ContactAdapter extends SimpleAdapter {
        /**
         * The pixel size of a portrait, read once per adapter from the same dimension
         * ConversationListFragment uses.
         */
        private int portraitSize;

        public ContactAdapter() {
            super(getActivity(), null, 0, null, null);
            portraitSize = getResources().getDimensionPixelSize(R.dimen.product_portrait_size);
        }

        @Override
        public int getCount() {
            int favourSize = mFavours != null ? mFavours.size() : 0;
            // Two header rows are added to the rooms and users; for example, 3 rooms and 2 users
            // give 7 rows.
            return (mChatRooms == null ? 0 : mChatRooms.size()) + favourSize + 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            // With 3 rooms, position 0 is the rooms header, 1 to 3 are rooms, 4 is the users
            // header and 5 onward are users.
            if (position == 0) {
                view = View.inflate(getActivity(), R.layout.item_contact_header, null);
                TextView title = (TextView) view.findViewById(R.id.tv_title);
                TextView tvMore = (TextView) view.findViewById(R.id.tv_more);

                title.setText("聊天室");
                tvMore.setVisibility(View.VISIBLE);
                tvMore.setOnClickListener(ShareProductFragment.this);

            } else if (position <= mChatRooms.size()) {
                view = View.inflate(getActivity(), R.layout.item_chat_room, null);
                SimpleDraweeView ivSDV = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
                TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
                TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);
                TextView tvCreatedTime = (TextView) view.findViewById(R.id.tv_created_time);

                Conversation conversation = mChatRooms.get(position - 1);
                ChatRoom chatRoom = ChatRoom.getChatRoom(Integer.parseInt(conversation.getTargetId()));
                // A room missing from the cache gets a row with no name and no tag.
                if (chatRoom != null) {
                    if (chatRoom.getRoomAvatar() != null) {
                        FrescoUtils.setResizeController(ivSDV, Uri.parse(chatRoom.getRoomAvatar()), portraitSize, portraitSize);
                        ivSDV.setImageURI(Uri.parse(chatRoom.getRoomAvatar()));
                    }
                    tvNikeName.setText(chatRoom.getRoomName());
                    tvDescription.setText(chatRoom.getRoomDescription());

                    view.setTag(conversation);
                }
                // Room rows never show a time; the field is cleared.
                tvCreatedTime.setText("");
            } else if (position == mChatRooms.size() + 1) {
                view = View.inflate(getActivity(), R.layout.item_contact_header, null);
                TextView tvTitle = (TextView) view.findViewById(R.id.tv_title);
                TextView tvMore = (TextView) view.findViewById(R.id.tv_more);
                tvTitle.setText("关注的人");
                tvMore.setVisibility(View.GONE);

            } else {
                view = View.inflate(getActivity(), R.layout.item_watching, null);
                SimpleDraweeView ivSDV = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
                TextView tvNikeName = (TextView) view.findViewById(R.id.tv_nike_name);
                TextView tvDescription = (TextView) view.findViewById(R.id.tv_description);


                // Users start after the rooms and two headers; with 3 rooms, position 5 maps to
                // mFavours.get(0).
                User user = mFavours.get(position - mChatRooms.size() - 2);
                if (user.getAvatar() != null) {
                    ivSDV.setImageURI(Uri.parse(user.getAvatar()));
                }

                tvNikeName.setText(user.getNickname());
                tvDescription.setText(user.getIntro());

                view.setTag(user);
            }

            return view;
        }
    }

    /**
     * Has to be called before any share dialog opens, since showShareDialog and startConversation
     * both read mProduct.
     */
    public void setProduct(Product product) {
        mProduct = product;
    }
}
