/*
 * Singleton-scoped Dagger component built with SimulatedCotsServiceModule, exposing one wired
 * object through requestHandler.
 */
package com.stripe.cots.simulator;

import dagger.Component;

import javax.inject.Singleton;

import org.jetbrains.annotations.NotNull;

@Singleton
@Component(modules = {
        Object.class,
        Object.class,
        Object.class,
        SimulatedCotsServiceModule.class,
})
public interface SimulatedCotsComponent {
    @NotNull Object requestHandler();
}
