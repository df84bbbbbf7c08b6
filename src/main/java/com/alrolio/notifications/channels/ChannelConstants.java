/*
 * Declares an empty final class in the channels package that has no members.
 */
package com.alrolio.notifications.channels;

public final class ChannelConstants {}
