/*
 * Measures wall-clock milliseconds between a start mark and an end mark; printTime closes the
 * interval, prints it, then restarts the clock, so successive calls time consecutive stretches.
 */
package lib.turbok.util;

public class TimeChecker {

    private long startTick = 0L;
    private long endTick = 0L;
    public TimeChecker() {
        startTick = System.currentTimeMillis();
    }

    public void startCheck() {
        startTick = System.currentTimeMillis();
    }

    public void endCheck() {
        endTick = System.currentTimeMillis();
    }

    public void printTime(String msg) {
        endCheck();
        StringBuilder sb = new StringBuilder("Processing Time [");
        sb.append(msg);
        sb.append("]: ");
        sb.append(endTick - startTick);
        System.out.println(sb.toString());
        startCheck();
    }

    public long getRunningTime() {
        // Reads only the stored marks, so call endCheck or printTime first to measure a current
        // interval.
        return (endTick - startTick);
    }
}
