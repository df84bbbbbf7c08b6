/*
 * Supplies the four standard Kotlin coroutine dispatchers through default methods. An implementer
 * therefore gets main, IO, default and unconfined dispatchers without writing any code, and can
 * override any one of them to swap it.
 */
package com.alrolio.notifications;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.Dispatchers;

import org.jetbrains.annotations.NotNull;

public interface CoroutineDispatchers {

    /**
     * Named default_ because default is a reserved word in Java.
     */
    @NotNull
    default CoroutineDispatcher default_() {
        return DefaultImpls.default_(this);
    }

    @NotNull
    default CoroutineDispatcher io() {
        return DefaultImpls.io(this);
    }

    @NotNull
    default CoroutineDispatcher main() {
        return DefaultImpls.main(this);
    }

    @NotNull
    default CoroutineDispatcher unconfined() {
        return DefaultImpls.unconfined(this);
    }

    /**
     * Static bodies that the default methods delegate to; each one returns the matching kotlinx
     * Dispatchers property.
     */
    final class DefaultImpls {
        @NotNull
        public static CoroutineDispatcher main(@NotNull CoroutineDispatchers coroutineDispatchers) {
            // Dispatchers.getMain needs a main-dispatcher implementation, such as the Android one,
            // on the classpath, or the dispatcher fails when it is used.
            return Dispatchers.getMain();
        }

        @NotNull
        public static CoroutineDispatcher io(@NotNull CoroutineDispatchers coroutineDispatchers) {
            return Dispatchers.getIO();
        }

        @NotNull
        public static CoroutineDispatcher default_(@NotNull CoroutineDispatchers coroutineDispatchers) {
            return Dispatchers.getDefault();
        }

        @NotNull
        public static CoroutineDispatcher unconfined(@NotNull CoroutineDispatchers coroutineDispatchers) {
            return Dispatchers.getUnconfined();
        }
    }
}
