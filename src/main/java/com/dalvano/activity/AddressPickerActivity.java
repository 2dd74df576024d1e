/*
 * Lets the user choose a province, city and district on three linked wheels and returns their ids.
 * The province list from AddressUtils feeds the first wheel, and each wheel's change listener
 * rebuilds the wheels below it from the selected item's sub-address list and then refreshes the
 * text summary. onCreate shows the first entries, and adjustInitialPosition then moves the wheels
 * to the ids given in the intent. updateResult and submit read the three current indexes back
 * through the nested lists, so each wheel's index must stay valid within the list chosen by the
 * wheel above it.
 */
package com.dalvano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.R;
import com.dalvano.utils.AddressUtils;

import java.util.List;

public class AddressPickerActivity extends Activity {
    public static final String EXTRA_PROVINCE_ID = "province_id";
    public static final String EXTRA_CITY_ID = "city_id";
    public static final String EXTRA_DISTRICT_ID = "district_id";

    @Bind(R.id.province)
    WheelVerticalView provincePicker;
    @Bind(R.id.city)
    WheelVerticalView cityPicker;
    @Bind(R.id.region)
    WheelVerticalView districtPicker;
    @Bind(R.id.result) TextView resultView;
    @Bind(R.id.content)
    View contentView;

    /**
     * Root of the address tree; every index lookup in this class starts here and descends through
     * getSubAddresses.
     */
    List<AddressUtils.Address> provinces;

    /**
     * Only the province id is passed, so adjustInitialPosition reads the city and district ids as
     * 0.
     */
    public static Intent newIntent(Context context, int id) {
        Intent intent = new Intent(context, AddressPickerActivity.class);
        intent.putExtra(EXTRA_PROVINCE_ID, id);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_region_picker);
        ButterKnife.bind(this);

        provinces = AddressUtils.getProvinces(this);
        provincePicker.setViewAdapter(new AddressPickerAdapter(this, provinces));
        // This is set before the listeners are attached, so the initial selection does not start
        // the cascade below.
        provincePicker.setCurrentItem(0);
        provincePicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // updateCities must run first: it loads the new province's cities and resets the
                // city wheel to 0, so getCurrentItem on the next line indexes that new list and
                // not one from the previous province.
                updateCities(provinces.get(newValue).getSubAddresses());
                updateDistrict(provinces.get(newValue).getSubAddresses().get(cityPicker.getCurrentItem()).getSubAddresses());
                updateResult();
            }
        });
        cityPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                // The province comes from the province wheel's current position, and
                // updateDistrict resets the district wheel to 0 before updateResult reads it.
                updateDistrict(provinces.get(provincePicker.getCurrentItem()).getSubAddresses().get(newValue).getSubAddresses());
                updateResult();
            }
        });
        districtPicker.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
                updateResult();
            }
        });
        // Precondition: the first province must have at least one city, because get(0) is called
        // on its list.
        if (provinces != null && provinces.size() > 0) {
            updateCities(provinces.get(0).getSubAddresses());
            updateDistrict(provinces.get(0).getSubAddresses().get(0).getSubAddresses());
        }
        updateResult();
        adjustInitialPosition();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Loads the requested province, city and district objects, then finds their positions by
     * comparing ids level by level. A match at one level narrows the search to that entry's
     * sub-list, and each break stops at the first match. A province id of -1 skips positioning and
     * leaves the first entries selected.
     */
    private void adjustInitialPosition() {
        int provinceId = getIntent().getIntExtra(EXTRA_PROVINCE_ID, 0);
        int cityId = getIntent().getIntExtra(EXTRA_CITY_ID, 0);
        int districtId = getIntent().getIntExtra(EXTRA_DISTRICT_ID, 0);
        if (provinceId != -1) {
            AddressUtils.Address p = AddressUtils.getProvince(this, provinceId);
            AddressUtils.Address c = p.getSubAddress(cityId);
            AddressUtils.Address d = c.getSubAddress(districtId);
            int pl = provinces.size();
            for (int i = 0; i < pl; i++) {
                AddressUtils.Address i_address = provinces.get(i);
                if (i_address.id == p.id) {
                    provincePicker.setCurrentItem(i);
                    List<AddressUtils.Address> ps = i_address.getSubAddresses();
                    int cl = ps.size();
                    for (int j = 0; j < cl; j++) {
                        AddressUtils.Address j_adress = ps.get(j);
                        if (j_adress.id == c.id) {
                            cityPicker.setCurrentItem(j);
                            List<AddressUtils.Address> cs = j_adress.getSubAddresses();
                            int dl = cs.size();
                            for (int k = 0; k < dl; k++) {
                                AddressUtils.Address k_address = cs.get(k);
                                if (k_address.id == d.id) {
                                    districtPicker.setCurrentItem(k);
                                    break;
                                }
                            }
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        finish();
    }

    @OnClick(R.id.submit)
    public void submit() {
        // The three indexes form one path through the tree, which the listeners maintain by
        // resetting the lower wheels to 0 whenever a higher wheel changes.
        int p = provincePicker.getCurrentItem();
        int c = cityPicker.getCurrentItem();
        int d = districtPicker.getCurrentItem();
        AddressUtils.Address p_address = provinces.get(p);
        AddressUtils.Address c_address = p_address.getSubAddresses().get(c);
        AddressUtils.Address d_address = c_address.getSubAddresses().get(d);
        Intent intent = new Intent();
        // The result uses the same keys that adjustInitialPosition reads, and it carries address
        // ids, not wheel indexes.
        intent.putExtra(EXTRA_PROVINCE_ID, p_address.id);
        intent.putExtra(EXTRA_CITY_ID, c_address.id);
        intent.putExtra(EXTRA_DISTRICT_ID, d_address.id);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Resolves the current indexes to names and joins them with a full-width dash, so a province
     * "A", city "B" and district "C" are shown as "A－B－C".
     */
    void updateResult() {
        int p = provincePicker.getCurrentItem();
        int c = cityPicker.getCurrentItem();
        int d = districtPicker.getCurrentItem();
        String pn = provinces.get(p).name;
        String cn = provinces.get(p).getSubAddresses().get(c).name;
        String dn = provinces.get(p).getSubAddresses().get(c).getSubAddresses().get(d).name;
        resultView.setText(String.format("%s－%s－%s", pn, cn, dn));
    }

    /**
     * Replaces the whole adapter and resets the wheel to 0, because an index taken from the
     * previous list may be out of range for the new one.
     */
    private void updateCities(List<AddressUtils.Address> cities) {
        cityPicker.setViewAdapter(new AddressPickerAdapter(this, cities));
        cityPicker.setCurrentItem(0);
    }

    private void updateDistrict(List<AddressUtils.Address> districts) {
        districtPicker.setViewAdapter(new AddressPickerAdapter(this, districts));
        districtPicker.setCurrentItem(0);
    }

    /**
     * Text adapter for one level of the tree: item i shows addresses.get(i).name, and the item
     * count is the list's size. It keeps the list it is given, so each wheel shows the list that
     * was passed to it most recently.
     */
    public class AddressPickerAdapter extends AbstractWheelTextAdapter {
        List<AddressUtils.Address> addresses;

        protected AddressPickerAdapter(Context context, List<AddressUtils.Address> addresses) {
            super(context, R.layout.item_address_picker, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.text);
            this.addresses = addresses;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return addresses.get(index).name;
        }

        @Override
        public int getItemsCount() {
            return addresses.size();
        }
    }
}
