/*
 * Shows one product topic as a list whose first row is the topic poster and whose remaining rows
 * are its products, each row with an add-to-cart button. setTopic must be called before the view
 * is created, because onCreateView reads mTopic for the page title and the products. The product
 * list is loaded from DataUpdateManager when the view is built. It is replaced from the topic
 * whenever a ProductTopicPage event arrives through EventBus, which is delivered only between
 * onCreateView and onDestroyView. The host must be a SubContentActivity, whose cart badge is
 * refreshed on resume and after each add.
 */
package com.dalvano.fragment.product;

import android.graphics.Paint;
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

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultProductTopic;
import com.dalvano.model.Product;
import com.dalvano.model.ProductCart;
import com.dalvano.model.ProductTopic;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class TopicFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    /**
     * Products behind rows 1 to n of the list. Row 0 is the header, so row i shows mProducts.get(i
     * - 1).
     */
    private List<Product> mProducts = new LinkedList<Product>();
    /**
     * Set through setTopic, and supplies the page title, the poster URL and the products.
     */
    private ProductTopic mTopic;
    private ListView mProductListView;
    private SimpleAdapter mAdapter;

    @Override
    public void onClick(View v) {
        // When checkUid returns -1, nothing is added to the cart and the badge is left as it was.
        if (OliveApplication.getInstance().checkUid(getActivity()) == -1) {
            return;
        }
        // The tag is the Product that getView attached to this row's button, so the click adds the
        // product shown in that row.
        ProductCart.addToShoppingCart((Product) v.getTag());
        ((SubContentActivity) getActivity()).setNavigationPopupNum(ProductFragment.getPopupNumStr());
    }

    @Override
    public void onResume() {
        super.onResume();
        ((SubContentActivity) getActivity()).setNavigationPopupNum(ProductFragment.getPopupNumStr());
    }

    /*
    页面初始化
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName(mTopic.getTopic());
        //购物车按钮
        activity.setupNavigationNext(getResources().getDrawable(R.drawable.button_shopping_cart), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gotoShoppingCart();
            }
        });
        // Paired with unregister in onDestroyView, so events reach this fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        mProducts = DataUpdateManager.getInstance().getProductsOfTopic(mTopic);
        View layout = inflater.inflate(R.layout.fragment_common_list, container, false);
        mProductListView = (ListView) layout.findViewById(R.id.list);
        mAdapter = new MyAdapter();
        mProductListView.setAdapter(mAdapter);
        //点击商品,进入商品详情
        mProductListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) //header点击不响应
                    return;
                // Positions count the header, so position 3 opens the detail of mProducts.get(2).
                // The transaction goes on the back stack, so Back returns to this list.
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ProductDetailFragment fragment = new ProductDetailFragment();
                fragment.setProduct(mProducts.get(position - 1));
                ft.addToBackStack("");
                ft.replace(R.id.layout_fragment, fragment).commit();
            }
        });

        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    /**
     * EventBus calls this on the main thread because of its name. It rereads the topic's products
     * and asks the list to redraw, and the adapter picks up the new list through getCount and
     * getView.
     */
    public void onEventMainThread(HttpResultProductTopic.ProductTopicPage page) {
        mProducts = mTopic.getProducts();
        mAdapter.notifyDataSetChanged();
    }

    private View createHeaderView() {
        // The header image spans the display width at a 2:1 ratio. For example, a width of 1080 px
        // gives a height of 540 px.
        int tmp_w = getActivity().getWindow().getWindowManager().getDefaultDisplay().getWidth();
        View headerView = View.inflate(getActivity(), R.layout.item_image_drawee, null);

        SimpleDraweeView dv =
                (SimpleDraweeView) headerView.findViewById(R.id.iv_attachment);
        dv.setImageURI(Uri.parse(mTopic.getPosterUrl()));
        ViewGroup.LayoutParams lp = dv.getLayoutParams();
        lp.width = tmp_w;
        lp.height = tmp_w / 2;
        dv.setLayoutParams(lp);
        return headerView;
    }

    private void gotoShoppingCart() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Placed on the back stack so that Back returns from the cart to this topic.
        ft.addToBackStack(null);
        ShoppingCartFragment shoppingCartFragment = new ShoppingCartFragment();
        ft.replace(R.id.layout_fragment, shoppingCartFragment).commit();
    }

    public void setTopic(ProductTopic topic) {
        mTopic = topic;
    }

    /**
     * Ignores the data passed to SimpleAdapter. getCount, getItem and getView all read mProducts,
     * shifted by one leading header row.
     */
    private class MyAdapter extends SimpleAdapter {

        public MyAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            // With no products the count is still 1, so only the poster shows.
            return mProducts.size() + 1; //多show一行, header
        }

        @Override
        public Object getItem(int position) {
            // Position 0 is the header and has no product.
            return (position == 0) ? null : mProducts.get(position - 1);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View layout;
            if (position == 0) {
                layout = createHeaderView();
            } else {
                layout = View.inflate(getActivity(), R.layout.item_product, null);
                SimpleDraweeView draweeView = (SimpleDraweeView) layout.findViewById(R.id.iv_product_image);
                TextView name = (TextView) layout.findViewById(R.id.tv_product_name);
                TextView description = (TextView) layout.findViewById(R.id.tv_product_description);
                TextView price = (TextView) layout.findViewById(R.id.tv_product_price);
                TextView btnAddToCart = (TextView) layout.findViewById(R.id.btn_add_to_cart);
                TextView priceOrigin = (TextView) layout.findViewById(R.id.tv_product_price_origin);
                TextView view = (TextView) layout.findViewById(R.id.tv_product_description_other);

                Product product = mProducts.get(position - 1);
                draweeView.setImageURI(Uri.parse(product.getImage()));
                name.setText(product.getName());
                description.setText(product.getDescription());
                // Formats two decimals after the yuan sign, so 12.5 becomes ￥12.50.
                price.setText(String.format("￥%.2f", product.getPrice()));
                btnAddToCart.setOnClickListener(TopicFragment.this);
                // onClick reads this tag back to know which product to add.
                btnAddToCart.setTag(product);
                // setFlags replaces all paint flags, which is why anti-aliasing is switched back
                // on right after.
                priceOrigin.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG); //中划线
                priceOrigin.getPaint().setAntiAlias(true);// 抗锯齿
                priceOrigin.setText(String.format("￥%.2f", product.getMarketPrice()));
            }
            return layout;
        }
    }

}
