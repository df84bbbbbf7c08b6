// Stand-in for CameraX's ProcessCameraProvider (androidx.camera, not served on Maven Central). There is no camera
// device here: a bound use case runs while its lifecycle owner is started and stops when it stops or is unbound.
package androidx.camera.lifecycle;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.UseCaseAccess;
import androidx.concurrent.futures.ResolvableFuture;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<Binding> bindings = new ArrayList<>();

    /**
     * The context is ignored and the future is already resolved; CameraX uses the context to
     * initialise before resolving.
     */
    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        ResolvableFuture<ProcessCameraProvider> future = ResolvableFuture.create();
        future.set(INSTANCE);
        return future;
    }

    /**
     * This stub makes no checks: CameraX refuses a use case already bound to another owner, while
     * here it just adds another binding.
     */
    public Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        Binding binding = new Binding(owner, useCases);
        bindings.add(binding);
        owner.getLifecycle().addObserver(binding);
        return new Camera(selector);
    }

    public boolean isBound(UseCase useCase) {
        for (Binding binding : bindings) {
            for (UseCase bound : binding.useCases) {
                if (bound == useCase) {
                    return true;
                }
            }
        }
        return false;
    }

    public void unbind(UseCase... useCases) {
        List<UseCase> unbound = Arrays.asList(useCases);
        for (Binding binding : new ArrayList<>(bindings)) {
            if (unbound.containsAll(Arrays.asList(binding.useCases))) {
                binding.owner.getLifecycle().removeObserver(binding);
                binding.setRunning(false);
                bindings.remove(binding);
            }
        }
    }

    public void unbindAll() {
        for (Binding binding : new ArrayList<>(bindings)) {
            binding.owner.getLifecycle().removeObserver(binding);
            binding.setRunning(false);
        }
        bindings.clear();
    }

    private static final class Binding implements DefaultLifecycleObserver {
        final LifecycleOwner owner;
        final UseCase[] useCases;
        boolean running;

        Binding(LifecycleOwner owner, UseCase[] useCases) {
            this.owner = owner;
            this.useCases = useCases;
        }

        @Override
        public void onStart(LifecycleOwner owner) {
            setRunning(true);
        }

        @Override
        public void onStop(LifecycleOwner owner) {
            setRunning(false);
        }

        @Override
        public void onDestroy(LifecycleOwner owner) {
            owner.getLifecycle().removeObserver(this);
        }

        void setRunning(boolean running) {
            if (this.running == running) {
                return;
            }
            this.running = running && owner.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.STARTED);
            for (UseCase useCase : useCases) {
                UseCaseAccess.setBound(useCase, this.running);
            }
        }
    }
}
