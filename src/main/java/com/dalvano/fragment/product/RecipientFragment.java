/*
 * Shows the stored shipping recipients in a list and lets the user edit, delete or mark one as the
 * default. The recipients list comes from DataUpdateManager on attach and again when the view is
 * built. At that point the first entry becomes the tracked default, and any recipient lacking an
 * address id is posted. Row buttons share the fragment's onClick, which finds each recipient
 * through the position stored as the button's tag. onEventMainThread refills the same list from
 * the local database, and the tracked default is posted again when the view is destroyed.
 */
package com.dalvano.fragment.product;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.activeandroid.query.Select;
import com.dalvano.DataUpdateManager;
import com.dalvano.R;
import com.dalvano.activity.SubContentActivity;
import com.dalvano.model.RecipientInfo;
import com.dalvano.umeng.UmengAnalyticsFragment;
import com.dalvano.utils.AddressUtils;
import com.dalvano.utils.AddressUtils.Address;

import java.util.List;

public class RecipientFragment extends UmengAnalyticsFragment implements OnClickListener {

	private SimpleAdapter mAdapter;
	@Bind(R.id.lv_recipients) ListView lvRecipients;
	private List<RecipientInfo> mRecipients;
	private RecipientInfo mDefaultRecipient;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		
		// With no recipients at all, the user is sent straight to the edit screen with no
		// recipient passed in.
		mRecipients=DataUpdateManager.getInstance().getRecipients();
		if(mRecipients==null||mRecipients.size()==0){
			gotoCreateRecipient(null);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View layout = inflater.inflate(R.layout.fragment_select_address, container, false);
		ButterKnife.bind(this, layout);
		mAdapter = new ProductAdapter();
		lvRecipients.setAdapter(mAdapter);

		SubContentActivity parent = (SubContentActivity) getActivity();
		parent.setPageName("收货地址管理");
		// The navigation button edits whichever recipient is currently tracked as default.
		parent.setupNavigationNext("修改", new OnClickListener() {
			public void onClick(View v) {
				gotoCreateRecipient(mDefaultRecipient);
			}
		});
		mRecipients = DataUpdateManager.getInstance().getRecipients();
		// The first entry is taken as the default that the navigation button, the default toggle
		// and the delete guard all refer to.
		if (mRecipients.size() > 0) {
			mDefaultRecipient = mRecipients.get(0);
			// Post recipients that have no server-side address id yet
			for (RecipientInfo r : mRecipients) {
				if (r.getAddressId() == 0) {
					DataUpdateManager.getInstance().postRecipient(r);
				}
			}
		}
		return layout;
	}

	@Override
	public void onDestroyView() {
		// Posting the tracked default on the way out sends along whichever default the user picked
		// on this screen.
		if (mDefaultRecipient != null) {
			DataUpdateManager.getInstance().postRecipient(mDefaultRecipient);
		}
		super.onDestroyView();
		ButterKnife.unbind(this);
	}

	/**
	 * Replaces whatever is in layout_fragment with an editor for the given recipient, on the back
	 * stack so Back returns here.
	 */
	private void gotoCreateRecipient(RecipientInfo recipientInfo) {
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		ft.addToBackStack(null);
		EditRecipientFragment fragment = new EditRecipientFragment();
		fragment.setRecipientInfo(recipientInfo);

		ft.replace(R.id.layout_fragment, fragment).commit();
	}
	
	public void onEventMainThread(RecipientInfo r) {
		// Clearing and refilling keeps the same list object the adapter reads from; the query
		// sorts by isDefault descending so default rows come first.
		mRecipients.clear();
		List<RecipientInfo> recipients = new Select().all().from(RecipientInfo.class).orderBy("isDefault DESC").execute();
		if (recipients != null) {
			mRecipients.addAll(recipients);
		}
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * Ignores SimpleAdapter's own data, since only nulls are passed, and draws rows from
	 * mRecipients, inflating a new row view on every call.
	 */
	class ProductAdapter extends SimpleAdapter {

		public ProductAdapter() {
			super(getActivity(), null, 0, null, null);
		}

		@Override
		public int getCount() {
			return mRecipients.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			View layout;
			layout = View.inflate(getActivity(), R.layout.item_recipient, null);
			RecipientInfo info = mRecipients.get(position);

			TextView tvRecipient = (TextView) layout.findViewById(R.id.tv_recipient);
			TextView tvPhone = (TextView) layout.findViewById(R.id.tv_phone);
			TextView tvAddress = (TextView) layout.findViewById(R.id.tv_address_detail);
			tvRecipient.setText(info.getName());
			tvPhone.setText(info.getPhoneNumber());
			tvAddress.setText(info.getAddress());
			TextView tvProvince = (TextView) layout.findViewById(R.id.et_province);
			TextView tvCity = (TextView) layout.findViewById(R.id.et_city);
			TextView tvDistrict = (TextView) layout.findViewById(R.id.et_district);
			
			// Region names are looked up only when the province, city and region ids are all
			// non-zero; otherwise those three fields keep the layout's text.
			if(info.getCityId()!=0&&info.getProvinceId()!=0&&info.getRegionId()!=0){
				Address province=AddressUtils.getProvince(getActivity(), info.getProvinceId());
				Address city=province.getSubAddress(info.getCityId());
				Address region=city.getSubAddress(info.getRegionId());
				
				tvProvince.setText(province.name);
				tvCity.setText(city.name);
				tvDistrict.setText(region.name);
			}
			
			
			View btnDelete = layout.findViewById(R.id.btn_delete_recipient);
			View btnEdit = layout.findViewById(R.id.btn_edit_recipient);
			View btnDefault = layout.findViewById(R.id.btn_as_default);
			btnDefault.setOnClickListener(RecipientFragment.this);
			btnDelete.setOnClickListener(RecipientFragment.this);
			btnEdit.setOnClickListener(RecipientFragment.this);
			// The row position rides on each button's tag so the fragment-wide onClick can fetch
			// the matching recipient.
			btnDefault.setTag(position);
			btnDelete.setTag(position);
			btnEdit.setTag(position);

			CheckBox box = (CheckBox) layout.findViewById(R.id.cb_as_default);
			if (info.isDefault()) {
				box.setChecked(true);
			} else {
				box.setChecked(false);
			}

			return layout;
		}

	}

	@Override
	public void onClick(View v) {
		  int position = (Integer)v.getTag();
		switch (v.getId()) {
		case R.id.btn_edit_recipient:
			gotoCreateRecipient(mRecipients.get(position));
			break;

		case R.id.btn_as_default:
			RecipientInfo info = mRecipients.get(position);
			// Clicking the current default does nothing; otherwise the old default is cleared and
			// saved before the new one is set, saved and tracked.
			if (mDefaultRecipient != info) {
				mDefaultRecipient.setIsDefault(0);
				mDefaultRecipient.save();
				info.setIsDefault(1);
				info.save();
				mDefaultRecipient = info;
				mAdapter.notifyDataSetChanged();
			}
			break;

		case R.id.btn_delete_recipient:
			// The tracked default cannot be deleted; any other row is passed to
			// DataUpdateManager.deleteRecipient, deleted locally and removed from the list.
			if (mRecipients.get(position)!=mDefaultRecipient) {
				RecipientInfo r=mRecipients.get(position);
				DataUpdateManager.getInstance().deleteRecipient(r);
				r.delete();
				mRecipients.remove(r);
				mAdapter.notifyDataSetChanged();
			}
			break;
		}

	}
}
