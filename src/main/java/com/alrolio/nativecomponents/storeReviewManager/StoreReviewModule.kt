/*
 * requestReview chains two Play tasks: requestReviewFlow first, then launchReviewFlow on the
 * activity captured at call time. The promise is carried in a Ref.ObjectRef and handed to
 * StoreReviewCompletionListener together with the module and the manager. handleReviewTaskComplete
 * takes the same three values plus the launch task and settles the promise from that task's
 * outcome. A failed first step rejects at once with REVIEW_FLOW_ERROR.
 */
package com.alrolio.nativecomponents.storeReviewManager

import com.facebook.react.bridge.Promise
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactContextBaseJavaModule
import com.facebook.react.bridge.ReactMethod
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManager
import com.google.android.play.core.review.ReviewManagerFactory
import kotlin.jvm.internal.Ref

/**
 * Asks Play for the in-app review card: first the review flow, then its launch over the current
 * activity. The promise settles when the launched flow completes; Play never tells whether a
 * review was written.
 */
class StoreReviewModule(reactContext: ReactApplicationContext) : ReactContextBaseJavaModule(reactContext) {
  override fun getName(): String {
    return "StoreReview"
  }

  @ReactMethod
  fun requestReview(promise: Promise) {
    // The activity is read once. The later launch uses this reference even if the current activity
    // changes before the flow request completes.
    val activity = currentActivity
    if (activity == null) {
      promise.reject("NO_ACTIVITY", "No Activity")
      return
    }
    val resultRef = Ref.ObjectRef<Promise>()
    resultRef.element = promise
    val reviewManager = ReviewManagerFactory.create(reactApplicationContext)
    reviewManager.requestReviewFlow().addOnCompleteListener { request ->
      if (request.isSuccessful) {
        reviewManager.launchReviewFlow(activity, request.result)
          .addOnCompleteListener(StoreReviewCompletionListener(resultRef, this, reviewManager))
      } else {
        promise.reject("REVIEW_FLOW_ERROR", request.exception)
      }
    }
  }

  companion object {
    @JvmStatic
    fun handleReviewTaskComplete(resultRef: Ref.ObjectRef<*>, reviewModule: StoreReviewModule, reviewManager: ReviewManager, task: Task<Void>) {
      // A ref holding null means there is no promise left to settle, so the call returns without
      // doing anything.
      val promise = resultRef.element as Promise? ?: return
      if (task.isSuccessful) {
        promise.resolve(true)
      } else {
        // A failed launch task rejects with its exception. A successful one resolves true,
        // whatever the user did in the card.
        promise.reject("REVIEW_LAUNCH_ERROR", task.exception)
      }
    }
  }
}
