package androidx.camera.camera2.internal;

public final class B1 implements Runnable {
    public final P1 a;
    public final long b;

    public B1(P1 control, long sequence) {
        this.a = control;
        this.b = sequence;
    }

    /**
     * Stale tasks from an earlier sequence do nothing, so only a run matching the current sequence
     * calls b().
     */
    @Override
    public final void run() {
        P1 control = this.a;
        long current = control.k;
        // Acts only if the sequence has not changed since this task was scheduled.
        if (b == current) {
            control.b();
        }
    }
}
