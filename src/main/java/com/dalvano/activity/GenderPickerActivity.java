/*
 * Shows a two-item wheel for picking a gender. The starting code comes from an intent extra, and
 * the current code is kept in result, whose label appears in resultView. Change events update
 * result at once, but the scroll listener holds the label update until a scroll ends. Submit
 * returns the code in the same extra.
 */
package com.dalvano.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;
import antistatic.spinnerwheel.OnWheelChangedListener;
import antistatic.spinnerwheel.OnWheelScrollListener;
import antistatic.spinnerwheel.WheelVerticalView;
import antistatic.spinnerwheel.adapters.AbstractWheelTextAdapter;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.dalvano.R;

/**
 * Activity for picking up gender.
 */
public class GenderPickerActivity extends Activity{

    /**
     * Male & female defines
     */
    public static final int GENDER_MALE = 1;
    /**
     * The codes equal the wheel index plus one; onCreate relies on this when it calls
     * setCurrentItem(result - 1).
     */
    public static final int GENDER_FEMALE = 2;

    /**
     * Extra field for result and input
     */
    public static final String EXTRA_GENDER = "extra_gender";

    /**
     * Gender picker
     */
    @Bind(R.id.gender) WheelVerticalView genderPicker;

    /**
     * Results of picking gender
     */
    @Bind(R.id.result) TextView resultView;

    @Bind(R.id.content) View contentView;

    /**
     * Adapter of gender picker
     */
    GenderAdapter genderAdapter;

    /**
     * Scrolling flag
     */
    private boolean scrolling = false;

    /**
     * Gender list
     */
    private String genders[] = {"男", "女"};

    /**
     * Result of gender picker, default: male
     */
    private int result;

    /**
     * Gender picker listener
     */
    private OnWheelChangedListener genderChangedListener = new OnWheelChangedListener() {
        @Override
        public void onChanged(AbstractWheel wheel, int oldValue, int newValue) {
            // Index 0 maps to male and any other index to female; for example, newValue 1 gives
            // GENDER_FEMALE (2).
            result = (newValue == 0) ? GENDER_MALE : GENDER_FEMALE;
            // During a scroll only result changes; onScrollingFinished refreshes the label once
            // the wheel stops.
            if (!scrolling) {
                updateResult();
            }
        }
    };

    /**
     * New intent for gender picker
     * @param context Context
     * @return Intent
     */
    public static Intent newIntent(Context context) {
        // A caller can add EXTRA_GENDER to preselect an item. The picked code comes back only if
        // the activity is started for a result.
        return new Intent(context, GenderPickerActivity.class);
    }

    /**
     * Create
     * @param savedInstanceState Saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gender_picker);
        ButterKnife.bind(this);
        genderAdapter = new GenderAdapter();
        genderPicker.setViewAdapter(genderAdapter);
        genderPicker.addChangingListener(genderChangedListener);
        genderPicker.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(AbstractWheel wheel) {
                scrolling = true;
            }

            @Override
            public void onScrollingFinished(AbstractWheel wheel) {
                scrolling = false;
                updateResult();
            }
        });
        // Defaults to male when the extra is absent; a passed 2 selects wheel index 1.
        result = getIntent().getIntExtra(EXTRA_GENDER, GENDER_MALE);
        genderPicker.setCurrentItem(result - 1);
        // Index zero fires no change event, so the label is filled here too.
        updateResult();
    }

    /**
     * Destroy
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);
    }

    /**
     * Gender adapter of the gender picker
     */
    public class GenderAdapter extends AbstractWheelTextAdapter {

        protected GenderAdapter() {
            // No item text resource is given here; the next line names the TextView inside
            // adapter_picker that the base adapter fills.
            super(GenderPickerActivity.this, R.layout.adapter_picker, AbstractWheelTextAdapter.NO_RESOURCE);
            setItemTextResource(R.id.text);
        }

        @Override
        public View getItem(int index, View convertView, ViewGroup parent) {
            // The base adapter inflates the layout or reuses convertView; the text is then centred
            // and set from genders.
            View view = super.getItem(index, convertView, parent);
            TextView textView = (TextView) view.findViewById(R.id.text);
            textView.setGravity(Gravity.CENTER);
            textView.setText(genders[index]);
            return view;
        }

        @Override
        protected CharSequence getItemText(int index) {
            return genders[index];
        }

        @Override
        public int getItemsCount() {
            // The count of two bounds the indices that getItem and onChanged receive.
            return genders.length;
        }
    }

    @OnClick(R.id.cancel)
    public void cancel() {
        // Finishing without setResult makes the caller receive RESULT_CANCELED with no data.
        finish();
    }

    @OnClick(R.id.submit)
    public void submit() {
        Intent data = new Intent();
        // The numeric code is returned, not the label.
        data.putExtra(EXTRA_GENDER, result);
        setResult(Activity.RESULT_OK, data);
        finish();
    }

    void updateResult() {
        // Any value other than GENDER_MALE shows the second label.
        resultView.setText(result == GENDER_MALE ? genders[0] : genders[1]);
    }

}
