package com.dalvano.activity;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.R;

public class ConversationActivity extends Activity {

    private static final String TAG = "SubContentActivity";

    /**
     * Title of sub-content activity
     */
    @Bind(R.id.page_name) TextView tvPageName;

    /**
     * Text implement of navigation next button
     */
    @Bind(R.id.tv_navigation_next) TextView tvNavigationNext;

    /**
     * Image implement of navigation next button
     */
    @Bind(R.id.iv_navigation_next) ImageView ivNavigationNext;

    /**
     * Image implement of navigation previous button
     */
    @Bind(R.id.iv_navigation_previous) ImageView ivNavigationPrevious;

    public static final String ACTION_PAY = "pay";
    public static final String ACTION_SHOPPING_CART = "shopping_cart";
    public static final String ACTION_CREATE_POST = "create_post";
    public static final String ACTION_POST_DETAILS = "post_details";
    public static final String ACTION_GOODS_DETAILS = "goods_details";
    public static final String ACTION_USER_DETAILS = "user_details";

    public static final String GOODS_ID = "goods_id";
    public static final String POST_ID = "post_id";
    public static final String USER_ID = "user_id";

    /*
     * Create
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sub_content);
        // Binding must follow setContentView, because the views are looked up in the inflated
        // layout and each one is required.
        ButterKnife.bind(this);
        // The back arrow is always shown on this page. The next button stays as the layout defines
        // it until a setupNavigationNext call.
        ivNavigationPrevious.setVisibility(View.VISIBLE);
    }

    /*
     * Return to previous page
     */
    @OnClick(R.id.iv_navigation_previous)
    public void gotoPreviousPage() {
        // Both forms of the next button are hidden before leaving, so neither is left showing
        // during the back transition.
        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.GONE);
        onBackPressed();
    }

    /*
     * Destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinding nulls the four view fields. Calling setPageName or setupNavigationNext after
        // this throws NullPointerException.
        ButterKnife.unbind(this);
    }

    /************************************ Methods for child activity **************************************/

    /**
     * Set page name
     * @param pageName page name
     */
    public void setPageName(String pageName) {
        tvPageName.setText(pageName);
    }

    /**
     * Set text style and listener of navigation next button
     * @param text Text
     * @param listener OnClick listener
     */
    public void setupNavigationNext(String text, View.OnClickListener listener) {
        // Only one form of the next button is visible at a time. This text form hides the image
        // form.
        ivNavigationNext.setVisibility(View.GONE);
        tvNavigationNext.setVisibility(View.VISIBLE);
        tvNavigationNext.setText(text);
        tvNavigationNext.setOnClickListener(listener);
    }

    /**
     * Set image style and listener of navigation next button
     * @param drawable Image drawable
     * @param listener OnClick listener
     */
    public void setupNavigationNext(Drawable drawable, View.OnClickListener listener) {
        // This image form hides the text form, the reverse of the text overload.
        tvNavigationNext.setVisibility(View.GONE);
        ivNavigationNext.setVisibility(View.VISIBLE);
        ivNavigationNext.setImageDrawable(drawable);
        ivNavigationNext.setOnClickListener(listener);
    }

}
