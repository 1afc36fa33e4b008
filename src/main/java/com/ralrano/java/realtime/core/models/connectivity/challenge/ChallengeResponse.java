package com.ralrano.java.realtime.core.models.connectivity.challenge;

/**
 * The challenge just requested, with the same fields as a pending challenge; challengeId is the
 * one accept, decline and cancel take.
 */
public class ChallengeResponse extends PendingChallengeInfo {
}
