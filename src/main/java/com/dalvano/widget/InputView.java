/*
 * Provides a chat input bar with a text field, an attach button, an emoji toggle, a send button
 * and a paged emoji grid that inserts code points at the cursor. onFinishInflate inflates the
 * layout, finds the children and creates the Handler, and only then calls initInputView to wire
 * listeners and build the emoji pages. These steps run only when the view is inflated from XML,
 * because onFinishInflate is called only then. Clicks on the four children all go to onClick. It
 * toggles between the emoji panel and the soft keyboard, asks the listener for an attachment, or
 * on send passes the text and the pending image URI from setAttachImage to the listener.
 */
package com.dalvano.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;

import java.util.LinkedList;

public class InputView extends FrameLayout implements View.OnClickListener {
    private static final String TAG = "InputView";

    /**
     * Image to go with the next message, or null for none; set by setAttachImage and cleared after
     * a send goes to the listener.
     */
    private Uri mImageUri;

    private EditText mMessageContent;
    private ImageView mBtnAttachment;
    private ImageView mBtnEmoji;
    private TextView mBtnSend;
    private ViewPager mEmojiPager;
    /**
     * Visibility of this container is the emoji panel's open or closed state, read by the emoji
     * button and the back-key handler.
     */
    private View mLayoutEmoji;

    private View mLayoutAttach;

    /**
     * Created in onFinishInflate on the inflating thread; defers panel and keyboard changes until
     * after the current click has been handled.
     */
    private Handler mHandler;
    private OnInputCompleteActionListener mCompleteActionListener;

    public InputView(Context context) {
        super(context);
    }

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public InputView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void onClick(final View v) {
        switch (v.getId()){
            case R.id.iv_attachment:{
                // Requires the context to be a SubContentActivity and the clicked view's tag to be
                // a URI string; any other context type throws ClassCastException.
                SubContentActivity activity = (SubContentActivity)getContext();
                activity.showImage(Uri.parse((String)v.getTag()));
                break;
            }
            case R.id.btn_attach:
                if (mCompleteActionListener != null)
                    mCompleteActionListener.onAddAttachClick(v);
                break;
            case R.id.btn_emoji:
                // Opening the panel: hide the keyboard first, then show the panel 100 ms later, so
                // it appears after the hide request is already under way.
                if (mLayoutEmoji.getVisibility() == View.GONE){
                    hideSoftKeyboard();
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mLayoutEmoji.setVisibility(View.VISIBLE);
                        }
                    }, 100);

                }else{
                    // Closing the panel: hide it at once, then request the keyboard on the next
                    // message-loop pass for whichever view holds focus then.
                    mLayoutEmoji.setVisibility(GONE);
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            showSoftKeyboard();
                        }
                    });
                }
                break;
            // Tapping the text field only closes the emoji panel.
            case R.id.et_message_content:
                mLayoutEmoji.setVisibility(GONE);
                break;
            case R.id.btn_send_message:
                // A checkUid result of -1 aborts the send and leaves the text and the attachment
                // as they are.
                if (OliveApplication.getInstance().checkUid(getContext()) == -1)
                    return;
                // A send needs a listener and either text or an image, and does nothing when both
                // are empty. With an image pending the two-argument callback is used, with text
                // alone the one-argument one.
                if (mCompleteActionListener != null && (mMessageContent.length() > 0 || mImageUri != null)) {
                    if (mImageUri != null)
                        mCompleteActionListener.onCompleteAction(mImageUri, mMessageContent.getText());
                    else
                        mCompleteActionListener.onCompleteAction(mMessageContent.getText());
                    // After the callback the pending image, the attach icon and the text are
                    // reset, so the next message starts empty.
                    mImageUri = null;
                    mBtnAttachment.setImageResource(R.mipmap.btn_add_attach);
                    mMessageContent.setText("");
                }
                break;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // The layout must be inflated into this view before the lookups below can find the
        // children. initInputView then needs those fields and mHandler to be set.
        inflate(getContext(), R.layout.layout_input_view, this);
        mMessageContent = (EditText) findViewById(R.id.et_message_content);
        mBtnEmoji = (ImageView) findViewById(R.id.btn_emoji);
        mBtnAttachment = (ImageView) findViewById(R.id.btn_attach);
        mBtnSend = (TextView) findViewById(R.id.btn_send_message);
        mEmojiPager = (ViewPager) findViewById(R.id.emoji_pager);

        mLayoutEmoji = findViewById(R.id.layout_emoji);

        mHandler = new Handler();
        initInputView();
    }

    /**
     * Returns whether the input method accepted the request; HIDE_NOT_ALWAYS leaves the keyboard
     * up if it was forced open.
     */
    private boolean hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        return imm.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * Targets whichever view has focus in the whole window, which need not be the text field.
     */
    private void showSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(getRootView().findFocus(), 0);
    }

    private void initInputView() {
        mMessageContent.setOnClickListener(this);
        mBtnAttachment.setOnClickListener(this);
        mBtnEmoji.setOnClickListener(this);
        mBtnSend.setOnClickListener(this);
        // Back closes an open emoji panel and consumes the key; otherwise it returns false, so
        // back is handled as usual.
        mMessageContent.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean used = false;
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (mLayoutEmoji.getVisibility() == View.VISIBLE) {
                        used = true;
                        mLayoutEmoji.setVisibility(GONE);
                    }
                }
                return used;
            }
        });

        // Images and code points are paired by index across these two arrays. Both are read once
        // and captured by every page's adapter and click handler.
        final TypedArray emojis = getResources().obtainTypedArray(R.array.emoji_res);
        final int[] codes = getResources().getIntArray(R.array.emoji_code);
        // Page count is length / 31 rounded up; with 70 emojis that gives 3 pages covering 0-30,
        // 31-61 and 62-69.
        final LinkedList<GridView> pagers = new LinkedList<>();
        // 31 emojis per page, the 32nd cell is the delete button
        for (int i = 0; i < (emojis.length() + 30) / 31; i++) {
            // Captured per page so that both the adapter and the click handler map a cell to index
            // position + page * 31; for example, page 2 cell 5 gives 67.
            final int currentPage = i;
            final GridView emojiPage = new GridView(getContext());
            pagers.add(emojiPage);

            emojiPage.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                    , ViewGroup.LayoutParams.WRAP_CONTENT));
            emojiPage.setBackgroundColor(0xff0000);
            emojiPage.setNumColumns(8);
            emojiPage.setAdapter(new BaseAdapter() {

                // A cell edge of 30 dp converted to pixels for the current screen density.
                int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30
                        , getResources().getDisplayMetrics());

                @Override
                public int getCount() {
                    // Every page reports 32 cells, 31 emoji slots plus the delete key at position
                    // 31, which fills four rows of 8 columns.
                    return 32;
                }

                @Override
                public Object getItem(int position) {
                    return null;
                }

                @Override
                public long getItemId(int position) {
                    return 0;
                }

                @Override
                public View getView(int position, View convertView, ViewGroup parent) {
                    View view;
                    // Each call builds a new view; convertView is not reused.
                    if (position == 31) {
                        ImageView imageView = new ImageView(getContext());
                        imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                        imageView.setPadding(5, 5, 5, 5);
                        imageView.setImageResource(R.mipmap.emoji_del);
                        view = imageView;
                    } else {
                        int codeIndex = position + (currentPage * 31);
                        // On the last page, slots past the end of the array get an empty TextView.
                        // With 70 emojis, page 2 cells 8 to 30 are blank, since 62 + 8 = 70.
                        if (codeIndex < emojis.length()) {
                            int emojiId = emojis.getResourceId(codeIndex, 0);
                            ImageView imageView = new ImageView(getContext());
                            imageView.setLayoutParams(new GridView.LayoutParams(size, size));
                            imageView.setPadding(5, 5, 5, 5);
                            imageView.setImageResource(emojiId);
                            view = imageView;
                        } else {
                            view = new TextView(getContext());
                        }
                    }

                    return view;
                }
            });
            emojiPage.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // An emoji slot turns its code point into a String, two chars if it lies above
                    // U+FFFF. That String replaces the selection, or is inserted at the cursor
                    // when nothing is selected; blank slots fail the length check and do nothing.
                    if (position < 31) {
                        int index = position + currentPage * 31;
                        if (index < codes.length) {
                            String emoji = new String(new int[]{codes[index]}, 0, 1);
                            Editable content = mMessageContent.getEditableText();
                            content.replace(mMessageContent.getSelectionStart(), mMessageContent.getSelectionEnd(),
                                    emoji);
                        }
                    } else if (position == 31) {
                        // The delete key removes the whole code point before a bare cursor, so a
                        // surrogate pair goes in one press; otherwise it deletes the selection. A
                        // cursor at 0 falls to the else branch, whose empty replace changes
                        // nothing.
                        int selStart = mMessageContent.getSelectionStart();
                        int selEnd = mMessageContent.getSelectionEnd();
                        if (selStart == selEnd && selStart > 0) {
                            int code = Character.codePointBefore(mMessageContent.getEditableText(), selStart);
                            mMessageContent.getEditableText().replace(selStart - Character.charCount(code), selStart, "");
                        } else {
                            mMessageContent.getEditableText().replace(selStart, selEnd, "");
                        }
                    }
                }
            });
        }

        // Pages are built once above and kept in the list. instantiateItem attaches the stored
        // page and returns it as its key, isViewFromObject matches by identity, and destroyItem
        // only detaches the page.
        mEmojiPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return pagers.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(View container, int position) {
                ((ViewPager) container).addView(pagers.get(position));
                return pagers.get(position);
            }

            @Override
            public void destroyItem(View container, int position, Object object) {
                ((ViewPager) container).removeView((View) object);
            }
        });
    }

    /**
     * A non-null image is shown as a thumbnail on the attach button and null restores the default
     * icon; either way the URI is stored for the next send.
     */
    public void setAttachImage(Uri image) {
        if (image != null)
            mBtnAttachment.setImageURI(image);
        else
            mBtnAttachment.setImageResource(R.mipmap.btn_add_attach);
        mImageUri = image;
    }

    public Uri getAttachImage() {
        return mImageUri;
    }

    public void setOnInputCompleteActionListener(OnInputCompleteActionListener listener) {
        mCompleteActionListener = listener;
    }

    /**
     * onAddAttachClick fires on attach taps, and exactly one onCompleteAction overload fires per
     * send, chosen by whether an image is pending.
     */
    public interface OnInputCompleteActionListener {
        void onAddAttachClick(View view);

        void onCompleteAction(Uri attach, CharSequence message);

        void onCompleteAction(CharSequence message);
    }

}
