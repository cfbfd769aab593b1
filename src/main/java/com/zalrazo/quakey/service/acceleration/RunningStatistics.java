/*
 * Keeps a fixed-size ring of integer samples for a windowed, truncated mean. Variance accumulates
 * Welford-style over every sample since construction, so count and stdev are not windowed. Example
 * with window 3: samples 2, 4, 6 give mean 4; adding 8 evicts 2, giving sum 18 and mean 6.
 */
package com.zalrazo.quakey.service.acceleration;

public class RunningStatistics {

    private int[] window;
    private int index = 0;
    private int filled;
    private long sum;
    private long lastDelta;
    private long sumSquaredDiffs;
    private long count;

    RunningStatistics(int windowSize) {
        window = new int[windowSize];
        index = 0;
        sum = 0;
        filled = 0;
    }

    void addSample(int sample) {
        lastDelta = sample - getMean();
        if (filled >= window.length) {
            sum -= window[index];
        } else {
            filled++;
        }
        count += 1;
        sum += sample;

        window[index] = sample;
        index++;

        // lastDelta uses the mean before this sample, and the second factor uses the mean after
        // it.
        sumSquaredDiffs += lastDelta * (sample - getMean());

        if (index >= window.length) {
            index = 0;
        }
    }

    boolean isFull(){
        return filled >= window.length;
    }

    public int getStdev() {
        return (int) Math.sqrt(getVariance());
    }

    public int getMean() {
        return filled > 0 ? (int) (sum / filled) : (int) sum;
    }

    public int getVariance() {
        return count < 2 ? 0 : (int) (sumSquaredDiffs / (count - 1));
    }

    public long getCount() {
        return count;
    }
}
