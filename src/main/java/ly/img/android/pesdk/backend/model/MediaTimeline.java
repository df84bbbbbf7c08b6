/*
 * Contract for a timed media item: conversion between global and local times, start, end and
 * duration, trim bounds, a playback position, play state, whether it is last, and its video and
 * audio sources.
 */
package ly.img.android.pesdk.backend.model;

import ly.img.android.pesdk.backend.decoder.AudioSource;
import ly.img.android.pesdk.backend.decoder.VideoSource;

import org.jetbrains.annotations.NotNull;

public interface MediaTimeline {
  /**
   * toLocalTime and toGlobalTime convert between the item's own time base and the shared one.
   */
  long toLocalTime(long globalTime);

  long toGlobalTime(long localTime);

  long getEndTime();

  long getStartTime();

  long getTrimEnd();

  long getTrimStart();

  void setTrimStart(long trimStart);

  long getDuration();

  long getPosition();

  void setPosition(long newPositionUs);

  boolean isLast();

  boolean isPlaying();

  @NotNull
  VideoSource getVideoSource();

  @NotNull
  AudioSource getAudioSource();
}
