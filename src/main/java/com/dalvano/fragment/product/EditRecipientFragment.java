/*
 * Edits the recipient's name, phone, region and street address and saves them as the default
 * recipient. onCreateView fills the form from the stored default record. Tapping the region field
 * opens a picker, and onActivityResult writes the chosen province, city and district ids back into
 * that record. The host's "Done" action runs createRecipient, which checks the form, saves the
 * record, posts it to DataUpdateManager and leaves the page.
 */
package com.dalvano.fragment.product;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.AddressPickerActivity;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.model.RecipientInfo;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.AddressUtils;

/**
 * 编辑收货信息页面
 */
public class EditRecipientFragment extends UmengAnalyticsFragment {

  private static final String TAG = EditRecipientFragment.class.getSimpleName();
  @Bind(R.id.et_recipient) EditText etRecipient;
  @Bind(R.id.et_phone) EditText etPhone;
  @Bind(R.id.et_province) EditText etProvince;
  @Bind(R.id.et_address_detail) EditText etAddress;
  private RecipientInfo mRecipientInfo;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // The host must be a SubContentActivity, since the page title and the navigation action are
    // set on it.
    SubContentActivity parent = (SubContentActivity) getActivity();
    parent.setPageName("修改收货地址");
    parent.setupNavigationNext("完成", new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        createRecipient();
      }
    });
    View layout = inflater.inflate(R.layout.fragment_edit_address, container, false);
    ButterKnife.bind(this, layout);

    // If there is no default record, a blank one is created, so the picker result and
    // createRecipient always have a record to write into.
    mRecipientInfo = RecipientInfo.getDefault();
    if (mRecipientInfo != null) {
      etRecipient.setText(mRecipientInfo.getName());
      etPhone.setText(mRecipientInfo.getPhoneNumber());
      etAddress.setText(mRecipientInfo.getAddress());
      etProvince.setText(AddressUtils.getAddressStr(getActivity(), mRecipientInfo.getRegionId()));
    }
    else {
      mRecipientInfo = new RecipientInfo();
    }

    return layout;
  }

  @Override
  public void onDestroyView() {
    //隐藏键盘
    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
    // The keyboard is hidden with the window's token before the view is torn down and the bound
    // fields are cleared by unbind.
    imm.hideSoftInputFromWindow(getActivity().getWindow().getDecorView().getWindowToken(), 0);
    super.onDestroyView();
    ButterKnife.unbind(this);
  }

  @OnClick(R.id.et_province)
  public void selectAddress() {
    // The request code lets onActivityResult tell this picker's answer apart from other results.
    Intent intent = AddressPickerActivity.newIntent(getActivity(), -1);
    startActivityForResult(intent, REQUEST_CODE_PICK_DISTRICT);
  }

  private static final int REQUEST_CODE_PICK_DISTRICT = 0x153;

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // Cancelled picks and other requests change nothing. A missing extra is stored as 0.
    if (requestCode == REQUEST_CODE_PICK_DISTRICT && resultCode == Activity.RESULT_OK) {
      if (data != null) {
        mRecipientInfo.setProvinceId(data.getIntExtra("province_id", 0));
        mRecipientInfo.setCityId(data.getIntExtra("city_id", 0));
        mRecipientInfo.setRegionId(data.getIntExtra("district_id", 0));
        // The region text shown is built from the district id alone.
        etProvince.setText(AddressUtils.getAddressStr(getActivity(), mRecipientInfo.getRegionId()));
      }
    }
  }

  /**
   * Returns the province name, then the city name, then the district name, joined together. The
   * city name is dropped when it equals the fixed string. If any of the three ids is 0, the result
   * stays the empty string.
   */
  private String getDistrictInfo(int provinceId, int cityId, int districtId) {
    String districtInfo = "";
    if (provinceId != 0 && cityId != 0 && districtId != 0) {
      AddressUtils.Address province = AddressUtils.getProvince(getActivity(), provinceId);
      AddressUtils.Address city = province.getSubAddress(cityId);
      districtInfo = province.name
                     + ("市辖区".equals(city.name) ? "" : city.name)
                     + city.getSubAddress(districtId).name;
    }
    return districtInfo;
  }

  /**
   * onCreateView reassigns mRecipientInfo, so only a call made after the view is created changes
   * which record createRecipient saves.
   */
  public void setRecipientInfo(RecipientInfo recipientInfo) {
    mRecipientInfo = recipientInfo;
  }

  /**
   * 创建一个新地址
   */
  private void createRecipient() {
    // Only fully empty fields are rejected, so text made of spaces passes. The region field counts
    // as filled once picker text or loaded text is present.
    if (etAddress.length() == 0
        || etRecipient.length() == 0
        || etPhone.length() == 0
        || etProvince.length() == 0) {
      Toast.makeText(getActivity(), "请填写完整的信息！", Toast.LENGTH_SHORT).show();
      return;
    }

    // The province, city and district ids are already on the record, either from loading or from
    // the picker, so only the three text fields are copied here.
    mRecipientInfo.setAddress(etAddress.getText().toString());
    mRecipientInfo.setName(etRecipient.getText().toString());
    mRecipientInfo.setPhoneNumber(etPhone.getText().toString());
    // 设为默认地址
    mRecipientInfo.setIsDefault(1);
    //保存到数据库
    mRecipientInfo.save();

    // The saved record is posted before leaving, and going back closes this page.
    DataUpdateManager.getInstance().postRecipient(mRecipientInfo);
    getActivity().onBackPressed();
  }
}
