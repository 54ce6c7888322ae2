package com.telvilix.mhsdk.conf;

import java.util.List;

/**
 * One page of a patrol round: its members, their ranks in the round (sorted), how many members the
 * round has and how far it has come.
 */
public class PatrolInfo {
    private final List<IMHParticipant> participants;
    private final List<Integer> nameRanks;
    private final int patrolTotal;
    private final int patrolProgressIndex;

    /**
     * The lists are stored as passed, not copied, so later changes to them show through the
     * getters. Null is kept as given.
     */
    PatrolInfo(List<IMHParticipant> participants, List<Integer> nameRanks, int patrolTotal, int patrolProgressIndex) {
        this.participants = participants;
        this.nameRanks = nameRanks;
        this.patrolTotal = patrolTotal;
        this.patrolProgressIndex = patrolProgressIndex;
    }

    public List<IMHParticipant> getParticipants() {
        return participants;
    }

    public List<Integer> getNameRanks() {
        return nameRanks;
    }

    public int getPatrolTotal() {
        return patrolTotal;
    }

    public int getPatrolProgressIndex() {
        return patrolProgressIndex;
    }

    @Override
    public String toString() {
        // For example, progress index 3 with total 10 prints "[patrol 3/10 ...]".
        return "[patrol " + patrolProgressIndex + "/" + patrolTotal + " ranks=" + nameRanks + " members=" + participants + "]";
    }
}
