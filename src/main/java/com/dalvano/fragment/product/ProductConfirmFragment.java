/*
 * Lets the user rate and review each item of an order and post the reviews. setOrder, or a reload
 * by order id after recreation, supplies the items. onCreateView adds one editor row per item and
 * remembers the row for each item. Taps on a row's five stars reach onClick, which lights the
 * stars up to the tapped one and records the score as a tag on the row's rating layout. Confirm
 * checks every row in order, then posts one comment per item and pops the back stack.
 */
package com.dalvano.fragment.product;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.jobs.ProductOrderJob;
import com.dalvano.model.ProductCart;
import com.dalvano.model.UserOrder;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.PriceFormat;
import com.dalvano.widget.CheckableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ProductConfirmFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    private static final int REQUEST_CODE_PICK_DISTRICT = 339;

    @Bind(R.id.layout_product_comments)
    LinearLayout layoutCommnents;
    @Bind(R.id.btn_confirm)
    Button btnConfirm;
    @Bind(R.id.iv_checkbox)
    CheckableImageView cbAnonymous;
    
    private UserOrder mOrder;
    private List<ProductCart> mItems;
    /**
     * Maps each cart item to its editor row so onClick can read that row; lookups use
     * ProductCart's equals and hashCode.
     */
    private HashMap<ProductCart, View> mProductCommentViews = new HashMap<>();
    private SimpleAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system, setOrder has not run: the order is read back by its id.
        if (mOrder == null && savedInstanceState != null) {
            // Reloads the order by the id saved in onSaveInstanceState, then takes its items
            // through setOrder.
            setOrder(new Select().from(UserOrder.class).where(UserOrder.COLUMN_ORDER_ID + "=?",
                    savedInstanceState.getInt(UserOrder.COLUMN_ORDER_ID)).<UserOrder>executeSingle());
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Assumes an order was set; only its id is saved.
        outState.putInt(UserOrder.COLUMN_ORDER_ID, mOrder.getOrderId());
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((SubContentActivity)getActivity()).setPageName("评价");
        View layout = inflater.inflate(R.layout.fragment_product_comments_editor, container, false);
        ButterKnife.bind(this, layout);
        // Confirm taps go to onClick, which also receives the star taps wired in createComments.
        btnConfirm.setOnClickListener(this);
        // setOrder, or onCreate on a recreated fragment, runs before the view is created, because
        // mItems comes from it.
        for (ProductCart cart : mItems) {
            View view = createComments(cart);
            layoutCommnents.addView(view);
            mProductCommentViews.put(cart, view);
        }
        return layout;
    }
    
    @Override
    public void onDestroyView() {
        // Hides any keyboard a comment field opened before the view is torn down.
        InputMethodManager imm = (InputMethodManager) (getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE));
        imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(),0);
        super.onDestroyView();
        ButterKnife.unbind(this);
    }
    
    public void setOrder(UserOrder order) {
        mOrder = order;
        mItems = order.orderItems();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_confirm:
            boolean valid = true;
            // Items are checked in order. The first one with no rating or empty text shows a toast
            // and stops the loop. Comments are posted only once every item has passed.
            List<ProductOrderJob.ProductComment> comments = new ArrayList<>();
            for (ProductCart cart : mItems) {
                View view = mProductCommentViews.get(cart);
                ProductOrderJob.ProductComment comment = new ProductOrderJob.ProductComment();
                comment.setProductId(cart.getProductId());
                TextView text = (TextView) view.findViewById(R.id.tv_product_comments);
                comment.setContent(text.getText().toString());
                View layoutRating = view.findViewById(R.id.layout_rating);
                // The tag is the Integer 0 from createComments or a 1 to 5 score from a star tap.
                int score = (int) layoutRating.getTag();
                // Example: first item rated 4 with text, second item unrated → toast on the
                // second, loop stops, valid is false and nothing is posted.
                if (score == 0 || text.length() == 0) {
                    valid = false;
                    Toast.makeText(getActivity(), "填写完整的评论信息！", Toast.LENGTH_SHORT).show();
                    break;
                } else {
                    comment.setScore(score);
                    comments.add(comment);
                }
            }
            if (valid) {
                for (ProductOrderJob.ProductComment comment : comments) {
                    // Each comment is posted separately through ProductOrderJob.
                    ProductOrderJob.requestPostComment(comment);
                    mOrder.setStatus(ProductOrderJob.ORDER_STATUS_COMPLITED);
                }
                // Leaves the page only after every comment's post has been requested.
                getFragmentManager().popBackStack();
            }
            break;
        case R.id.rating_1:
        case R.id.rating_2:
        case R.id.rating_3:
        case R.id.rating_4:
        case R.id.rating_5:
            // All five stars of a row share one array tag, so a tap can restyle just that row.
            ImageView[] ratings = (ImageView[]) v.getTag();
            boolean following = false;
            // Stars up to the tapped one are checked, later ones unchecked. Example: tap rating_3
            // → i = 2 matches, stars 1 to 3 checked, 4 and 5 unchecked, layout tag 3.
            for (int i = 0; i < ratings.length; i++) {
                ImageView rating = ratings[i];
                if (v == rating) {
                    rating.setImageResource(R.mipmap.rating_checked);
                    following = true;
                    // score is 1-based; 0 means not rated yet
                    ((LinearLayout) v.getParent()).setTag(i + 1);
                } else {
                    rating.setImageResource(
                            following ? R.mipmap.rating_unchecked : R.mipmap.rating_checked);
                }
            }
            break;
        default:
            break;
        }
    }
    
    /**
     * Builds one item's editor row: image, name and unit price, five stars wired to onClick
     * sharing one array tag, and a rating layout tag starting at 0.
     */
    private View createComments(ProductCart cart) {
        View view = View.inflate(getActivity(), R.layout.item_product_comment_editor, null);
        SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.iv_product_image);
        TextView tvName = (TextView) view.findViewById(R.id.tv_product_name);
        TextView price = (TextView) view.findViewById(R.id.tv_product_price);
        ImageView rating1 = (ImageView) view.findViewById(R.id.rating_1);
        ImageView rating2 = (ImageView) view.findViewById(R.id.rating_2);
        ImageView rating3 = (ImageView) view.findViewById(R.id.rating_3);
        ImageView rating4 = (ImageView) view.findViewById(R.id.rating_4);
        ImageView rating5 = (ImageView) view.findViewById(R.id.rating_5);
        ImageView[] imageViews = new ImageView[] { rating1, rating2, rating3, rating4, rating5 };
        rating1.setOnClickListener(this);
        rating2.setOnClickListener(this);
        rating3.setOnClickListener(this);
        rating4.setOnClickListener(this);
        rating5.setOnClickListener(this);
        rating1.setTag(imageViews);
        rating2.setTag(imageViews);
        rating3.setTag(imageViews);
        rating4.setTag(imageViews);
        rating5.setTag(imageViews);
        
        image.setImageURI(Uri.parse(cart.getProductImage()));
        tvName.setText(cart.getName());
        // Shows the unit price, not the line total.
        price.setText(PriceFormat.format(cart.getPrice()));
        EditText text = (EditText) view.findViewById(R.id.tv_product_comments);
        view.findViewById(R.id.layout_rating).setTag(0);
        return view;
    }
}
