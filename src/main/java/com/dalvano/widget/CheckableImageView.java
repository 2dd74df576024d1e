/*
 * A RelativeLayout that acts as a plain button, a checkbox or a radio button, showing text with an
 * icon placed next to it. The two-argument constructor reads the XML attributes into fields.
 * onFinishInflate then creates the TextView and ImageView children from them and positions them by
 * iconPosition. Clicks pass through performClick, which toggles checkable types. setChecked adds
 * state_checked to the drawable state through onCreateDrawableState, then repaints the text colour
 * and icon from their state lists. setText, getText and setDrawableImageId use the children, which
 * exist only after inflation and only if text or an icon was given.
 */
package com.dalvano.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvano.tabwidget.R;

/**
 * 可选、多选、单选Button, 支持ImageView和TextView， 构造xml方式设置icon的位置(上下左右中)
 */
public class CheckableImageView extends RelativeLayout implements Checkable {

    private static final String TAG = "CheckableImageView";
    /**
     * Merged into the drawable state while checked, so selectors keyed on state_checked match.
     */
    private final static int[] CHECKED_STATE_SET = {android.R.attr.state_checked,};

    /**
     * Values of the buttonType attribute; RADIO and CHECKBOX both toggle on click the same way,
     * and BUTTON never holds a checked state.
     */
    public static final int BUTTON_TYPE_BUTTON = 0;
    public static final int BUTTON_TYPE_RADIO = 1;
    public static final int BUTTON_TYPE_CHECKBOX = 2;
    public static final int ICON_WIDTH_WRAP_CONTENT = -1;
    public static final int ICON_WIDTH_MATCH_PARENT = -2;

    /**
     * Bit flags from iconPosition. onFinishInflate tests above, left, right and below in that
     * order, so a combined value such as 0x3 (left plus above) places the icon above.
     */
    public static final int ICON_POSITION_CENTER = 0x0;
    public static final int ICON_POSITION_LEFT_OF_TEXT = 0x1;
    public static final int ICON_POSITION_ABOVE_TEXT = 0x2;
    public static final int ICON_POSITION_RIGHT_OF_TEXT = 0x4;
    public static final int ICON_POSITION_BELOW_TEXT = 0x8;


    private String mText;
    private int mTextSize;
    private ColorStateList mTextColorStateList;
    private Drawable mIconStateList;
    private int mIconPosition;
    private int mIconPadding;       //  padding between text and icon
    private int mIconWidth;
    private int mButtonType;
    private boolean mChecked;
    // Protect against regenerating inside itself.
    private boolean mBroadcasting;


    private OnCheckedChangeListener mOnCheckedChangeListener;
    private OnClickListener mOnClickListener;
    private ImageView mImageView;
    private TextView mTextView;

    /**
     * Reads no attributes, so the fields keep their defaults: a plain button with no text or icon.
     */
    public CheckableImageView(Context context) {
        super(context);
    }

    public CheckableImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs,
                R.styleable.CheckableImageView, 0, 0);
        mText = typedArray.getString(R.styleable.CheckableImageView_text);
        // -1 marks an unset size; onFinishInflate then keeps the TextView's default size.
        mTextSize = typedArray.getDimensionPixelSize(R.styleable.CheckableImageView_textSize, -1);
        mTextColorStateList = typedArray.getColorStateList(R.styleable.CheckableImageView_textColor);
        mIconPosition = typedArray.getInt(R.styleable.CheckableImageView_iconPosition, ICON_POSITION_CENTER);
        mIconPadding = typedArray.getDimensionPixelSize(R.styleable.CheckableImageView_iconPadding, 0);
        // Accepts match_parent, wrap_content or a dimension, defaults to wrap_content, and becomes
        // the icon's layout width.
        mIconWidth = typedArray.getLayoutDimension(R.styleable.CheckableImageView_iconWidth, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mButtonType = typedArray.getInt(R.styleable.CheckableImageView_buttonType, BUTTON_TYPE_BUTTON);
        mIconStateList = typedArray.getDrawable(R.styleable.CheckableImageView_iconDrawable);
        // The TypedArray is recycled only after the last read.
        typedArray.recycle();
    }

    @TargetApi(21)
    public CheckableImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        //TODO parameters
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // With neither text nor icon, no children are added and setClickable is not called here.
        if (mText != null || mIconStateList != null) {
            mTextView = new TextView(getContext());
            mTextView.setSingleLine(true);
            // The RelativeLayout rules below refer to the children by id, so each needs one. The
            // text id is the current time truncated to int, and the icon takes the next value.
            mTextView.setId((int) System.currentTimeMillis());
            if (mTextColorStateList != null) {
                mTextView.setTextColor(mTextColorStateList);
            }
            if (mTextSize != -1) {
                // Set on the Paint directly, in the raw pixels read from the attribute.
                mTextView.getPaint().setTextSize(mTextSize);
            }
            mTextView.setText(mText);
            mImageView = new ImageView(getContext());
            mImageView.setId(mTextView.getId() + 1);
            mImageView.setAdjustViewBounds(true);
            if (mIconStateList != null) {
                mImageView.setImageDrawable(mIconStateList);
            }
            RelativeLayout.LayoutParams lpText = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            RelativeLayout.LayoutParams lpIcon = new RelativeLayout.LayoutParams(mIconWidth,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            // Both start centred; the branch below adds edge and neighbour rules on top.
            lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
            lpIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
            // Above: the icon is pinned to the top with a bottom margin of iconPadding, and the
            // text is placed below it. Left works the same way along the horizontal axis.
            if ((mIconPosition & ICON_POSITION_ABOVE_TEXT) != 0) {
                lpIcon.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpIcon.setMargins(0, 0, 0, mIconPadding);
                lpText.addRule(RelativeLayout.BELOW, mImageView.getId());
            } else if ((mIconPosition & ICON_POSITION_LEFT_OF_TEXT) != 0) {
                lpIcon.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpIcon.setMargins(0, 0, mIconPadding, 0);
                lpText.addRule(RelativeLayout.RIGHT_OF, mImageView.getId());
            } else if ((mIconPosition & ICON_POSITION_RIGHT_OF_TEXT) != 0) {
                lpText.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
                lpIcon.setMargins(mIconPadding, 0, 0, 0);
                lpIcon.addRule(RelativeLayout.RIGHT_OF, mTextView.getId());
            } else if ((mIconPosition & ICON_POSITION_BELOW_TEXT) != 0) {
                lpText.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                lpIcon.setMargins(0, mIconPadding, 0, 0);
                lpIcon.addRule(RelativeLayout.BELOW, mTextView.getId());
            } else {
                // Centre (0), or no known bit: both children stay centred and overlap.
                lpIcon.addRule(RelativeLayout.CENTER_IN_PARENT);
                lpText.addRule(RelativeLayout.CENTER_IN_PARENT);
            }
            mImageView.setLayoutParams(lpIcon);
            mTextView.setLayoutParams(lpText);
            // The icon is added first, so the text draws over it where they overlap.
            addView(mImageView);
            addView(mTextView);
            // Needed so touches reach performClick.
            setClickable(true);
        }
    }

    @Override
    public void setChecked(boolean checked) {
        // A plain button cannot hold a checked state; this also guards toggle.
        if (!isCheckable()) {
            throw new RuntimeException("the custom view type is a BUTTON, not a CHECKBOX or RADIO_BUTTON");
        }
        if (mChecked != checked) {
            mChecked = checked;
            // Triggers onCreateDrawableState, which adds state_checked while mChecked is true.
            refreshDrawableState();
            // If a listener calls setChecked again, the nested call changes the state without a
            // second callback or repaint. The outer call then repaints from the final state.
            if (!mBroadcasting) {
                mBroadcasting = true;
                if (mOnCheckedChangeListener != null) {
                    mOnCheckedChangeListener.onCheckedChanged(this, mChecked);
                }
                mBroadcasting = false;
                int[] drawableState = getDrawableState();

                // The colour is picked for the current state; when the list has no match, the
                // current text colour is kept.
                if (mTextColorStateList != null) {
                    mTextView.setTextColor(mTextColorStateList.getColorForState(drawableState,
                            mTextView.getCurrentTextColor()));
                }
                if (mIconStateList != null) {
                    mIconStateList.setState(drawableState);
                    // Passes the frame that the state list selected for this state, not the list
                    // itself.
                    mImageView.setImageDrawable(mIconStateList.getCurrent());
                }
            }
        }
    }

    @Override
    public boolean performClick() {
        if (isCheckable()) {
            // Toggling first means the click listener below sees the new checked value.
            toggle();
        }
        if (mOnClickListener != null) {
            mOnClickListener.onClick(this);
        }
        // setOnClickListener stores the listener here instead of in View, so super does not call
        // it again; super still performs View's standard click handling.
        return super.performClick();
    }

    @Override
    public boolean isChecked() {
        return mChecked;
    }

    @Override
    public void toggle() {
        setChecked(!mChecked);
    }

    private boolean isCheckable() {
        return mButtonType == BUTTON_TYPE_CHECKBOX || mButtonType == BUTTON_TYPE_RADIO;
    }

    public void setText(String text) {
        mText = text;
        // Requires the children created in onFinishInflate.
        mTextView.setText(text);
    }

    public String getText() {
        // Reads the TextView, so it reflects the text shown rather than mText.
        return mTextView.getText().toString();
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        mOnCheckedChangeListener = listener;
    }

    public void removeOnCheckedChangeListener() {
        mOnCheckedChangeListener = null;
    }

    @Override
    public void setOnClickListener(OnClickListener listener) {
        // Kept here rather than passed to View, so performClick is the only place it runs.
        mOnClickListener = listener;
    }

    public void setDrawableImageId(int drawableImageId) {
        // Replaces the state list that setChecked later draws from.
        mIconStateList = getResources().getDrawable(drawableImageId);
        mImageView.setImageDrawable(mIconStateList);
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is reserved so mergeDrawableStates has room for state_checked.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
        if (isCheckable() && isChecked()) {
            mergeDrawableStates(drawableState, CHECKED_STATE_SET);
        }
        return drawableState;
    }

    public interface OnCheckedChangeListener {
        void onCheckedChanged(CheckableImageView v, boolean newValue);
    }

    @Override
    public String toString() {
        // Debug description of the values read from the attributes.
        return "mText:" + mText + ",textSize:" + mTextSize + ",textColor:" + mTextColorStateList
                + "mIcon:" + mIconStateList + ",iconWidth " + mIconWidth + ",iconPosition:" + mIconPosition;
    }
}
