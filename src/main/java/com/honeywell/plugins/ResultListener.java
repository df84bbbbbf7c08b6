package com.honeywell.plugins;

/* Marker interface for listeners receiving plug-in results */
public interface ResultListener {}
