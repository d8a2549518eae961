/*
 * Booking time metric that shows the time left until a booking expires as a live HH:MM:SS
 * countdown. It is built from the expiry and a reference current date, which are parcelled after
 * the parent's fields. setValueView starts an Android CountDownTimer from these dates, and clear
 * cancels it. The timer is view state only and is neither serialised to JSON nor parcelled.
 */
package org.tallario.mobime.models.metrics;

import android.os.CountDownTimer;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.github.jasminb.jsonapi.annotations.Type;
import com.fasterxml.jackson.annotation.JsonIgnore;

import java.util.Date;

import org.tallario.mobime.R;
import org.tallario.mobime.Utils;

@Type("bookingtime")
public class BookingTimer extends Metric implements Parcelable {
    private static final String TAG = BookingTimer.class.getSimpleName();

    public static final String METRIC_TYPE = "TM_BOOKING";

    /**
     * Both dates stay fixed once set, so each binding counts down from expiry minus this stored
     * current date, not from the device clock at binding time.
     */
    @JsonIgnore
    private Date mExpirationDate, mCurrentDate;
    @JsonIgnore
    private CountDownTimer timer;


    public BookingTimer() {}


    public BookingTimer(Date bookingExpirationDate, Date currentDate) {
        super(METRIC_TYPE);
        mExpirationDate = bookingExpirationDate;
        mCurrentDate = currentDate;
    }


    /**
     * Reads the two dates, either of which may be null, in the same order writeToParcel writes
     * them, after the parent's fields.
     */
    private BookingTimer(Parcel in) {
        super(in);
        mExpirationDate = (Date) in.readSerializable();
        mCurrentDate = (Date) in.readSerializable();
    }


    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeSerializable(mExpirationDate);
        dest.writeSerializable(mCurrentDate);
    }


    @Override
    public int describeContents() {
        return 0;
    }


    public static final Creator<BookingTimer> CREATOR = new Creator<BookingTimer>() {
        @Override
        public BookingTimer createFromParcel(Parcel in) {
            return new BookingTimer(in);
        }


        @Override
        public BookingTimer[] newArray(int size) {
            return new BookingTimer[size];
        }
    };


    @Override
    public int getIconResource() {
        return R.drawable.metrics_booking;
    }


    @Override
    public int getTitleResource() {
        return R.string.metric_indicator_booking;
    }


    @JsonIgnore
    @Override
    public void setValueView(final TextView valuePlaceHolder) {

        try {

            // Missing dates, or an exception while building the timer, fall through to the plain
            // "-" below.
            if (mExpirationDate != null && mCurrentDate != null) {

                long bookingExpirationTime = mExpirationDate.getTime();
                long currentTime = mCurrentDate.getTime();

                if (bookingExpirationTime > currentTime) {
                    // Countdown length is expiry minus current. For example, expiry 10:00:30 and
                    // current 10:00:00 give 30000 ms, with the text updated once per second.
                    // A view bound again cancels the previous countdown first.
                    if (timer != null) timer.cancel();
                    timer = new CountDownTimer(bookingExpirationTime - currentTime, 1000) {

                        public void onTick(long millisUntilFinished) {

                            // Fallback text if the millisecond conversion throws.
                            String hhmmss = "-:-:-";
                            try {
                                hhmmss = Utils.convertMillisecondsToHHMMSS(millisUntilFinished);
                            } catch (Exception e) {
                            }

                            valuePlaceHolder.setText(hhmmss);
                        }


                        // Nothing happens at the end, so the last tick's text stays on screen.
                        public void onFinish() {
                        }

                    }.start();
                }

                // Set at once. When a countdown was started, its first tick later replaces this
                // text. When the booking has already expired, it stays.
                valuePlaceHolder.setText("-:-:-");
                return;
            }

        } catch (Exception e) {
            Log.e(TAG, "Unable to create booking time metric countdown timer");
        }

        valuePlaceHolder.setText("-");
    }


    /**
     * Cancela el timer para la Booking si hubo alguno
     */
    @Override
    public void clear() {
        // Dropping the current date makes a later setValueView show "-" instead of restarting the
        // countdown. Cancelling stops further ticks from writing to the old view.
        mCurrentDate = null;
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }
}
