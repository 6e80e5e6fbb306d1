package org.example.pushupbuddy;

/**
 * Time to perform pushups and rest.
 * 
 * Note for serialization: To actually record a set, we need:
 *  1. How many pushups you did (pushupCount)
 *  2. How many seconds it took to do them (endTime - startTime)
 *  3. How many seconds you rested between sets (startTime - endTime of previous set)
 * 
 * However pushupCount and (endTime - startTime) only depend on their own set, while
 * the rest requires looking at the previous set.  In serialization, we serialize pushupCount
 * and (endTime - startTime) directly, while we serialize (startTime - endTime of previous set).
 */
public class Set {

    /**
     * When serialized, counts and durations are stored as is. Rest is stored as the gap from the
     * previous set's endTime.
     */
    public int pushupCount;

    /** Time epoch for these sets is when the workout started */
    public int startTime, endTime;
}
