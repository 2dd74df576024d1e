/*
 * Lists an order's items between a recipient header and a payment-choice footer, submits the order
 * and starts WeChat or Alipay payment. onCreateView sums price times quantity, binds views and
 * registers with EventBus; the adapter draws the first row as the header, the last as the footer
 * and the rest as items. payNow posts the order behind a blocking progress dialog with a
 * ten-second timeout. The UserOrder event that answers it saves the items, closes the dialog and
 * starts the chosen payment. PayResult events show the outcome and may open the order list, and
 * RecipientInfo events refresh the header.
 */
package com.dalvano.fragment.product;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.DataUpdateManager;
import com.dalvano.OliveApplication;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.jobs.AlipayJob;
import com.dalvano.model.ProductCart;
import com.dalvano.model.RecipientInfo;
import com.dalvano.model.UserOrder;
import com.dalvano.pay.PayResult;
import com.dalvano.pay.WxPayUtils;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.AddressUtils;
import com.dalvano.utils.PriceFormat;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import de.greenrobot.event.EventBus;

import java.math.BigDecimal;
import java.util.List;

public class PayFragment extends UmengAnalyticsFragment implements View.OnClickListener {
    private static final String TAG = "PayFragment";

    @Bind(R.id.tv_total_price)
    TextView tvTotalPrice;

    @Bind(R.id.lv_pay_list)
    ListView lvPayList;

    /**
     * Header and footer fields are looked up when those rows are first built, so they stay null
     * until the list or payNow builds them.
     */
    private TextView tvRecipientName;
    private TextView tvAddress;
    private TextView tvPhoneNumber;
    private TextView tvPriceCount;
    private TextView tvTransportCharge;
    private TextView tvPriceDiscount;
    private CheckBox cbAllibb;
    private CheckBox cbWinxin;
    private CheckBox cbFaceToFace;

    /**
     * Exact sum of price × quantity over mProductCarts, computed in onCreateView and shown in the
     * total bar and the footer.
     */
    private BigDecimal mTotalPrice;
    private BigDecimal mDiscountPrice;
    private SimpleAdapter mAdapter;
    /**
     * Order passed in by setOrder; when still null at pay time, payNow builds one from
     * mProductCarts.
     */
    private UserOrder mOrder;
    private List<ProductCart> mProductCarts;
    private RecipientInfo mRecipientInfo;
    private Handler mHandler;
    private CheckBox lastChecked;
    private ProgressDialog mWaitingDialog;
    private View layoutFooter;
    private View layoutHeader;
    private IWXAPI wxApi;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SubContentActivity parent = (SubContentActivity) getActivity();
        parent.setPageName("订单");
        parent.clearNavigationStatus();
        DataUpdateManager.getInstance().getRecipients();
        View layout = inflater.inflate(R.layout.fragment_pay_body, container, false);
        ButterKnife.bind(this, layout);
        // Subscribes the three onEventMainThread methods, which EventBus calls on the main thread
        // for UserOrder, PayResult and RecipientInfo events; onDestroyView unsubscribes.
        EventBus.getDefault().register(this);
        mTotalPrice = new BigDecimal(0);
        if (mOrder != null) {
            mProductCarts = mOrder.orderItems();
        }
        // Example: 12.50 × 2 plus 3.00 × 1 gives 25.00 + 3.00 = 28.00; BigDecimal keeps the sum
        // exact.
        for (ProductCart p : mProductCarts) {
            mTotalPrice = mTotalPrice.add(p.getPrice().multiply(new BigDecimal(p.getQuantity())));
        }
        // 总计映射
        tvTotalPrice.setText(PriceFormat.format(mTotalPrice));
        mAdapter = new MyAdapter();
        lvPayList.setAdapter(mAdapter);
        mHandler = new Handler();
        return layout;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        ButterKnife.unbind(this);
        EventBus.getDefault().unregister(this);
    }

    // Keeps exactly one payment checkbox checked
    @Override
    public void onClick(View v) {
        // Tapping the selected box would uncheck it, so it is re-checked; tapping the other box
        // unchecks the old one and makes the tapped, now checked, one current.
        if (lastChecked.getId() == v.getId()) {
            lastChecked.setChecked(true);
        } else {
            lastChecked.setChecked(false);
            lastChecked = (CheckBox) v;
        }
    }

    private class MyAdapter extends SimpleAdapter {
        public MyAdapter() {
            super(getActivity(), null, 0, null, null);
        }

        @Override
        public int getCount() {
            // Two extra rows frame the items. Example: 3 items give 5 rows: 0 header, 1 to 3
            // items, 4 footer.
            return mProductCarts.size() + 2;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position == 0) {
                return bindHeader();
            } else if (position == getCount() - 1)
                return bindFooter();

            // Position minus one maps to the item index; convertView is ignored, so each item row
            // is inflated anew.
            return bindOrderItem(mProductCarts.get(position - 1));
        }

    }

    /**
     * Opens the recipient editor in R.id.layout_fragment on the back stack, so back returns here.
     */
    public void openRecipientList() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        ft.replace(R.id.layout_fragment, new EditRecipientFragment()).commit();
        MobclickAgent.onEvent(getActivity(), "kBuyPageEditAddress");
    }

    @OnClick(R.id.btn_pay_now)
    public void payNow() {
        // 收件人信息检查
        if (mRecipientInfo == null) {
            Toast.makeText(getActivity(), "请添加收件人信息!", Toast.LENGTH_SHORT).show();
            return;
        }
        if (mOrder == null) {
            mOrder = new UserOrder();
            mOrder.setOrderItems(mProductCarts);
        }
        // The footer row may not have been shown yet; built now, its boxes start on Alipay.
        bindFooter();
        // WeChat is tested first, so it wins if both boxes are checked; if neither is, the order
        // keeps whatever method it already had.
        if (cbWinxin.isChecked()) {
            mOrder.setPaymentMethod("WECHAT");
        } else if (cbAllibb.isChecked()) {
            mOrder.setPaymentMethod("ALIPAY");
        }
        mOrder.setShippingAddressId(mRecipientInfo.getAddressId());
        DataUpdateManager.getInstance().postProductOrder(mOrder);
        mWaitingDialog = new ProgressDialog(getActivity());
        mWaitingDialog.setIndeterminate(true);
        mWaitingDialog.setMessage("订单确认中，请稍等...");
        // Not cancelable, so the user waits for the UserOrder answer or for the timeout runnable,
        // which makes it cancelable.
        mWaitingDialog.setCancelable(false);
        mWaitingDialog.show();
        // After 10 × 1000 = 10 000 ms mRunnable turns the dialog into a timeout message, unless
        // the answer removed it first.
        mHandler.postDelayed(mRunnable, 10 * 1000);
    }

    /**
     * Stamps each cart item with the returned order and its id and saves it, then pays by the
     * method the returned order carries.
     */
    public void onEventMainThread(UserOrder order) {
        for (ProductCart cart : mProductCarts) {
            cart.setOrder(order);
            cart.setOrderId(order.getOrderId());
            cart.save();
        }
        mWaitingDialog.dismiss();
        mHandler.removeCallbacks(mRunnable);
        if ("WECHAT".equals(order.getPaymentMethod())) {
            wxApi = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID");
            // Registers with the app id carried in the order's WeChat payment data, then sends the
            // request WxPayUtils builds from the order.
            wxApi.registerApp(order.getPayWx().getAppId());
            wxApi.sendReq(WxPayUtils.genPayReq(order));
        } else if ("ALIPAY".equals(order.getPaymentMethod())) {
            OliveApplication.getInstance().getJobManager().addJob(new AlipayJob(getActivity(), order));
        }
    }

    /**
     * WeChat results get a success or failure image dialog that, on success, closes after 500 ms
     * and opens the order list; other methods just navigate on success. Every result is logged.
     */
    public void onEventMainThread(PayResult result) {
        if ("WECHAT".equals(result.getPayMethod())) {
            View layout = View.inflate(getActivity(), R.layout.activity_pay_result, null);
            ImageView iv = (ImageView) layout.findViewById(R.id.iv_pay_result);
            iv.setImageResource(result.isPaySuccess() ? R.mipmap.dialog_pay_success : R.mipmap.dialog_pay_fail);
            final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setView(layout).create();
            dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialog.show();
            if (result.isPaySuccess()) {
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        gotoOrderList();
                    }
                }, 500);
            }
        } else {
            if (result.isPaySuccess()) {
                gotoOrderList();
            }
        }
        MobclickAgent.onEvent(getActivity(), result.isPaySuccess() ? "kBuyPageBuySuccess" : "kBuyPageBuyFailed");
    }

    public void onEventMainThread(RecipientInfo info) {
        // The event payload is not used. The header shows whatever RecipientInfo.getDefault()
        // returns, or the no-default note when that is null.
        mRecipientInfo = RecipientInfo.getDefault();
        if (mRecipientInfo != null) {
            tvRecipientName.setText(mRecipientInfo.getName());
            tvPhoneNumber.setText(mRecipientInfo.getPhoneNumber());
            tvAddress.setText(AddressUtils.getAddressStr(getActivity(),mRecipientInfo.getRegionId()) + " "
                + mRecipientInfo.getAddress());
        }
        // Redraws the list so the header row goes through bindHeader, which also sets which of the
        // name, address and note views are visible.
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Kept off the back stack, and allowed after state is saved, as a delayed callback may run
     * then.
     */
    private void gotoOrderList() {
        FragmentTransaction ft = getFragmentManager().beginTransaction();
        ft.replace(R.id.layout_fragment, new OrderListFragment()).commitAllowingStateLoss();
    }

    public void setOrder(UserOrder order) {
        mOrder = order;
        mOrder.setOrderItems(order.orderItems());
    }

    public void setProductCarts(List<ProductCart> mProductCarts) {
        this.mProductCarts = mProductCarts;
    }

    /**
     * Timeout action posted by payNow: the dialog stays open but shows the timeout message and can
     * now be dismissed.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            if (mWaitingDialog != null) {
                mWaitingDialog.setIndeterminate(false);
                mWaitingDialog.setCancelable(true);
                mWaitingDialog.setMessage("订单确认超时！");
            }
        }
    };

    /**
     * Inflates the header and finds its views only once; each call then refreshes the recipient
     * shown.
     */
    private View bindHeader() {
        if (layoutHeader == null) {
            layoutHeader = View.inflate(getActivity(), R.layout.fragment_pay_header, null);
            tvRecipientName = (TextView) layoutHeader.findViewById(R.id.tv_recipient_name);
            tvAddress = (TextView) layoutHeader.findViewById(R.id.tv_recipient_address);
            tvPhoneNumber = (TextView) layoutHeader.findViewById(R.id.tv_phone_number);
            layoutHeader.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    openRecipientList();
                }
            });
        }
        // Loads the default only when no recipient is held, so one set by a RecipientInfo event is
        // kept.
        if (mRecipientInfo == null) {
            mRecipientInfo = RecipientInfo.getDefault();
        }
        // With no recipient the name and address become invisible but keep their space and the
        // note shows; with one the note is removed from layout.
        layoutHeader.findViewById(R.id.layout_recipient_name).setVisibility(mRecipientInfo != null ? View.VISIBLE : View.INVISIBLE);
        layoutHeader.findViewById(R.id.tv_recipient_address).setVisibility(mRecipientInfo != null ? View.VISIBLE : View.INVISIBLE);
        layoutHeader.findViewById(R.id.tv_no_default_recipient_note).setVisibility(mRecipientInfo == null ? View.VISIBLE : View.GONE);
        if (mRecipientInfo != null) {
            tvRecipientName.setText(mRecipientInfo.getName());
            tvPhoneNumber.setText(mRecipientInfo.getPhoneNumber());
            tvAddress.setText(AddressUtils.getAddressStr(getActivity(),mRecipientInfo.getRegionId()) + " "
                    + mRecipientInfo.getAddress());
        }
        return layoutHeader;
    }

    /**
     * Built once; later calls return it untouched, so the checkbox choice survives redraws and
     * payNow's call.
     */
    private View bindFooter() {
        if (layoutFooter != null) {
            return layoutFooter;
        }
        layoutFooter = View.inflate(getActivity(), R.layout.fragment_pay_footer, null);
        tvPriceCount = (TextView)this.layoutFooter.findViewById(R.id.tv_price_count);
        tvTransportCharge = (TextView)this.layoutFooter.findViewById(R.id.tv_transport_charge);
        tvPriceDiscount = (TextView)this.layoutFooter.findViewById(R.id.tv_price_discount);
        cbAllibb = (CheckBox)this.layoutFooter.findViewById(R.id.cb_pay_zfb);
        cbWinxin = (CheckBox)this.layoutFooter.findViewById(R.id.cb_pay_wx);
        cbAllibb.setOnClickListener(this);
        cbWinxin.setOnClickListener(this);

        lastChecked = cbAllibb;
        tvPriceCount.setText(PriceFormat.format(mTotalPrice));
        return layoutFooter;
    }

    private View bindOrderItem(ProductCart cartItem) {
        View view = View.inflate(getActivity(), R.layout.item_product_cart, null);

        view.findViewById(R.id.cb_product_item).setVisibility(View.GONE);
        view.findViewById(R.id.btn_product_increase_count).setVisibility(View.GONE);
        view.findViewById(R.id.btn_product_decrease_count).setVisibility(View.GONE);

        SimpleDraweeView drawee = (SimpleDraweeView) view.findViewById(R.id.iv_product_image);
        TextView tvProductName = (TextView) view.findViewById(R.id.tv_product_name);
        TextView tvItemPrice = (TextView) view.findViewById(R.id.tv_product_price);
        TextView tvItemQuantity = (TextView) view.findViewById(R.id.tv_product_count);

        drawee.setImageURI(Uri.parse(cartItem.getProductImage()));
        tvProductName.setText(cartItem.getName());
        tvItemQuantity.setText("" + cartItem.getQuantity());
        // Shows the line total. Example: 12.50 × 2 gives 25.00 before formatting.
        tvItemPrice.setText(PriceFormat.format(cartItem.getPrice().multiply(new BigDecimal(cartItem.getQuantity()))));
        return view;
    }
}
