/*
 * Drives one repeating task on a shared daemon timer and passes each tick to every registered
 * listener; the class is used as a process-wide singleton through getInstance. start schedules a
 * fresh task only when none is running or when the requested period differs from the running one,
 * and stop cancels it and resets the state that start checks. Listeners live in a copy-on-write
 * list, so they can be added or removed while the timer thread is iterating over them.
 * formatSeconds is an independent static helper that renders a duration as mm:ss or h:mm:ss.
 */
package com.telsabex.callshow.util;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 *
 * 定时器的管理
 *
 *
 */
public class TimerHelper {

    private long period;
    /**
     * True means no task is scheduled; start reads it to decide whether to schedule, and stop sets
     * it back.
     */
    private boolean terminated = true;
    private TimerTask timerTask;
    private List<TimerListener> listeners = new CopyOnWriteArrayList<>();

    private static final TimerHelper instance = new TimerHelper();
    /**
     * Daemon timer: it does not keep the JVM alive, and every tick for every listener runs on its
     * single thread.
     */
    private final Timer timer = new Timer(true);


    public static TimerHelper getInstance() {
        return instance;
    }

    public interface TimerListener {

        void onCallback();
    }

    public void addTimerListener(TimerListener listener) {
        // Removing first means a listener added twice is still called only once per tick, now at
        // the end of the list.
        listeners.remove(listener);
        listeners.add(listener);
    }

    public void removeTimerListener(TimerListener listener) {
        listeners.remove(listener);
    }

    public void start(long delay, final long period) {
        // A running task with the same period is kept as is, and the new delay is ignored; a
        // different period cancels it so a new task can be scheduled.
        if (!terminated && this.period != period) {
            stop();
        }
        if (terminated) {
            // A cancelled TimerTask cannot be scheduled again, so each start that schedules builds
            // a new one.
            timerTask = new TimerTask() {
                @Override
                public void run() {
                    for (TimerListener listener : listeners) {
                        listener.onCallback();
                    }
                }
            };
            timer.schedule(timerTask, delay, period);
        }
        this.period = period;
        this.terminated = false;
    }

    public void stop() {
        if (timerTask != null) {
            timerTask.cancel();
        }
        timerTask = null;
        this.period = 0;

        this.terminated = true;
    }


    public static String formatSeconds(int seconds) {
        int minutes = seconds / 60;
        int second = seconds % 60;
        int hours = 0;

        // This is the seconds left within the current hour, not minutes; it is only used once the
        // duration passes 3600.
        int validMinutes = seconds % 3600;
        if (seconds > 3600) {
            hours = seconds / 3600;

            if (validMinutes != 0) {
                if (validMinutes >= 60) {
                    minutes = validMinutes / 60;
                    second = validMinutes % 60;
                    if (second == 0) {
                        second = 0;
                    }
                } else {
                    minutes = 0;
                    second = validMinutes;
                }
            } else {
                minutes = 0;
                second = 0;
            }

        }


        // Example: 125 gives "02:05"; 3725 gives hours 1, remainder 125, minutes 2, seconds 5, so
        // "1:02:05".
        String result = "";
        if (hours > 0)
            result = result + hours;

        if (minutes < 10) {
            if (hours == 0) {
                result = result + "0" + minutes;
            } else {
                result = result + ":" + "0" + minutes;
            }
        } else {
            if (hours == 0) {
                result = result + minutes;
            } else {
                result = result + ":" + minutes;
            }
        }

        if (second < 10)
            result = result + ":" + "0" + second;
        else
            result = result + ":" + second;

        return result;
    }

}
