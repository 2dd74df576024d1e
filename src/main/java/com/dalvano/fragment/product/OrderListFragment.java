/*
 * Shows stored product orders in a tabbed list, filtering one order list by status and letting
 * each order card open a pay, confirm or comment page. onCreateView binds views, reads the cached
 * orders, registers on the EventBus and selects the all tab. switchTabs restyles the tabs and
 * calls updateOrderList, which refills mCurrentOrders from mOrdersAll and refreshes the adapter.
 * An order page event makes onEventMainThread reload all orders from the database, most recently
 * updated first, and filter again. OrderAdapter draws one card per entry of mCurrentOrders and
 * routes its action buttons back to onClick with the order stored as the view tag.
 */
package com.dalvano.fragment.product;

import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.activeandroid.query.Select;
import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.http.result.HttpResultOrders;
import com.dalvano.jobs.ProductOrderJob;
import com.dalvano.model.ProductCart;
import com.dalvano.model.UserOrder;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.TimeUtils;
import com.dalvano.widget.CheckableImageView;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.LinkedList;
import java.util.List;

public class OrderListFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    private static final String TAG = "OrderListFragment";
    // Indexed by order status + 1
    private static final String[] ORDER_STATUS = new String[]{
            "下单失败", "等待付款", "付款超时", "付款失败", "等待发货", "仓库已发货", "已收货待确认", "已完成", "已关闭", "已取消",
    };
    @Bind(R.id.lv_orders)
    ListView lvOrders;
    @Bind(R.id.tab_layout_all)
    View tabAll;
    @Bind(R.id.tab_layout_not_pay)
    View tabNoPay;
    @Bind(R.id.tab_layout_not_dispatch)
    View tabNoDispatch;
    @Bind(R.id.tab_layout_not_sign)
    View tabNoSign;
    @Bind(R.id.tab_layout_not_rate)
    View tabNoRate;
    @Bind(R.id.layout_orders)
    View layoutOrders;
    @Bind(R.id.iv_background)
    ImageView ivEmptyBackground;
    @Bind(R.id.iv_checkbox)
    CheckableImageView cbSelectAll;
    @Bind(R.id.tv_selected_count)
    TextView tvSelectedCount;
    @Bind(R.id.btn_delete_from_favour)
    TextView btnDelete;
    @Bind(R.id.layout_action_footer)
    View layoutDelete;

    /**
     * Empty when no order is stored; onCreateView shows the empty background in that case.
     */
    private List<UserOrder> mOrdersAll = new LinkedList<UserOrder>();
    /**
     * Orders shown by the selected tab; getCount and getView read this list, and updateOrderList
     * refills it on each tab change or reload.
     */
    private List<UserOrder> mCurrentOrders = new LinkedList<UserOrder>();
    /**
     * Orders ticked in manage mode, filled by the select-all checkbox in onClick and by
     * onCheckedChanged; remove on this LinkedList drops the first entry equal to the tag.
     */
    private List<UserOrder> mSelectedOrder = new LinkedList<>();

    /**
     * Null until the first switchTabs call, which is why switchTabs restyles a previous tab only
     * when one exists.
     */
    private View currentTab;
    private SimpleAdapter mAdapter;
    /**
     * Flipped by manageOrders; true shows the delete footer and a cancel action in the navigation
     * bar.
     */
    private boolean mManagerMode;

    /**
     * The order of steps matters: mOrdersAll is read before switchTabs so the first filter sees
     * the cached orders, and switchTabs runs before mAdapter exists, which is why updateOrderList
     * checks mAdapter for null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SubContentActivity activity = (SubContentActivity) getActivity();
        activity.setPageName("订单列表");
        activity.clearNavigationStatus();
        View layout = inflater.inflate(R.layout.fragment_order_list, container, false);
        ButterKnife.bind(this, layout);
        // Registered with the view so onEventMainThread receives order pages; unregistered in
        // onDestroyView.
        mOrdersAll = DataUpdateManager.getInstance().getAllOrders();
        EventBus.getDefault().register(this);
        switchTabs(layout.findViewById(R.id.tab_layout_all));
        mAdapter = new OrderAdapter();
        lvOrders.setAdapter(mAdapter);
        initTabs();
        // A null or empty cache hides the list and shows the empty background; only
        // onEventMainThread can switch back to the list.
        if (mOrdersAll == null || mOrdersAll.isEmpty()) {
            ivEmptyBackground.setVisibility(View.VISIBLE);
            layoutOrders.setVisibility(View.GONE);
        }
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the register call in onCreateView, so no order page reaches this fragment
        // once unbind on the next line has nulled its views.
        EventBus.getDefault().unregister(this);
        ButterKnife.unbind(this);
    }

    /**
     * Each call flips manage mode and reinstalls the navigation action with the opposite label,
     * and both labels' listeners call back here, so repeated taps alternate between the two
     * states.
     */
    private void manageOrders() {
        mManagerMode = !mManagerMode;
        mAdapter.notifyDataSetChanged();
        layoutDelete.setVisibility(mManagerMode ? View.VISIBLE : View.GONE);
        btnDelete.setOnClickListener(this);
        cbSelectAll.setOnClickListener(this);
        if (mManagerMode) {
            ((SubContentActivity) getActivity()).setupNavigationNext("取消", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageOrders();
                }
            });
        } else {
            ((SubContentActivity) getActivity()).setupNavigationNext("管理", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    manageOrders();
                }
            });
        }
    }

    /**
     * Labels the tabs in array order, so tabs[i] gets tabNames[i]; each tab layout must contain a
     * tv_tab_name view, or setText is called on null.
     */
    public void initTabs() {
        View[] tabs = new View[]{tabAll, tabNoPay, tabNoDispatch, tabNoSign, tabNoRate};
        String[] tabNames = new String[]{"全部", "待付款", "待发货", "待收货", "待评价"};
        for (int i = 0; i < tabs.length; i++) {
            TextView tabName = (TextView) tabs[i].findViewById(R.id.tv_tab_name);
            tabName.setText(tabNames[i]);
        }
    }

    /**
     * A click on the tab already selected does nothing; otherwise the previous tab's label is
     * greyed and its indicator hidden, the new tab is highlighted and the list is filtered again.
     */
    @OnClick({R.id.tab_layout_all, R.id.tab_layout_not_pay, R.id.tab_layout_not_dispatch, R.id.tab_layout_not_sign,
            R.id.tab_layout_not_rate})
    public void switchTabs(View view) {
        if (view != currentTab) {
            if (currentTab != null) {
                TextView tv = (TextView) currentTab.findViewById(R.id.tv_tab_name);
                tv.setTextColor(getResources().getColor(android.R.color.secondary_text_light));
                currentTab.findViewById(R.id.iv_tab_indicator).setVisibility(View.INVISIBLE);
            }
            currentTab = view;
            currentTab.findViewById(R.id.iv_tab_indicator).setVisibility(View.VISIBLE);
            TextView tv = (TextView) currentTab.findViewById(R.id.tv_tab_name);
            tv.setTextColor(getResources().getColor(R.color.foreground_color_main));
            updateOrderList();
        }
    }

    /**
     * -2 marks no status filter: the all tab leaves it and copies every order, while the other
     * tabs set a ProductOrderJob status and the loop keeps only orders whose status equals it. The
     * to-rate tab filters on ORDER_STATUS_SIGN, the same status that shows the comment button in
     * getView. An id matching no case leaves status at -2 and mCurrentOrders unchanged.
     */
    private void updateOrderList() {
        int status = -2;
        switch (currentTab.getId()) {
            case R.id.tab_layout_all:
                mCurrentOrders.clear();
                mCurrentOrders.addAll(mOrdersAll);
                break;
            case R.id.tab_layout_not_pay:
                status = ProductOrderJob.ORDER_STATUS_UNPAY;
                break;
            case R.id.tab_layout_not_dispatch:
                status = ProductOrderJob.ORDER_STATUS_PAY_SUCCESS;
                break;
            case R.id.tab_layout_not_sign:
                status = ProductOrderJob.ORDER_STATUS_DISPATCH;
                break;
            case R.id.tab_layout_not_rate:
                status = ProductOrderJob.ORDER_STATUS_SIGN;
                break;
        }
        if (status > -2) {
            mCurrentOrders.clear();
            for (UserOrder o : mOrdersAll) {
                if (o.getStatus() == status) {
                    mCurrentOrders.add(o);
                }
            }
        }

        // debug
        Log.d(TAG, "form display: ------------------");
        for (UserOrder order : mCurrentOrders) {
            Log.d(TAG, order.getOrderId() + ": " + order.getCreatedTime());
        }

        // mAdapter is still null during onCreateView's first switchTabs call, so the refresh is
        // skipped then and setAdapter draws the list instead.
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * EventBus calls this on the main thread for each order page posted; the payload is not read
     * and serves only as the signal to query the database again.
     */
    public void onEventMainThread(HttpResultOrders.OrderPage orders) {
        // Replaces the list reference, so the list read in onCreateView is no longer used here.
        List<UserOrder> userOrders = new Select().all().from(UserOrder.class).orderBy("updatedTime" + " DESC").execute();
        mOrdersAll = userOrders;

        // debug
        Log.d(TAG, "form db: ------------------");
        for (UserOrder order : mOrdersAll) {
            Log.d(TAG, order.getOrderId() + ": " + order.getCreatedTime());
        }

        // Only a non-empty result filters the current tab again; an empty one just swaps the list
        // for the empty background.
        if (!mOrdersAll.isEmpty()) {
            layoutOrders.setVisibility(View.VISIBLE);
            ivEmptyBackground.setVisibility(View.GONE);
            updateOrderList();
        } else {
            layoutOrders.setVisibility(View.GONE);
            ivEmptyBackground.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Replaces the host's layout_fragment container with the confirm page for this order, and the
     * back stack entry lets back return to this list.
     */
    private void gotoComment(UserOrder order) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ProductConfirmFragment fragment = new ProductConfirmFragment();
        fragment.setOrder(order);
        ft.addToBackStack("");
        ft.replace(R.id.layout_fragment, fragment).commit();
    }

    /**
     * Same navigation as gotoComment but to the pay page; the back stack entry is pushed before
     * the fragment is created and carries a null name.
     */
    private void gotoPay(UserOrder order) {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        PayFragment fragment = new PayFragment();
        fragment.setOrder(order);
        ft.replace(R.id.layout_fragment, fragment).commit();
    }

    /**
     * Handles clicks from the select-all checkbox, the delete button and the card action buttons;
     * each card button carries its UserOrder as the tag set in getView.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The checkbox state at click time decides the result: checked selects every order on
            // the current tab, and unchecked leaves the selection empty.
            case R.id.iv_checkbox:
                mSelectedOrder.clear();
                if (cbSelectAll.isChecked()) {
                    mSelectedOrder.addAll(mCurrentOrders);
                }
                mAdapter.notifyDataSetChanged();
                break;
            case R.id.btn_delete_from_favour:
                for (UserOrder order : mSelectedOrder) {
                }
                break;
            case R.id.btn_action_comment:
                gotoComment((UserOrder) v.getTag());
                break;
            // requestPostConfirm is called and the comment page opens right away with the same
            // order, without waiting for any result from it.
            case R.id.btn_action_confirm:
                ProductOrderJob.requestPostConfirm((UserOrder) v.getTag());
                gotoComment((UserOrder) v.getTag());
                break;
            case R.id.btn_action_pay:
                gotoPay((UserOrder) v.getTag());
                break;
        }
    }

    /**
     * getCount and getView are overridden so rows come straight from mCurrentOrders; the data and
     * mapping handed to the SimpleAdapter constructor are null and never read by these two
     * methods.
     */
    private class OrderAdapter extends SimpleAdapter implements CheckableImageView.OnCheckedChangeListener {
        public OrderAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        /**
         * Keeps mSelectedOrder and the select-all box in step: with three orders on the tab,
         * ticking the third gives 3 selected of 3 and checks select-all, while unticking any order
         * removes it and clears select-all.
         */
        @Override
        public void onCheckedChanged(CheckableImageView buttonView, boolean isChecked) {
            if (isChecked) {
                mSelectedOrder.add((UserOrder) buttonView.getTag());
                cbSelectAll.setChecked(mSelectedOrder.size() == mCurrentOrders.size());
            } else {
                mSelectedOrder.remove(buttonView.getTag());
                cbSelectAll.setChecked(false);
            }
        }

        @Override
        public int getCount() {
            return mCurrentOrders.size();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View layout = View.inflate(getActivity(), R.layout.item_product_card_order, null);
            final ViewGroup container = (ViewGroup) layout.findViewById(R.id.layout_orders);
            TextView tvCreatedTime = (TextView) layout.findViewById(R.id.tv_created_time);
            TextView tvStatus = (TextView) layout.findViewById(R.id.tv_card_status);
            TextView btnConfirm = (TextView) layout.findViewById(R.id.btn_action_confirm);
            TextView btnPay = (TextView) layout.findViewById(R.id.btn_action_pay);
            TextView btnComment = (TextView) layout.findViewById(R.id.btn_action_comment);

            // All three action buttons carry this order as their tag, but only the one matching
            // its status becomes visible and gets a listener: a dispatched order shows confirm, an
            // unpaid one pay, and a signed one comment.
            UserOrder order = mCurrentOrders.get(position);
            btnConfirm.setTag(order);
            btnPay.setTag(order);
            btnComment.setTag(order);
            if (order.getStatus() == ProductOrderJob.ORDER_STATUS_DISPATCH) {
                btnConfirm.setVisibility(View.VISIBLE);
                btnConfirm.setOnClickListener(OrderListFragment.this);
            } else if (order.getStatus() == ProductOrderJob.ORDER_STATUS_UNPAY) {
                btnPay.setVisibility(View.VISIBLE);
                btnPay.setOnClickListener(OrderListFragment.this);
            } else if (order.getStatus() == ProductOrderJob.ORDER_STATUS_SIGN) {
                btnComment.setVisibility(View.VISIBLE);
                btnComment.setOnClickListener(OrderListFragment.this);
            }
            // The status is shifted by one to index ORDER_STATUS, so a status of -1 reads entry 0
            // and a status of 3 reads entry 4.
            tvStatus.setText(ORDER_STATUS[order.getStatus() + 1] + "");
            tvCreatedTime.setText(TimeUtils.toDetails(getResources(), order.getCreatedTime()));
            // Each item of the order becomes a row with image, name, price and quantity, appended
            // to the card's layout_orders container; a null item list leaves the card without
            // rows.
            List<ProductCart> orderItems = order.orderItems();
            if (orderItems != null) {
                for (ProductCart item : orderItems) {
                    // Inflated against container for its layout params, then added to the order card.
                    View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_product_order, container, false);
                    container.addView(view);
                    SimpleDraweeView image = (SimpleDraweeView) view.findViewById(R.id.iv_product_image);
                    TextView tvName = (TextView) view.findViewById(R.id.tv_product_name);
                    TextView tvPrice = (TextView) view.findViewById(R.id.tv_product_price);
                    TextView tvCount = (TextView) view.findViewById(R.id.tv_order_count);
                    image.setImageURI(Uri.parse(item.getProductImage()));
                    tvName.setText(item.getName());
                    // Two decimals after the yuan sign, so a price of 12.5 shows as ￥12.50, and a
                    // quantity of 2 shows as " x 2".
                    tvPrice.setText(String.format("￥%.2f", item.getPrice()));
                    tvCount.setText(" x " + item.getQuantity());
                }
            }
            return layout;
        }
    }
}
