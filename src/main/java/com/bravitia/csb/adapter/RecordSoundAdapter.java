/*
 * Lists audio recordings with a date, a duration and a seek bar per row, and plays one recording
 * at a time when its start button is pressed. A start click downloads the file into
 * Constants.SD_FOLDER through xUtils, then hands it to the MediaUtils singleton, which plays it
 * from zero or resumes at the saved second. A Handler ticks once a second to advance the seek bar
 * and the elapsed-time text. The playing row, the elapsed seconds and the handler are adapter
 * fields shared by all rows, so pause and stop act on whichever playback was started last.
 */
package com.bravitia.csb.adapter;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bravitia.csb.Constants;
import com.bravitia.csb.R;
import com.bravitia.csb.customview.recyclerview.SwipeMenuAdapter;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemClickListener;
import com.bravitia.csb.customview.recyclerview.interfaces.OnSDItemLongClickListener;
import com.bravitia.csb.http.entity.NurseRecordList;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.MediaUtils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class RecordSoundAdapter extends SwipeMenuAdapter<RecordSoundAdapter.DefaultViewHolder> {

    private Context mContext;
    private List<NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> mList;

    private OnSDItemClickListener mOnItemClickListener;
    private OnSDItemLongClickListener mOnItemLongClickListener;

    /**
     * Position of the row started most recently; compared with the clicked position to decide
     * whether currentPosition still applies.
     */
    private long tagId;
    /**
     * Elapsed playback seconds. It stays non-zero after a pause so the next start of the same row
     * (tagId) resumes.
     */
    private int currentPosition = 0;
    /**
     * Ticker for elapsed seconds; a new Handler bound to the clicked row replaces it on every
     * start click, so pause, stop and completion remove messages only from the latest one.
     */
    private Handler mHandler;

    public void setOnItemClickListener(OnSDItemClickListener onItemClickListener){
        this.mOnItemClickListener=onItemClickListener;
    }

    public void setOnItemLongClickListener(OnSDItemLongClickListener onItemLongClickListener){
        this.mOnItemLongClickListener=onItemLongClickListener;
    }

    /**
     * The list is kept by reference and may be null, which shows no rows.
     */
    public RecordSoundAdapter(List<NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> list) {
        this.mList = list;
    }

    @Override
    public int getItemCount() {
        return mList==null? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.record_sound_item, parent, false);
    }

    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder swipeMenuViewHolder = new DefaultViewHolder(realContentView);
        swipeMenuViewHolder.mOnItemClickListener=mOnItemClickListener;
        swipeMenuViewHolder.mOnItemLongClickListener=mOnItemLongClickListener;
        return swipeMenuViewHolder;
    }

    @Override
    public void onBindViewHolder(DefaultViewHolder holder, int position) {
        final NurseRecordList.DataBean.RecordListBean.RemarkBean.AudioBean audioBean = mList.get(position);
        int duration = audioBean.getDuration();
        // create_time holds seconds; appending "000" turns it into a millisecond string before
        // date conversion, e.g. "12" becomes "12000".
        String time = DateTimeUtils.convertMsecToDate(audioBean.getCreate_time() + "000");
        // The converted text must contain a space: the part before the first space goes to the
        // month view and the part after it to the day view.
        holder.mTv_record_sound_month.setText(time.split(" ")[0]);
        holder.mTv_record_sound_day.setText(time.split(" ")[1]);
        // Duration is in whole seconds, e.g. 125 gives 2 minutes and 5 seconds, padded to "02:05";
        // minutes of 10 or more are printed without padding.
        int durationMin = duration / 60;
        int durationSec = duration % 60;
        String mins = durationMin < 10 ? "0" + durationMin : "" + durationMin;
        String second = durationSec < 10 ? "0" + durationSec : "" + durationSec;
        holder.mTv_record_sound_duration.setText(mins + ":" + second);
        // Resetting before setting the max keeps a recycled row from showing progress left over
        // from its previous recording.
        holder.mSb_record_sound_duration.setProgress(0);
        holder.mSb_record_sound_duration.setMax(duration);
        holder.mIv_record_sound_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only one recording plays at a time; a start tap while the player is busy is
                // ignored.
                if (MediaUtils.getInstance().checkIsPlaying()){
                    return;
                }
                // The counter belongs to the row started last; another row starts from zero.
                if (tagId != position){
                    currentPosition = 0;
                }
                tagId = position;
                // The file is downloaded again on every start, and playback begins only in
                // onSuccess, with the saved file's path.
                String url = mList.get(position).getUrl();
                RequestParams params = new RequestParams(url);
                params.setSaveFilePath(Constants.SD_FOLDER);
                params.setAutoRename(true);
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {
                    }

                    @Override
                    public void onSuccess(File result) {
                        String filePath = result.getAbsolutePath();
                        // A non-zero count means this same row was paused, so playback resumes at
                        // that second; otherwise it starts from the beginning.
                        if (currentPosition != 0){
                            MediaUtils.getInstance().seekToTime(filePath, currentPosition, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    // When the player finishes, it is stopped, the ticker ends and
                                    // the row returns to its idle state with progress zero.
                                    mp.stop();
                                    mHandler.removeMessages(0);
                                    currentPosition = 0;
                                    holder.mSb_record_sound_duration.setProgress(currentPosition);
                                    holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                                    holder.mIv_record_sound_pause.setVisibility(View.GONE);
                                    holder.mIv_record_sound_stop.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            MediaUtils.getInstance().startMediaPlayer(filePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    mp.stop();
                                    mHandler.removeMessages(0);
                                    currentPosition = 0;
                                    holder.mSb_record_sound_duration.setProgress(currentPosition);
                                    holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                                    holder.mIv_record_sound_pause.setVisibility(View.GONE);
                                    holder.mIv_record_sound_stop.setVisibility(View.GONE);
                                }
                            });
                        }
                        // The first tick comes one second after playback is started; each tick
                        // then schedules the next.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }

                    // Failure and cancel do nothing here, so the row keeps the pause and stop
                    // buttons that were shown at the end of the click.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                    }

                    @Override
                    public void onCancelled(Callback.CancelledException cex) {
                    }

                    @Override
                    public void onFinished() {
                    }
                });
                // Built after the request is sent; onSuccess and the pause and stop buttons use
                // whatever handler this field holds when they run.
                mHandler = new Handler(){
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0){
                            // E.g. a counter at 74 becomes 75 and shows as "01:15" (75 / 60 = 1,
                            // 75 % 60 = 15), and the seek bar moves to 75 of its duration max.
                            currentPosition = currentPosition + 1;
                            holder.mSb_record_sound_duration.setProgress(currentPosition);
                            String min;
                            String sec;
                            if (currentPosition / 60 < 10){
                                min = "0" + currentPosition / 60;
                            } else {
                                min = "" + currentPosition / 60;
                            }
                            if (currentPosition % 60 < 10){
                                sec = "0" + currentPosition % 60;
                            } else {
                                sec = "" + currentPosition % 60;
                            }
                            holder.mTv_record_sound_duration.setText(min + ":" + sec);
                            // The ticker keeps scheduling while the count is below the recording's
                            // duration; reaching the duration exactly ends it and resets the row
                            // in the same way as the completion listener.
                            if (currentPosition < mList.get(position).getDuration()){
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                            }
                            if (currentPosition == mList.get(position).getDuration()){
                                mHandler.removeMessages(0);
                                currentPosition = 0;
                                holder.mSb_record_sound_duration.setProgress(currentPosition);
                                holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                                holder.mIv_record_sound_pause.setVisibility(View.GONE);
                                holder.mIv_record_sound_stop.setVisibility(View.GONE);
                            }
                        }
                    }
                };
                // The buttons switch to the playing state at once, before the download has
                // finished.
                holder.mIv_record_sound_start.setVisibility(View.GONE);
                holder.mIv_record_sound_pause.setVisibility(View.VISIBLE);
                holder.mIv_record_sound_stop.setVisibility(View.VISIBLE);
            }
        });
        holder.mIv_record_sound_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pause keeps currentPosition, so the next start of this row resumes; the stop
                // button stays visible so the paused playback can still be reset.
                MediaUtils.getInstance().pauseMediaPlayer();
                mHandler.removeMessages(0);
                holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                holder.mIv_record_sound_pause.setVisibility(View.GONE);
                holder.mIv_record_sound_stop.setVisibility(View.VISIBLE);
            }
        });
        holder.mIv_record_sound_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stop clears the counter, so the next start plays from zero even on the same row.
                MediaUtils.getInstance().stopMediaPlayer();
                mHandler.removeMessages(0);
                currentPosition = 0;
                holder.mSb_record_sound_duration.setProgress(currentPosition);
                holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                holder.mIv_record_sound_pause.setVisibility(View.GONE);
                holder.mIv_record_sound_stop.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Caches the date, duration, seek bar and three button views of a row; the whole row also
     * forwards click and long click with its current adapter position.
     */
    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View
            .OnLongClickListener{
        OnSDItemLongClickListener mOnItemLongClickListener;
        OnSDItemClickListener mOnItemClickListener;

        TextView mTv_record_sound_month;
        TextView mTv_record_sound_day;
        TextView mTv_record_sound_duration;
        SeekBar mSb_record_sound_duration;
        ImageView mIv_record_sound_start;
        ImageView mIv_record_sound_stop;
        ImageView mIv_record_sound_pause;

        public DefaultViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            mTv_record_sound_month = itemView.findViewById(R.id.tv_record_sound_month);
            mTv_record_sound_day = itemView.findViewById(R.id.tv_record_sound_day);
            mTv_record_sound_duration = itemView.findViewById(R.id.tv_record_sound_duration);
            mSb_record_sound_duration = itemView.findViewById(R.id.sb_record_sound_duration);
            mIv_record_sound_start = itemView.findViewById(R.id.iv_record_sound_start);
            mIv_record_sound_stop = itemView.findViewById(R.id.iv_record_sound_stop);
            mIv_record_sound_pause = itemView.findViewById(R.id.iv_record_sound_pause);
        }

        @Override
        public void onClick(View v) {
            if (mOnItemClickListener !=null){
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View v) {
            if (mOnItemLongClickListener!=null){
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition());
            }
            // Consuming the long press keeps the row's click from firing after it.
            return true;
        }
    }
}
