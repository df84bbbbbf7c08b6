package com.belvomex

/** The name under which the app's React Native host lists the CaptureSdk package. */
typealias CaptureSdkPackage = CaptureSdkTurboReactPackage
