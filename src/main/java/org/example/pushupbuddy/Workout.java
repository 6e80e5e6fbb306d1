package org.example.pushupbuddy;

import java.util.ArrayList;

/**
 * A workout of one or more sets of pushups.
 */
public class Workout {
    
    public ArrayList<Set> sets = new ArrayList<Set>();
    public int pushupCount, setCount, timeElapsed;

    /**
     * Serializes a workout to a string
     */
    public String serialize() {
        StringBuilder s = new StringBuilder();
        boolean first = true;
        int lastEndTime = 0;
        for (Set set : sets) {
            // "5 45 3 40 50" = 5 pushups in 45 sec, 3 sec rest, 40 pushups in 50 sec
            if (!first) s.append(" ").append(set.startTime - lastEndTime).append(" ");
            first = false;
            s.append(set.pushupCount).append(" ").append(set.endTime - set.startTime);
            lastEndTime = set.endTime;
        }
        return s.toString();
    }

    /**
     * Unserializes a string to a workout
     * 
     * @throws NumberFormatException
     */
    public void unserialize(String s) {
        // The first set takes two tokens and each later set takes three. "5 45 3 40 50" gives set
        // 2 a start of 48 and an end of 98. Totals are added to the existing fields, so call this
        // on a new Workout.
        String[] a = s.split(" ");
        for (int i = 0; i < a.length; ) {
            ++setCount;
            Set set = new Set();
            // timeElapsed still holds the previous set's endTime at this point.
            if (i > 0) set.startTime = timeElapsed + parseUnsignedInt(a[i++]);
            set.pushupCount = parseUnsignedInt(a[i++]);
            set.endTime = set.startTime + parseUnsignedInt(a[i++]);
            timeElapsed = set.endTime;
            pushupCount += set.pushupCount;
            sets.add(set);
        }
    }

    /**
     * Parses an integer, requiring it to be non-negative.
     * 
     * @throws NumberFormatException
     */
    private int parseUnsignedInt(String s) {
        int r = Integer.parseInt(s);
        if (r < 0) throw new NumberFormatException("Unexpected negative number");
        return r;
    }
}
