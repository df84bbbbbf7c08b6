// Stand-in for FullStory's com.fullstory.instrumentation.FSDraw (a marker its build plugin adds to custom drawables so sessions can record them).
package com.fullstory.instrumentation;

public interface FSDraw {
}
