package camera;

import android.util.Size;

import java.util.Comparator;

public final class SizeAreaComparator implements Comparator<Object> {
    @Override
    public final int compare(Object a, Object b) {
        Size first = (Size) a;
        Size second = (Size) b;
        // Cast to long avoids overflow when width × height exceeds Integer.MAX_VALUE
        return Long.signum(
                (long) first.getWidth() * first.getHeight()
                        - (long) second.getWidth() * second.getHeight()
        );
    }
}
