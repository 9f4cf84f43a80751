/*
 * Notification subtype that adds no members of its own.
 */
package com.lorredex.breezy.models;

public class CandidateAddedNotification extends Notification {}
