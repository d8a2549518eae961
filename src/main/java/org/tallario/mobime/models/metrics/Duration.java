package org.tallario.mobime.models.metrics;

import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;

@Type("duration")
public class Duration extends Metric implements Parcelable {
    private static final String TAG = Duration.class.getSimpleName();
    public static final String METRIC_TYPE = "TM_DURATION";

    @JsonIgnore
    private Date mStartDate, mEndDate, mCurrentDate;
    @JsonIgnore
    private boolean isActive;
    @JsonIgnore
    private Handler timer;
    @JsonIgnore
    private boolean isTimerRunning = false;
    @JsonIgnore
    private long mElapsedTime;


    public Duration() {}


    /**
     * isActive selects the mode: an ended route shows end minus start, and an active one counts up
     * from current minus start.
     */
    public Duration(Date startDate, Date endDate, Date currentDate, boolean isActive) {
        super(METRIC_TYPE);
        this.isActive = isActive;
        mStartDate = startDate;
        mEndDate = endDate;
        mCurrentDate = currentDate;
    }


    /**
     * Field order must match writeToParcel: the flag as one byte, then the three dates, any of
     * which may be null.
     */
    private Duration(Parcel in) {
        super(in);
        isActive = in.readByte() != 0;
        mStartDate = (Date) in.readSerializable();
        mEndDate = (Date) in.readSerializable();
        mCurrentDate = (Date) in.readSerializable();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeByte((byte) (isActive ? 1 : 0));
        dest.writeSerializable(mStartDate);
        dest.writeSerializable(mEndDate);
        dest.writeSerializable(mCurrentDate);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<Duration> CREATOR = new Creator<Duration>() {
        @Override
        public Duration createFromParcel(Parcel in) {
            return new Duration(in);
        }


        @Override
        public Duration[] newArray(int size) {
            return new Duration[size];
        }
    };


    @Override
    public int getIconResource() {
        return !isActive ? R.drawable.metrics_duration_ended : R.drawable.metrics_duration_active;
    }


    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_duration;
    }


    /**
     * Método que gestiona por los timers para ruta activa o terminada en la mostración de la duración
     *
     * @param valuePlaceHolder TextView a la que se debe de colocar el valor correspondiente
     */
    @JsonIgnore
    @Override
    public void setValueView(final TextView valuePlaceHolder) {

        try {

            // Ended route: the value is fixed and no timer is started.
            if (!isActive) {
                // si no hay timer utilizar las fechas de inicio y fin
                if (mStartDate != null && mEndDate != null) {
                    long started = mStartDate.getTime();
                    long ended = mEndDate.getTime();
                    // For example, a start of 10:00:00 and an end of 10:20:00 give 1200000 ms.
                    mElapsedTime = ended - started;
                    String hhmmss = "-:-:-";
                    try {
                        hhmmss = Utils.convertMillisecondsToHHMMSS(mElapsedTime);
                    } catch (Exception ignore) {}
                    valuePlaceHolder.setText(hhmmss);
                    return;
                }

            } else if (mStartDate != null && mCurrentDate != null) {

                long started = mStartDate.getTime();
                long now = mCurrentDate.getTime();

                // If the current date is not after the start, no timer starts and "-:-:-" stays.
                if (now > started) {
                    // Counting starts from the stored snapshot and then grows by exactly 1000 ms
                    // per tick, without reading the clock. For example, 300000 ms becomes 301000
                    // ms on the first tick.
                    mElapsedTime = now - started;

                    // A view bound again drops the previous ticks, so one runnable counts.
                    if (timer != null) timer.removeCallbacksAndMessages(null);
                    // new Handler() binds to the calling thread's Looper, so the ticks run on that
                    // thread and can update the view.
                    timer = new Handler();
                    timer.postDelayed(new Runnable() {
                        public void run() {
                            mElapsedTime += 1000; // increase every sec
                            String hhmmss = "-:-:-";
                            try {
                                hhmmss = Utils.convertMillisecondsToHHMMSS(mElapsedTime);
                            } catch (Exception ignore) {}

                            valuePlaceHolder.setText(hhmmss);
                            // The runnable reposts itself only while isTimerRunning is true.
                            if (isTimerRunning) timer.postDelayed(this, 1000);
                        }
                    }, 1000); // every 1000 ms

                    // Set right after posting; the first run happens 1 s later, so the flag is
                    // already true by then.
                    isTimerRunning = true;
                }

                valuePlaceHolder.setText("-:-:-");

                return;
            }

        } catch (Exception ignored) {
            Log.e(TAG, "Unable to create usage duration metric timer");
        }

        // Reached when the dates needed by the current mode are missing or setup threw.
        valuePlaceHolder.setText("-");
    }


    /**
     * Cancela el timer para la duración durante la ruta en caso de que estaría activado
     */
    @Override
    public void clear() {

        mStartDate = null;

        if (timer != null) {
            // Clearing the flag stops the runnable from reposting itself.
            isTimerRunning = false;
            timer = null;
        }
    }
}
