/*
 * Country-picker screen that loads the country_code string array, tags each entry with an index
 * letter, sorts the list and shows it beside a letter side bar for jumping. Tapping a row returns
 * its name under the extra "COUNTRY_CODE" with result code 86 and closes the screen. The back
 * button and any key press return code 86 with an empty intent instead. No MVP model, presenter or
 * view is created for this screen.
 */
package com.bravitia.csb.activity.countrycode;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_country_code)
public class CountryCodeActivity extends BaseActivity {
    @ViewInject(R.id.lv_country_code)
    ListView mLv_country_code;
    @ViewInject(R.id.sb_contry_code)
    SideBar mSb_contry_code;
    @ViewInject(R.id.tv_country_dialog)
    TextView mTv_country_dialog;

    private Context mContext;

    private List<String> mCountryList;
    private CountryAdapter mLvAdapter;
    private CharacterParser characterParser;
    /**
     * Sorted rows shared by the adapter and the click handler, so a list position indexes directly
     * into this list.
     */
    private List<SortModel> mSourceList;
    private PinyinComparator pinyinComparator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;

        initData( );
    }

    @Event(R.id.ib_country_code_back)
    private void clickButton(View view) {

        setResult(86, new Intent());
        finish( );
        overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
    }

    private void initData() {
        characterParser = CharacterParser.getInstance( );
        pinyinComparator = new PinyinComparator( );

        String[] country_code = getResources( ).getStringArray(R.array.country_code);

        // The array is copied into a list and back to an array before tagging. The sort must
        // finish before the adapter is built so that row positions match mSourceList.
        mCountryList = new ArrayList<>(Arrays.asList(country_code));
        mSourceList = filledData(mCountryList.toArray(new String[mCountryList.size( )]));
        Collections.sort(mSourceList, pinyinComparator);

        mLvAdapter = new CountryAdapter(mContext, mSourceList);

        mLv_country_code.setAdapter(mLvAdapter);
        mLv_country_code.setOnItemClickListener(new AdapterView.OnItemClickListener( ) {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent( );
                intent.putExtra("COUNTRY_CODE", mSourceList.get(position).getName( ));
                setResult(86, intent);
                finish( );
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
            }
        });
        mSb_contry_code.setTextView(mTv_country_dialog);
        mSb_contry_code.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener( ) {
            @Override
            public void onTouchingLetterChanged(String s) {
                // Only the first character of the touched letter is looked up; a result of -1
                // leaves the list where it is.
                int position = mLvAdapter.getPositionForSection(s.charAt(0));

                if (position != -1) {
                    mLv_country_code.setSelection(position);
                }
            }
        });
    }

    /**
     * Each name gets the uppercased first character of what characterParser.getSelling returns. A
     * letter A–Z is kept as the sort letter and anything else becomes "#". For example, a result
     * starting with "b" gives "B", and one starting with a digit gives "#".
     */
    private List<SortModel> filledData(String[] cData) {
        List<SortModel> mSortList = new ArrayList<SortModel>( );

        for (int i = 0; i < cData.length; i++) {
            SortModel sortModel = new SortModel( );
            sortModel.setName(cData[i]);
            String pinyin = characterParser.getSelling(cData[i]);
            String sortString = pinyin.substring(0, 1).toUpperCase( );

            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase( ));
            } else {
                sortModel.setSortLetters("#");
            }

            mSortList.add(sortModel);
        }
        return mSortList;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Runs for every key, not only back, before the default handling decides what the key
        // does.
        setResult(86, new Intent());
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public BaseModel createModel() {
        // Null here, as in the two factories below, means this screen has no model, presenter or
        // view.
        return null;
    }

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public BaseView createView() {
        return null;
    }
}
