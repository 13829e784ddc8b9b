/*
 * Shows a list of recorded audio clips, each row with its creation date in two parts, its length
 * as mm:ss and a seek bar, plus start, pause and stop buttons. Start issues an xUtils download
 * into Constants.SD_FOLDER and, once the file arrives, hands it to the shared MediaUtils player,
 * either from the beginning or seeking to a paused position. A Handler then ticks once a second,
 * advancing the seek bar and time text until the clip length is reached. Elapsed time, the row it
 * belongs to and the handler are adapter fields, so only one row's progress is tracked at a time.
 */
package com.bravitia.csb.adapter;

import android.annotation.SuppressLint;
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
import com.bravitia.csb.http.entity.MedicalRecordList;
import com.bravitia.csb.utils.DateTimeUtils;
import com.bravitia.csb.utils.MediaUtils;

import java.io.File;
import java.util.List;

import org.xutils.common.Callback;
import org.xutils.http.RequestParams;
import org.xutils.x;

public class DiagnoseRecordSoundAdapter extends SwipeMenuAdapter<DiagnoseRecordSoundAdapter.DefaultViewHolder> {
    private Context mContext;
    /**
     * Clip rows; each bean supplies the URL, the duration in seconds and the creation time used
     * when binding.
     */
    private List<MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> mList;
    private OnSDItemClickListener mOnItemClickListener;
    private OnSDItemLongClickListener mOnItemLongClickListener;

    /**
     * Elapsed playback in whole seconds, counted by the handler tick. A nonzero value means a
     * paused clip, which resumes from here instead of from the start. It goes back to 0 on
     * completion, on stop, when the tick reaches the clip duration, or when another row starts.
     */
    private int currentPosition = 0;
    /**
     * Per-second tick handler, rebuilt on every start click and bound to the row that was started;
     * pause, stop, completion and the final tick cancel its pending message 0.
     */
    private Handler mHandler;
    /**
     * The row whose clip currentPosition belongs to.
     */
    private long tagId;

    /**
     * Keeps the caller's list itself rather than a copy; a null list yields zero rows.
     */
    public DiagnoseRecordSoundAdapter(List<MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean> list) {
        mList = list;
    }

    /**
     * Must be set before rows are created, because onCompatCreateViewHolder copies the listener
     * into each holder and holders made earlier keep the old value.
     */
    public void setOnItemClickListener(OnSDItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    /**
     * Same timing rule as the click listener: the value is copied into holders only when they are
     * created.
     */
    public void setOnItemLongClickListener(OnSDItemLongClickListener onItemLongClickListener) {
        mOnItemLongClickListener = onItemLongClickListener;
    }

    @Override
    public int getItemCount() {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public View onCreateContentView(ViewGroup parent, int viewType) {
        return LayoutInflater.from(parent.getContext()).inflate(R.layout.record_sound_item, parent, false);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public DefaultViewHolder onCompatCreateViewHolder(View realContentView, int viewType) {
        DefaultViewHolder holder = new DefaultViewHolder(realContentView);
        holder.mOnItemClickListener = mOnItemClickListener;
        holder.mOnItemLongClickListener = mOnItemLongClickListener;
        return holder;
    }

    @SuppressLint("SetTextI18n")
    @Override
    public void onBindViewHolder(final DefaultViewHolder holder, final int position) {
        final MedicalRecordList.DataBean.RecordListBean.RemarkBean.AudioBean bean = mList.get(position);
        int duration = bean.getDuration();
        // Appending three zeros to the decimal text of create_time multiplies it by 1000, e.g.
        // 1700 becomes 1700000, turning a seconds count into milliseconds.
        String date = DateTimeUtils.convertMsecToDate(bean.getCreate_time() + "000");
        // The formatted date must contain a space: the first two space-separated parts go to the
        // month and day views, and without a space index 1 is out of bounds.
        holder.mTv_record_sound_month.setText(date.split(" ")[0]);
        holder.mTv_record_sound_day.setText(date.split(" ")[1]);

        // Splits the seconds count into zero-padded minutes and seconds, e.g. 125 gives 2 and 5,
        // shown as 02:05; 100 minutes or more show three digits.
        int minute = duration / 60;
        int second = duration % 60;
        String strMinute = minute < 10 ? "0" + minute : "" + minute;
        String strSecond = second < 10 ? "0" + second : "" + second;

        holder.mTv_record_sound_duration.setText(strMinute + ":" + strSecond);//总时长
        // Progress is cleared because holders are recycled, and the max is the duration in seconds
        // so the bar and the per-second tick share units.
        holder.mSb_record_sound_duration.setProgress(0);
        holder.mSb_record_sound_duration.setMax(duration);
        holder.mIv_record_sound_start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // MediaUtils is one shared player, so a start click on any row is ignored while
                // any clip is playing.
                if (MediaUtils.getInstance().checkIsPlaying()) {
                    return;
                }
                // A position paused in another row does not carry over to this one.
                if (tagId != position) {
                    currentPosition = 0;
                    tagId = position;
                }

                // position is the one captured when this row was bound, not a fresh adapter
                // position.
                String musicUrl = mList.get(position).getUrl();
                RequestParams params = new RequestParams(musicUrl);
                params.setSaveFilePath(Constants.SD_FOLDER);//设置路径，音频下载后会默认保存到该目录
                params.setAutoRename(true);
                // A new download request is issued on every start click; playback and the first
                // tick wait for onSuccess, while the buttons already switch at the end of this
                // click.
                x.http().get(params, new Callback.ProgressCallback<File>() {
                    @Override
                    public void onSuccess(File result) {
                        //音频下载成功，开始播放
                        String audioAbsolutePath = result.getAbsolutePath();
                        // Resume passes the elapsed second count to seekToTime; both completion
                        // listeners stop the player and restore the row exactly as the stop button
                        // does.
                        if (currentPosition != 0) {
                            MediaUtils.getInstance().seekToTime(audioAbsolutePath, currentPosition, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    //播放完毕
                                    mp.stop();
                                    //关闭Handler循环
                                    mHandler.removeMessages(0);
                                    currentPosition = 0;
                                    holder.mSb_record_sound_duration.setProgress(currentPosition);
                                    holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                                    holder.mIv_record_sound_pause.setVisibility(View.GONE);
                                    holder.mIv_record_sound_stop.setVisibility(View.GONE);
                                }
                            });
                        } else {
                            MediaUtils.getInstance().startMediaPlayer(audioAbsolutePath, new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {
                                    //播放完毕
                                    mp.stop();
                                    //关闭Handler循环
                                    mHandler.removeMessages(0);
                                    currentPosition = 0;
                                    holder.mSb_record_sound_duration.setProgress(currentPosition);
                                    holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                                    holder.mIv_record_sound_pause.setVisibility(View.GONE);
                                    holder.mIv_record_sound_stop.setVisibility(View.GONE);
                                }
                            });
                        }
                        // Schedules the first tick one second after playback begins.
                        mHandler.sendEmptyMessageDelayed(0, 1000);
                    }

                    // On failure or cancellation nothing is played and no tick is scheduled, so
                    // the row keeps the pause and stop buttons set at the end of the click.
                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {

                    }

                    @Override
                    public void onCancelled(CancelledException cex) {

                    }

                    @Override
                    public void onFinished() {

                    }

                    @Override
                    public void onWaiting() {

                    }

                    @Override
                    public void onStarted() {

                    }

                    @Override
                    public void onLoading(long total, long current, boolean isDownloading) {

                    }
                });

                // Created during the click on the UI thread, so handleMessage may update views
                // directly; it captures this holder and position, so ticks always update the row
                // that was started.
                mHandler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        super.handleMessage(msg);
                        if (msg.what == 0) {
                            // Each tick adds one second and shows it as mm:ss, e.g. 59 becomes 60
                            // and shows 01:00.
                            currentPosition++;
                            holder.mSb_record_sound_duration.setProgress(currentPosition);
                            String minute = (currentPosition / 60) < 10 ? "0" + (currentPosition / 60) : "" + (currentPosition / 60);
                            String second = (currentPosition % 60) < 10 ? "0" + (currentPosition % 60) : "" + (currentPosition % 60);
                            holder.mTv_record_sound_duration.setText(minute + ":" + second);
                            // Ticks continue only below the duration: for a 3-second clip the
                            // ticks at 1 and 2 reschedule and the tick at 3 resets the row. With a
                            // duration of 0 the first tick leaves 1 on the bar and schedules
                            // nothing.
                            if (currentPosition < mList.get(position).getDuration()) {
                                mHandler.sendEmptyMessageDelayed(0, 1000);
                            }

                            // Resets the row even if the player has not yet reported completion,
                            // so whichever comes first brings back the start button.
                            if (currentPosition == mList.get(position).getDuration()) {
                                //关闭Handler循环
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
                // The playing-state buttons appear right away, before the download has finished.
                holder.mIv_record_sound_start.setVisibility(View.GONE);
                holder.mIv_record_sound_pause.setVisibility(View.VISIBLE);
                holder.mIv_record_sound_stop.setVisibility(View.VISIBLE);
            }
        });

        // Pausing leaves currentPosition and tagId unchanged, so the next start on this row seeks
        // to the elapsed second; stop stays visible to allow a full reset.
        holder.mIv_record_sound_pause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //暂停播放
                MediaUtils.getInstance().pauseMediaPlayer();
                //关闭Handler循环
                mHandler.removeMessages(0);
                holder.mIv_record_sound_pause.setVisibility(View.GONE);
                holder.mIv_record_sound_start.setVisibility(View.VISIBLE);
                holder.mIv_record_sound_stop.setVisibility(View.VISIBLE);
            }
        });
        // Stop clears the elapsed count, so the next start plays from the beginning and the stop
        // button hides again.
        holder.mIv_record_sound_stop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MediaUtils.getInstance().stopMediaPlayer();

                //关闭Handler循环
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
     * Forwards row clicks to the listeners copied in at creation, reporting getAdapterPosition at
     * click time rather than the bound position.
     */
    class DefaultViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        OnSDItemClickListener mOnItemClickListener;
        OnSDItemLongClickListener mOnItemLongClickListener;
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
            mTv_record_sound_month = (TextView) itemView.findViewById(R.id.tv_record_sound_month);
            mTv_record_sound_day = (TextView) itemView.findViewById(R.id.tv_record_sound_day);
            mTv_record_sound_duration = (TextView) itemView.findViewById(R.id.tv_record_sound_duration);
            mSb_record_sound_duration = (SeekBar) itemView.findViewById(R.id.sb_record_sound_duration);
            mIv_record_sound_start = (ImageView) itemView.findViewById(R.id.iv_record_sound_start);
            mIv_record_sound_stop = (ImageView) itemView.findViewById(R.id.iv_record_sound_stop);
            mIv_record_sound_pause = (ImageView) itemView.findViewById(R.id.iv_record_sound_pause);
        }

        @Override
        public void onClick(View view) {
            if (mOnItemClickListener != null) {
                mOnItemClickListener.onItemClick(getAdapterPosition());
            }
        }

        @Override
        public boolean onLongClick(View view) {
            if (mOnItemLongClickListener != null) {
                mOnItemLongClickListener.onItemLongClick(getAdapterPosition());
            }
            // Returning true consumes the long press even with no listener set, so the row's click
            // does not also fire afterwards.
            return true;
        }
    }
}
