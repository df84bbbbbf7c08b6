/*
 * Forwards a finished Play review task, with its captured result holder, module and manager, to
 * StoreReviewModule.handleReviewTaskComplete.
 */
package com.alrolio.nativecomponents.storeReviewManager

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.play.core.review.ReviewManager
import kotlin.jvm.internal.Ref

class StoreReviewCompletionListener(
  val resultRef: Ref.ObjectRef<*>,
  val reviewModule: StoreReviewModule,
  val reviewManager: ReviewManager
) : OnCompleteListener<Void> {
  /**
   * Adds no logic of its own; all handling stays in the static helper.
   */
  override fun onComplete(task: Task<Void>) {
    StoreReviewModule.handleReviewTaskComplete(resultRef, reviewModule, reviewManager, task)
  }
}
