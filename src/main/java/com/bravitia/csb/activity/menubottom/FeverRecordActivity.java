/*
 * Draws one member's daily temperature curve with symptom and nursing icons, and lets the user
 * step between recorded days, switch among five time scales and pan into neighbouring days.
 * downloadAllDay fills dateGroups, newest first, from the server or the local database and picks
 * showDay. downloadDay then fetches that day's readings, medical records and nursing records in
 * three requests, and checkDownloadResult waits for all three before drawing. showChartViewOfDate
 * builds point lists off the UI thread from per-day bucket maps, and generalChartViewWithData
 * joins the day with its neighbours into one series in a fresh chart view. chartType selects the
 * buckets and window width, and chartRenderer and chartData hold what is on screen for zooming and
 * panning.
 */
package com.bravitia.csb.activity.menubottom;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qzone.QZone;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.activity.BaseActivity;
import com.bravitia.csb.activity.menubottom.nurse.NurseRecordActivity;
import com.bravitia.csb.db.DbManagers;
import com.bravitia.csb.entity.LocalDateInfo;
import com.bravitia.csb.entity.LocalTempInfo;
import com.bravitia.csb.http.HttpManager;
import com.bravitia.csb.http.entity.HistoryByDay;
import com.bravitia.csb.http.entity.MedicalRecordList;
import com.bravitia.csb.http.entity.NurseRecordList;
import com.bravitia.csb.http.entity.TempList;
import com.bravitia.csb.mvp.BaseModel;
import com.bravitia.csb.mvp.BasePresenter;
import com.bravitia.csb.mvp.BaseView;
import com.bravitia.csb.onekeyshare.OnekeyShare;
import com.bravitia.csb.onekeyshare.ShareContentCustomizeCallback;
import com.bravitia.csb.utils.BitmapUtils;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.PreferencesUtils;
import com.bravitia.csb.utils.SnapShotUtils;
import com.bravitia.csb.utils.TempUnitUtils;
import com.bravitia.csb.utils.ToastUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.achartengine.ChartFactory;
import org.achartengine.GraphicalView;
import org.achartengine.chart.PointStyle;
import org.achartengine.model.XYMultipleSeriesDataset;
import org.achartengine.model.XYSeries;
import org.achartengine.renderer.XYMultipleSeriesRenderer;
import org.achartengine.renderer.XYSeriesRenderer;
import org.achartengine.tools.ClickListener;
import org.achartengine.tools.PanListener;
import org.achartengine.tools.ZoomEvent;
import org.achartengine.tools.ZoomListener;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.Event;
import org.xutils.view.annotation.ViewInject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.HttpException;
import retrofit2.Response;

/**
 * The layout comes from the xUtils ContentView annotation, and the annotated fields below are
 * bound to their view ids. The class also acts as the zoom, click and pan listener of every chart
 * view built in generalChartViewWithData.
 */
@ContentView(R.layout.activity_fever_record)
public class FeverRecordActivity extends BaseActivity implements ZoomListener, ClickListener, PanListener {

    /**
     * The back and share buttons. Like the other views here they take their clicks through
     * clickButton.
     */
    @ViewInject(R.id.iv_fever_record_back)
    ImageView mIv_fever_record_back;
    @ViewInject(R.id.iv_fever_record_share)
    ImageView mIv_fever_record_share;
    /**
     * The title shows the current day as "yyyy.MM.dd". The up and down buttons parse this text
     * back through titleDateFormatter, so its format must keep matching that formatter.
     */
    @ViewInject(R.id.tv_fever_record_date)
    TextView mTv_fever_record_date;
    @ViewInject(R.id.tv_fever_record_percent)
    TextView mTv_fever_record_percent;
    /**
     * The chart container. generalChartViewWithData removes its children and adds a new chart view
     * on every redraw.
     */
    @ViewInject(R.id.chart_ct)
    FrameLayout mChartCt;
    @ViewInject(R.id.iv_fever_record_up)
    ImageView mIv_fever_record_up;
    @ViewInject(R.id.iv_fever_record_down)
    ImageView mIv_fever_record_down;
    @ViewInject(R.id.iv_fever_record_zoom_big)
    ImageView mIv_fever_record_zoom_big;
    @ViewInject(R.id.iv_fever_record_zoom_small)
    ImageView mIv_fever_record_zoom_small;
    /**
     * The loading icon and its overlay. animLoading starts them, and the first finished redraw
     * hides them 500 ms later.
     */
    @ViewInject(R.id.iv_fever_record_loading)
    ImageView mIv_fever_record_loading;
    @ViewInject(R.id.ll_fever_record_loading)
    LinearLayout mLl_fever_record_loading;


    /**
     * The scale codes are consecutive integers, so the zoom buttons and pinch zoom move one scale
     * with chartType-- or chartType++. In generalDayData they select groups of 10, 40, 80, 120 and
     * 240 minutes with points every 1, 2, 4, 4 and 6 minutes. That gives 10, 20, 20, 30 and 40
     * points per group.
     */
    public static final int FeverChartViewTypeOneHours = 1;
    public static final int FeverChartViewTypeFourHours = 2;
    public static final int FeverChartViewTypeEightHours = 3;
    public static final int FeverChartViewTypeTwelveHours = 4;
    public static final int FeverChartViewTypeTwentyFourHours = 5;

    /**
     * Read from preferences in initData and sent with each of the four requests.
     */
    private String token;
    /**
     * The title format. The up and down buttons parse the title back with it to find the day being
     * shown.
     */
    private SimpleDateFormat titleDateFormatter = new SimpleDateFormat("yyyy.MM.dd");
    /**
     * Gives the "yyyy-MM-dd" day string that the download methods send, and that
     * checkDownloadResult parses back to find which cached day maps to drop.
     */
    private SimpleDateFormat recordDateFormatter = new SimpleDateFormat("yyyy-MM-dd");
    /**
     * Formats the X axis text labels that generalDayData requests for the first point of each
     * group.
     */
    private SimpleDateFormat labelDateFormatter = new SimpleDateFormat("HH:mm");

    /**
     * The chart currently on screen. chartData index i is plotted at X value i, which lets
     * getChartDate and panApplied map the visible axis range back to points.
     */
    private GraphicalView chartView;
    private XYMultipleSeriesRenderer chartRenderer;
    private List<Map<String, Object>> chartData;

    /**
     * Each entry is a map whose single key "dateGroup" holds a day string in
     * Constants.DATE_FORMAT. After managerDate the list is de-duplicated and sorted newest first,
     * so index + 1 is the older day and index - 1 the newer one.
     */
    private List<Map<String, Object>> dateGroups = new ArrayList<Map<String, Object>>();
    /**
     * Base maps per day, keyed by the midnight Date. The inner key is minutes from midnight,
     * rounded down to the view's step. The value is the highest reading in that step. A day is
     * built once and then reused until its downloads arrive, when checkDownloadResult drops it.
     */
    private Map<Date, Map<Integer, Double>> allBasicDataPerOneHours = new HashMap<Date, Map<Integer, Double>>();
    private Map<Date, Map<Integer, Double>> allBasicDataPerFourHours = new HashMap<Date, Map<Integer, Double>>();
    private Map<Date, Map<Integer, Double>> allBasicDataPerEightHours = new HashMap<Date, Map<Integer, Double>>();
    private Map<Date, Map<Integer, Double>> allBasicDataPerTwelveHours = new HashMap<Date, Map<Integer, Double>>();
    private Map<Date, Map<Integer, Double>> allBasicDataPerTwentyFourHours = new HashMap<Date, Map<Integer, Double>>();

    /**
     * Per-day symptom buckets with the same keys as the temperature maps. The value is the
     * comma-ended symptom list of the first medical record that falls in the bucket.
     */
    private Map<Date, Map<Integer, String>> allBasicDoctorDataPerOneHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicDoctorDataPerFourHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicDoctorDataPerEightHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicDoctorDataPerTwelveHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicDoctorDataPerTwentyFourHours = new HashMap<Date, Map<Integer, String>>();

    /**
     * Per-day nursing buckets with the same keys. The value is the comma-ended nursing list of the
     * first nursing record in the bucket.
     */
    private Map<Date, Map<Integer, String>> allBasicNursingDataPerOneHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicNursingDataPerFourHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicNursingDataPerEightHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicNursingDataPerTwelveHours = new HashMap<Date, Map<Integer, String>>();
    private Map<Date, Map<Integer, String>> allBasicNursingDataPerTwentyFourHours = new HashMap<Date, Map<Integer, String>>();

    /**
     * The finished point lists for each day and scale, as stored by generalDayData at the end of
     * each build.
     */
    private Map<Date, List<Map<String, Object>>> allDataPerOneHours = new HashMap<Date, List<Map<String, Object>>>();
    private Map<Date, List<Map<String, Object>>> allDataPerFourHours = new HashMap<Date, List<Map<String, Object>>>();
    private Map<Date, List<Map<String, Object>>> allDataPerEightHours = new HashMap<Date, List<Map<String, Object>>>();
    private Map<Date, List<Map<String, Object>>> allDataPerTwelveHours = new HashMap<Date, List<Map<String, Object>>>();
    private Map<Date, List<Map<String, Object>>> allDataPerTwentyFourHours = new HashMap<Date, List<Map<String, Object>>>();
    /**
     * downloadDay clears all three flags. Each download callback sets its own flag on success or
     * failure, and checkDownloadResult draws only when all three are set.
     */
    private boolean isTempDownloaded = false;
    private boolean isMedicalDownloaded = false;
    private boolean isNurseDownloaded = false;
    /**
     * The midnights of the days whose downloads have been asked for.
     */
    private Set<Date> downloadedDays = new HashSet<>();
    /**
     * Readings collected from server responses, from the local database on failure, and again in
     * checkDownloadResult. The list can hold several days, because loadTemperaturesOfDate keeps
     * only the readings inside the requested day.
     */
    private List<LocalTempInfo> mLocalTempInfos = new ArrayList<>();
    /**
     * Medical and nursing records appended by each finished download. The load methods filter them
     * by day in the same way as the readings.
     */
    private List<MedicalRecordList.DataBean.RecordListBean> mMedicalRecordListBeanList = new ArrayList<>();
    private List<NurseRecordList.DataBean.RecordListBean> mNurseRrecordListBeanList = new ArrayList<>();


    /**
     * With value 1, the extras also carry SHOW_DAY, which becomes the first day shown.
     */
    private int mPage_flag;
    private long mMember_id;
    private String mMember_name;
    /**
     * Starts at the finest scale, which is why managerDate disables the zoom-in button.
     */
    private int chartType = FeverChartViewTypeOneHours;
    /**
     * The zoom buttons lower it together with chartType when zooming in and raise it when zooming
     * out. Pinch zoom in zoomApplied does not change it.
     */
    private int scaleCount = 0;
    /**
     * Holds the day named in the title. checkDownloadResult redraws this day, not the one that
     * just finished downloading, so it must be set before download callbacks arrive.
     */
    private Date showDay = null;

    /**
     * 按住时，是否需要计算上一个时间，否则是下一个时间
     */
    private boolean isPreviousFunction = false;

    /**
     * initData starts the chain: an empty chart first, then the loading overlay, then the day list
     * download.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * One handler for the seven views listed in the xUtils Event annotation, dispatched by view
     * id.
     */
    @Event({R.id.iv_fever_record_back, R.id.iv_fever_record_share, R.id.tv_fever_record_date, R.id.iv_fever_record_up, R.id.iv_fever_record_down, R.id.iv_fever_record_zoom_big, R.id.iv_fever_record_zoom_small})
    private void clickButton(View view) {
        switch (view.getId()) {
            case R.id.iv_fever_record_back:
                finish();
                overridePendingTransition(R.anim.in_from_left, R.anim.out_to_right);
                break;
            case R.id.iv_fever_record_share:
                // The screenshot is written to share.jpg in the SD folder before showShare runs,
                // because showShare gives that same path to the share sheet as its image.
                BitmapUtils.saveBitmapToSDCard(SnapShotUtils.shotWithoutStatusBar(FeverRecordActivity.this), Constants.SD_FOLDER + "share.jpg");
                showShare();
                break;

            case R.id.tv_fever_record_date:
                // Opens the list of recorded days for the same member and closes this screen.
                Intent intent = new Intent(this, FeverRecordListActivity.class);
                Bundle bundle = new Bundle();
                bundle.putLong("MEMBER_ID", mMember_id);
                bundle.putString("MEMBER_NAME", mMember_name);
                intent.putExtras(bundle);
                startActivity(intent);
                finish();
                break;
            case R.id.iv_fever_record_up:
                // Moves to the older day, which sits at index + 1 because dateGroups is sorted
                // newest first. An index of -1 (the title day is not in the list) or the last
                // index (the oldest day) leaves everything unchanged.
                isPreviousFunction = true;
                try {
                    // This local variable hides the field. The field is assigned only after the
                    // chart has been requested.
                    Date showDay = titleDateFormatter.parse(mTv_fever_record_date.getText().toString());
                    int index = indexOfDateGroup(showDay);
                    if (index == -1 || index == dateGroups.size() - 1) {
                        return;
                    }

                    Map<String, Object> dateGroup = dateGroups.get(index + 1);
                    showDay = Constants.DATE_FORMAT.parse(dateGroup.get("dateGroup").toString());
                    // downloadDay returns false for a day that was already requested, so the chart
                    // is drawn straight away from what is cached. Otherwise checkDownloadResult
                    // draws once the three downloads finish. It reads this.showDay, which the next
                    // line sets before any callback can arrive.
                    if (!downloadDay(showDay)) {
                        showChartViewOfDate(showDay);
                    }
                    this.showDay = showDay;
                    mTv_fever_record_date.setText(titleDateFormatter.format(showDay));
                    processBtnState(showDay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.iv_fever_record_down:
                // Moves to the newer day at index - 1. Index 0 is the newest day, so the button
                // does nothing there.
                isPreviousFunction = false;
                try {
                    Date showDay = titleDateFormatter.parse(mTv_fever_record_date.getText().toString());
                    int index = indexOfDateGroup(showDay);
                    if (index == -1 || index == 0) {
                        return;
                    }

                    Map<String, Object> dateGroup = dateGroups.get(index - 1);
                    showDay = Constants.DATE_FORMAT.parse(dateGroup.get("dateGroup").toString());
                    if (!downloadDay(showDay)) {
                        showChartViewOfDate(showDay);
                    }
                    this.showDay = showDay;
                    mTv_fever_record_date.setText(titleDateFormatter.format(showDay));
                    processBtnState(showDay);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                break;
            case R.id.iv_fever_record_zoom_big:
                // A lower chartType is a finer scale. The day to redraw comes from the points
                // under the visible axis, not from the title, because panning can show a
                // neighbouring day.
                if (chartType > FeverChartViewTypeOneHours) {
                    chartType--;
                    showChartViewOfDate(getChartDate());
                    processZoomBtnState();
                    scaleCount--;
                }
                break;
            case R.id.iv_fever_record_zoom_small:
                // A higher chartType is a coarser scale, up to the 24-hour view, redrawn for the
                // day currently under the axis.
                if (chartType < FeverChartViewTypeTwentyFourHours) {
                    chartType++;
                    showChartViewOfDate(getChartDate());
                    processZoomBtnState();
                    scaleCount++;
                }
                break;
        }
    }

    /**
     * Spins the loading icon at constant speed and fades the overlay in. showChartViewOfDate hides
     * the overlay after a redraw.
     */
    private void animLoading() {
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.anim_loading);
        LinearInterpolator lin = new LinearInterpolator();//设置动画匀速运动
        animation.setInterpolator(lin);
        mIv_fever_record_loading.startAnimation(animation);
        mLl_fever_record_loading.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.anim_in));
        mLl_fever_record_loading.setVisibility(View.VISIBLE);
    }

    /**
     * Reads the token and the extras. It then draws an empty chart, so that chartView and
     * chartRenderer exist before any zoom or pan, and starts the download of the day list.
     */
    private void initData() {
        token = PreferencesUtils.getString("token");
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mPage_flag = bundle.getInt("PAGE_FLAG", 0);
            // SHOW_DAY is parsed as "yyyy-MM-dd". If parsing fails, showDay stays null and
            // managerDate falls back to the newest recorded day.
            if (mPage_flag == 1) {
                String showDay = bundle.getString("SHOW_DAY");
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                try {
                    this.showDay = sdf.parse(showDay);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            mMember_id = bundle.getLong("MEMBER_ID");
            mMember_name = bundle.getString("MEMBER_NAME");
        }
        // An empty list at xAxisMin 0 gives a blank chart while the data loads.
        generalChartViewWithData(new ArrayList<Map<String, Object>>(), 0);
        animLoading();
        downloadAllDay();
    }

    /**
     * Fetches the member's recorded days. On success each day is saved to the local database and
     * appended to dateGroups, and on failure the days come from the database. Both paths end in
     * managerDate. A non-zero errcode only shows the server message as a toast.
     */
    private void downloadAllDay() {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(mMember_id));

        Call<HistoryByDay> call = HttpManager.getInstance().request().getHistoryByDay(token, map);
        call.enqueue(new Callback<HistoryByDay>() {
            @Override
            public void onResponse(Call<HistoryByDay> call, Response<HistoryByDay> response) {
                final HistoryByDay body = response.body();
                // A missing body, as with an HTTP error status, is sent to onFailure so that the
                // local database is used instead.
                if (body == null) { onFailure(call, new HttpException(response)); return; }
                if (body.getErrcode() == 0) {
                    List<HistoryByDay.DataBean.ListBean> rows = body.getData().getList();
                    if (rows != null) {
                        for (HistoryByDay.DataBean.ListBean item : rows) {
                            LocalDateInfo localDateInfo = new LocalDateInfo();
                            localDateInfo.setMemberId(mMember_id);
                            localDateInfo.setCurrentDay(item.getDate());
                            DbManagers.getInstance().addLocalDateInfo(localDateInfo);

                            Map<String, Object> dateGroup = new HashMap<>();
                            dateGroup.put("dateGroup", item.getDate());
                            dateGroups.add(dateGroup);
                        }
                    }
                    managerDate();
                } else {
                    ToastUtils.getInstance().showShortToast(body.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<HistoryByDay> call, Throwable t) {
                List<LocalDateInfo> localDateInfos = DbManagers.getInstance().queryLocalDateInfos(mMember_id);
                if (localDateInfos != null && !localDateInfos.isEmpty()) {
                    for (LocalDateInfo item : localDateInfos) {
                        Map<String, Object> dateGroup = new HashMap<>();
                        dateGroup.put("dateGroup", item.getCurrentDay());
                        dateGroups.add(dateGroup);
                    }
                }
                managerDate();
            }

            private void managerDate() {
                // HashMap equality compares contents, so two maps holding the same day string
                // count as one. LinkedHashSet keeps the first one in its original order before the
                // list is refilled.
                Set<Map<String, Object>> set = new LinkedHashSet<>();
                set.addAll(dateGroups);
                if (!dateGroups.isEmpty()) {
                    dateGroups.clear();
                }
                dateGroups.addAll(set);

                // Sorts descending by time. If item1 is earlier than item2, compare returns 1 and
                // item2 comes first. A day string that fails to parse compares as equal to
                // everything.
                Collections.sort(dateGroups, new Comparator<Map<String, Object>>() {
                    @Override
                    public int compare(Map<String, Object> item1, Map<String, Object> item2) {
                        try {
                            long time1 = Constants.DATE_FORMAT.parse(item1.get("dateGroup").toString()).getTime();
                            long time2 = Constants.DATE_FORMAT.parse(item2.get("dateGroup").toString()).getTime();

                            if (time1 < time2) {
                                return 1;
                            } else if (time1 > time2) {
                                return -1;
                            } else {
                                return 0;
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            return 0;
                        }
                    }
                });

                // A day given in the extras is kept. Otherwise the newest recorded day is used,
                // and with no recorded days or a parse error, today's midnight.
                if (showDay == null) {
                    if (dateGroups.size() > 0) {
                        try {
                            Map<String, Object> map = dateGroups.get(0);
                            String dateGroup = map.get("dateGroup").toString();
                            showDay = Constants.DATE_FORMAT.parse(dateGroup);

                        } catch (Exception ex) {
                            ex.printStackTrace();
                            showDay = foramtDate(new Date());
                        }
                    } else {
                        showDay = foramtDate(new Date());
                    }
                }
                // Starts the downloads for the chosen day and updates the title and buttons.
                // Zoom-in is disabled because chartType starts at the finest scale.
                downloadDay(showDay);
                mTv_fever_record_date.setText(titleDateFormatter.format(showDay));
                mIv_fever_record_zoom_big.setEnabled(false);
                processBtnState(showDay);
                processZoomBtnState();
            }
        });
    }

    /**
     * Asks for a day's readings and records, once per day. All three downloads are for the same
     * day. The chart is drawn only after the last of them reports in, via checkDownloadResult.
     *
     * @return false when the day was asked for before
     */
    private boolean downloadDay(Date day) {
        // foramtDate reduces the day to midnight, so any time on the same day hits the same set
        // entry. Set.add returns false for a day already present.
        if (!downloadedDays.add(foramtDate(day))) {
            return false;
        }
        // The flags are shared, so starting a new day clears the state of any earlier day whose
        // requests are still running.
        isTempDownloaded = isMedicalDownloaded = isNurseDownloaded = false;
        downloadTemp(recordDateFormatter.format(day));
        downloadMedicalRecordList(recordDateFormatter.format(day));
        downloadNurseRecordList(recordDateFormatter.format(day));
        return true;
    }

    /**
     * Asks for readings between 00:00:01 and 23:59:59 of the given day. convertDateToMsec gives
     * milliseconds, and dividing by 1000 turns them into the seconds the request expects.
     */
    private void downloadTemp(final String currentDay) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(mMember_id));
        map.put("frequency", String.valueOf(0));
        map.put("start_time", String.valueOf(DateTimeUtils.convertDateToMsec(currentDay + " 00:00:01") / 1000));
        map.put("end_time", String.valueOf(DateTimeUtils.convertDateToMsec(currentDay + " 23:59:59") / 1000));

        Call<TempList> call = HttpManager.getInstance().request().getMemberTemperList(token, map);
        call.enqueue(new Callback<TempList>() {
            @Override
            public void onResponse(Call<TempList> call, Response<TempList> response) {
                final TempList body = response.body();
                if (body == null) { onFailure(call, new HttpException(response)); return; }
                if (body.getErrcode() == 0) {
                    isTempDownloaded = true;
                    List<TempList.DataBean.TemperListBean> rows = body.getData().getTemper_list();
                    if (rows != null && !rows.isEmpty()) {
                        for (int i = 0; i < rows.size(); i++) {
                            TempList.DataBean.TemperListBean tempBean = rows.get(i);
                            // local_time is in seconds and is multiplied by 1000 for the date
                            // conversion. The text before the first space of the converted string
                            // becomes the reading's currentDay.
                            long timestamp = tempBean.getLocal_time();
                            String dateTime = DateTimeUtils.convertMsecToDate(timestamp * 1000 + "");
                            LocalTempInfo localTempInfo = new LocalTempInfo();
                            localTempInfo.setMemberId(mMember_id);
                            double temperature = Double.parseDouble(tempBean.getTemperature());
                            // A reading of 42 or more is stored as 35. The same rule is applied on
                            // every path that loads readings.
                            if (temperature >= 42) {
                                temperature = 35;
                            }
                            localTempInfo.setTemperature(temperature);
                            localTempInfo.setTimestamp(timestamp);

                            String[] times = dateTime.split(" ");
                            localTempInfo.setCurrentDay(times[0]);
                            localTempInfo.setUpload(true);
                            mLocalTempInfos.add(localTempInfo);
                        }
                        // The whole accumulated list, not only this response's rows, is passed to
                        // addLocalTempInfos.
                        DbManagers.getInstance().addLocalTempInfos(mLocalTempInfos);
                    }
                    checkDownloadResult(currentDay);
                } else {
                    ToastUtils.getInstance().showShortToast(body.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<TempList> call, Throwable t) {
                DbManagers dbManagers = DbManagers.getInstance();
                // This local list hides the field. The qualified FeverRecordActivity.this
                // reference below adds to the field.
                List<LocalTempInfo> mLocalTempInfos = dbManagers.queryLocalTempInfos(currentDay, mMember_id);
                for (LocalTempInfo item : mLocalTempInfos) {
                    double temperature = item.getTemperature();
                    if (temperature >= 42) {
                        temperature = 35;
                    }
                    item.setTemperature(temperature);
                    FeverRecordActivity.this.mLocalTempInfos.add(item);
                }
                isTempDownloaded = true;
                checkDownloadResult(currentDay);
            }
        });
    }

    /**
     * Fetches the day's medical records over the same window as the readings. A failure only marks
     * the download as done, so the chart is drawn without symptom icons.
     */
    private void downloadMedicalRecordList(final String currentDay) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(mMember_id));
        map.put("frequency", String.valueOf(0));
        map.put("start_time", String.valueOf(DateTimeUtils.convertDateToMsec(currentDay + " 00:00:01") / 1000));
        map.put("end_time", String.valueOf(DateTimeUtils.convertDateToMsec(currentDay + " 23:59:59") / 1000));

        Call<MedicalRecordList> call = HttpManager.getInstance().request().getMedicalRecordList(token, map);
        call.enqueue(new Callback<MedicalRecordList>() {
            @Override
            public void onResponse(Call<MedicalRecordList> call, Response<MedicalRecordList> response) {
                final MedicalRecordList body = response.body();
                if (body == null) { onFailure(call, new HttpException(response)); return; }
                if (body.getErrcode() == 0) {
                    isMedicalDownloaded = true;
                    List<MedicalRecordList.DataBean.RecordListBean> rows = body.getData().getRecord_list();
                    mMedicalRecordListBeanList.addAll(rows);
                    checkDownloadResult(currentDay);
                } else {
                    ToastUtils.getInstance().showShortToast(body.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<MedicalRecordList> call, Throwable t) {
                isMedicalDownloaded = true;
                checkDownloadResult(currentDay);
            }
        });
    }

    /**
     * Fetches the day's nursing records over the same window. A failure marks the download as
     * done, so the chart is drawn without nursing icons.
     */
    private void downloadNurseRecordList(final String currentDay) {
        Map<String, String> map = new HashMap<>();
        map.put("member_id", String.valueOf(mMember_id));
        map.put("frequency", String.valueOf(0));
        map.put("start_time", String.valueOf(DateTimeUtils.convertDateToMsec(currentDay + " 00:00:01") / 1000));
        map.put("end_time", String.valueOf(DateTimeUtils.convertDateToMsec(currentDay + " 23:59:59") / 1000));

        Call<NurseRecordList> call = HttpManager.getInstance().request().getNurseRecordList(token, map);
        call.enqueue(new Callback<NurseRecordList>() {
            @Override
            public void onResponse(Call<NurseRecordList> call, Response<NurseRecordList> response) {
                final NurseRecordList body = response.body();
                if (body == null) { onFailure(call, new HttpException(response)); return; }
                if (body.getErrcode() == 0) {
                    isNurseDownloaded = true;
                    List<NurseRecordList.DataBean.RecordListBean> rows = body.getData().getRecord_list();
                    mNurseRrecordListBeanList.addAll(rows);
                    checkDownloadResult(currentDay);
                } else {
                    ToastUtils.getInstance().showShortToast(body.getErrmsg());
                }
            }

            @Override
            public void onFailure(Call<NurseRecordList> call, Throwable t) {
                isNurseDownloaded = true;
                checkDownloadResult(currentDay);
            }
        });
    }

    /**
     * Each finished download calls this, but only the call that completes the set of three acts.
     * It appends the day's readings from the local database to mLocalTempInfos before the cached
     * maps are dropped.
     */
    private void checkDownloadResult(String currentDay) {
        if (isTempDownloaded && isMedicalDownloaded && isNurseDownloaded) {
            List<LocalTempInfo> mLocalTempInfos = DbManagers.getInstance().queryLocalTempInfos(currentDay, mMember_id);
            for (LocalTempInfo item : mLocalTempInfos) {
                double temperature = item.getTemperature();
                if (temperature >= 42) {
                    temperature = 35;
                }
                item.setTemperature(temperature);
                this.mLocalTempInfos.add(item);
            }
            // The day may have been built empty, as a neighbour, before its records came.
            try {
                Date day = recordDateFormatter.parse(currentDay);
                // Removes the day from all fifteen base maps, across three record kinds and five
                // scales. The next generalDayData for that day then rebuilds them from the records
                // now present.
                for (Map<Date, ?> days : Arrays.<Map<Date, ?>>asList(allBasicDataPerOneHours, allBasicDataPerFourHours, allBasicDataPerEightHours, allBasicDataPerTwelveHours, allBasicDataPerTwentyFourHours,
                        allBasicDoctorDataPerOneHours, allBasicDoctorDataPerFourHours, allBasicDoctorDataPerEightHours, allBasicDoctorDataPerTwelveHours, allBasicDoctorDataPerTwentyFourHours,
                        allBasicNursingDataPerOneHours, allBasicNursingDataPerFourHours, allBasicNursingDataPerEightHours, allBasicNursingDataPerTwelveHours, allBasicNursingDataPerTwentyFourHours)) {
                    days.remove(day);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Draws showDay, which can differ from currentDay if the user moved on while the
            // requests ran.
            showChartViewOfDate(showDay);
        }
    }

    // 显示某一天的曲线图
    private void showChartViewOfDate(final Date date) {
        try {

            // The base maps are keyed by midnight, and Date equality compares milliseconds, so the
            // day must be truncated first. A null date, as getChartDate returns when it finds no
            // point, throws here and the outer catch skips the redraw.
            final Date newDay = foramtDate(date);

            AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
                private List<Map<String, Object>> currentData = null;
                private List<Map<String, Object>> beforeData = null;
                private List<Map<String, Object>> afterData = null;

                @Override
                protected void onPreExecute() {
                }

                @Override
                protected Boolean doInBackground(String... params) {
                    try {
                        currentData = getDayData(newDay);

                        int index = indexOfDateGroup(newDay);
                        if (index != -1 && index != dateGroups.size() - 1) {
                            Map<String, Object> dateGroup = dateGroups.get(index + 1);
                            beforeData = getDayData(Constants.DATE_FORMAT.parse(dateGroup.get("dateGroup").toString()));
                        }
                        if (index != -1 && index != 0) {
                            Map<String, Object> dateGroup = dateGroups.get(index - 1);
                            afterData = getDayData(Constants.DATE_FORMAT.parse(dateGroup.get("dateGroup").toString()));
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    return true;
                }

                @Override
                protected void onPostExecute(Boolean result) {
                    // reduceValue 0 places the window at the start of the current day, just past
                    // the older day's points.
                    generalChartViewWithData(currentData, beforeData, afterData, 0);
                    // mHandler hides the loading overlay 500 ms after the new chart is in place.
                    mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mIv_fever_record_loading.clearAnimation();
                            mLl_fever_record_loading.clearAnimation();
                            mLl_fever_record_loading.setVisibility(View.GONE);
                        }
                    }, 500);

                    // Tells the user the new scale. The prefix 1, 4, 8, 12 or 24 is joined to a
                    // string resource.
                    switch (chartType) {
                        case FeverChartViewTypeOneHours: {
                            mToast.showShortToast("1" + mUtil.getStringResource(R.string.temp_remind_7));
                        }
                        break;
                        case FeverChartViewTypeFourHours: {
                            mToast.showShortToast("4" + mUtil.getStringResource(R.string.temp_remind_7));
                        }
                        break;
                        case FeverChartViewTypeEightHours: {
                            mToast.showShortToast("8" + mUtil.getStringResource(R.string.temp_remind_7));
                        }
                        break;
                        case FeverChartViewTypeTwelveHours: {
                            mToast.showShortToast("12" + mUtil.getStringResource(R.string.temp_remind_7));
                        }
                        break;
                        case FeverChartViewTypeTwentyFourHours: {
                            mToast.showShortToast("24" + mUtil.getStringResource(R.string.temp_remind_7));
                        }
                        break;
                    }
                }
            };
            task.execute();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // 生成某一天的曲线图
    private void generalChartViewWithData(List<Map<String, Object>> currentDayData, List<Map<String, Object>> beforeDayData, List<Map<String, Object>> afterDayData, int reduceValue) {
        int offsetCount = 0;
        List<Map<String, Object>> result = new ArrayList<Map<String, Object>>();
        if (beforeDayData != null) {
            result.addAll(beforeDayData);
            offsetCount += beforeDayData.size() + 1;
        }
        result.addAll(currentDayData);
        if (afterDayData != null) {
            result.addAll(afterDayData);
        }
        int xAxisMin = 0;
        // A non-zero reduceValue (only panApplied passes one) keeps the current window, shifted
        // past the points added in front. With an axis minimum of -3, 60 prepended points and
        // reduceValue -1, the new minimum is 61 - 3 - 1 = 57.
        if (reduceValue != 0 && chartView != null && chartRenderer != null) {
            xAxisMin = offsetCount + (int) chartRenderer.getXAxisMin();
        } else {
            xAxisMin = offsetCount;
        }
        xAxisMin = xAxisMin + reduceValue;

        generalChartViewWithData(result, xAxisMin);
    }

    /**
     * 生成某一天的曲线图
     */
    private void generalChartViewWithData(List<Map<String, Object>> data, int xAxisMin) {
        XYMultipleSeriesRenderer renderer = new XYMultipleSeriesRenderer();
        XYMultipleSeriesDataset dataset = new XYMultipleSeriesDataset();
        XYSeries xySeries = new XYSeries("");
        dataset.addSeries(xySeries);
        for (int i = 0, size = data.size(); i < size; i++) {
            Map<String, Object> point = data.get(i);
            try {
                if (point != null) {
                    Date timestamp = (Date) point.get("timestamp");
                    Double temperature = (Double) point.get("temperature");
                    String symptomList = (String) point.get("symptomList");
                    String nursingList = (String) point.get("nursingList");
                    boolean label = point.get("showLabel") == null ? false : (boolean) point.get("showLabel");
                    if (label) {
                        renderer.addXTextLabel(i, labelDateFormatter.format(timestamp));
                    }

                    // A point with no reading gets Y value 0, which lies below the 31 to 42 range
                    // that configRenderder sets.
                    xySeries.add(i, temperature == null ? 0 : temperature, timestamp, symptomList, nursingList);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        renderer.setXAxisMin(xAxisMin);
        // Each window is six groups wide: 60 = 6×10 points, 120 = 6×20, 120 = 6×20, 180 = 6×30 and
        // 240 = 6×40. This matches generalDayData's minimum of six groups.
        switch (chartType) {
            case FeverChartViewTypeOneHours: {
                renderer.setXAxisMax(xAxisMin + 60);
            }
            break;
            case FeverChartViewTypeFourHours: {
                renderer.setXAxisMax(xAxisMin + 60 * 2);
            }
            break;
            case FeverChartViewTypeEightHours: {
                renderer.setXAxisMax(xAxisMin + 60 * 2);
            }
            break;
            case FeverChartViewTypeTwelveHours: {
                renderer.setXAxisMax(xAxisMin + 60 * 3);
            }
            break;
            case FeverChartViewTypeTwentyFourHours: {
                renderer.setXAxisMax(xAxisMin + 60 * 4);
            }
            break;
        }
        // X may be panned from -1 to one past the last index. panApplied treats an axis minimum
        // below 0 or a maximum beyond the data size as the cue to add a neighbouring day.
        renderer.setPanLimits(new double[]{-1, data.size() + 1, 0, 0});
        renderer.setUnit(TempUnitUtils.getInstance().getCurrentUnitNum(mMember_id));

        configRenderder(renderer);

        // A new view is built on every redraw and gets this activity as its zoom, click and pan
        // listener. The old view is then removed from the container.
        chartView = ChartFactory.getLineChartView(this, dataset, renderer);
        chartView.setBackgroundColor(Color.WHITE);
        chartView.addZoomListener(this, false, true);
        chartView.addClickListener(this);
        chartView.addPanListener(this);
        mChartCt.removeAllViews();
        mChartCt.addView(chartView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // These are stored only after the view is in place. getChartDate, panApplied and the zoom
        // handlers read them as the state of the chart on screen.
        this.chartRenderer = renderer;
        this.chartData = data;
    }

    // 配置曲线图样式
    private void configRenderder(XYMultipleSeriesRenderer renderer) {
        DisplayMetrics metrics = this.getApplicationContext().getResources().getDisplayMetrics();
        renderer.setMarginsColor(Color.WHITE);
        renderer.setMargins(new int[]{(int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 35, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics), (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, metrics)});
        renderer.setPanEnabled(true, false);
        renderer.setClickEnabled(false);
        renderer.setYAxisMin(31);
        renderer.setYAxisMax(42);
        renderer.setShowAxes(true);
        renderer.setXAxisColor(Color.WHITE);
        renderer.setYAxisColor(Color.TRANSPARENT);
        renderer.setScaleWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, metrics));
        renderer.setScaleTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, metrics));
        renderer.setPopTipsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, metrics));
        renderer.setXLabels(0);
        renderer.setXLabelsColor(Color.WHITE);
        renderer.setLabelsTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics));
        renderer.setShowLegend(false);
        renderer.setYLabels(0);
        renderer.setSymptomIconSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 32, metrics));

        // The keys must equal the names produced by getMedicalSymptom and getNurseSymptom, because
        // the renderer looks up icons by those names.
        Map<String, Bitmap> symptomIcons = new HashMap<String, Bitmap>();
        symptomIcons.put("cough", BitmapFactory.decodeResource(getResources(), R.mipmap.cough_yellow));
        symptomIcons.put("diarrhea", BitmapFactory.decodeResource(getResources(), R.mipmap.diarrhea_yellow));
        symptomIcons.put("dinnizess", BitmapFactory.decodeResource(getResources(), R.mipmap.dinnizess_yellow));
        symptomIcons.put("headache", BitmapFactory.decodeResource(getResources(), R.mipmap.headache_yellow));
        symptomIcons.put("sore_throat", BitmapFactory.decodeResource(getResources(), R.mipmap.sore_throat_yellow));
        symptomIcons.put("stomachache", BitmapFactory.decodeResource(getResources(), R.mipmap.stomachache_yellow));
        symptomIcons.put("sweat", BitmapFactory.decodeResource(getResources(), R.mipmap.sweat_yellow));
        symptomIcons.put("vomit", BitmapFactory.decodeResource(getResources(), R.mipmap.vomit_yellow));
        renderer.setSymptomIcons(symptomIcons);

        Map<String, Bitmap> nursingIcons = new HashMap<String, Bitmap>();
        nursingIcons.put("acupuncture", BitmapFactory.decodeResource(getResources(), R.drawable.icon_nursing_acupuncture_normal));
        nursingIcons.put("infusion", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_infusion_yellow));
        nursingIcons.put("injection", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_injection_yellow));
        nursingIcons.put("juice", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_juice_yellow));
        nursingIcons.put("medicine", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_medicine_yellow));
        nursingIcons.put("physical", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_physical_yellow));
        nursingIcons.put("porridge", BitmapFactory.decodeResource(getResources(), R.drawable.icon_nursing_porridge_normal));
        nursingIcons.put("rest", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_rest_yellow));
        nursingIcons.put("water", BitmapFactory.decodeResource(getResources(), R.mipmap.nursing_water_yellow));
        renderer.setNursingIcons(nursingIcons);

        // The single series renderer draws the line in blue with hollow points.
        XYSeriesRenderer rightSeriesRenderer = new XYSeriesRenderer();
        rightSeriesRenderer.setPointStyle(PointStyle.POINT);
        rightSeriesRenderer.setPointStrokeWidth(2);
        rightSeriesRenderer.setColor(Color.rgb(0, 140, 208));
        rightSeriesRenderer.setFillPoints(false);
        renderer.addSeriesRenderer(rightSeriesRenderer);
    }

    private List<Map<String, Object>> getDayData(Date day) {
        // The cached lists are looked up but the data is always regenerated
        switch (chartType) {
            case FeverChartViewTypeOneHours:
                List<Map<String, Object>> items = allDataPerOneHours.get(day);
                break;
            case FeverChartViewTypeFourHours:
                items = allDataPerFourHours.get(day);
                break;
            case FeverChartViewTypeEightHours:
                items = allDataPerEightHours.get(day);
                break;
            case FeverChartViewTypeTwelveHours:
                items = allDataPerTwelveHours.get(day);
                break;
            case FeverChartViewTypeTwentyFourHours:
                items = allDataPerTwentyFourHours.get(day);
                break;
        }

        // The result comes from generalDayData, which reuses cached bucket maps when they exist.
        // Only the grouping and point building are repeated.
        return generalDayData(day);
    }

    /**
     * 获取并生成某一天的所有曲线图数据
     */
    private List<Map<String, Object>> generalDayData(Date date) {
        // counts is the number of minutes per group and step the number of minutes between points.
        // A minute key k belongs to group k / counts. At the 1-hour scale a day has 1440 / 10 =
        // 144 groups.
        int counts = 0;
        int step = 0;
        Map<Integer, Double> basicTemperatures = null;
        Map<Integer, String> basicDoctors = null;
        Map<Integer, String> basicNursings = null;
        switch (chartType) {
            case FeverChartViewTypeOneHours: {
                counts = 10;
                step = 1;
                basicTemperatures = allBasicDataPerOneHours.get(date);
                basicDoctors = allBasicDoctorDataPerOneHours.get(date);
                basicNursings = allBasicNursingDataPerOneHours.get(date);
            }
            break;
            case FeverChartViewTypeFourHours: {
                counts = 40;
                step = 2;
                basicTemperatures = allBasicDataPerFourHours.get(date);
                basicDoctors = allBasicDoctorDataPerFourHours.get(date);
                basicNursings = allBasicNursingDataPerFourHours.get(date);
            }
            break;
            case FeverChartViewTypeEightHours: {
                counts = 80;
                step = 4;
                basicTemperatures = allBasicDataPerEightHours.get(date);
                basicDoctors = allBasicDoctorDataPerEightHours.get(date);
                basicNursings = allBasicNursingDataPerEightHours.get(date);
            }
            break;
            case FeverChartViewTypeTwelveHours: {
                counts = 120;
                step = 4;
                basicTemperatures = allBasicDataPerTwelveHours.get(date);
                basicDoctors = allBasicDoctorDataPerTwelveHours.get(date);
                basicNursings = allBasicNursingDataPerTwelveHours.get(date);
            }
            break;
            case FeverChartViewTypeTwentyFourHours: {
                counts = 240;
                step = 6;
                basicTemperatures = allBasicDataPerTwentyFourHours.get(date);
                basicDoctors = allBasicDoctorDataPerTwentyFourHours.get(date);
                basicNursings = allBasicNursingDataPerTwentyFourHours.get(date);
            }
            break;
        }

        // A missing day is built by the load methods, which fill the maps of all five scales at
        // once and return the map for the current scale.
        if (basicTemperatures == null) {
            basicTemperatures = loadTemperaturesOfDate(date);
        }
        if (basicDoctors == null) {
            basicDoctors = loadDoctorsOfDate(date);
        }
        if (basicNursings == null) {
            basicNursings = loadNursingsOfDate(date);
        }

        // Every group holding a reading is added once, in ascending order. At the 1-hour scale,
        // readings at minutes 125 and 131 give groups 12 and 13.
        List<Integer> hourGroups = new ArrayList<Integer>();
        int hourGroup = -1;

        int size = basicTemperatures.size();
        Integer[] keys = new Integer[size];
        basicTemperatures.keySet().toArray(keys);
        Arrays.sort(keys);
        for (int i = 0; i < size; i++) {
            int key = keys[i];
            int newHourGroup = key / counts;
            if (newHourGroup != hourGroup) {
                if (hourGroup != -1 && (newHourGroup - hourGroup) > 1) {
                    if (basicTemperatures.containsKey((hourGroup + 1) * counts - 1) && basicTemperatures.containsKey(newHourGroup * counts - 1)) {
                        hourGroups.add(newHourGroup - 1);
                    }
                }

                hourGroups.add(newHourGroup);
                hourGroup = newHourGroup;
            }
        }

        // Groups holding only symptom or nursing records are added when not already listed. The
        // sort that follows restores ascending order.
        size = basicDoctors.size();
        keys = new Integer[size];
        basicDoctors.keySet().toArray(keys);
        Arrays.sort(keys);
        for (int i = 0; i < size; i++) {
            int key = keys[i];
            int newHourGroup = key / counts;
            if (newHourGroup != hourGroup && !hourGroups.contains(newHourGroup)) {
                hourGroups.add(newHourGroup);
            }
        }

        size = basicNursings.size();
        keys = new Integer[size];
        basicNursings.keySet().toArray(keys);
        Arrays.sort(keys);
        for (int i = 0; i < size; i++) {
            int key = keys[i];
            int newHourGroup = key / counts;
            if (newHourGroup != hourGroup && !hourGroups.contains(newHourGroup)) {
                hourGroups.add(newHourGroup);
            }
        }

        Collections.sort(hourGroups);

        // With no data at all, the day's last group is used, for example 143 at the 1-hour scale.
        if (hourGroups.size() == 0) {
            int key = (24 * 60) / counts - 1;
            hourGroups.add(key);
        }

        // A group is padded on each side unless it is at the edge of the day. The list is then
        // extended to at least six groups, first toward the end of the day and then toward its
        // start. A single reading at minute 125 on the 1-hour scale gives [12], then [11,12,13],
        // then [11..16].
        int firstGroup = hourGroups.get(0);
        if (firstGroup != 0) {
            hourGroups.add(0, firstGroup - 1);
        }
        int lastGroup = hourGroups.get(hourGroups.size() - 1);
        int totalGroups = (24 * 60) / counts - 1;
        if (lastGroup != totalGroups) {
            hourGroups.add(lastGroup + 1);
        }

        lastGroup = hourGroups.get(hourGroups.size() - 1);
        while (hourGroups.size() < 6 && lastGroup != totalGroups) {
            lastGroup++;
            hourGroups.add(lastGroup);
        }

        firstGroup = hourGroups.get(0);
        while (hourGroups.size() < 6 && firstGroup > 0) {
            firstGroup--;
            hourGroups.add(0, firstGroup);
        }

        // If both day edges are reached with fewer than six groups, the missing groups are filled
        // into the rightmost gap, one at a time.
        while (hourGroups.size() < 6) {
            for (int i = hourGroups.size() - 1; i > 0; i--) {
                if (hourGroups.get(i) - hourGroups.get(i - 1) > 1) {
                    hourGroups.add(i, hourGroups.get(i) - 1);
                    break;
                }
            }
        }

        // Each group yields counts / step points at minute group × counts + i × step. Group 12 at
        // the 1-hour scale covers minutes 120 to 129, and its first point is labelled 02:00.
        long timestamp = date.getTime();
        List<Map<String, Object>> items = new ArrayList<Map<String, Object>>();
        Calendar calendar = Calendar.getInstance();
        for (int groupIndex = 0, groupSize = hourGroups.size(); groupIndex < groupSize; groupIndex++) {
            int currentGroup = hourGroups.get(groupIndex);
            int currentCounts = currentGroup * counts;
            for (int i = 0; i < counts / step; i++) {
                currentCounts = (currentGroup * counts) + i * step;
                Double temperature = basicTemperatures.get(currentCounts);
                String symptomList = basicDoctors.get(currentCounts);
                String nursingList = basicNursings.get(currentCounts);

                // The largest offset, 1439 minutes × 60000, is 86,340,000 ms, which still fits in
                // an int.
                calendar.setTimeInMillis(timestamp + currentCounts * 60 * 1000);
                Date calendarTime = calendar.getTime();

                Map<String, Object> point = new HashMap<String, Object>();
                if (i == 0) {
                    point.put("timestamp", calendarTime);
                    point.put("showLabel", true);
                }
                if (temperature != null) {
                    point.put("timestamp", calendarTime);
                    point.put("temperature", temperature);
                }
                if (symptomList != null) {
                    point.put("timestamp", calendarTime);
                    point.put("symptomList", symptomList);
                }
                if (nursingList != null) {
                    point.put("timestamp", calendarTime);
                    point.put("nursingList", nursingList);
                }
                // An empty point is stored as null rather than dropped, so every index stays step
                // minutes apart.
                if (point.size() == 0) {
                    items.add(null);
                } else {
                    items.add(point);
                }
            }
        }

        // The list is kept per scale. An unknown chartType returns an empty list.
        switch (chartType) {
            case FeverChartViewTypeOneHours:
                allDataPerOneHours.put(date, items);
                return items;
            case FeverChartViewTypeFourHours:
                allDataPerFourHours.put(date, items);
                return items;
            case FeverChartViewTypeEightHours:
                allDataPerEightHours.put(date, items);
                return items;
            case FeverChartViewTypeTwelveHours:
                allDataPerTwelveHours.put(date, items);
                return items;
            case FeverChartViewTypeTwentyFourHours:
                allDataPerTwentyFourHours.put(date, items);
                return items;
        }

        return new ArrayList<Map<String, Object>>();
    }

    /**
     * Keys are minutes from midnight. data1 keeps each minute, and data2, data4 and data6 round
     * down to 2-, 4- and 6-minute buckets, each keeping the highest reading. Readings of 37.2 at
     * minute 5 and 37.8 at minute 7 give data4 {4: 37.8} and data6 {0: 37.2, 6: 37.8}.
     */
    private Map<Integer, Double> loadTemperaturesOfDate(Date date) {
        Map<Integer, Double> data1 = new HashMap<Integer, Double>();
        Map<Integer, Double> data2 = new HashMap<Integer, Double>();
        Map<Integer, Double> data4 = new HashMap<Integer, Double>();
        Map<Integer, Double> data6 = new HashMap<Integer, Double>();
        long timestamp = date.getTime();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);

            if (!mLocalTempInfos.isEmpty()) {
                for (LocalTempInfo item : mLocalTempInfos) {
                    double temperature = item.getTemperature();
                    // Only readings above 0 and at most 42 are used, which matches the 42 ceiling
                    // of the Y axis, and only those of this day (before the next midnight).
                    if (!(temperature <= 42 && temperature > 0) || item.getTimestamp() * 1000 < timestamp || item.getTimestamp() * 1000 >= calendar.getTimeInMillis()) {
                        continue;
                    }
                    // The offset from midnight is truncated to whole minutes, so a reading at
                    // 00:05:59 falls in minute 5.
                    long currentTimestamp = (int) ((item.getTimestamp() * 1000 - timestamp) / (60 * 1000));

                    int mod1 = (int) currentTimestamp;
                    if (data1.containsKey(mod1)) {
                        data1.put(mod1, Math.max(temperature, data1.get(mod1)));
                    } else {
                        data1.put(mod1, temperature);
                    }

                    int mod2 = (int) ((currentTimestamp / 2) * 2);
                    if (data2.containsKey(mod2)) {
                        data2.put(mod2, Math.max(temperature, data2.get(mod2)));
                    } else {
                        data2.put(mod2, temperature);
                    }

                    int mod4 = (int) ((currentTimestamp / 4) * 4);
                    if (data4.containsKey(mod4)) {
                        data4.put(mod4, Math.max(temperature, data4.get(mod4)));
                    } else {
                        data4.put(mod4, temperature);
                    }

                    int mod6 = (int) ((currentTimestamp / 6) * 6);
                    if (data6.containsKey(mod6)) {
                        data6.put(mod6, Math.max(temperature, data6.get(mod6)));
                    } else {
                        data6.put(mod6, temperature);
                    }
                }
            }

            // The bucket width must match the step used in generalDayData. The 8- and 12-hour
            // scales share the 4-minute map.
            allBasicDataPerOneHours.put(date, data1);
            allBasicDataPerFourHours.put(date, data2);
            allBasicDataPerEightHours.put(date, data4);
            allBasicDataPerTwelveHours.put(date, data4);
            allBasicDataPerTwelveHours.put(date, data4);
            allBasicDataPerTwentyFourHours.put(date, data6);

            if (chartType == FeverChartViewTypeOneHours) {
                return data1;
            } else if (chartType == FeverChartViewTypeFourHours) {
                return data2;
            } else if (chartType == FeverChartViewTypeEightHours || chartType == FeverChartViewTypeTwelveHours) {
                return data4;
            } else if (chartType == FeverChartViewTypeTwentyFourHours) {
                return data6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<Integer, Double>();
    }

    /**
     * Builds symptom buckets for the day, keyed like the temperature maps. The value is the
     * symptom list of the record that came first.
     */
    private Map<Integer, String> loadDoctorsOfDate(Date date) {
        Map<Integer, String> data1 = new HashMap<Integer, String>();
        Map<Integer, String> data2 = new HashMap<Integer, String>();
        Map<Integer, String> data4 = new HashMap<Integer, String>();
        Map<Integer, String> data6 = new HashMap<Integer, String>();
        long timestamp = date.getTime();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String toDateString = dateFormat.format(date);
            int indexOf = toDateString.indexOf(" ");
            String baseYear = toDateString.substring(0, indexOf);

            if (!mMedicalRecordListBeanList.isEmpty()) {
                for (MedicalRecordList.DataBean.RecordListBean item : mMedicalRecordListBeanList) {
                    // Unlike temperatures, each bucket keeps only the first record in list order;
                    // later records in the same bucket are dropped. Records of other days are
                    // left out.
                    if (item.getLocal_time() * 1000 < timestamp || item.getLocal_time() * 1000 >= calendar.getTimeInMillis()) {
                        continue;
                    }
                    long currentTimestamp = (int) ((item.getLocal_time() * 1000 - timestamp) / (60 * 1000));
                    int mod1 = (int) currentTimestamp;
                    if (!data1.containsKey(mod1)) {
                        data1.put(mod1, getMedicalSymptom(item.getSymptom()));
                    }

                    int mod2 = (int) ((currentTimestamp / 2) * 2);
                    if (!data2.containsKey(mod2)) {
                        data2.put(mod2, getMedicalSymptom(item.getSymptom()));
                    }

                    int mod4 = (int) ((currentTimestamp / 4) * 4);
                    if (!data4.containsKey(mod4)) {
                        data4.put(mod4, getMedicalSymptom(item.getSymptom()));
                    }

                    int mod6 = (int) ((currentTimestamp / 6) * 6);
                    if (!data6.containsKey(mod6)) {
                        data6.put(mod6, getMedicalSymptom(item.getSymptom()));
                    }
                }
            }
            // Stored per scale with the same width mapping as the temperatures, 4-minute buckets
            // being shared by the 8- and 12-hour scales.
            allBasicDoctorDataPerOneHours.put(date, data1);
            allBasicDoctorDataPerFourHours.put(date, data2);
            allBasicDoctorDataPerEightHours.put(date, data4);
            allBasicDoctorDataPerTwelveHours.put(date, data4);
            allBasicDoctorDataPerTwelveHours.put(date, data4);
            allBasicDoctorDataPerTwentyFourHours.put(date, data6);

            if (chartType == FeverChartViewTypeOneHours) {
                return data1;
            } else if (chartType == FeverChartViewTypeFourHours) {
                return data2;
            } else if (chartType == FeverChartViewTypeEightHours || chartType == FeverChartViewTypeTwelveHours) {
                return data4;
            } else if (chartType == FeverChartViewTypeTwentyFourHours) {
                return data6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<Integer, String>();
    }

    /**
     * Parallel to Constants.symptomKeys by position, so both arrays must keep the same order. The
     * names must also match the icon keys in configRenderder.
     */
    private static String[] symptomKeys = {"dinnizess", "cough", "sore_throat", "headache", "vomit", "sweat", "diarrhea", "stomachache"};

    /**
     * Each flag in Constants.symptomKeys that is set in symptom adds the name at the same
     * position, followed by a comma. With the flags at positions 0 and 2 set, the result is
     * "dinnizess,sore_throat,".
     */
    private String getMedicalSymptom(int symptom) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < Constants.symptomKeys.length; i++) {
            int tag = Constants.symptomKeys[i];
            if ((tag & symptom) != 0) {
                buffer.append(symptomKeys[i] + ",");
            }
        }
        return buffer.toString();
    }

    /**
     * Builds nursing buckets for the day. As with symptoms, each bucket keeps the first record in
     * list order.
     */
    private Map<Integer, String> loadNursingsOfDate(Date date) {
        Map<Integer, String> data1 = new HashMap<Integer, String>();
        Map<Integer, String> data2 = new HashMap<Integer, String>();
        Map<Integer, String> data4 = new HashMap<Integer, String>();
        Map<Integer, String> data6 = new HashMap<Integer, String>();
        long timestamp = date.getTime();
        try {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            calendar.add(Calendar.DAY_OF_MONTH, 1);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String toDateString = dateFormat.format(date);
            int indexOf = toDateString.indexOf(" ");
            String baseYear = toDateString.substring(0, indexOf);

            if (!mNurseRrecordListBeanList.isEmpty()) {
                for (NurseRecordList.DataBean.RecordListBean item : mNurseRrecordListBeanList) {
                    if (item.getLocal_time() * 1000 < timestamp || item.getLocal_time() * 1000 >= calendar.getTimeInMillis()) {
                        continue;
                    }
                    long currentTimestamp = (int) ((item.getLocal_time() * 1000 - timestamp) / (60 * 1000));
                    int mod1 = (int) currentTimestamp;
                    if (!data1.containsKey(mod1)) {
                        data1.put(mod1, getNurseSymptom(item.getNursing_type()));
                    }

                    int mod2 = (int) ((currentTimestamp / 2) * 2);
                    if (!data2.containsKey(mod2)) {
                        data2.put(mod2, getNurseSymptom(item.getNursing_type()));
                    }

                    int mod4 = (int) ((currentTimestamp / 4) * 4);
                    if (!data4.containsKey(mod4)) {
                        data4.put(mod4, getNurseSymptom(item.getNursing_type()));
                    }

                    int mod6 = (int) ((currentTimestamp / 6) * 6);
                    if (!data6.containsKey(mod6)) {
                        data6.put(mod6, getNurseSymptom(item.getNursing_type()));
                    }
                }
            }
            // Stored per scale, with 4-minute buckets shared by the 8- and 12-hour scales to match
            // the steps in generalDayData.
            allBasicNursingDataPerOneHours.put(date, data1);
            allBasicNursingDataPerFourHours.put(date, data2);
            allBasicNursingDataPerEightHours.put(date, data4);
            allBasicNursingDataPerTwelveHours.put(date, data4);
            allBasicNursingDataPerTwelveHours.put(date, data4);
            allBasicNursingDataPerTwentyFourHours.put(date, data6);

            if (chartType == FeverChartViewTypeOneHours) {
                return data1;
            } else if (chartType == FeverChartViewTypeFourHours) {
                return data2;
            } else if (chartType == FeverChartViewTypeEightHours || chartType == FeverChartViewTypeTwelveHours) {
                return data4;
            } else if (chartType == FeverChartViewTypeTwentyFourHours) {
                return data6;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new HashMap<Integer, String>();
    }

    /**
     * Parallel to Constants.nurseKeys by position, and each name must match an icon key in
     * configRenderder.
     */
    private static String[] nurseKeys = {"rest", "water", "juice", "physical", "medicine", "injection", "infusion"};

    /**
     * Joins, each followed by a comma, the names whose flag in Constants.nurseKeys is set in
     * nurse.
     */
    private String getNurseSymptom(int nurse) {
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < Constants.nurseKeys.length; i++) {
            int tag = Constants.nurseKeys[i];
            if ((tag & nurse) != 0) {
                buffer.append(nurseKeys[i] + ",");
            }
        }
        return buffer.toString();
    }

    /**
     * Gives midnight in the default time zone. That value keys the day maps and downloadedDays.
     */
    private Date foramtDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTime();
    }

    /**
     * Scans from 10 points past the left edge of the visible window to its right edge and returns
     * a Date on the day of the first point that has a timestamp. It returns null when no such
     * point exists or when an index runs past chartData.
     */
    private Date getChartDate() {
        try {
            for (int i = (int) chartRenderer.getXAxisMin() + 10; i <= chartRenderer.getXAxisMax(); i++) {
                Map<String, Object> item = chartData.get(i);
                if (item == null || item.get("timestamp") == null) {
                    continue;
                }
                Date date = (Date) item.get("timestamp");
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(date);
                calendar.set(Calendar.HOUR, 0);
                calendar.set(Calendar.MINUTE, 0);
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTime();
            }
        } catch (Exception ex) {
            return null;
        }

        return null;
    }

    /**
     * Compares the day's Constants.DATE_FORMAT string with the stored strings and returns -1 when
     * the day is absent.
     */
    private int indexOfDateGroup(Date date) {
        int index = -1;
        String dateString = Constants.DATE_FORMAT.format(date);
        for (int i = 0; i < dateGroups.size(); i++) {
            Map<String, Object> dateGroup = dateGroups.get(i);
            Object day = dateGroup.get("dateGroup");
            if (dateString.equals(day)) {
                if (!isPreviousFunction) {
                    return i;
                }
                index = i;
            }
        }
        return index;
    }

    /**
     * Zoom-in stops at the 1-hour scale and zoom-out at the 24-hour scale.
     */
    private void processZoomBtnState() {
        if (chartType == FeverChartViewTypeOneHours) {
            mIv_fever_record_zoom_big.setEnabled(false);
        } else {
            mIv_fever_record_zoom_big.setEnabled(true);
        }

        if (chartType == FeverChartViewTypeTwentyFourHours) {
            mIv_fever_record_zoom_small.setEnabled(false);
        } else {
            mIv_fever_record_zoom_small.setEnabled(true);
        }
    }

    /**
     * Up is not clickable at the oldest day (the last index) and down is not clickable at the
     * newest (index 0). With an empty list, -1 equals size - 1, so only up is blocked.
     */
    private void processBtnState(Date date) {
        int index = indexOfDateGroup(date);
        if (index == dateGroups.size() - 1) {
            mIv_fever_record_up.setClickable(false);
        } else {
            mIv_fever_record_up.setClickable(true);
        }

        if (index == 0) {
            mIv_fever_record_down.setClickable(false);
        } else {
            mIv_fever_record_down.setClickable(true);
        }
    }

    @Override
    public void zoomApplied(ZoomEvent event) {
        if (event.getZoomRate() > 1f) {
            if (chartType > FeverChartViewTypeOneHours) {
                chartType--;
                showChartViewOfDate(getChartDate());
                processZoomBtnState();
            }
        } else {
            if (chartType < FeverChartViewTypeTwentyFourHours) {
                chartType++;
                showChartViewOfDate(getChartDate());
                processZoomBtnState();
            }
        }
    }

    @Override
    public void zoomReset() {
    }

    @Override
    public void clickApplied(int seriesIndex, Date time, int valueIndex) {
        // RECORD_DATE carries the full clicked time and RECORD_DATE_FLAG only its day. Both
        // screens get TYPE 2.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String recordDate = sdf.format(time);
        // Series 0 opens diagnosis records and series 1 nursing records, both for the clicked
        // time and its day, which may be a neighbour of the day in the title.
        if (seriesIndex == 0) {
            Intent intent = new Intent(this, DiagnoseRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 2);
            bundle.putString("RECORD_DATE_FLAG", recordDateFormatter.format(time));
            bundle.putString("RECORD_DATE", sdf.format(time));
            bundle.putLong("MEMBER_ID", mMember_id);
            bundle.putString("MEMBER_NAME", mMember_name);
            intent.putExtras(bundle);
            startActivity(intent);
        } else if (seriesIndex == 1) {
            Intent intent = new Intent(this, NurseRecordActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("TYPE", 2);
            bundle.putString("RECORD_DATE_FLAG", recordDateFormatter.format(time));
            bundle.putString("RECORD_DATE", sdf.format(time));
            bundle.putLong("MEMBER_ID", mMember_id);
            bundle.putString("MEMBER_NAME", mMember_name);
            intent.putExtras(bundle);
            startActivity(intent);
        }
    }

    @Override
    public void panApplied() {
        try {
            showDay = getChartDate();
            if (showDay != null) {
                mTv_fever_record_date.setText(titleDateFormatter.format(showDay));
                downloadDay(showDay);
            }
            if (chartRenderer.getXAxisMin() < 0) {
                showDay = getChartDate();
                int index = indexOfDateGroup(showDay);
                // The neighbour is found relative to the visible day, not to the day list's first
                // entry. Nothing is added when the visible day is the oldest or is not listed.
                if (index != -1 && index != dateGroups.size() - 1) {
                    Map<String, Object> dateGroup = dateGroups.get(index + 1);
                    Date olderDay = Constants.DATE_FORMAT.parse(dateGroup.get("dateGroup").toString());
                    for (int i = 0; i < dateGroups.size(); i++) {
                        Constants.DATE_FORMAT.parse(dateGroups.get(i).get("dateGroup").toString());
                    }
                    AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
                        private List<Map<String, Object>> beforeData = null;

                        @Override
                        protected void onPreExecute() {
                        }

                        @Override
                        protected Boolean doInBackground(String... params) {
                            beforeData = getDayData(olderDay);
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            generalChartViewWithData(chartData, beforeData, null, -1);
                        }
                    };
                    task.execute();
                }
            }
            // chartData already holds any neighbours drawn before, so the newer day is appended
            // after all of them. A progress dialog stays up until the redraw.
            if (chartRenderer.getXAxisMax() > chartData.size()) {
                int index = indexOfDateGroup(getChartDate());
                if (index != -1 && index != 0) {
                    Map<String, Object> dateGroup = dateGroups.get(index - 1);
                    Date newerDay = Constants.DATE_FORMAT.parse(dateGroup.get("dateGroup").toString());
                    AsyncTask<String, String, Boolean> task = new AsyncTask<String, String, Boolean>() {
                        private ProgressDialog progressDialog = null;
                        private List<Map<String, Object>> afterData = null;

                        @Override
                        protected void onPreExecute() {
                            progressDialog = ProgressDialog.show(FeverRecordActivity.this, "", "玩命加载数据中...", true);
                        }

                        @Override
                        protected Boolean doInBackground(String... params) {
                            afterData = getDayData(newerDay);
                            return true;
                        }

                        @Override
                        protected void onPostExecute(Boolean result) {
                            generalChartViewWithData(chartData, null, afterData, 1);
                            if (progressDialog != null) {
                                progressDialog.dismiss();
                            }
                        }
                    };
                    task.execute();
                }
            }
            // showDay may now be a neighbouring day, so the paging buttons are re-evaluated for
            // it.
            processBtnState(showDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private String appName;

    public void showShare() {
        // Kept in a field so that the share callback below can read it.
        appName = mUtil.getStringResource(R.string.app_name);
        OnekeyShare oks = new OnekeyShare();
        //关闭sso授权
        oks.disableSSOWhenAuthorize();
        // 屏蔽QQ空间
        oks.addHiddenPlatform(QZone.NAME);
        // title标题
        oks.setTitle(appName);
        // text是分享文本
        oks.setText(mUtil.getStringResource(R.string.share_introduce));
        // 本地截图路径
        oks.setImagePath(Constants.SD_FOLDER + "share.jpg");
        oks.setTitleUrl("null");
        // site是分享此内容的网站名称
        oks.setSite(appName);
        // siteUrl是分享此内容的网站地址
        oks.setSiteUrl("http://www.share-site.example/");
        // Only for the platform whose name matches the string is the title replaced with the app
        // name. Other platforms keep the parameters set above.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams shareParams) {
                if ("WechatMoments".equals(platform.getName())) {
                    shareParams.setTitle(appName);
                }
            }
        });
        // 启动分享GUI
        oks.show(this);
    }

    @Override
    public BaseModel createModel() {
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
