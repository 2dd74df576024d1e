/*
 * Shows one conversation with a chat target and lets the user send text and images. On attach it
 * asks the RongIM client for the latest 50 messages of the target given through setTarget, so
 * setTarget must be called first. Every message goes into mMessages: the history load, both send
 * paths and the EventBus handler all append to that one list. MessageAdapter builds each row from
 * the list, picking a sent or received layout and an avatar, and bindData fills the bubble
 * according to the content type. Images come from a gallery or camera context menu and are
 * re-encoded into the cache dir before sending. Taps on avatars, image bubbles and product cards
 * are routed through onClick by view id.
 */
package com.dalvano.fragment.chat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.fragment.post.UserDetailsFragment;
import com.dalvano.fragment.product.ProductDetailFragment;
import com.dalvano.model.User;
import com.dalvano.pref.UserPref;
import com.dalvano.rongim.msg.MessageTarget;
import com.dalvano.rongim.msg.ProductMessage;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.DialogUtils;
import com.dalvano.utils.FrescoUtils;
import com.dalvano.utils.PriceFormat;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.EmojiTextView;
import com.dalvano.widget.InputView;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.TextMessage;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

/**
 * 聊天窗口
 */

public class ChatFragment extends UmengAnalyticsFragment implements View.OnClickListener, InputView.OnInputCompleteActionListener {

    private static final String TAG = "ChatFragment";
    /**
     * Request codes that onActivityResult uses to tell a gallery pick from a camera capture.
     */
    private static final int ACTIVITY_RESULT_SELECT_IMAGE = 1000;
    private static final int ACTIVITY_RESULT_TAKE_PHOTO = 2000;
    /**
     * Number of latest messages fetched when the fragment attaches.
     */
    private static final int MSG_COUNT = 50;

    /**
     * Camera output location, stored before the capture starts because onActivityResult reads the
     * photo from here and not from the result intent.
     */
    private Uri mLastPhotoRequestUri;
    private Handler mHandler;
    /**
     * The logged-in user, looked up by the uid in UserPref; if it is null, sent rows show no
     * avatar.
     */
    private User mWhoIAm;
    private MessageTarget mTarget;
    /**
     * Backing list for the adapter in arrival order: history first, then sent and received
     * messages appended at the end.
     */
    private List<Message> mMessages = new LinkedList<Message>();
    private InputView mInputView;
    private ListView mMessageListView;
    private SimpleAdapter mAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mTarget is read here, so setTarget must have run before attachment; the result arrives
        // in mLoadMessageCallback.
        RongIM.getInstance().getRongIMClient().getLatestMessages(mTarget.getConversationType(), mTarget.getTargetId(), MSG_COUNT, mLoadMessageCallback);
        // Created during onAttach, so runnables posted to it from the load callback run on the UI
        // thread.
        mHandler = new Handler();
        mWhoIAm = User.getUser(UserPref.getUserPref().getUid());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Assumes the host is a SubContentActivity; the page title is the target's name.
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName(mTarget.getName());
        activity.clearNavigationStatus();

        View view = inflater.inflate(R.layout.fragment_chat, null);
        mMessageListView = (ListView) view.findViewById(R.id.lv_chat);
        mAdapter = new MessageAdapter();
        mMessageListView.setAdapter(mAdapter);
        // Any change of scroll state dismisses the keyboard.
        mMessageListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                hideSoftInput();
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        mInputView = (InputView) view.findViewById(R.id.layout_input);
        mInputView.setOnInputCompleteActionListener(this);
        // Registration is tied to the view: onDestroyView undoes it, so incoming messages are
        // handled only while the list exists.
        EventBus.getDefault().register(this);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Runs before the view is torn down because hideSoftInput needs the list view's window
        // token.
        hideSoftInput();
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    public void setTarget(MessageTarget target) {
        mTarget = target;
    }

    /**
     * Each clickable view carries its payload in its tag, set in getView and bindData: an Integer
     * sender uid for avatars, the remote image Uri for image bubbles, and an Integer product id
     * for product cards.
     */
    @Override
    public void onClick(View v) {
        hideSoftInput();
        switch (v.getId()) {
            // 点击其他人头像
            case R.id.iv_portrait:
                MobclickAgent.onEvent(getActivity(), "kChatPageClickHead");
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                UserDetailsFragment userDetailsFragment = new UserDetailsFragment();
                userDetailsFragment.setUid((Integer) v.getTag());
                // Both detail screens replace the chat in R.id.layout_fragment and are added to
                // the back stack, so Back returns to the conversation.
                ft.addToBackStack(TAG);
                ft.replace(R.id.layout_fragment, userDetailsFragment).commit();
                break;

            // 点击图片聊天气泡
            case R.id.layout_msg_body_image:
                SubContentActivity activity = (SubContentActivity) getActivity();
                activity.showImage((Uri) v.getTag());
                break;

            // 点击物品信息
            case R.id.layout_msg_body_product:
                MobclickAgent.onEvent(getActivity(), "kChatPageClickItem");
                ft = getFragmentManager().beginTransaction();
                ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                productDetailFragment.setProductId((Integer) v.getTag());
                ft.addToBackStack("");
                ft.replace(R.id.layout_fragment, productDetailFragment).commit();
                break;
        }
    }

    @Override
    public void onCompleteAction(CharSequence content) {
        // The sent Message is appended only when the second callback's onSuccess delivers it;
        // errors leave the list unchanged.
        TextMessage msg = TextMessage.obtain(content.toString());
        RongIM.getInstance().getRongIMClient().sendMessage(mTarget.getConversationType(), mTarget.getTargetId(),
                msg, "新消息", "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {

                    }

                    @Override
                    public void onSuccess(Integer messageId) {

                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        mMessages.add(message);
                        mAdapter.notifyDataSetChanged();
                        // Selecting at the row count scrolls the list to its newest row.
                        mMessageListView.setSelection(mMessageListView.getCount());
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {

                    }
                });
    }

    @Override
    public void onCompleteAction(Uri imageUri, CharSequence remark) {
    }

    /**
     * Writes a full-quality copy and a thumbnail into the cache dir, then sends both local files
     * as one ImageMessage; if they cannot be written, nothing is sent.
     */
    private void sendImageMessage(Uri image) {
        // The full-size copy gets a timestamped name, while the thumbnail always uses thumb.jpg in
        // the cache dir, so each send rewrites that file.
        File imageFileSource = new File(getActivity().getCacheDir(), System.currentTimeMillis() + ".jpg");
        File imageFileThumb = new File(getActivity().getCacheDir(), "thumb.jpg");
        try {

            InputStream in = getActivity().getContentResolver().openInputStream(image);
            Bitmap bmpSource = BitmapFactory.decodeStream(in);
            in.close();
            imageFileSource.createNewFile();
            FileOutputStream fosSource = new FileOutputStream(imageFileSource);
            // Re-encoding at quality 100 turns any decodable picture into a JPEG file that the
            // message can reference by file Uri.
            bmpSource.compress(Bitmap.CompressFormat.JPEG, 100, fosSource);
            fosSource.close();
            Matrix m = new Matrix();
            // CENTER fitting keeps the aspect ratio inside 160x160: a 4000x3000 photo scales by
            // min(160/4000, 160/3000) = 0.04 to 160x120.
            m.setRectToRect(new RectF(0, 0, bmpSource.getWidth(), bmpSource.getHeight()), new RectF(0, 0, 160, 160), Matrix.ScaleToFit.CENTER);
            Bitmap bmpThumb = Bitmap.createBitmap(bmpSource, 0, 0, bmpSource.getWidth(), bmpSource.getHeight(), m, true);
            imageFileThumb.createNewFile();
            FileOutputStream fosThumb = new FileOutputStream(imageFileThumb);
            // The thumbnail is compressed harder, at quality 60, than the full copy.
            bmpThumb.compress(Bitmap.CompressFormat.JPEG, 60, fosThumb);
            fosThumb.close();
        } catch (IOException e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "图片发送失败, 请稍后重试！", Toast.LENGTH_SHORT).show();
            return;
        }

        // Thumbnail Uri first, full image Uri second; bindData later shows getThumUri in the
        // bubble and hands getRemoteUri to the viewer on tap.
        ImageMessage imgMsg = ImageMessage.obtain(Uri.fromFile(imageFileThumb), Uri.fromFile(imageFileSource));
        RongIM.getInstance().getRongIMClient().sendMessage(mTarget.getConversationType(), mTarget.getTargetId(),
                imgMsg, "新消息", "", new RongIMClient.SendMessageCallback() {
                    @Override
                    public void onError(Integer messageId, RongIMClient.ErrorCode errorCode) {

                    }

                    @Override
                    public void onSuccess(Integer messageId) {

                    }
                }, new RongIMClient.ResultCallback<Message>() {
                    @Override
                    public void onSuccess(Message message) {
                        mMessages.add(message);
                        mAdapter.notifyDataSetChanged();
                        mMessageListView.setSelection(mMessageListView.getCount());
                        Log.d(TAG, "send image message success!");
                    }

                    @Override
                    public void onError(RongIMClient.ErrorCode errorCode) {
                        // A failed image send tells the user with a toast; the message list is
                        // left unchanged.
                        Toast.makeText(getActivity(), "图片发送失败, 请稍后重试！", Toast.LENGTH_SHORT).show();
                    }
                });
    }

    @Override
    public void onAddAttachClick(View v) {
        // Registering the view just before opening the menu makes the attachment button show the
        // gallery and camera menu built in onCreateContextMenu.
        registerForContextMenu(v);
        getActivity().openContextMenu(v);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        getActivity().getMenuInflater().inflate(R.menu.portrait_fragment_context, menu);
    }

    @Override
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks send nothing.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == ACTIVITY_RESULT_SELECT_IMAGE) {
                // A gallery result without a data Uri is ignored.
                if (data.getData() != null) {
                    sendImageMessage(data.getData());
                }
            } else if (requestCode == ACTIVITY_RESULT_TAKE_PHOTO) {
                // The camera result intent is not read; the photo is expected at the Uri saved
                // before the camera was launched.
                sendImageMessage(mLastPhotoRequestUri);
            }
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.context_select_from_gallery:
                Intent galleryIntent = new Intent(Intent.ACTION_GET_CONTENT);
                galleryIntent.setType("image/*");
                galleryIntent.addCategory(Intent.CATEGORY_OPENABLE);
                startActivityForResult(galleryIntent, ACTIVITY_RESULT_SELECT_IMAGE);
                return true;

            case R.id.context_take_photo:
                // Saved so that onActivityResult can find the captured file; the Uri given to the
                // camera as EXTRA_OUTPUT comes from DialogUtils.getCameraOutputUri.
                mLastPhotoRequestUri = getImageUri();
                Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, DialogUtils.getCameraOutputUri(getActivity(), mLastPhotoRequestUri));
                cameraIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
                startActivityForResult(cameraIntent, ACTIVITY_RESULT_TAKE_PHOTO);
                return true;
        }
        // Other items fall back to default handling.
        return false;
    }

    private Uri getImageUri() {
        // The name carries the current time in milliseconds, so each capture gets its own file in
        // the app's external image temp dir.
        return Uri.fromFile(new File(OliveApplication.getInstance().getImageTempDirExternal(), "gege" + System.currentTimeMillis() + ".jpg"));
    }

    /**
     * Runs once per attach. A null result adds nothing; otherwise the history is appended and the
     * redraw is posted to mHandler instead of being done in this callback.
     */
    private RongIMClient.ResultCallback<List<Message>> mLoadMessageCallback = new RongIMClient.ResultCallback<List<Message>>() {
        @Override
        public void onSuccess(List<Message> message) {
            if (message != null) {
                mMessages.addAll(message);
                mHandler.post(mRunnable);
            }
        }

        @Override
        public void onError(RongIMClient.ErrorCode errorCode) {

        }
    };

    /**
     * Posted after the history load: it refreshes the rows and jumps to the newest one.
     */
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            mAdapter.notifyDataSetChanged();
            mMessageListView.setSelection(mMessageListView.getCount());
        }
    };

    /**
     * Event that carries one incoming message over EventBus; its private field is read directly by
     * onEventMainThread because the class is nested.
     */
    public static class NewMessageEvent {
        private Message message;

        public NewMessageEvent(Message msg) {
            this.message = msg;
        }
    }

    /**
     * EventBus calls this on the main thread. Only messages whose target id equals this chat's
     * target are appended, others are dropped, and the list is not scrolled.
     */
    public void onEventMainThread(NewMessageEvent newMessageEvent) {
        if (newMessageEvent.message.getTargetId().equals(mTarget.getTargetId())) {
            mMessages.add(newMessageEvent.message);
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Extends SimpleAdapter only as a base: the null data and layout arguments are never read,
     * because getCount and getView are overridden to work from mMessages.
     */
    private class MessageAdapter extends SimpleAdapter {

        public MessageAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            return mMessages.size();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // convertView is never reused; each row is inflated fresh, so bindData always adds its
            // content to an empty body layout.
            Message message = mMessages.get(position);
            Uri avatar = null;

            // 首先来了解消息类型
            if (message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                // 接收方
                view = View.inflate(getActivity(), R.layout.item_chat_msg_receive, null);

                // 再来获取头像
                if (message.getConversationType() == Conversation.ConversationType.CHATROOM) {
                    // 这是聊天室的消息, senderUserId表示消息来自哪个用户
                    int uid = Integer.parseInt(message.getSenderUserId());

                    // 尝试从缓存中直接拿到数据
                    User user = User.getUser(uid);
                    // Not cached yet: ask DataUpdateManager for this user, and show no avatar for
                    // this row on this pass.
                    if (user == null) {
                        DataUpdateManager.getInstance().getUserInfo(uid);
                    } else {
                        // 绑定头像数据
                        if (user.getAvatar() != null) {
                            avatar = Uri.parse(user.getAvatar());
                        }
                    }
                } else {
                    // 非聊天室, 则获取当前聊天对象的头像
                    avatar = mTarget.getAvatar();
                }
            } else {
                // Sent rows show the logged-in user's avatar when one is known.
                view = View.inflate(getActivity(), R.layout.item_chat_msg_send, null);
                // 发送方，获取自己的头像
                if (mWhoIAm != null && mWhoIAm.getAvatar() != null) {
                    avatar = Uri.parse(mWhoIAm.getAvatar());
                }
            }

            // 获取到了我们所需要显示的头像之后，来绑定它的数据
            SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.iv_portrait);
            // With no avatar, the drawee keeps whatever its layout provides.
            if (avatar != null) {
                // The request is resized to the portrait dimension so Fresco decodes a small
                // bitmap rather than the full image.
                int size = getResources().getDimensionPixelSize(R.dimen.portrait_width);
                ImageRequest request = ImageRequestBuilder.newBuilderWithSource(avatar).setResizeOptions(
                        new ResizeOptions(size, size)
                ).build();
                // Passing the old controller lets Fresco reuse it for the new request.
                drawee.setController(
                        Fresco.newDraweeControllerBuilder().setOldController(drawee.getController())
                                .setImageRequest(request).build()
                );
            }

            // 如果是收到的非客服消息，那么我们就需要给头像添加点击监听器
            if (message.getConversationType() != Conversation.ConversationType.CUSTOMER_SERVICE
                    && message.getMessageDirection() == Message.MessageDirection.RECEIVE) {
                // The sender id string must parse as an int; this tag feeds
                // UserDetailsFragment.setUid in onClick.
                drawee.setTag(Integer.parseInt(message.getSenderUserId()));
                drawee.setOnClickListener(ChatFragment.this);
            }

            // 头像显示OK，来显示消息
            bindData(view, message);

            // 除第一条消息外, 我们还要来设置时间
            if (position > 0) {
                Message preMsg = mMessages.get(position - 1);
                // A time header appears only when more than 60 s have passed since the previous
                // message: sent times of 0 and 90000 ms show it, 0 and 45000 ms do not. The first
                // row never shows one.
                if (message.getSentTime() - preMsg.getSentTime() > 60 * 1000) {
                    // 这是一条隔了一段时间的消息, 我们显示时间数据
                    TextView tvMsgTime = (TextView) view.findViewById(R.id.tv_msg_time);
                    tvMsgTime.setText(TimeUtils.toDetails(getResources(), message.getSentTime()));
                    tvMsgTime.setVisibility(View.VISIBLE);
                }
            }
            return view;
        }
    }

    /**
     * 绑定消息内容到界面上
     */
    private void bindData(View view, Message message) {
        // Body layout that receives the content view, and whose background is set for image and
        // product bubbles.
        ViewGroup bodyLayout = (ViewGroup) view.findViewById(R.id.layout_msg_body);

        // 无论什么消息，我们先来差异化获取消息的内容
        MessageContent content = message.getContent();
        // 初始化一个用以显示消息的对象
        View contentView = null;
        // 文本消息
        if (content instanceof TextMessage) {
            contentView = View.inflate(getActivity(), R.layout.item_chat_msg_text, null);
            EmojiTextView text = (EmojiTextView) contentView.findViewById(R.id.tv_msg_content);
            text.setText(((TextMessage) content).getContent());
            // Sent text is drawn in white; received text keeps the layout's color.
            if (message.getMessageDirection() == Message.MessageDirection.SEND) {
                text.setTextColor(getResources().getColor(R.color.bg_white));
            }
        }

        // 图片消息
        else if (content instanceof ImageMessage) {
            contentView = View.inflate(getActivity(), R.layout.item_chat_msg_image, null);
            SimpleDraweeView drawee = (SimpleDraweeView) contentView.findViewById(R.id.iv_msg_content);
            // Each image row gets its own hierarchy: a 300 ms fade and center-crop scaling, plus
            // rounded corners of radius 10 with a 2.0 border in the main foreground color.
            GenericDraweeHierarchy hierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300)
                    .setActualImageScaleType(ScalingUtils.ScaleType.CENTER_CROP)
                    .build();
            // 设置圆角
            RoundingParams roundingParams = new RoundingParams();
            roundingParams.setBorder(getResources().getColor(R.color.foreground_color_main), 2.0f);
            roundingParams.setCornersRadius(10);
            hierarchy.setRoundingParams(roundingParams);
            drawee.setHierarchy(hierarchy);
            // 设置图片
            drawee.setImageURI(((ImageMessage) content).getThumUri());
            // 点击看大图
            contentView.setTag(((ImageMessage) content).getRemoteUri());
            contentView.setOnClickListener(ChatFragment.this);
            // The bubble background is chosen by direction: right for sent, left for received.
            bodyLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ?
                    R.mipmap.chat_bubble_image_right : R.mipmap.chat_bubble_image_left);
        }

        // 物品信息
        else if (content instanceof ProductMessage) {
            contentView = View.inflate(getActivity(), R.layout.item_chat_msg_product, null);
            TextView tvProductName = (TextView) contentView.findViewById(R.id.tv_product_name);
            TextView tvProductPrice = (TextView) contentView.findViewById(R.id.tv_product_price);
            SimpleDraweeView draweeView = (SimpleDraweeView) contentView.findViewById(R.id.iv_product_image);

            tvProductName.setText(((ProductMessage) content).getProductName());
            // The raw price is formatted by PriceFormat before display.
            tvProductPrice.setText(PriceFormat.format(((ProductMessage) content).getPrice()));

            int size = getResources().getDimensionPixelSize(R.dimen.product_portrait_size);
            // The image URL is parsed and loaded resized to a product_portrait_size square.
            FrescoUtils.setResizeController(draweeView, Uri.parse(((ProductMessage) content).getImageUrl()), size, size);

            // 点击进入物品详情
            contentView.setTag(((ProductMessage) content).getProductId());
            contentView.setOnClickListener(ChatFragment.this);
            bodyLayout.setBackgroundResource(message.getMessageDirection() == Message.MessageDirection.SEND ?
                    R.drawable.chat_bubble_product_right : R.drawable.chat_bubble_product_left);
        }

        // Content types other than text, image and product leave contentView null, so the bubble
        // stays empty.
        if (contentView != null) {
            bodyLayout.addView(contentView);
        }
    }

    private void hideSoftInput() {
        // 让键盘掉下去
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Needs the list's window token, so this works only after onCreateView has set
        // mMessageListView.
        imm.hideSoftInputFromWindow(mMessageListView.getWindowToken(), 0);
    }
}
