/*
 * Part of the stand-in cloud (the maker's cloud can't be had): builds a night's sleep summary from
 * the readings that the algorithm stand-in (stubs/libEsense) put into the uploaded packets.
 */
package cloud;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

class Night {
    static final int EPOCH_SECONDS = 30;
    static final int MIN_NIGHT_SECONDS = 5 * 60;
    // Sleep stages of the hypnogram, with the depth byte drawn for each.
    static final int OUT_OF_BED = 0, WAKE = 1, REM = 2, LIGHT = 3, DEEP = 4;
    private static final int[] DEPTH = {0, 2, 60, 95, 250};

    /** One packet reading: its time (Unix seconds) and the algorithm's values. */
    static class Reading {
        final long time;
        final int heartRate, breathingRate, movement;
        final boolean inBed;

        Reading(long time, int heartRate, int breathingRate, boolean inBed, int movement) {
            this.time = time;
            this.heartRate = heartRate;
            this.breathingRate = breathingRate;
            this.inBed = inBed;
            this.movement = movement;
        }
    }

    private final List<Reading> readings = new ArrayList<>();

    /**
     * Adds a reading. When it leaves the bed after a night of at least MIN_NIGHT_SECONDS in bed,
     * the night ends: its summary is returned and a new night begins. Otherwise null.
     */
    JsonObject add(Reading reading, String sensor, int offsetSeconds, int tipCount) {
        if (reading.inBed) {
            readings.add(reading);
            return null;
        }
        if (readings.isEmpty()) {
            return null;
        }
        long length = reading.time - readings.get(0).time;
        JsonObject summary = length >= MIN_NIGHT_SECONDS ? summary(reading.time, sensor, offsetSeconds, tipCount) : null;
        readings.clear();
        return summary;
    }

    /** The night's readings as they stand, for a summary asked for before the night ends. */
    JsonObject current(String sensor, int offsetSeconds, int tipCount) {
        return readings.isEmpty() ? null : summary(readings.get(readings.size() - 1).time, sensor, offsetSeconds, tipCount);
    }

    /** Whether the sleeper is asleep (1) or awake (0) now: the stage of the night's last epoch so far. */
    int asleep() {
        if (readings.isEmpty()) {
            return 0;
        }
        long lastEpoch = readings.get(0).time + (long) (epochs(readings.get(readings.size() - 1).time) - 1) * EPOCH_SECONDS;
        return stage(lastEpoch, averageRates()[0], new int[2]) > WAKE ? 1 : 0;
    }

    private static int bars(double value) {
        return (int) Math.round(Math.max(0, Math.min(10, value)));
    }

    // The measures compared with earlier nights: unusual-change key, class key, summary key,
    // whether more is better, and whether the change is told in percent.
    private static final int[][] UNUSUAL = {
            {49, 73, 11, 1, 1}, {50, 74, 14, 0, 1}, {51, 75, 83, 0, 0}, {52, 76, 13, 0, 0},
            {53, 77, 61, 1, 1}, {54, 78, 59, 1, 1}, {55, 79, 28, 1, 1}, {56, 80, 15, 1, 1}};

    /**
     * Marks what is unusual in a night against the average of the earlier ones: a class of 1
     * (better) or -1 (worse) with its change, where the change is at least a fifth; heart and
     * breathing rates by 3 per minute or more, up (1) or down (-1).
     */
    static void compare(JsonObject params, List<JsonObject> earlier) {
        for (int[] measure : UNUSUAL) {
            Double average = average(earlier, measure[2]);
            if (average != null && known(params, measure[2])) {
                double value = params.get(String.valueOf(measure[2])).getAsDouble();
                double change = measure[4] == 1 ? (average == 0 ? 0 : 100 * (value - average) / average) : value - average;
                if (Math.abs(change) >= (measure[4] == 1 ? 20 : 1)) {
                    params.addProperty(String.valueOf(measure[1]), (change > 0) == (measure[3] == 1) ? 1 : -1);
                    params.addProperty(String.valueOf(measure[0]), (int) Math.round(Math.abs(change)));
                }
            }
        }
        for (int[] rate : new int[][]{{46, 70, 9}, {47, 71, 10}}) {
            Double average = average(earlier, rate[2]);
            if (average != null && known(params, rate[2])) {
                double change = params.get(String.valueOf(rate[2])).getAsDouble() - average;
                if (Math.abs(change) >= 3) {
                    params.addProperty(String.valueOf(rate[1]), change > 0 ? 1 : -1);
                    params.addProperty(String.valueOf(rate[0]), (int) Math.round(Math.abs(change)));
                }
            }
        }
    }

    private static boolean known(JsonObject params, int key) {
        return params.has(String.valueOf(key)) && !params.get(String.valueOf(key)).isJsonNull();
    }

    // The average of a measure over the nights that have it; null when none has.
    private static Double average(List<JsonObject> nights, int key) {
        double sum = 0;
        int count = 0;
        for (JsonObject night : nights) {
            if (known(night.getAsJsonObject("sleep_params"), key)) {
                sum += night.getAsJsonObject("sleep_params").get(String.valueOf(key)).getAsDouble();
                count++;
            }
        }
        return count == 0 ? null : sum / count;
    }

    // The night's epochs up to that time.
    private int epochs(long end) {
        return (int) Math.max(1, (end - readings.get(0).time + EPOCH_SECONDS - 1) / EPOCH_SECONDS);
    }

    // The average heart and breathing rates of the readings that measured them: while the sleeper
    // moves, the algorithm gives 0.
    private double[] averageRates() {
        double heartRateSum = 0, breathingRateSum = 0;
        int still = 0;
        for (Reading reading : readings) {
            if (reading.heartRate > 0) {
                heartRateSum += reading.heartRate;
                breathingRateSum += reading.breathingRate;
                still++;
            }
        }
        return new double[]{heartRateSum / Math.max(1, still), breathingRateSum / Math.max(1, still)};
    }

    /**
     * The stage of the epoch that starts at that time, against the night's average heart rate. The
     * epoch's measured heart and breathing rates go into rates, times 100 as the graphs keep them.
     */
    private int stage(long from, double avgHeartRate, int[] rates) {
        int count = 0, measured = 0, heartRate = 0, breathingRate = 0, moving = 0;
        for (Reading reading : readings) {
            if (reading.time >= from && reading.time < from + EPOCH_SECONDS) {
                count++;
                if (reading.heartRate > 0) {
                    measured++;
                    heartRate += reading.heartRate;
                    breathingRate += reading.breathingRate;
                }
                moving = Math.max(moving, reading.movement);
            }
        }
        rates[0] = measured == 0 ? 0 : 100 * heartRate / measured;
        rates[1] = measured == 0 ? 0 : 100 * breathingRate / measured;
        if (count == 0) {
            return OUT_OF_BED;
        } else if (moving > 10 || measured == 0) {
            return WAKE;
        } else if ((double) heartRate / measured <= avgHeartRate - 3) {
            return DEEP;
        } else if ((double) heartRate / measured >= avgHeartRate + 3) {
            return REM;
        }
        return LIGHT;
    }

    private JsonObject summary(long end, String sensor, int offsetSeconds, int tipCount) {
        long start = readings.get(0).time;
        int epochs = epochs(end);
        double[] averages = averageRates();
        double avgHeartRate = averages[0], avgBreathingRate = averages[1];

        JsonArray hr = new JsonArray(), rr = new JsonArray(), depth = new JsonArray(), type = new JsonArray(), movement = new JsonArray();
        int[] minutes = new int[5];
        int[] stages = new int[epochs];
        int[] rates = new int[2];
        for (int epoch = 0; epoch < epochs; epoch++) {
            int stage = stage(start + (long) epoch * EPOCH_SECONDS, avgHeartRate, rates);
            stages[epoch] = stage;
            minutes[stage]++;
            hr.add(rates[0]);
            rr.add(rates[1]);
            depth.add(DEPTH[stage]);
            type.add(stage);
            movement.add(stage == WAKE ? 5 : 0);
        }
        int latency = 0;
        while (latency < epochs && stages[latency] <= WAKE) {
            latency++;
        }
        int awakenings = 0, exits = 0;
        for (int epoch = latency + 1; epoch < epochs; epoch++) {
            if (stages[epoch] == WAKE && stages[epoch - 1] > WAKE) {
                awakenings++;
            }
            if (stages[epoch] == OUT_OF_BED && stages[epoch - 1] != OUT_OF_BED) {
                exits++;
            }
        }
        // Epochs are half minutes.
        double asleep = (minutes[REM] + minutes[LIGHT] + minutes[DEEP]) / 2.0;
        double inBed = epochs / 2.0;
        double efficiency = 100 * asleep / inBed;
        int score = (int) Math.round(Math.min(100, efficiency * 0.8 + Math.min(1, asleep / 480) * 20));
        long localStart = start + offsetSeconds;

        JsonObject params = new JsonObject();
        params.addProperty("16", localStart);
        params.addProperty("27", epochs);
        params.addProperty("9", Math.round(avgHeartRate));
        params.addProperty("10", Math.round(avgBreathingRate));
        params.addProperty("11", score);
        params.addProperty("28", Math.round(efficiency));
        params.addProperty("15", asleep);
        params.addProperty("17", Math.round(inBed));
        params.addProperty("14", latency / 2);
        params.addProperty("13", awakenings);
        params.addProperty("83", exits);
        params.addProperty("58", minutes[WAKE] / 2);
        params.addProperty("59", minutes[REM] / 2);
        params.addProperty("60", minutes[LIGHT] / 2);
        params.addProperty("61", minutes[DEEP] / 2);
        params.addProperty("62", minutes[OUT_OF_BED] / 2);
        params.addProperty("31", Math.round(100.0 * minutes[WAKE] / epochs));
        params.addProperty("32", Math.round(100.0 * minutes[REM] / epochs));
        params.addProperty("33", Math.round(100.0 * minutes[LIGHT] / epochs));
        params.addProperty("34", Math.round(100.0 * minutes[DEEP] / epochs));
        params.addProperty("35", Math.round(100.0 * minutes[OUT_OF_BED] / epochs));
        params.addProperty("84", Math.round(100.0 * minutes[REM] / epochs));
        params.addProperty("85", Math.round(100.0 * minutes[LIGHT] / epochs));
        params.addProperty("86", Math.round(100.0 * minutes[DEEP] / epochs));
        // Score bars, 0 to 10, by how near each measure is to its ideal.
        params.addProperty("63", bars(10 - latency / 2.0 / 3));
        params.addProperty("64", bars(10 - 3 * exits));
        params.addProperty("65", bars(10 - 2 * awakenings));
        params.addProperty("66", bars(100.0 * minutes[DEEP] / epochs / 2.5));
        params.addProperty("67", bars(100.0 * minutes[REM] / epochs / 2.5));
        params.addProperty("68", bars(efficiency / 10));
        params.addProperty("69", bars(asleep / 48));
        params.addProperty("29", 1);
        params.addProperty("30", (int) (localStart / 86400 % tipCount));

        JsonObject sensorObject = new JsonObject();
        sensorObject.addProperty("uuid", sensor);
        JsonObject session = new JsonObject();
        session.addProperty("timestamp", localStart);
        session.add("sensor", sensorObject);
        session.addProperty("offset_in_sec", offsetSeconds);
        session.addProperty("utc_timestamp", start);

        JsonObject summary = new JsonObject();
        summary.add("session", session);
        summary.add("sleep_params", params);
        summary.add("hr_graph", hr);
        summary.add("rr_graph", rr);
        summary.add("hypno_depth_graph", depth);
        summary.add("hypno_type_graph", type);
        summary.add("movement_graph", movement);
        summary.addProperty("target_sleep_score", 80);
        return summary;
    }
}
